/*
 * One row of a series or show page: a type plus at most one payload, which is a series, a show or
 * a podcast depending on the constructor used. Fields that the chosen constructor does not set
 * stay null or false.
 */
package ie.dalmetix.model;

import java.io.Serializable;

public class SeriesShowPageItem implements Serializable {

    public SeriesShowPageItemType type;
    public SeriesItem seriesItem;
    public ShowItem showItem;
    public boolean hasPodcasts;
    public PodcastItem podcastItem;

    public SeriesShowPageItem(SeriesShowPageItemType type) {
        this.type = type;
    }

    /**
     * hasPodcasts is set only by the two header constructors.
     */
    public SeriesShowPageItem(SeriesShowPageItemType type, SeriesItem item, boolean hasPodcasts) {
        this.type = type;
        this.seriesItem = item;
        this.hasPodcasts = hasPodcasts;
    }

    public SeriesShowPageItem(SeriesShowPageItemType type, ShowItem item, boolean hasPodcasts) {
        this.type = type;
        this.showItem = item;
        this.hasPodcasts = hasPodcasts;
    }

    public SeriesShowPageItem(SeriesShowPageItemType type, PodcastItem item) {
        this.type = type;
        this.podcastItem = item;
    }
}
