/*
 * Parses a JSON list of podcasts and keeps it for lookups by index, id or type. A separate display
 * list copies the parsed list only when updatePodcasts runs, so parseData alone leaves it
 * unchanged. Observers are notified after every parse with the raw list, or null on failure.
 */
package ie.dalmetix.model;

import android.util.Log;

import com.renvolia.framework.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PodcastsFeed extends BaseFeed {
    private static final String TAG = "PodcastsFeed";

    private PodcastsDataItem podcastsDataItem;
    /**
     * Filled only by updatePodcasts; getPodcasts hands out this same list object.
     */
    private ArrayList<PodcastItem> displayPodcasts = new ArrayList<>();

    private class PodcastsDataItem {
        ArrayList<PodcastItem> data;
    }

    @Override
    public synchronized void parseData(InputStream inputStream) {
        try {
            BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(inputStream));
            podcastsDataItem = gson.fromJson( inputStreamReader, PodcastsDataItem.class);

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
            podcastsDataItem = null;
        }

        // Observers get the raw list, or null when parsing failed.
        setChanged();
        if ( podcastsDataItem != null ) {
            notifyObservers(podcastsDataItem.data);
        } else {
            Log.e(TAG, "podcastsDataItem: null");

            notifyObservers(null);
        }
    }

    /**
     * Clears and refills the same list, so callers already holding it from getPodcasts see the new
     * contents.
     */
    public void updatePodcasts() {
        displayPodcasts.clear();
        if ( podcastsDataItem != null && podcastsDataItem.data != null ) {
            displayPodcasts.addAll(podcastsDataItem.data);
        }
    }

    public ArrayList<PodcastItem> getPodcasts() {
        return displayPodcasts;
    }

    /**
     * Exact match on type; items with a null type are skipped, and no data gives an empty list.
     */
    public ArrayList<PodcastItem> getPodcastsByType(String type) {
        ArrayList<PodcastItem> podcasts = new ArrayList<>();

        if ( podcastsDataItem == null || podcastsDataItem.data == null ) {
            return podcasts;
        }

        for ( PodcastItem podcastItem : podcastsDataItem.data ) {
            if ( podcastItem.type != null && podcastItem.type.equals(type) ) {
                podcasts.add(podcastItem);
            }
        }

        return podcasts;
    }

    public PodcastItem getPodcast(int index) {
        if (podcastsDataItem != null && podcastsDataItem.data != null) {
            try {
                // An out-of-range index is caught and yields null.
                return podcastsDataItem.data.get(index);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    public PodcastItem getPodcastById(String id) {
        if ( podcastsDataItem != null && podcastsDataItem.data != null ) {
            for (int i = 0; i < podcastsDataItem.data.size(); i++) {
                PodcastItem podcastItem = podcastsDataItem.data.get(i);
                // The int id is turned into a string, e.g. 42 becomes "42", before
                // Utils.safeStringCompare checks it against the given id.
                if ( podcastItem != null && Utils.safeStringCompare( "" + podcastItem.id, id ) ) {
                    return podcastItem;
                }
            }
        }

        return null;
    }
}
