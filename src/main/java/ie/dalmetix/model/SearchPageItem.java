/*
 * Represents one row of the search list: a type tag plus the single payload that row needs. Each
 * constructor sets the type and at most one payload field, leaving every other field null. Readers
 * must therefore choose the field by type: SERIES reads series, and MORE reads podcasts.
 */
package ie.dalmetix.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 ----------------------------------------------------------------
 * Class containing Search Page Item information.
 ----------------------------------------------------------------
 */
public class SearchPageItem implements Serializable {
    /**
     * The single-argument constructor sets only this field, for rows such as QUERY, LOADING or
     * FOOTER that carry no payload.
     */
    public SearchPageItemType type;
    public String title;
    public SeriesItem series;
    public ShowItem show;
    public PodcastItem podcast;
    public StationItem station;
    public StreamItem stream;
    public ArrayList<PodcastItem> podcasts;    // used to hold podcasts or listen backs

    public SearchPageItem(SearchPageItemType type) {
        this.type = type;
    }

    public SearchPageItem(SearchPageItemType type, String title) {
        this.type = type;
        this.title = title;
    }

    public SearchPageItem(SearchPageItemType type, SeriesItem series) {
        this.type = type;
        this.series = series;
    }

    public SearchPageItem(SearchPageItemType type, ShowItem show) {
        this.type = type;
        this.show = show;
    }

    public SearchPageItem(SearchPageItemType type, PodcastItem podcast) {
        this.type = type;
        this.podcast = podcast;
    }

    public SearchPageItem(SearchPageItemType type, StationItem station) {
        this.type = type;
        this.station = station;
    }

    public SearchPageItem(SearchPageItemType type, StreamItem stream) {
        this.type = type;
        this.stream = stream;
    }

    public SearchPageItem(SearchPageItemType type, ArrayList<PodcastItem> podcasts) {
        this.type = type;
        this.podcasts = podcasts;
    }
}
