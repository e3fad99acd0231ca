/*
 * Parses a JSON object whose data array holds mood items, keeps it for getMoods and passes the
 * list to observers.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MoodsFeed extends BaseFeed {
    private static final String TAG = MoodsFeed.class.getSimpleName();

    private MoodsDataItem moodsDataItem;

    /**
     * The method is synchronized on the feed, so two parses on one instance cannot interleave. Any
     * failure resets the field to null, so observers receive null.
     */
    @Override
    synchronized public void parseData(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            moodsDataItem = gson.fromJson(reader, MoodsDataItem.class);
        } catch (Exception e) {
            moodsDataItem = null;
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        setChanged();
        if (moodsDataItem != null) {
            notifyObservers(moodsDataItem.data);
        } else {
            Log.e(TAG, "moodsDataItem: null");
            notifyObservers(null);
        }
    }

    /**
     * Returns null unless the latest parse has produced data.
     */
    public ArrayList<MoodItem> getMoods() {
        return moodsDataItem != null ? moodsDataItem.data : null;
    }

    private class MoodsDataItem {
        ArrayList<MoodItem> data;
    }
}
