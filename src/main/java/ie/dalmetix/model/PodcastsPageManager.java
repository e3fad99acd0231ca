/*
 * Builds the ordered row list for the podcasts page from feeds and settings held by the
 * application singleton. updateItems rebuilds that list in place. It starts with a title row,
 * followed by optional sections that each add a title row and their content rows only when their
 * data is present. The your-series and latest-episodes sections also need a logged-in user or the
 * international app. The list then ends with the browse title, a tab row, one row per category or
 * publisher depending on categoriesTab, and a footer. setCategoriesTab takes effect only on the
 * next updateItems call.
 */
package ie.dalmetix.model;

import android.util.Log;

import com.renvolia.framework.firebaseauth.AFBAuth;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;
import java.util.Objects;

public class PodcastsPageManager
{
    private static final String TAG = "PodcastsPageManager";

    /**
     * Caps the popular-episode rows: with 8 episodes in the feed only the first 5 are shown,
     * separated by 4 dividers.
     */
    private static final int MAX_POPULAR_PODCASTS = 5;

    /**
     * The same list instance is returned by getItems and refilled in place by updateItems, so a
     * caller holding it sees each rebuild.
     */
    private ArrayList<PodcastsPageItem> items = new ArrayList<>();

    /**
     * True lists categories in the browse section, false lists publishers; it is read only when
     * updateItems runs.
     */
    private boolean categoriesTab = true;

    private BaseApplication app = BaseApplication.getInstance();

    public PodcastsPageManager()
    {
    }

    public void setCategoriesTab(boolean categoriesTab)
    {
        this.categoriesTab = categoriesTab;
    }

    public ArrayList<PodcastsPageItem> getItems()
    {
        return items;
    }

    public void updateItems()
    {
        try
        {
            // Clearing first keeps repeated calls from stacking rows; the list is rebuilt from
            // scratch every time.
            items.clear();

            // podcasts title
            items.add(new PodcastsPageItem(PodcastsPageItemType.TITLE_PODCASTS, app.getString(R.string.podcasts_podcasts_title)));

            // your series: only for logged in (verified or not) users or the international app
            if (AFBAuth.getInstance().isLoggedInAndVerified() || AFBAuth.getInstance().isLoggedInButNotVerified() || app.isInternationalApp())
            {
                // A null or empty subscription list drops the whole section, title included; each
                // optional section below uses the same guard.
                ArrayList<SeriesItem> subscriptions = app.getSubscriptions();
                if (subscriptions != null && subscriptions.size() > 0)
                {
                    items.add(new PodcastsPageItem(PodcastsPageItemType.TITLE_YOUR_SERIES, app.getString(R.string.podcasts_your_series_title)));
                    // One row carries the whole subscription list rather than one row per series.
                    PodcastsPageItem pageItem = new PodcastsPageItem(PodcastsPageItemType.YOUR_SERIES);
                    pageItem.setSeries(subscriptions);
                    items.add(pageItem);
                }
            }

            // your latest episodes: only for logged in (verified or not) users or the international app
            if (AFBAuth.getInstance().isLoggedInAndVerified() || AFBAuth.getInstance().isLoggedInButNotVerified() || app.isInternationalApp())
            {
                ArrayList<PodcastItem> podcasts = app.podcastsLatestEpisodesFeed.getPodcasts();
                if (podcasts != null && podcasts.size() > 0)
                {
                    items.add(new PodcastsPageItem(PodcastsPageItemType.TITLE_YOUR_LATEST_EPISODES, app.getString(R.string.podcasts_your_latest_episodes_title)));
                    PodcastsPageItem pageItem = new PodcastsPageItem(PodcastsPageItemType.YOUR_LATEST_EPISODES);
                    pageItem.setPodcasts(podcasts);
                    items.add(pageItem);
                }
            }

            // featured banners
            ArrayList<BannerItem> banners = app.podcastsBannersFeed.getBanners();
            if (banners != null && banners.size() > 0)
            {
                items.add(new PodcastsPageItem(PodcastsPageItemType.TITLE_FEATURED, app.getString(R.string.podcasts_featured_title)));
                PodcastsPageItem pageItem = new PodcastsPageItem(PodcastsPageItemType.FEATURED);
                pageItem.setFeatured(banners);
                items.add(pageItem);
            }

            // shuffle originals
            int shuffleOriginalsPublisherId = Constants.DEFAULT_SHUFFLE_ORIGINALS_PUBLISHER_ID;
            // A missing or non-numeric config value makes parseInt throw, which is swallowed so
            // the default publisher id is kept.
            try { shuffleOriginalsPublisherId = Integer.parseInt(app.globalConfigFeed.getValue("misc", "shuffleOriginalsPublisherId")); } catch (Exception ignored) { }
            ArrayList<SeriesItem> series = app.seriesFeed.getSeriesByPublisher(shuffleOriginalsPublisherId);
            if (series != null  && series.size() > 0)
            {
                items.add(new PodcastsPageItem(PodcastsPageItemType.TITLE_SHUFFLE_ORIGINALS, app.getString(R.string.podcasts_shuffle_originals_title)));
                PodcastsPageItem pageItem = new PodcastsPageItem(PodcastsPageItemType.SHUFFLE_ORIGINALS);
                pageItem.setSeries(series);
                items.add(pageItem);
            }

            // recommended
            ArrayList<RecommendationsItem> recommendations = app.podcastsRecomendationsFeed.getRecommendations();
            if (recommendations != null && recommendations.size() > 0)
            {
                items.add(new PodcastsPageItem(PodcastsPageItemType.TITLE_RECOMMENDED, app.getString(R.string.podcasts_recommended_title)));
                PodcastsPageItem pageItem = new PodcastsPageItem(PodcastsPageItemType.RECOMMENDED);
                pageItem.setRecommendations(recommendations);
                items.add(pageItem);
            }

            // popular episodes
            ArrayList<PodcastItem> popularEpisodes = app.podcastsPopularEpisodesFeed.getPodcasts();
            if (popularEpisodes != null && popularEpisodes.size() > 0)
            {
                items.add(new PodcastsPageItem(PodcastsPageItemType.TITLE_POPULAR_EPISODES, app.getString(R.string.podcasts_popular_episodes_title)));
                // Stops at whichever comes first, the list end or the cap: 3 episodes give
                // episode, divider, episode, divider, episode.
                for (int i = 0; i < popularEpisodes.size() && i < MAX_POPULAR_PODCASTS; i++)
                {
                    items.add(new PodcastsPageItem(PodcastsPageItemType.POPULAR_EPISODE, popularEpisodes.get(i)));
                    // A divider follows an episode only when another episode row will come after
                    // it, so the section never ends on a divider.
                    if (i < popularEpisodes.size() - 1 && i < MAX_POPULAR_PODCASTS - 1) items.add(new PodcastsPageItem(PodcastsPageItemType.DIVIDER));
                }
            }

            // popular series
            ArrayList<SeriesItem> popularSeries = app.podcastsPopularSeriesFeed.getSeries();
            if (popularSeries != null && popularSeries.size() > 0)
            {
                items.add(new PodcastsPageItem(PodcastsPageItemType.TITLE_POPULAR_SERIES, app.getString(R.string.podcasts_popular_series_title)));
                PodcastsPageItem pageItem = new PodcastsPageItem(PodcastsPageItemType.POPULAR_SERIES);
                pageItem.setSeries(popularSeries);
                items.add(pageItem);
            }

            // browse header + tab
            items.add(new PodcastsPageItem(PodcastsPageItemType.TITLE_BROWSE, app.getString(R.string.podcasts_browse_title)));
            // The tab row always sits directly above the category or publisher rows.
            items.add(new PodcastsPageItem(PodcastsPageItemType.TAB_BROWSE));

            //browse categories or publishers
            if (categoriesTab)
            {
                // A null list throws a NullPointerException here, and the catch below then ends
                // the page with a footer after the tab row.
                ArrayList<CategoryItem> categories = app.categoriesFeed.getCategories();
                for (CategoryItem c : categories) items.add(new PodcastsPageItem(PodcastsPageItemType.CATEGORY, c));
            }
            else
            {
                ArrayList<PublisherItem> publishers = app.publishersFeed.getPublishers();
                for (PublisherItem p : publishers) items.add(new PodcastsPageItem(PodcastsPageItemType.PUBLISHER, p));
            }

            // footer
            items.add(new PodcastsPageItem(PodcastsPageItemType.FOOTER));
        }
        catch (Exception e)
        {
            // The exception message may be null; it is logged as text and the footer below is
            // still added.
            Log.d(TAG, Objects.toString(e.getLocalizedMessage()));
            // Rows added before the failure are kept, so a partial page still ends with a footer
            // like a complete one.
            items.add(new PodcastsPageItem(PodcastsPageItemType.FOOTER));
        }
    }
}
