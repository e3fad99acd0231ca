/*
 * Parses a JSON stream whose top-level "data" array lists streams, keeps the result, and pushes
 * the list to observers; the query methods then scan that kept list from the start. parseData has
 * to run before any query can find matches, since each query treats a missing result or list as
 * empty. The type constants are candidate values for the exact, case-sensitive match in
 * getStreamsByType.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StreamsFeed extends BaseFeed {

    private static final String TAG = StreamsFeed.class.getSimpleName();

    public static final String LIVE_TYPE = "live";
    public static final String PRIMARY_TYPE = "primary";
    public static final String MUSIC_TYPE = "music";
    public static final String SECONDARY_TYPE = "secondary";

    private StreamsDataItem streamsDataItem = null;

    public StreamsFeed() {
    }

    @Override
    public synchronized void parseData(InputStream stream) {

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            // If Gson throws, this assignment is skipped and the previous result stays in place
            // and is sent to observers again; an empty input yields null.
            streamsDataItem = gson.fromJson(reader, StreamsDataItem.class);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        setChanged();
        if (streamsDataItem != null) {
            // Observers get the kept list itself rather than a copy, so any change they make shows
            // up in later queries.
            notifyObservers(streamsDataItem.data);
        } else {
            Log.e(TAG, "streamsDataItem: null");
            notifyObservers(null);
        }
    }

    public ArrayList<StreamItem> getStreams() {
        return streamsDataItem != null ? streamsDataItem.data : null;
    }

    /**
     * Returns the first stream whose id matches, or null when none does or nothing is parsed;
     * getStreamByStationId works the same way on stationId.
     */
    public StreamItem getStream(int id) {
        StreamItem streamItem = null;
        if ((streamsDataItem != null) && (streamsDataItem.data != null)) {
            for (StreamItem si : streamsDataItem.data) {
                if (si.id == id) {
                    streamItem = si;
                    break;
                }
            }
        }
        return streamItem;
    }

    /**
     * Filter queries always return a new list, empty rather than null when nothing matches or no
     * data is loaded, unlike getStreams.
     */
    public ArrayList<StreamItem> getStreamsByMood(int moodId) {
        ArrayList<StreamItem> streamItems = new ArrayList<>();
        if ((streamsDataItem != null) && (streamsDataItem.data != null)) {
            for (StreamItem si : streamsDataItem.data) {
                if (si.moodId == moodId) {
                    streamItems.add(si);
                }
            }
        }
        return streamItems;
    }

    /**
     * Matching uses String.equals, so "Live" does not match LIVE_TYPE.
     */
    public ArrayList<StreamItem> getStreamsByType(String streamType) {
        ArrayList<StreamItem> streamItems = new ArrayList<>();
        if ((streamsDataItem != null) && (streamsDataItem.data != null)) {
            for (StreamItem si : streamsDataItem.data) {
                if (si.streamType.equals(streamType)) {
                    streamItems.add(si);
                }
            }
        }
        return streamItems;
    }

    public ArrayList<StreamItem> getStreamsByFeatured() {
        ArrayList<StreamItem> streamItems = new ArrayList<>();
        if ((streamsDataItem != null) && (streamsDataItem.data != null)) {
            for (StreamItem si : streamsDataItem.data) {
                if (si.streamFeatured) {
                    streamItems.add(si);
                }
            }
        }
        return streamItems;
    }

    public StreamItem getStreamByStationId(int stationId) {
        StreamItem streamItem = null;
        if ((streamsDataItem != null) && (streamsDataItem.data != null)) {
            for (StreamItem si : streamsDataItem.data) {
                if (si.stationId == stationId) {
                    streamItem = si;
                    break;
                }
            }
        }
        return streamItem;
    }

    private class StreamsDataItem {
        ArrayList<StreamItem> data;
    }

}
