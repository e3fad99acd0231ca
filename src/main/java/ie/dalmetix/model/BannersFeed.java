/*
 * Parses the banners response, a JSON object whose data array holds BannerItem records, with the
 * Gson shared from BaseFeed, then pushes the list to observers.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BannersFeed extends BaseFeed {

    private static final String TAG = BannersFeed.class.getSimpleName();
    
    private BannersDataItem bannersDataItem;
    
    /*
     * parseData
     */
    @Override
    public synchronized void parseData(InputStream inputStream) {

        try {

            BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
            // If parsing throws, this assignment never happens and the result of the previous
            // parse is kept and sent again below.
            bannersDataItem = gson.fromJson(bufReader, BannersDataItem.class);

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        // setChanged must come first or notifyObservers does nothing; observers are notified even
        // after a failure, then with null.
        setChanged();
        if (bannersDataItem != null) {
            notifyObservers(bannersDataItem.data);
        } else {
            Log.e(TAG, "bannersDataItem: null");
            notifyObservers(null);
        }

    }

    public ArrayList<BannerItem> getBanners() {
        if (bannersDataItem != null)
            return bannersDataItem.data;
        else
            return null;
    }

    /**
     * Mirrors the top-level JSON shape, an object with a single "data" array.
     */
    private class BannersDataItem {
        ArrayList<BannerItem> data;
    }
}
