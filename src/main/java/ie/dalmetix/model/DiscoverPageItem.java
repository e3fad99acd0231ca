/*
 * Holds one row of the discover page. type says what the row shows, and only the matching field is
 * filled: title for the TITLE_ rows, or one of the four lists for the content rows.
 */
package ie.dalmetix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DiscoverPageItem implements Serializable
{

    /**
     * Decides which of the other fields a reader of this row should use.
     */
    public DiscoverPageItemType type;
    public String title;
    public ArrayList<StationItem> liveStations;
    public ArrayList<PodcastItem> newReleases;
    public ArrayList<RecommendationsItem> recommendations;
    public ArrayList<BannerItem>  featured;

    public DiscoverPageItem(DiscoverPageItemType type)
    {
        this.type = type;
    }

    public DiscoverPageItem(DiscoverPageItemType type, String title)
    {
        this.type = type;
        this.title = title;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through this
     * item; the same holds for the other setters.
     */
    public void setLiveStations(ArrayList<StationItem> liveStations)
    {
        this.liveStations = liveStations;
    }

    public void setRecommendations(ArrayList<RecommendationsItem> recommendations)
    {
        this.recommendations = recommendations;
    }

    public void setFeatured(ArrayList<BannerItem> featured)
    {
        this.featured = featured;
    }

    public void setNewReleases(ArrayList<PodcastItem> newReleases)
    {
        this.newReleases = newReleases;
    }
}
