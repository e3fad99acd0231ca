/*
 * Builds the ordered row lists for the downloads pages. Each updateItems overload clears the
 * shared items list and refills it. The one-argument form builds the main page. The other two
 * build a page for one series or one show: a title row, then an episode row and a divider for each
 * podcast. getItems hands out that same list, and isEmpty tests it.
 */
package ie.dalmetix.model;

import com.renvolia.framework.firebaseauth.AFBAuth;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;

public class DownloadsPageManager
{

    private static final String TAG = "DownloadsPageManager";
    private ArrayList<DownloadsPageItem> items = new ArrayList<>();
    // BaseApplication instance
    private BaseApplication app = BaseApplication.getInstance();

    public ArrayList<DownloadsPageItem> getItems()
    {
        return items;
    }

    public void updateItems(ArrayList<PodcastItem> podcasts)
    {
        items.clear();

        // Add items for Downloads page
        if (AFBAuth.getInstance().isLoggedInAndVerified() || AFBAuth.getInstance().isLoggedInButNotVerified() || app.isInternationalApp())
        {
            // The main page is built only when AFBAuth reports a logged-in user, verified or not,
            // or the app is the international one. Otherwise the list stays empty and isEmpty
            // returns true.
            items.add(new DownloadsPageItem(DownloadsPageItemType.HEADER, app.getString(R.string.downloads_header)));
            items.add(new DownloadsPageItem(DownloadsPageItemType.DIVIDER));
            items.add(new DownloadsPageItem(DownloadsPageItemType.PODCASTS_BUTTON, app.getString(R.string.downloads_podcasts_button)));
            items.add(new DownloadsPageItem(DownloadsPageItemType.DIVIDER));
            items.add(new DownloadsPageItem(DownloadsPageItemType.LISTEN_BACK_BUTTON, app.getString(R.string.downloads_listen_back_button)));
            items.add(new DownloadsPageItem(DownloadsPageItemType.DIVIDER));

            // Example: with two podcasts the page has the 6 fixed rows, a TITLE row, 2 × (episode
            // + divider) and the 2 FOOTER rows, 13 in all. With a null or empty list it has 8.
            if (podcasts != null && podcasts.size() > 0)
            {
                items.add(new DownloadsPageItem(DownloadsPageItemType.TITLE, app.getString(R.string.downloads_recently_downloaded)));

                for (PodcastItem podcastItem : podcasts)
                {
                    if (podcastItem.type.equals("podcast"))
                    {
                        items.add(new DownloadsPageItem(DownloadsPageItemType.PODCAST_ITEM_BUTTON, podcastItem));
                    } else
                    {
                        items.add(new DownloadsPageItem(DownloadsPageItemType.PODCAST_ITEM_BUTTON, podcastItem));
                    }
                    items.add(new DownloadsPageItem(DownloadsPageItemType.DIVIDER));
                }
            }

            items.add(new DownloadsPageItem(DownloadsPageItemType.FOOTER));
            items.add(new DownloadsPageItem(DownloadsPageItemType.FOOTER));

        }

    }

    public void updateItems(ArrayList<PodcastItem> podcasts, SeriesItem seriesItem)
    {
        items.clear();

        // Add items for Series Downloads page
        items.add(new DownloadsPageItem(DownloadsPageItemType.TITLE, seriesItem.title));

        // podcasts and seriesItem must be non-null, since the title is read from seriesItem and
        // the list is iterated without a check. An empty list gives just the title row.
        for (PodcastItem podcastItem : podcasts)
        {
            items.add(new DownloadsPageItem(DownloadsPageItemType.PODCAST_ITEM_BUTTON, podcastItem));
            items.add(new DownloadsPageItem(DownloadsPageItemType.DIVIDER));
        }
    }

    public void updateItems(ArrayList<PodcastItem> podcasts, ShowItem showItem)
    {
        items.clear();

        // Add items for Show Downloads page
        items.add(new DownloadsPageItem(DownloadsPageItemType.TITLE, showItem.title));

        // Same layout as the series page, with the title taken from showItem; both arguments must
        // be non-null.
        for (PodcastItem podcastItem : podcasts)
        {
            items.add(new DownloadsPageItem(DownloadsPageItemType.PODCAST_ITEM_BUTTON, podcastItem));
            items.add(new DownloadsPageItem(DownloadsPageItemType.DIVIDER));
        }
    }

    public boolean isEmpty()
    {
        // True for the main page when the login condition fails; the series and show pages always
        // hold at least their title row.
        return (items == null || items.size() == 0);
    }

}
