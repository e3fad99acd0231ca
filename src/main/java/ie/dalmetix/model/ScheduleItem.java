/*
 * Models one show slot with "HH:mm" start and end strings and derives display text and progress
 * from them. The times are parsed into milliseconds past midnight and compared with the local time
 * of day, so progress and remaining time ignore the date. isOnNow instead compares against an
 * hour*100+minute integer supplied by the caller. Parse failures are swallowed and become false, 0
 * or the raw string.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import ie.dalmetix.Constants;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 ----------------------------------------------------------------
 * Holds Schedule information for an item.
 ----------------------------------------------------------------
 */
public class ScheduleItem implements Serializable {
    private static final String TAG = "ScheduleItem";
    private static final String INPUT_TIME_FORMAT = "HH:mm";
    private static final String OUTPUT_TIME_FORMAT ="h:mma";

    /**
     * Both formatters belong to the instance, and convertToAmPm replaces the output formatter's
     * symbols on every call.
     */
    private SimpleDateFormat inputSdf = new SimpleDateFormat(INPUT_TIME_FORMAT,Locale.US);
    private SimpleDateFormat outputSdf = new SimpleDateFormat(OUTPUT_TIME_FORMAT,Locale.US);

    @SerializedName("start_time") public String startTime;
    @SerializedName("end_time") public String endTime;
    @SerializedName("show_id") public int showId;

    public ScheduleItem() {
        // Only the time part is parsed, so times map onto 1 Jan 1970 UTC: "09:00" gives 32400000
        // ms, the same scale as the local time of day the progress is measured against.
        inputSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        outputSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public boolean isOnNow(int time){
        try {
            // Removing the colon turns "09:30" into 930, so it matches the caller's
            // hour*100+minute value. A null or malformed time goes to the catch and returns false.
            int startInt = Integer.parseInt(startTime.replace(":",""));
            int endInt = Integer.parseInt(endTime.replace(":", ""));

            // Start is inclusive and end is exclusive. A slot whose end number is below its start,
            // such as 2300 to 0100, never matches here.
            if (time >= startInt && time < endInt)
                return true;
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public int getCurrentPlayedPercent() {
        int playedPercent = 0;

        try {
            long startTimeLong = getStartTime(this.startTime);
            long endTimeLong = getEndTime(this.endTime, startTimeLong);

            // Get the local time of day, as the schedule times are
            long currentTime = (System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())) % Constants.MS_IN_A_DAY;

            // For example, 09:00 to 10:00 is 32400000 to 36000000 ms. At 09:15 (33300000) the
            // played time is 900000, giving 900000*100/3600000 = 25. Outside the window, including
            // exactly at the start, the result stays 0.
            if (currentTime > startTimeLong && currentTime < endTimeLong) {
                long durationTime = endTimeLong - startTimeLong;
                long playedTime = currentTime - startTimeLong;
                playedPercent = (int) (playedTime * 100 / durationTime);
            }
        } catch (Exception e) {}

        return playedPercent;
    }

    public int getSecondsUntilEnd() {
        try {
            long startTimeLong = getStartTime(this.startTime);
            long endTimeLong = getEndTime(this.endTime, startTimeLong);

            // Get the local time of day, as the schedule times are
            long currentTime = (System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())) % Constants.MS_IN_A_DAY;
            // The result is not clamped. At 09:15 with a 10:00 end it gives 2700, and once the end
            // has passed it turns negative: at 10:05 it gives -300.
            long timeUntilEnd = endTimeLong - currentTime;
            return (int) (timeUntilEnd / 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getTime() {
        return convertToAmPm(startTime) + " - " + convertToAmPm(endTime);
    }

    public String getStartTime() {
        return convertToAmPm(startTime);
    }

    public String getEndTime() {
        return convertToAmPm(endTime);
    }

    public String getTime(String prefix) {
        return prefix + " " + getTime();
    }

    @Override
    public String toString() {
        return "ScheduleItem{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", showId='" + showId + '\'' +
                '}';
    }

    /**
     * Formats "14:30" as "2:30" followed by the pm marker taken from
     * Constants.DATE_FORMAT_SYMBOLS. Input that cannot be parsed is returned unchanged.
     */
    private String convertToAmPm(String time) {
        try {
            Date dt = inputSdf.parse(time);
            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            // The am/pm strings come from the constant, overriding the defaults of the device
            // locale.
            dfs.setAmPmStrings(Constants.DATE_FORMAT_SYMBOLS);
            outputSdf.setDateFormatSymbols(dfs);
            return outputSdf.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
            return time;
        }
    }

    /**
     * Get start time in milliseconds
     */
    private long getStartTime(String startTime) {
        // 0 on a parse failure, which is the same as midnight.
        try {
            return inputSdf.parse(startTime).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Get end time in milliseconds
     */
    private long getEndTime(String endTime, long startTimeLong) {
        try {
            // When the end is earlier than the start, adding a day keeps the duration positive:
            // 23:00 to 01:00 ends at 90000000 ms.
            long endTimeLong = inputSdf.parse(endTime).getTime();
            // Check if end time is next day
            if (startTimeLong > endTimeLong)
                endTimeLong += Constants.MS_IN_A_DAY;

            return endTimeLong;
        } catch (Exception e) {
            // A failure gives 0, which is below any start, so getCurrentPlayedPercent reports 0.
            return 0;
        }
    }
}
