/*
 * Holds one station and its seven per-day slot lists as filled by Gson, and answers which slot is
 * playing now. getOnNow picks today's list from DateTimeManager.getDayOfWeek and scans it with the
 * current local hour and minute. Its switch labels 2 as Monday through 7 as Saturday, and
 * everything else falls to Sunday. getSchedule and isScheduleToday use a different index, where 0
 * is Monday and 6 is Sunday.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import ie.dalmetix.utils.DateTimeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 ----------------------------------------------------------------
 * Station with associated Schedule.
 ----------------------------------------------------------------
 */
public class ScheduleStationItem implements Serializable {
    private static final String TAG = "ScheduleStationItem";

    /**
     * A day is null when it is absent from the JSON; hasSchedule and getOnNow treat null as having
     * no schedule.
     */
    @SerializedName("station") public StationItem station;
    @SerializedName("monday") public ArrayList<ScheduleItem> monday;
    @SerializedName("tuesday") public ArrayList<ScheduleItem> tuesday;
    @SerializedName("wednesday") public ArrayList<ScheduleItem> wednesday;
    @SerializedName("thursday") public ArrayList<ScheduleItem> thursday;
    @SerializedName("friday") public ArrayList<ScheduleItem> friday;
    @SerializedName("saturday") public ArrayList<ScheduleItem> saturday;
    @SerializedName("sunday") public ArrayList<ScheduleItem> sunday;

    // Getters
    public ArrayList<ScheduleItem> getSchedule(int day) {
        // Index 0 is Monday and 5 is Saturday; 6 and every other value, including negatives,
        // return Sunday.
        switch (day) {
            case 0:
                return monday;

            case 1:
                return tuesday;

            case 2:
                return wednesday;

            case 3:
                return thursday;

            case 4:
                return friday;

            case 5:
                return saturday;

            default:
                return sunday;
        }
    }

    public boolean isScheduleToday(int day) {
        int currentDay = DateTimeManager.getDayOfWeek();
        // Bridges the two numberings: a day-of-week value n from 2 to 7 matches index n-2, and 1
        // matches index 6. Any index outside 0 to 6 never matches.
        if ((currentDay == 2 && day == 0) ||
                (currentDay == 3 && day == 1) ||
                (currentDay == 4 && day == 2) ||
                (currentDay == 5 && day == 3) ||
                (currentDay == 6 && day == 4) ||
                (currentDay == 7 && day == 5) ||
                (currentDay == 1 && day == 6)) {
            return true;
        }

        return false;
    }

    public ScheduleItem getOnNow() {
        switch (DateTimeManager.getDayOfWeek()) {
            // Monday
            case 2:
                // A null day list yields null instead of an empty scan.
                if (monday != null)
                    return getOnNow(monday);
                else
                    return null;

            // Tuesday
            case 3:
                if (tuesday != null)
                    return getOnNow(tuesday);
                else
                    return null;

            // Wednesday
            case 4:
                if (wednesday != null)
                    return getOnNow(wednesday);
                else
                    return null;

            // Thursday
            case 5:
                if (thursday != null)
                    return getOnNow(thursday);
                else
                    return null;

            // Friday
            case 6:
                if (friday != null)
                    return getOnNow(friday);
                else
                    return null;

            // Saturday
            case 7:
                if (saturday != null)
                    return getOnNow(saturday);
                else
                    return null;

            // Sunday
            default:
                if (sunday != null)
                    return getOnNow(sunday);
                else
                    return null;
        }
    }

    private ScheduleItem getOnNow(ArrayList<ScheduleItem> schedule) {
        Calendar currentDate = GregorianCalendar.getInstance();
        // Encodes the local time as hour*100+minute, so 14:05 becomes 1405, the form
        // ScheduleItem.isOnNow compares against.
        int currentTime = currentDate.get(Calendar.HOUR_OF_DAY) * 100;
        currentTime += currentDate.get(Calendar.MINUTE);

        // The first match in list order is returned, so overlapping slots resolve to the earlier
        // entry.
        for (ScheduleItem item : schedule) {
            if (item.isOnNow(currentTime)) {
                return item;
            }
        }

        return null;
    }

    public boolean hasSchedule() {
        // An empty list still counts, so a station with only empty days is still added by
        // ScheduleFeed.
        return monday != null || tuesday != null || wednesday != null || thursday != null ||
                friday != null || saturday != null || sunday != null;
    }
}
