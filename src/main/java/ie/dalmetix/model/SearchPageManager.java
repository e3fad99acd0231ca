package ie.dalmetix.model;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;

/**
 ----------------------------------------------------------------
 * Class containing the search page feeds information.
 ----------------------------------------------------------------
 */
public class SearchPageManager {
    private static final String TAG = "SearchPageManager";

    private BaseApplication app;
    private ArrayList<SearchPageItem> items;
    /**
     * Caps listen-back and podcast rows per section; a MORE row is added only when the list is
     * longer, e.g. 7 items give 5 rows and MORE.
     */
    private int MAX_PODCAST_ITEMS = 5;

    public SearchPageManager() {
        items = new ArrayList<>();
        app = BaseApplication.getInstance();
    }

    // Getters
    public ArrayList<SearchPageItem> getItems() {
        // Returns the live list; each updateItems call rebuilds it in place.
        return items;
    }

    /*
     * Sets the initial items to show on the list before user performs any search.
     */
    public void updateItems() {
        // Clear current list
        items.clear();

        // Add Query
        items.add(new SearchPageItem(SearchPageItemType.QUERY));

        // Add Loading
        items.add(new SearchPageItem(SearchPageItemType.LOADING));
    }

    /*
     * After the user performs a search using the keyboard or clicking on an item, this method
     * sets the items to be displayed on the list.
     */
    public void updateItems(SearchFeed searchFeed) {
        // Clear current list
        items.clear();

        // Add Query
        items.add(new SearchPageItem(SearchPageItemType.QUERY));

        // Null means no search has run yet, so recent searches are shown; the ids are looked up in
        // the loaded feeds and any that are missing are skipped.
        if (searchFeed == null) {   // no request has been made
            ArrayList<RecentSearchItem> recentItems = app.infoManager.getRecentSearches();

            // Add Title
            items.add(new SearchPageItem(SearchPageItemType.TITLE_RECENT_RESULTS,
                    app.getString(R.string.search_recent_title)));

            // Iterate through Recent Search items and add to the list
            for (RecentSearchItem recentItem : recentItems) {
                // recentItem.type must not be null; unknown types are ignored.
                if (recentItem.type.equals("series")) {
                    SeriesItem seriesItem = app.seriesFeed.getSeries(recentItem.id);
                    if (seriesItem != null)
                        items.add(new SearchPageItem(SearchPageItemType.SERIES, seriesItem));
                }
                else if (recentItem.type.equals("show")) {
                    ShowItem showItem = app.showsFeed.getShow(recentItem.id);
                    if (showItem != null)
                        items.add(new SearchPageItem(SearchPageItemType.SHOW, showItem));
                }
                else if (recentItem.type.equals("stream")) {
                    StreamItem streamItem = app.streamsFeed.getStream(recentItem.id);
                    if (streamItem != null)
                        items.add(new SearchPageItem(SearchPageItemType.STREAM, streamItem));
                }
                else if (recentItem.type.equals("podcast")) {
                    // Any podcast type other than "podcast" is shown as a listen back.
                    if (recentItem.podcastItem != null) {
                        // If item type is podcast
                        if (recentItem.podcastItem.type.equals("podcast"))
                            items.add(new SearchPageItem(SearchPageItemType.PODCAST, recentItem.podcastItem));
                            // If item type is listen back
                        else
                            items.add(new SearchPageItem(SearchPageItemType.LISTEN_BACK, recentItem.podcastItem));
                    }
                }
            }
        } else {
            // Check for results
            if (searchFeed.hasItems()) {
                // hasItems may be true while the current type's getter gives nothing, so each
                // section is checked before it adds its title.
                ArrayList<ShowItem> showArray = searchFeed.getShows();
                if (showArray != null && showArray.size() > 0) {
                    // Add Title
                    items.add(new SearchPageItem(SearchPageItemType.TITLE,
                            app.getString(R.string.search_shows_title)));

                    // Add Shows
                    for (ShowItem showItem : showArray) {
                        items.add(new SearchPageItem(SearchPageItemType.SHOW, showItem));
                    }
                }

                // Listen Back
                ArrayList<PodcastItem> listenBacks = searchFeed.getListenBack();
                if (listenBacks != null && listenBacks.size() > 0) {
                    // Add Title
                    items.add(new SearchPageItem(SearchPageItemType.TITLE,
                            app.getString(R.string.search_listen_back_title)));

                    // Add Listen Backs
                    for (int i=0; i<listenBacks.size() && i<MAX_PODCAST_ITEMS; i++) {
                        items.add(new SearchPageItem(SearchPageItemType.LISTEN_BACK, listenBacks.get(i)));
                    }

                    // Add More item
                    if (listenBacks.size() > MAX_PODCAST_ITEMS)
                        items.add(new SearchPageItem(SearchPageItemType.MORE, listenBacks));
                }

                // Podcasts
                ArrayList<PodcastItem> podcastArray = searchFeed.getPodcasts();
                if (podcastArray != null && podcastArray.size() > 0) {
                    // Add Title
                    items.add(new SearchPageItem(SearchPageItemType.TITLE,
                            app.getString(R.string.search_episodes_title)));

                    // Add Podcasts
                    for (int i=0; i<podcastArray.size() && i<MAX_PODCAST_ITEMS; i++) {
                        items.add(new SearchPageItem(SearchPageItemType.PODCAST, podcastArray.get(i)));
                    }

                    // Add More item
                    if (podcastArray.size() > MAX_PODCAST_ITEMS)
                        items.add(new SearchPageItem(SearchPageItemType.MORE, podcastArray));
                }

                // getSeries and getStreams return null except in AGGREGATED_TYPE, so these
                // sections appear only for aggregated searches.
                ArrayList<SeriesItem> seriesArray = searchFeed.getSeries();
                if (seriesArray != null && seriesArray.size() > 0) {
                    // Add Title
                    items.add(new SearchPageItem(SearchPageItemType.TITLE,
                            app.getString(R.string.search_series_title)));

                    // Add Series
                    for (SeriesItem seriesItem : seriesArray) {
                        items.add(new SearchPageItem(SearchPageItemType.SERIES, seriesItem));
                    }
                }

                // Streams
                ArrayList<StreamItem> streamArray = searchFeed.getStreams();
                if (streamArray != null && streamArray.size() > 0) {
                    // Add Title
                    items.add(new SearchPageItem(SearchPageItemType.TITLE,
                            app.getString(R.string.search_streams_title)));

                    // Add Streams
                    for (StreamItem streamItem : streamArray) {
                        items.add(new SearchPageItem(SearchPageItemType.STREAM, streamItem));
                    }
                }
            } else {
                // No results
                // Add Title
                items.add(new SearchPageItem(SearchPageItemType.TITLE,
                        app.getString(R.string.search_no_results)));
            }
        }


        // Add Footer at the end
        items.add(new SearchPageItem(SearchPageItemType.FOOTER));


    }

    /*
     * Sets the Page items to show all found Podcasts or Listen Backs.
     */
    public void updateItems(ArrayList<PodcastItem> podcastItems) {
        // Clear current list
        items.clear();

        // Add Query
        items.add(new SearchPageItem(SearchPageItemType.QUERY));

        // Add Items
        for (int i=0; i<podcastItems.size(); i++) {
            // The section title follows the type of the first item only; every item must have a
            // non-null type, and an empty list gives only QUERY and FOOTER.
            PodcastItem podcastItem = podcastItems.get(i);
            // Add Title
            if (i == 0) {
                // If item type is podcast
                if (podcastItem.type.equals("podcast"))
                    items.add(new SearchPageItem(SearchPageItemType.TITLE,
                            app.getString(R.string.search_episodes_title)));
                else
                    items.add(new SearchPageItem(SearchPageItemType.TITLE,
                            app.getString(R.string.search_listen_back_title)));
            }

            // If item type is podcast
            if (podcastItem.type.equals("podcast"))
                items.add(new SearchPageItem(SearchPageItemType.PODCAST, podcastItem));
                // If item type is listen back
            else
                items.add(new SearchPageItem(SearchPageItemType.LISTEN_BACK, podcastItem));
        }

        // Add Footer at the end
        items.add(new SearchPageItem(SearchPageItemType.FOOTER));
    }
}
