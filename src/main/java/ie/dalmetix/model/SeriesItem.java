/*
 * Holds one series as read from JSON. Snake_case keys map through SerializedName, and id, title
 * and description are taken by field name. Two local flags hold user settings that the feed does
 * not carry. The class implements Serializable.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SeriesItem implements Serializable {

    public int id;
    public String title;
    public String description;
    @SerializedName("share_url")
    public String shareUrl;
    @SerializedName("logo_url")
    public String logoUrl;
    @SerializedName("logo_thumbnail_url")
    public String logoThumbnailUrl;
    @SerializedName("sponsor_logo_url")
    public String sponsorLogoUrl;
    @SerializedName("publisher_id")
    public int publisherId;
    @SerializedName("show_id")
    public int showId;
    @SerializedName("category_id")
    public int categoryId;
    @SerializedName("category_ids")
    public ArrayList<Integer> categoryIds;
    @SerializedName("station_id")
    public int stationId;


    // Used locally to track the user's "downloaded" state.
    public boolean autoDownload = false;

    // Used locally to track whether the user wants notifications.
    public boolean notifications = false;

    public SeriesItem() {
    }

    /**
     * Prefers the first entry of category_ids over category_id. For example, [7, 3] gives 7, while
     * a null or empty list falls back to categoryId.
     */
    public int getCategoryId() {
        // returns the first categoryId in the set
        if (categoryIds != null && categoryIds.size() > 0) {
            return categoryIds.get(0);
        } else {
            return categoryId;
        }
    }

    @Override
    public String toString() {
        // Only id, title and the two local flags appear here; URLs and category data are left out.
        return "SeriesItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", autoDownload='" + autoDownload + '\'' +
                ", notifications='" + notifications + '\'' +
                '}';
    }
}
