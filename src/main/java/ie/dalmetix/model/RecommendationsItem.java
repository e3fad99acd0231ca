/*
 * Holds one Gson-mapped recommendation whose type field names its kind, and converts it into the
 * matching model object. Each converter checks type against one literal, copies only the fields
 * its target has, and returns null for any other type. So an item with type "series" yields a
 * SeriesItem from toSeriesItem and null from the other three.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendationsItem implements Serializable
{
    public int id;
    public String title;
    public String description;
    public String summary;
    /**
     * Compared by exact equals in the converters but by substring in the feed's type filter.
     */
    public String type;                                             // podcast, stream, show, series
    /**
     * Fields with SerializedName map snake_case JSON keys; unannotated fields map by their own
     * name.
     */
    @SerializedName("stream_type")   public String streamType;
    @SerializedName("logo_url")      public String logoUrl;
    @SerializedName("image_url")     public String imageUrl;
    @SerializedName("audio_url")     public String audioUrl;
    @SerializedName("now_playing")   public NowPlayingItem nowPlaying;
    @SerializedName("stream_urls")   public StreamUrlsItem streamUrls;
    @SerializedName("show_type")     public String showType;
    public ArrayList<String> tags;
    public ArrayList<String> presenters;                            // list of presenters
    /**
     * Stays 0 when the JSON omits it, as do the other int ids below.
     */
    @SerializedName("duration_seconds") public int durationSeconds;
    @SerializedName("published_at")  public String publishedAt;
    @SerializedName("show_id")       public int showId;
    @SerializedName("station_id")    public int stationId;
    @SerializedName("series_id")     public int seriesId;
    @SerializedName("category_id")   public int categoryId;
    @SerializedName("mood_id")       public int moodId;
    @SerializedName("publisher_id")  public int publisherId;
    @SerializedName("logo_thumbnail_url") public String logoThumbnailUrl;

    public PodcastItem toPodcastItem()
    {
        PodcastItem podcastItem = null;

        // A null type makes this equals call throw a NullPointerException rather than return null.
        if (type.equals("podcast"))
        {
            podcastItem = new PodcastItem();
            podcastItem.id = id;
            podcastItem.title = title;
            podcastItem.summary = summary;
            podcastItem.description = description;
            podcastItem.imageUrl = imageUrl;
            podcastItem.audioUrl = audioUrl;
            // The lists are assigned, not copied, so the podcast and this item share them.
            podcastItem.tags = tags;
            podcastItem.presenters = presenters;
            podcastItem.durationSeconds = durationSeconds;
            podcastItem.publishedAt = publishedAt;
            podcastItem.showId = showId;
            podcastItem.stationId = stationId;
            podcastItem.seriesId = seriesId;
            podcastItem.categoryId = categoryId;
            podcastItem.publisherId = publisherId;
        }

        return podcastItem;
    }

    public SeriesItem toSeriesItem()
    {
        SeriesItem seriesItem = null;

        // Series get the logo and thumbnail but no image, audio or tag fields.
        if (type.equals("series"))
        {
            seriesItem = new SeriesItem();
            seriesItem.id = id;
            seriesItem.title = title;
            seriesItem.description = description;
            seriesItem.logoUrl = logoUrl;
            seriesItem.logoThumbnailUrl = logoThumbnailUrl;
            seriesItem.showId = showId;
            seriesItem.stationId = stationId;
            seriesItem.categoryId = categoryId;
            seriesItem.publisherId = publisherId;
        }

        return seriesItem;
    }

    public ShowItem toShowItem()
    {
        ShowItem showItem = null;

        // Shows carry tags and presenters by reference, and take no series or show id.
        if (type.equals("show"))
        {
            showItem = new ShowItem();
            showItem.id = id;
            showItem.title = title;
            showItem.showType = showType;
            showItem.description = description;
            showItem.logoUrl = logoUrl;
            showItem.logoThumbnailUrl = logoThumbnailUrl;
            showItem.tags = tags;
            showItem.presenters = presenters;
            showItem.stationId = stationId;
            showItem.categoryId = categoryId;
            showItem.publisherId = publisherId;
        }

        return showItem;
    }

    public StreamItem toStreamItem()
    {
        StreamItem streamItem = null;

        // nowPlaying and streamUrls are shared by reference with this item; moodId is copied only
        // here.
        if (type.equals("stream"))
        {
            streamItem = new StreamItem();
            streamItem.id = id;
            streamItem.title = title;
            streamItem.description = description;
            streamItem.logoUrl = logoUrl;
            streamItem.streamType = streamType;
            streamItem.nowPlaying = nowPlaying;
            streamItem.streamUrls = streamUrls;
            streamItem.stationId = stationId;
            streamItem.categoryId = categoryId;
            streamItem.moodId = moodId;
            streamItem.publisherId = publisherId;
        }

        return streamItem;
    }

    @Override
    public String toString()
    {
        // Prints only id, title and type, enough to identify the item and its kind in logs.
        return "RecommendationsItem{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
