/*
 * Parses a JSON list of shows from a stream, indexes it two ways, and tells observers when a parse
 * has finished. parseData fills the wrapper, rebuilds the id map and the station map from its data
 * list, then notifies observers with that list or with null. The getters only read what the last
 * successful parse left behind.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowsFeed extends BaseFeed {
  private static final String TAG = ShowsFeed.class.getSimpleName();

  private ShowsDataItem showsDataItem = null;
  private HashMap<Integer, ShowItem> showsMap = new HashMap<>();

  private HashMap<Integer, List<ShowItem>> stationShowMap = new HashMap<>();

  // ShowsDataItem
  private class ShowsDataItem {
    ArrayList<ShowItem> data;
  }

  public synchronized void parseData(final InputStream inputStream) {
    try {
      BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
      // If Gson throws here, the maps are never cleared, so the previous shows, maps and wrapper
      // all stay in place and observers get the old list.
      showsDataItem = gson.fromJson(bufferReader, ShowsDataItem.class);

      // clear the maps
      showsMap.clear();
      stationShowMap.clear();

      // set up the maps
      if (showsDataItem != null && showsDataItem.data != null) {
        List<ShowItem> stationShows;
        // For a duplicate id, the later item replaces the earlier one in showsMap, but both stay
        // in their station list. For example, items {id 1, station 5} and {id 2, station 5} give
        // stationShowMap {5: [1, 2]}.
        for (ShowItem item : showsDataItem.data) {
          // map by program id
          showsMap.put(item.id, item);

          // add the item to any existing map by station id, create the list if need be
          stationShows = stationShowMap.get(item.stationId);
          if (stationShows == null) {
            stationShows = new ArrayList<>();
            stationShowMap.put(item.stationId, stationShows);
          }
          stationShows.add(item);
        }
      }

    } catch (Exception e) {
      Log.e(TAG, "Exception: " + e.getMessage());
      e.printStackTrace();
    }

    // Notification runs on both the success and the failure paths, so observers always hear that a
    // parse ended.
    setChanged();

    if (showsDataItem != null) {
      notifyObservers(showsDataItem.data);
    } else {
      Log.e(TAG, "showsDataItem: null");
      notifyObservers(null);
    }
  }

  public ShowItem getShow(final int id) {
    return showsMap.get(id);
  }

  public ArrayList<ShowItem> getShows() {
    return showsDataItem != null ? showsDataItem.data : null;
  }

  // get the list of shows for this station
  public List<ShowItem> getShowsForStation(final int stationId) {
    // Returns null, not an empty list, for a station with no shows.
    return stationShowMap.get(stationId);
  }
}
