package com.renvolia.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the date-time strings the API sends, such as token expiry times.
 */
public class DateTimeManager {

    /**
     * ISO-8601 with an offset ("2026-12-18T12:00:00+00:00", "...Z", with or without milliseconds),
     * else "yyyy-MM-dd HH:mm:ss" in the device zone. Null when the text matches none of them.
     */
    public Date parseDateTime(String dateTime) {
        if (dateTime == null) return null;

        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
                sdf.setLenient(false);
                return sdf.parse(dateTime.trim());
            } catch (ParseException ignored) {
            }
        }
        Log.w("parseDateTime: cannot parse " + dateTime);
        return null;
    }
}
