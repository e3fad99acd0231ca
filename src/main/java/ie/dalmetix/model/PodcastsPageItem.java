/*
 * Holds one row of a podcasts page: a type plus whichever payload that row uses. Each constructor
 * sets the type and at most one of title, podcast, category or publisher; list payloads are
 * attached afterwards through the setters, and anything unset stays null.
 */
package ie.dalmetix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PodcastsPageItem implements Serializable {
    public PodcastsPageItemType type;
    public String title;
    public ArrayList<RecommendationsItem> recommendations;
    public ArrayList<PodcastItem> podcasts;
    public ArrayList<SeriesItem> series;
    public ArrayList<BannerItem> featured;
    public PodcastItem podcastItem;
    public CategoryItem categoryItem;
    public PublisherItem publisherItem;
    public PodcastsPageItem(PodcastsPageItemType type) {
        this.type = type;
    }
    public PodcastsPageItem(PodcastsPageItemType type, String title) {
        this.type = type;
        this.title = title;
    }
    public PodcastsPageItem(PodcastsPageItemType type, PodcastItem podcastItem) {
        this.type = type;
        this.podcastItem = podcastItem;
    }
    public PodcastsPageItem(PodcastsPageItemType type, CategoryItem categoryItem) {
        this.type = type;
        this.categoryItem = categoryItem;
    }
    public PodcastsPageItem(PodcastsPageItemType type, PublisherItem publisherItem) {
        this.type = type;
        this.publisherItem = publisherItem;
    }

    /**
     * Setters keep the given list itself, so later changes by the caller show up here.
     */
    public void setRecommendations(ArrayList<RecommendationsItem> recommendations) {
        this.recommendations = recommendations;
    }

    public void setFeatured(ArrayList<BannerItem> featured) {
        this.featured = featured;
    }

    public void setPodcasts(ArrayList<PodcastItem> podcasts) {
        this.podcasts = podcasts;
    }

    public void setSeries(ArrayList<SeriesItem> series) {
        this.series = series;
    }

}
