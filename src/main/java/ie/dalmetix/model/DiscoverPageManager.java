/*
 * Rebuilds the ordered list of discover page rows from the application's feeds. updateItems clears
 * the list, then goes through live stations, featured banners, recommendations and new-release
 * podcasts in that order. For each, it adds a title row and a content row only when that feed's
 * list is non-null and non-empty. It always ends with a FOOTER row.
 */
package ie.dalmetix.model;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;

public class DiscoverPageManager
{

    private static final String TAG = "DiscoverPageManager";
    private ArrayList<DiscoverPageItem> items = new ArrayList<>();
    // BaseApplication instance
    private BaseApplication app = BaseApplication.getInstance();

    /**
     * Returns the same list object that updateItems clears and refills, so holders see each
     * rebuild without calling this again.
     */
    public ArrayList<DiscoverPageItem> getItems()
    {
        return items;
    }

    public void updateItems()
    {
        items.clear();

        // Live Stations
        ArrayList<StationItem> liveNowStations = app.stationsFeed.getLiveNowStations();

        if (liveNowStations != null && liveNowStations.size() > 0)
        {
            items.add(new DiscoverPageItem(DiscoverPageItemType.TITLE_LIVE_NOW, app.getString(R.string.discover_live_now_title)));
            DiscoverPageItem dpi = new DiscoverPageItem(DiscoverPageItemType.LIVE_NOW);
            dpi.setLiveStations(liveNowStations);
            items.add(dpi);
        }

        // Featured Banners
        ArrayList<BannerItem> banners = app.discoverBannersFeed.getBanners();

        if (banners != null && banners.size() > 0)
        {
            items.add(new DiscoverPageItem(DiscoverPageItemType.TITLE_FEATURED, app.getString(R.string.discover_featured_title)));
            DiscoverPageItem dpi  = new DiscoverPageItem(DiscoverPageItemType.FEATURED);
            dpi.setFeatured(banners);
            items.add(dpi);
        }

        // Recommendations
        ArrayList<RecommendationsItem> recommendations = app.discoverRecomendationsFeed.getRecommendationsByType("show,series,stream");

        if (recommendations != null && recommendations.size() > 0)
        {
            items.add(new DiscoverPageItem(DiscoverPageItemType.TITLE_RECOMMENDED, app.getString(R.string.discover_recommended_title)));
            DiscoverPageItem dpi = new DiscoverPageItem(DiscoverPageItemType.RECOMMENDED);
            dpi.setRecommendations(recommendations);
            items.add(dpi);
        }

        // New Releases
        app.discoverPodcastsFeed.updatePodcasts();
        // Read after updatePodcasts() is called on the feed, whereas the other feeds' lists are
        // read without such a call.
        ArrayList<PodcastItem> newReleases = app.discoverPodcastsFeed.getPodcasts();

        if (newReleases != null && newReleases.size() > 0)
        {
            items.add(new DiscoverPageItem(DiscoverPageItemType.TITLE_NEW_RELEASES, app.getString(R.string.discover_new_releases_title)));
            DiscoverPageItem dpi = new DiscoverPageItem(DiscoverPageItemType.NEW_RELEASES);
            dpi.setNewReleases(newReleases);
            items.add(dpi);
        }

        // Example: with no live stations or banners but some recommendations and podcasts, the
        // list becomes TITLE_RECOMMENDED, RECOMMENDED, TITLE_NEW_RELEASES, NEW_RELEASES, FOOTER.
        // With every feed empty it holds only FOOTER.
        items.add(new DiscoverPageItem(DiscoverPageItemType.FOOTER));
    }

}
