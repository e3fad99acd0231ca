/*
 * Parses a JSON response that wraps a single podcast in a data field and passes that podcast to
 * observers. parseData runs under the feed's lock and replaces the stored result on every call,
 * while getPodcast returns the last parsed podcast.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PodcastFeed extends BaseFeed {
    private static final String TAG = "PodcastFeed";

    private PodcastDataItem podcastsDataItem;

    private class PodcastDataItem {
        PodcastItem data;
    }

    @Override
    public synchronized void parseData(InputStream inputStream) {
        try {
            BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(inputStream));
            podcastsDataItem = gson.fromJson( inputStreamReader, PodcastDataItem.class);

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
            podcastsDataItem = null;
        }

        // Observers are always notified, with null when parsing failed or produced nothing. A
        // failed parse clears any earlier result.
        setChanged();
        if ( podcastsDataItem != null ) {
            notifyObservers(podcastsDataItem.data);
        } else {
            Log.e(TAG, "podcastsDataItem: null");

            notifyObservers(null);
        }
    }

    /**
     * Returns null before any parse, after a failed one, since parseData resets the wrapper then,
     * or when the response had no data.
     */
    public PodcastItem getPodcast() {
        if (podcastsDataItem != null ) {
            return podcastsDataItem.data;
        }
        return null;
    }


}
