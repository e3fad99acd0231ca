/*
 * Parses a JSON object whose data holds an image field and keeps it, so getImageUrl returns that
 * URL until it is cleared or replaced.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NowPlayingImageFeed extends BaseFeed {
    private static final String TAG = NowPlayingImageFeed.class.getSimpleName();

    private NowPlayingImageDataItem imageDataItem = null;

    /**
     * A failure resets the field and notifies observers with null; a success notifies with the
     * inner data object, not the URL string.
     */
    @Override
    public synchronized void parseData(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            imageDataItem = gson.fromJson(reader, NowPlayingImageDataItem.class);
        } catch (Exception e) {
            imageDataItem = null;
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        setChanged();
        if (imageDataItem != null) {
            notifyObservers(imageDataItem.data);
        } else {
            Log.e(TAG, "streamsDataItem: null");
            notifyObservers(null);
        }
    }

    public String getImageUrl() {
        if (imageDataItem != null && imageDataItem.data != null) {
            return imageDataItem.data.image;
        }else
        {
            return null;
        }
    }

    /**
     * Drops the parsed result without notifying observers, so getImageUrl returns null until the
     * next parseData.
     */
    public void clearImageUrl() {
        imageDataItem = null;
    }


    private class NowPlayingImageItem {
        String image;
    }

    private class NowPlayingImageDataItem {
        NowPlayingImageItem data;
    }
}
