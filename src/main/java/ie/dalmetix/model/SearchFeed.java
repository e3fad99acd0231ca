/*
 * Parses a search response into one of three shapes chosen by searchType and exposes the results
 * by category. setSearchType must be called before parseData so that the right wrapper is filled.
 * The getters branch on searchType again, so changing the type after a parse makes them read a
 * different wrapper, which may hold an earlier response or be null. parseData always notifies
 * observers with null, and readers pull the results through the getters.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 ----------------------------------------------------------------
 * Feed containing list of available search items.
 ----------------------------------------------------------------
 */
public class SearchFeed extends BaseFeed {
    private static final String TAG = "SearchFeed";
    /**
     * Values for setSearchType. Any value other than PODCAST_TYPE or SHOW_TYPE is parsed as the
     * aggregated shape.
     */
    public static final int PODCAST_TYPE = 0;
    public static final int SHOW_TYPE = 1;
    public static final int AGGREGATED_TYPE = 2;

    private PodcastsDataItem podcastsDataItem;
    private ShowsDataItem showsDataItem;
    private AggregatedDataItem aggregatedDataItem;
    private int searchType = AGGREGATED_TYPE;

    /**
     * Gson fills these wrappers by field name, so the JSON keys must be "shows" and "data". In the
     * aggregated shape they must also be "podcast", "station", "stream", "show" and "series".
     */
    private class PodcastsDataItem {
        ArrayList<ShowItem> shows;
        ArrayList<PodcastItem> data;
    }

    private class ShowsDataItem {
        ArrayList<ShowItem> data;
    }

    private class AggregatedDataItem {
        AggregatedArrayItem data;
    }
    private class AggregatedArrayItem {
        ArrayList<PodcastItem> podcast;
        ArrayList<StationItem> station;
        ArrayList<StreamItem> stream;
        ArrayList<ShowItem> show;
        ArrayList<SeriesItem> series;
    }

    @Override
    public synchronized void parseData(InputStream inputStream) {
        try {
            // Read data from the InputStream
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            // Only the wrapper for the current type is replaced; the other two keep whatever an
            // earlier parse left.
            if (searchType == PODCAST_TYPE) {
                podcastsDataItem = gson.fromJson(bufferedReader, PodcastsDataItem.class);
            } else if (searchType == SHOW_TYPE) {
                showsDataItem = gson.fromJson(bufferedReader, ShowsDataItem.class);
            } else {
                aggregatedDataItem = gson.fromJson(bufferedReader, AggregatedDataItem.class);
            }

        } catch (Exception e) {
            // On failure the target wrapper keeps its previous value, and observers are still
            // notified.
            Log.e(TAG, "Exception: " +e.getMessage());
            e.printStackTrace();
        }

        // Notify observers
        this.setChanged();
        this.notifyObservers(null);
    }

    public void setSearchType(int type) {
        this.searchType = type;
    }

    // Getters
    public ArrayList<PodcastItem> getPodcasts() {
        // The ternary picks which wrapper must be present: the podcasts wrapper for PODCAST_TYPE,
        // the aggregated data otherwise. For SHOW_TYPE neither inner branch applies, so the result
        // is null.
        if (searchType == PODCAST_TYPE ? podcastsDataItem != null : aggregatedDataItem != null && aggregatedDataItem.data != null) {
            if (searchType == AGGREGATED_TYPE) {
                return getPodcastsByType(aggregatedDataItem.data.podcast, "podcast");
            } else if (searchType == PODCAST_TYPE) {
                return getPodcastsByType(podcastsDataItem.data, "podcast");
            }
        }

        return null;
    }

    public ArrayList<PodcastItem> getListenBack() {
        // Same selection as getPodcasts, but keeps the items typed "listen_back".
        if (searchType == PODCAST_TYPE ? podcastsDataItem != null : aggregatedDataItem != null && aggregatedDataItem.data != null) {
            if (searchType == AGGREGATED_TYPE) {
                return getPodcastsByType(aggregatedDataItem.data.podcast, "listen_back");
            } else if (searchType == PODCAST_TYPE) {
                return getPodcastsByType(podcastsDataItem.data, "listen_back");
            }
        }

        return null;
    }

    public ArrayList<ShowItem> getShows() {
        // Requires the wrapper for the current type to have been parsed, since each branch reads
        // it without a null check.
        if (searchType == AGGREGATED_TYPE) {
            return aggregatedDataItem.data.show;
        } else if (searchType == PODCAST_TYPE) {
            return podcastsDataItem.shows;
        } else if (searchType == SHOW_TYPE) {
            return showsDataItem.data;
        } else {
            return null;
        }
    }

    public ArrayList<SeriesItem> getSeries() {
        // Series, stations and streams exist only in the aggregated shape; every other type gets
        // null.
        if (searchType == AGGREGATED_TYPE) {
            return aggregatedDataItem.data.series;
        } else {
            return null;
        }
    }

    public ArrayList<StationItem> getStations() {
        if (searchType == AGGREGATED_TYPE) {
            return aggregatedDataItem.data.station;
        } else {
            return null;
        }
    }

    public ArrayList<StreamItem> getStreams() {
        if (searchType == AGGREGATED_TYPE) {
            return aggregatedDataItem.data.stream;
        } else {
            return null;
        }
    }


    public boolean hasItems() {
        // Checks the aggregated wrapper first, whatever searchType is. When it holds data, the
        // answer depends only on its five lists, even if a later podcast or show parse filled
        // another wrapper. Otherwise the podcasts wrapper is tried before the shows wrapper.
        if (aggregatedDataItem != null && aggregatedDataItem.data != null) {
            if (aggregatedDataItem.data.podcast != null && aggregatedDataItem.data.podcast.size() > 0)
                return true;
            else if (aggregatedDataItem.data.show != null && aggregatedDataItem.data.show.size() > 0)
                return true;
            else if (aggregatedDataItem.data.series != null && aggregatedDataItem.data.series.size() > 0)
                return true;
            else if (aggregatedDataItem.data.station != null && aggregatedDataItem.data.station.size() > 0)
                return true;
            else if (aggregatedDataItem.data.stream != null && aggregatedDataItem.data.stream.size() > 0)
                return true;
        } else {
            if (podcastsDataItem != null) {
                if (podcastsDataItem.data != null && podcastsDataItem.data.size() > 0)
                    return true;
                else if (podcastsDataItem.shows != null && podcastsDataItem.shows.size() > 0)
                    return true;
            } else if (showsDataItem != null && showsDataItem.data != null && showsDataItem.data.size() > 0) {
                return true;
            }
        }

        return false;
    }

    private ArrayList<PodcastItem> getPodcastsByType(ArrayList<PodcastItem> items, String type) {
        // A missing list gives an empty list instead of null, so callers see zero results.
        if (items == null || type == null)
            return new ArrayList<>();

        ArrayList<PodcastItem> podcasts = new ArrayList<>();
        for (PodcastItem item : items) {
            // Matching is exact and case-sensitive, and null entries are skipped.
            if (item != null && item.type.equals(type))
                podcasts.add(item);
        }

        return podcasts;
    }
}
