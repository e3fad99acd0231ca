/*
 * Describes one podcast episode or listen-back item as read from JSON, with Gson mapping
 * snake_case keys onto fields. Display helpers format its date, duration and presenters, and
 * toOnDemandItem converts it into the queue's playback item, preferring a downloaded file over the
 * remote audio URL. getFilename yields the key used for downloads, and equality depends on id
 * alone.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.utils.DateTimeManager;
import ie.dalmetix.utils.GoLoudFileDownloadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class PodcastItem implements Serializable {

    private static final String TAG = "PodcastItem";

    /**
     * Values compared against type; anything other than PODCAST_TYPE takes the show-based
     * branches.
     */
    public static final String PODCAST_TYPE ="podcast";
    public static final String LISTEN_BACK_TYPE ="listen_back";

    public int id;
    public String title;
    public String summary;
    public String description;
    public @SerializedName("image_url") String imageUrl;
    public @SerializedName("audio_url") String audioUrl;
    public @SerializedName("share_url") String shareUrl;
    public @SerializedName("published_at") String publishedAt;
    public @SerializedName("duration_seconds") int durationSeconds;
    public @SerializedName("publisher_id") int publisherId;
    public @SerializedName("series_id") int seriesId;
    public @SerializedName("station_id") int stationId;
    public @SerializedName("category_id") int categoryId;
    public @SerializedName("show_id") int showId;
    public ArrayList<String> presenters;
    public @SerializedName("is_explicit") boolean isExplicit;
    public ArrayList<String> tags;
    public @SerializedName("type") String type;
    /**
     * Stays -1 until a download time is assigned.
     */
    public long downloadTime = -1L; // used if this is a downloaded item
    public boolean selected = false;
    public @SerializedName("category_ids") ArrayList<Integer> categoryIds;
    public String getPublishedAt() {
        return DateTimeManager.getFuzzyDate( publishedAt );
    }

    public String getDuration() {
        return DateTimeManager.getDuration( durationSeconds );
    }

    public String getDateDuration() {
        return DateTimeManager.getDateDuration(publishedAt, durationSeconds);
    }

    public boolean hasSummary() {
        return summary != null && !summary.isEmpty();
    }

    public boolean hasDescription() {
        return description != null && !description.isEmpty();
    }

    /**
     * Both quality URLs point at the same source. Podcasts keep their own title and image with the
     * series or publisher title as description; other types take title and thumbnail from the
     * show, if known, and use the episode title as description.
     */
    public BaseOnDemandItem toOnDemandItem() {
        BaseOnDemandItem item = new BaseOnDemandItem();

        item.podcastItem = this;

        item.id = String.valueOf(id);

        // A downloaded file, found by getFilename, replaces the remote audio URL for both
        // qualities.
        if ( GoLoudFileDownloadManager.getInstance(BaseApplication.getInstance()).downloadExists(getFilename())) {
            item.lqUrl = GoLoudFileDownloadManager.getInstance(BaseApplication.getInstance()).getFilePath(getFilename());
            item.hqUrl = GoLoudFileDownloadManager.getInstance(BaseApplication.getInstance()).getFilePath(getFilename());
        } else {
            item.lqUrl = audioUrl;
            item.hqUrl = audioUrl;
        }

        if ( type.equals(PODCAST_TYPE)) {
            item.title = title;

            SeriesItem seriesItem = BaseApplication.getInstance().seriesFeed.getSeries(seriesId);
            if ( seriesItem != null ) {
                item.description = seriesItem.title;
            }
            else {
                PublisherItem publisherItem = BaseApplication.getInstance().publishersFeed.getPublisher(publisherId);
                if ( publisherItem != null ) {
                    item.description = publisherItem.title;
                }
            }

            item.imageUrl = imageUrl;
        }
        else {
            ShowItem showItem = BaseApplication.getInstance().showsFeed.getShow(showId);
            if ( showItem != null ) {
                item.title = showItem.title;
                item.imageUrl = showItem.logoThumbnailUrl;
            }

            item.description = title;
        }

        return item;
    }

    /**
     * The download key, e.g. type "podcast" and id 42 give "podcast_42"; changing this format
     * would stop existing downloads from being found.
     */
    public String getFilename() {
        return type + "_" + id;
    }

    /**
     * Joins with a comma and no space, e.g. ["A", "B"] gives "A,B"; a null list gives an empty
     * string.
     */
    public String getPresenters() {
        if ( presenters != null ) {
            StringBuilder sb = new StringBuilder();

            for (String presenter : presenters) {
                if ( sb.length() > 0 ) {
                    sb.append(",");
                }
                sb.append(presenter);
            }

            return sb.toString();
        }
        else {
            return "";
        }
    }

    /**
     * The first entry of categoryIds wins over categoryId, e.g. [7, 3] with categoryId 2 gives 7.
     */
    public int getCategoryId() {
        if ( categoryIds != null && categoryIds.size() > 0 ) {
            return categoryIds.get(0);
        }
        else {
            return categoryId;
        }
    }

    public PodcastItem() {

    }

    /**
     * Two items with the same id are equal even if other fields differ; hashCode uses id too, so
     * sets and maps agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PodcastItem that = (PodcastItem) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "PodcastItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", publishedAt='" + publishedAt + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
