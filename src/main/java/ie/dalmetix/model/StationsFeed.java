/*
 * Parses a station list from a JSON stream, notifies observers with it, then answers queries over
 * the stored list. The queries cover type filters, the primary tier, a primary station's children,
 * stations live now, dial logo URLs, counts, selection state, and lookup by a comma-separated id
 * string. Each query rebuilds its result from the stored list, so changes in a new parse show on
 * the next call.
 */
package ie.dalmetix.model;

import android.util.Log;

import ie.dalmetix.controller.BaseApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StationsFeed extends BaseFeed {
  private static final String TAG = StationsFeed.class.getSimpleName();
  public static final String PRIMARY_TYPE = "primary";
  public static final String SECONDARY_TYPE = "secondary";

  private StationDataItem stationDataItem = null;

  // StationDataItem
  private class StationDataItem {
    ArrayList<StationItem> data;
  }

  public synchronized void parseData(final InputStream inputStream) {
    try {
      BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
      // If parsing throws, the previous stationDataItem is kept, and observers below get that
      // older list.
      stationDataItem = gson.fromJson(bufferReader, StationDataItem.class);
    } catch (Exception e) {
      Log.e(TAG, "Exception: " + e.getMessage());
      e.printStackTrace();
    }

    setChanged();

    if (stationDataItem != null) {
      notifyObservers(stationDataItem.data);
    } else {
      Log.e(TAG, "stationDataItem: null");
      notifyObservers(null);
    }
  }

  public ArrayList<StationItem> getStations() {
    return stationDataItem != null ? stationDataItem.data : null;
  }

  public ArrayList<StationItem> getStationsByType(final String type) {
    ArrayList<StationItem> stationsByType = new ArrayList<>();

    if (stationDataItem != null && stationDataItem.data != null) {
      for (StationItem item : stationDataItem.data) {
        // Exact, case-sensitive match; a null type argument matches nothing, because equals(null)
        // is false.
        if (item.type != null && item.type.equals(type)) {
          stationsByType.add(item);
        }
      }
    }
    return stationsByType;
  }

  public ArrayList<StationItem> getFirstTierStations() {
    ArrayList<StationItem> firstTierStations = new ArrayList<>();

    if (stationDataItem != null && stationDataItem.data != null) {
      for (StationItem item : stationDataItem.data) {
        // Like getStationsByType, an item with no type is skipped here.
        if (item != null && PRIMARY_TYPE.equals(item.type)) {
          firstTierStations.add(item);
        }
      }
    }
    return firstTierStations;
  }

  public ArrayList<StationItem> getSecondTierStations(final int primaryStationId) {
    ArrayList<StationItem> secondTierStations = new ArrayList<>();
    // The primary is looked up before the loop so it can be placed first in the result.
    StationItem firstTier = getStationById(primaryStationId);

    if (stationDataItem != null && stationDataItem.data != null) {
      for (StationItem item : stationDataItem.data) {
        if (item != null && item.parentStationId == primaryStationId) {
          secondTierStations.add(item);
        }
      }
    }
    // add the primary to be part of the station options
    if (secondTierStations.size() > 0) {
      // The primary goes in only when it has at least one child, so a station without children
      // gives an empty list. For example, primary 10 with children 11 and 12 gives [10, 11, 12],
      // with children in feed order.
      secondTierStations.add(0, firstTier);
    }
    return secondTierStations;
  }

  public ArrayList<StationItem> getLiveNowStations() {
    ArrayList<StationItem> liveStations = new ArrayList<>();

    if (stationDataItem != null && stationDataItem.data != null) {
      for (StationItem item : stationDataItem.data) {
        // A station counts as live when the schedule feed reports a non-null on-now entry for its
        // id; this runs one lookup per station.
        if (BaseApplication.getInstance().scheduleFeed.getOnNow(item.id) != null) {
          liveStations.add(item);
        }
      }
    }
    return liveStations;
  }

  public List<String> getStationDialImageUrls() {
    List<String> urls = new ArrayList<>();

    for (StationItem item : stationDataItem.data) {
      if (item != null) {
        // Null items are skipped, but a station without logos adds a null URL, so list positions
        // follow the non-null stations.
        urls.add(item.getDialLogoUrl());
      }
    }
    return urls;
  }

  public int getStationsCount() {
    // Gives 0 when nothing has been parsed or the data list is missing.
    return stationDataItem != null && stationDataItem.data != null ? stationDataItem.data.size() :0;
  }

  public StationItem getStationById(int stationId) {
    if (stationDataItem != null && stationDataItem.data != null) {
      for (StationItem item : stationDataItem.data) {
        if (item != null && item.getId() == stationId) {
          return item;
        }
      }
    }
    return null;
  }

  public int getStationsSelectedCount() {
    int count = 0;

    for (StationItem item : stationDataItem.data) {
      if(item.selected){
        ++count;
      }
    }

    return count;
  }

  public void clearStationSelections() {
    for (StationItem item : stationDataItem.data) {
      if (item != null) {
        item.selected = false;
      }
    }
  }

  public ArrayList<StationItem> getStationsById(final String swimlaneStationIds) {
    ArrayList<StationItem> stations = new ArrayList<>();

    if (stationDataItem != null && stationDataItem.data != null) {
      for (StationItem item : stationDataItem.data) {
        // Wrapping both sides in commas stops partial matches. For example, "3, 12" becomes
        // ",3,12,", so station 1 looks for ",1," and is not found, while 12 finds ",12,". Results
        // follow feed order, not the order of the id string.
        if (item != null && ("," + swimlaneStationIds.replace(" ", "") + ",").contains("," + item.id + ",")) {
          stations.add(item);
        }
      }
    }
    return stations;
  }
}
