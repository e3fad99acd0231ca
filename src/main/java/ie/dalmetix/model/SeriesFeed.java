/*
 * Parses a JSON series list from a stream into memory and answers lookups on it. parseData
 * replaces the parsed list, rebuilds the id map from it, then marks the feed changed and notifies
 * observers with the list or with null. Every getter reads that shared state, so results reflect
 * the latest parse. Lookups by publisher, category or ID list scan the list in feed order and
 * return a new list, which is empty when nothing is loaded.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeriesFeed extends BaseFeed {

    private static final String TAG = SeriesFeed.class.getSimpleName();
    /**
     * Holds the last parsed payload. It keeps its previous value when fromJson throws, because the
     * assignment never happens.
     */
    private SeriesDataItem seriesDataItem = null;
    /**
     * Keyed by series id. If the feed repeats an id, the later entry wins here while the list
     * keeps both.
     */
    private HashMap<Integer, SeriesItem> seriesMap = new HashMap<Integer, SeriesItem>();


    public SeriesFeed() {
    }

    @Override
    public synchronized void parseData(InputStream respData) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(respData));
            seriesDataItem = gson.fromJson(reader, SeriesDataItem.class);
            // Cleared only after fromJson returns. A parse exception therefore leaves the old list
            // and the old map in place, and observers receive the old list.
            seriesMap.clear();

            if (seriesDataItem != null && seriesDataItem.data != null) {
                for (SeriesItem seriesItem : seriesDataItem.data) {
                    seriesMap.put(seriesItem.id, seriesItem);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        // Reached on success and on failure, so observers hear about every parse attempt.
        setChanged();
        // notify observers that the data has updated
        if (seriesDataItem != null) {
            notifyObservers(seriesDataItem.data);
        } else {
            Log.e(TAG, "seriesDataItem: null");
            notifyObservers(null);
        }
    }

    public SeriesItem getSeries(int seriesId) {
        // Returns null for an id that is absent from the last parse.
        return seriesMap.get(seriesId);
    }

    public ArrayList<SeriesItem> getSeries() {
        // Hands out the parsed list itself, not a copy.
        return seriesDataItem != null ? seriesDataItem.data : null;
    }

    public ArrayList<SeriesItem> getSeriesByPublisher(int publisherId) {
        ArrayList<SeriesItem> items = new ArrayList<SeriesItem>();
        if (seriesDataItem != null && seriesDataItem.data != null) {
            for (SeriesItem s : seriesDataItem.data) {
                if (s.publisherId == publisherId) {
                    items.add(s);
                }
            }
        }
        return items;
    }

    public ArrayList<SeriesItem> getSeriesByCategory(int categoryId) {
        ArrayList<SeriesItem> items = new ArrayList<SeriesItem>();
        if (seriesDataItem != null && seriesDataItem.data != null) {
            for (SeriesItem s : seriesDataItem.data) {
                // A series matches on its single category_id or on any entry of category_ids. For
                // example, categoryId 3 with categoryIds [5, 9] matches requests for 3, 5 and 9.
                if (s.categoryId == categoryId || (s.categoryIds != null && s.categoryIds.contains(categoryId))) {
                    items.add(s);
                }
            }
        }
        return items;
    }

    public ArrayList<SeriesItem> getSeriesByIds(List<ID> ids) {
        ArrayList<SeriesItem> items = new ArrayList<SeriesItem>();
        if (seriesDataItem != null && seriesDataItem.data != null) {
            for (SeriesItem s : seriesDataItem.data) {
                // Matching calls ids.contains on a new ID built from the series id. The result
                // follows feed order, not the order of ids.
                if (ids.contains(new ID(s.id))) {
                    if (!items.contains(s)) {
                        items.add(s);
                    }
                }
            }
        }
        return items;
    }

    private class SeriesDataItem {
        ArrayList<SeriesItem> data;
    }
}
