/*
 * One row of a collection page. The constructor chosen decides which fields are filled: title,
 * titleImageUrl and hideSortBy for a title row, or one of the series, show, podcast or stream
 * fields, with all others left null. The type passed in is stored as given and not checked against
 * the fields.
 */
package ie.dalmetix.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class CollectionPageItem implements Serializable {

    public CollectionPageItemType type;
    public String title, titleImageUrl;
    public boolean hideSortBy;
    public SeriesItem seriesItem;
    public ShowItem showItem;
    public PodcastItem podcastItem;
    public StreamItem streamItem;

    public CollectionPageItem(@NonNull CollectionPageItemType type) {
        this.type = type;
    }

    public CollectionPageItem(@NonNull CollectionPageItemType type, String title, String titleImageUrl, boolean hideSortBy) {
        this.type = type;
        this.title = title;
        this.titleImageUrl = titleImageUrl;
        this.hideSortBy = hideSortBy;
    }

    public CollectionPageItem(@NonNull CollectionPageItemType type, SeriesItem seriesItem) {
        this.type = type;
        this.seriesItem = seriesItem;
    }

    public CollectionPageItem(@NonNull CollectionPageItemType type, ShowItem showItem) {
        this.type = type;
        this.showItem = showItem;
    }

    public CollectionPageItem(@NonNull CollectionPageItemType type, PodcastItem podcastItem) {
        this.type = type;
        this.podcastItem = podcastItem;
    }

    public CollectionPageItem(@NonNull CollectionPageItemType type, StreamItem streamItem) {
        this.type = type;
        this.streamItem = streamItem;
    }

}
