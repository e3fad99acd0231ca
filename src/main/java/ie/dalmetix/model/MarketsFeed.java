/*
 * Parses a JSON object whose data array lists markets and keeps the result for later calls to
 * getMarkets and hasMarkets.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MarketsFeed extends BaseFeed {
    private static final String TAG = MarketsFeed.class.getSimpleName();

    private MarketsDataItem marketsDataItem;

    /**
     * Any parse failure is logged and leaves the field null, so a failed parse discards earlier
     * markets. Observers are notified after setChanged either way, with the list or with null.
     */
    @Override
    synchronized public void parseData(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            marketsDataItem = gson.fromJson(reader, MarketsDataItem.class);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
            marketsDataItem = null;
        }
        setChanged();
        if (marketsDataItem != null) {
            notifyObservers(marketsDataItem.data);
        } else {
            Log.e(TAG, "marketsDataItem: null");
            notifyObservers(null);
        }
    }

    public ArrayList<MarketItem> getMarkets() {
        return marketsDataItem != null ? marketsDataItem.data : null;
    }

    /**
     * True only for a non-empty list; a parsed object whose data is missing or [] gives false.
     */
    public boolean hasMarkets() {
        return (marketsDataItem != null && marketsDataItem.data != null && marketsDataItem.data.size() > 0);
    }

    private class MarketsDataItem {
        ArrayList<MarketItem> data;
    }
}
