/*
 * Turns a schedule JSON stream into a lookup of weekly schedules keyed by station id, then tells
 * observers it has finished. parseData deserialises the whole response into a wrapper list and
 * rebuilds the map from it. It then notifies observers with the raw list. The getters only read
 * that map, so they reflect the most recent parse that got past deserialisation.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 ----------------------------------------------------------------
 * Feed containing the schedule.
 ----------------------------------------------------------------
 */
public class ScheduleFeed extends BaseFeed {
    private static final String TAG = "ScheduleFeed";

    /**
     * Holds the last deserialised response. If parsing throws before this is assigned, the
     * previous value stays and is sent to observers again.
     */
    private ScheduleDataItem scheduleDataItem = null;
    /**
     * Keyed by station id. An entry gets in only if it has a station and at least one day list;
     * when an id repeats, the later entry wins.
     */
    private HashMap<Integer, ScheduleStationItem> scheduleStationMap = new HashMap<>();

    private class ScheduleDataItem {
        ArrayList<ScheduleStationItem> data;
    }

    @Override
    public synchronized void parseData(InputStream inputStream) {
        try {
            // Read data from the InputStream
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            scheduleDataItem = gson.fromJson(bufferedReader, ScheduleDataItem.class);

            // Update list
            scheduleStationMap.clear();
            // A null response or a missing data list leaves the map empty after the clear.
            if (scheduleDataItem != null && scheduleDataItem.data != null) {
                for (ScheduleStationItem item : scheduleDataItem.data) {
                    if (item.station != null && item.hasSchedule())
                        scheduleStationMap.put(item.station.getId(), item);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " +e.getMessage());
            e.printStackTrace();
        }

        // Notify observers
        this.setChanged();
        // Observers get the unfiltered list, including stations left out of the map, or null when
        // no parse has ever succeeded.
        if (scheduleDataItem != null) {
            this.notifyObservers(scheduleDataItem.data);
        } else {
            Log.e(TAG, "streamsDataItem: null");
            this.notifyObservers(null);
        }
    }

    // Getters
    public HashMap<Integer, ScheduleStationItem> getSchedule() {
        // Returns the live map itself, which the next parse clears and refills.
        return scheduleStationMap;
    }

    public ScheduleStationItem getSchedule(int stationId) {
        return scheduleStationMap.get(stationId);
    }

    public boolean hasSchedule(int stationId) {
        return scheduleStationMap.containsKey(stationId);
    }

    public ScheduleItem getOnNow(int stationId) {
        if (scheduleStationMap.containsKey(stationId))
            return scheduleStationMap.get(stationId).getOnNow();
        else
            return null;
    }
}
