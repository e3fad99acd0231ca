/*
 * Builds the ordered row list for a series or show page and keeps it in one list that getItems
 * hands out. Each updateItems overload clears that list and refills it in place, so a holder of
 * the list sees the new rows. The one-argument overloads produce a header, a LOADING row and a
 * footer. The overloads with podcasts produce the header, podcast rows separated by dividers, and
 * a footer. setListenBackTab takes effect only at the next show rebuild that has podcasts.
 */
package ie.dalmetix.model;

import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;

public class SeriesShowPageManager {

    private static final String TAG = SeriesShowPageManager.class.getSimpleName();
    private BaseApplication app;
    /**
     * The same instance is reused across rebuilds and is never replaced.
     */
    private ArrayList<SeriesShowPageItem> items = new ArrayList<SeriesShowPageItem>();
    /**
     * Read only by the show overload with podcasts. When true it adds listen-back rows; when false
     * it adds podcast rows.
     */
    private boolean listenBackTab = false;

    public SeriesShowPageManager() {
        app = BaseApplication.getInstance();
    }

    public ArrayList<SeriesShowPageItem> getItems() {
        return items;
    }

    public void setListenBackTab(boolean v) {
        listenBackTab = v;
    }

    public void updateItems(SeriesItem series) {
        // Placeholder layout of three rows: SERIES_HEADER with hasPodcasts false, then LOADING,
        // then FOOTER.
        items.clear();

        SeriesShowPageItem seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.SERIES_HEADER, series, false);
        items.add(seriesShowPageItem);

        seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.LOADING);
        items.add(seriesShowPageItem);

        seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.FOOTER);
        items.add(seriesShowPageItem);
    }

    public void updateItems(ShowItem show) {
        items.clear();

        SeriesShowPageItem seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.SHOW_HEADER, show, false);
        items.add(seriesShowPageItem);

        seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.LOADING);
        items.add(seriesShowPageItem);

        seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.FOOTER);
        items.add(seriesShowPageItem);
    }

    public void updateItems(SeriesItem series, ArrayList<PodcastItem> podcasts) {
        items.clear();

        // A null or empty list gives false, and the rows are then only the header and the footer.
        boolean hasPodcasts = (podcasts != null && podcasts.size() > 0);
        SeriesShowPageItem seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.SERIES_HEADER, series, hasPodcasts);
        items.add(seriesShowPageItem);

        if (podcasts != null) {
            for (PodcastItem podcastItem : podcasts) {
                // The header is the only row until the first podcast is added, so the first
                // podcast gets no divider. For example, three podcasts give seven rows: header, P,
                // D, P, D, P, footer.
                if (items.size() > 1) {
                    // This will add a horizontal divider between podcasts
                    seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.DIVIDER);
                    items.add(seriesShowPageItem);
                }
                seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.PODCAST, podcastItem);
                items.add(seriesShowPageItem);
            }
        }

        seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.FOOTER);
        items.add(seriesShowPageItem);
    }

    public void updateItems(ShowItem show, ArrayList<PodcastItem> podcasts) {
        items.clear();

        // Computed from the unfiltered list, so the header can report podcasts even when none of
        // them pass the type filter below.
        boolean hasPodcasts = (podcasts != null && podcasts.size() > 0);
        SeriesShowPageItem seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.SHOW_HEADER, show, hasPodcasts);
        items.add(seriesShowPageItem);

        if (podcasts != null) {
            for (PodcastItem podcastItem : podcasts) {
                // Each item's type must be non-null. Items whose type is neither "podcast" nor
                // "listen_back", or whose type does not match the tab, add no row.
                if (podcastItem.type.equals("podcast") && !listenBackTab) {
                    if (items.size() > 1) {
                        // This will add a horizontal divider between podcasts
                        seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.DIVIDER);
                        items.add(seriesShowPageItem);
                    }
                    seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.PODCAST, podcastItem);
                    items.add(seriesShowPageItem);
                } else if (podcastItem.type.equals("listen_back") && listenBackTab) {
                    // Same divider rule as above. The size counts only rows actually added, so
                    // skipped items never cause a divider.
                    if (items.size() > 1) {
                        // This will add a horizontal divider between podcasts
                        seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.DIVIDER);
                        items.add(seriesShowPageItem);
                    }
                    seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.LISTEN_BACK, podcastItem);
                    items.add(seriesShowPageItem);
                }
            }
        }

        seriesShowPageItem = new SeriesShowPageItem(SeriesShowPageItemType.FOOTER);
        items.add(seriesShowPageItem);
    }

}
