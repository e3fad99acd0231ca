/*
 * Turns dates, durations and playback positions into display text, built mostly from string
 * resources of the BaseApplication held in the static app field. Date strings are parsed with a
 * pattern carrying a 'T' separator and zone offset and, failing that, a plain "yyyy-MM-dd
 * HH:mm:ss" pattern; getFuzzyDate then reduces the result to today, yesterday or a day-and-month
 * label. getPodcastDateDuration assembles colour-tagged HTML from the publish date and the time
 * left and hands it to HtmlCompat.fromHtml.
 */
package ie.dalmetix.utils;

import android.text.Spanned;

import androidx.core.content.ContextCompat;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PodcastItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeManager {

    private static final String TAG = "DateTimeManager";

    /**
     * Set lazily only by getFuzzyDate and getPodcastDateDuration; getDuration and getTimeLeft use
     * it without that check, so one of those two must have run first or they throw
     * NullPointerException.
     */
    private static BaseApplication app;

    /**
     * 86,400,000, which still fits in an int.
     */
    private static final int MILLISECONDS_IN_A_DAY = 24 * 60 * 60 * 1000;


    public static String getFuzzyDate(Date dt) {
        if (app == null) {
            app = BaseApplication.getInstance();
        }

        // Shifts epoch milliseconds by the local zone offset before dividing into whole days, so
        // "today" and "yesterday" follow local midnight.
        int dy = (int) ((dt.getTime() + TimeZone.getDefault().getOffset(dt.getTime())) / MILLISECONDS_IN_A_DAY);
        long now = new Date().getTime();
        int currDy = (int) ((now + TimeZone.getDefault().getOffset(now)) / MILLISECONDS_IN_A_DAY);
        // Counts local calendar days, not elapsed hours: 23:30 yesterday and 00:10 now differ by 1
        // although only 40 minutes passed.
        int diff = currDy - dy;

        if (diff == 0) {
            return app.getString(R.string.date_today);
        } else if (diff == 1) {
            return app.getString(R.string.date_yesterday);
        } else {
            // Reached for two or more days back and for any future date, whose diff is negative;
            // prints a two-digit day and the full month name in UK English, e.g. 05 March, with no
            // year.
            SimpleDateFormat spf = new SimpleDateFormat("dd MMMM", Locale.UK);
            return spf.format(dt);
        }
    }


    public static String getFuzzyDate(String dateString) {
        if (app == null) {
            app = BaseApplication.getInstance();
        }

        // Tried first: a 'T' between date and time, followed by a zone offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

        try {
            Date dt = sdf.parse(dateString);
            return getFuzzyDate(dt);
        } catch (ParseException e) {
            try {
                // Fallback with a space separator and no offset, so the time is read in the
                // device's default time zone.
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dt2 = sdf2.parse(dateString);
                return getFuzzyDate(dt2);
            } catch (ParseException ex) {
                // Returns the input unchanged when neither pattern parses, so the caller shows the
                // raw text.
                return dateString;
            }
        }
    }


    /**
     * Uses the same two patterns as getFuzzyDate(String), but returns null when both fail.
     */
    public static Date getDate(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

        try {
            return sdf.parse(dateString);
        } catch (ParseException e) {
            try {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return sdf2.parse(dateString);
            } catch (ParseException ex) {
                return null;
            }
        }
    }


    /**
     * Splits seconds into whole hours and remaining whole minutes, dropping leftover seconds: 3725
     * gives 1 hour and 2 minutes, each joined with the singular or plural resource word. Under 60
     * seconds, and zero or negative input, give an empty string.
     */
    public static String getDuration(int seconds) {
        int hrs = seconds / 3600;
        int mins = (seconds % 3600) / 60;

        StringBuilder sb = new StringBuilder();

        if (hrs > 0) {
            sb.append(hrs).append(" ");
            if (hrs == 1) {
                sb.append(app.getString(R.string.date_hour));
            } else {
                sb.append(app.getString(R.string.date_hours));
            }
        }

        if (mins > 0) {
            if (hrs > 0) {
                sb.append(" ");
            }
            sb.append(mins).append(" ");
            if (mins == 1) {
                sb.append(app.getString(R.string.date_minute));
            } else {
                sb.append(app.getString(R.string.date_minutes));
            }
        }

        return sb.toString();
    }


    /**
     * Same text as getDuration(int), optionally followed by a font tag holding " E" in the
     * shuffle_pink colour, so the result must pass through HtmlCompat.fromHtml to render as
     * intended.
     */
    public static String getDuration(int seconds, boolean addExtra) {
        int hrs = seconds / 3600;
        int mins = (seconds % 3600) / 60;

        StringBuilder sb = new StringBuilder();

        if (hrs > 0) {
            sb.append(hrs).append(" ");
            if (hrs == 1) {
                sb.append(app.getString(R.string.date_hour));
            } else {
                sb.append(app.getString(R.string.date_hours));
            }
        }

        if (mins > 0) {
            if (hrs > 0) {
                sb.append(" ");
            }
            sb.append(mins).append(" ");
            if (mins == 1) {
                sb.append(app.getString(R.string.date_minute));
            } else {
                sb.append(app.getString(R.string.date_minutes));
            }
        }

        if (addExtra) {
            // Masking with 0x00ffffff drops the alpha byte, leaving only the RGB value as hex for
            // the font colour.
            sb.append("<font color=#").append(Integer.toHexString(ContextCompat.getColor(app, R.color.shuffle_pink) & 0x00ffffff)).append(">");
            sb.append(" E");
            sb.append("</font>");
        }

        return sb.toString();
    }


    public static String getTimeLeft(int millisLeft, String timeLeftString) {
        // Same split as getDuration, but from milliseconds: 5,400,000 gives 1 hour 30 minutes.
        int hrs = millisLeft / (3600 * 1000);
        int mins = (millisLeft % (3600 * 1000)) / (60 * 1000);

        StringBuilder sb = new StringBuilder();

        if (hrs > 0) {
            sb.append(hrs).append(" ");
            if (hrs == 1) {
                sb.append(app.getString(R.string.date_hour));
            } else {
                sb.append(app.getString(R.string.date_hours));
            }
        }

        if (mins > 0) {
            if (hrs > 0) {
                sb.append(" ");
            }
            sb.append(mins).append(" ");
            if (mins == 1) {
                sb.append(app.getString(R.string.date_minute));
            } else {
                sb.append(app.getString(R.string.date_minutes));
            }
        }

        // Appended even when nothing precedes it, so under a minute left yields just a space and
        // the suffix.
        sb.append(" ").append(timeLeftString);

        return sb.toString();
    }


    public static String getDateText(String dateString) {
        StringBuilder sb = new StringBuilder();
        // Wraps getFuzzyDate(String), so an unparseable string comes back unchanged.
        sb.append(getFuzzyDate(dateString));
        return sb.toString();
    }


    public static String getDateDuration(String dateString, int seconds) {
        StringBuilder sb = new StringBuilder();
        // Produces "<fuzzy date> - <duration>"; getFuzzyDate runs first and fills app before
        // getDuration reads it.
        sb.append(getFuzzyDate(dateString));
        sb.append(" - ");
        sb.append(getDuration(seconds));
        return sb.toString();
    }


    public static int getDayOfWeek() {
        // Calendar numbering for the current day in the default zone: 1 is Sunday through 7 for
        // Saturday.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }


    public static Spanned getPodcastDateDuration(PodcastItem podcast, int timeLeft) {
        // Callers pass the time left in ms; under one minute left counts as finished.
        boolean isFinished = timeLeft < Constants.AUDIO_END_MARKER_MSECS;

        if (app == null) {
            app = BaseApplication.getInstance();
        }

        final StringBuilder sb = new StringBuilder();

        // Published date
        sb.append("<font color=#");
        // Finished episodes get the darker grey for the date.
        if (isFinished) {
            sb.append(Integer.toHexString(ContextCompat.getColor(app, R.color.shuffle_dark_grey) & 0x00ffffff));
        } else {
            sb.append(Integer.toHexString(ContextCompat.getColor(app, R.color.shuffle_grey) & 0x00ffffff));
        }
        sb.append(">");
        sb.append(podcast.getPublishedAt());
        sb.append("</font>");

        // The remaining part is added only when timeLeft is below the episode length in
        // milliseconds.
        if (timeLeft < (podcast.durationSeconds * 1000)) {
            // For an 1800-second episode the threshold is 1,800,000 ms, so a timeLeft of 1,800,000
            // or more shows the date alone.
            sb.append(" - ");

            // Finished shows the podcast_finished text in coral; otherwise the hours and minutes
            // left followed by the podcast_time_left suffix.
            if (isFinished) {
                sb.append("<font color=#");
                sb.append(Integer.toHexString(ContextCompat.getColor(app, R.color.shuffle_coral) & 0x00ffffff));
                sb.append(">");
                sb.append(app.getString(R.string.podcast_finished));
                sb.append("</font>");

            } else {
                sb.append(getTimeLeft(timeLeft, app.getString(R.string.podcast_time_left)));
            }
        }

        // fromHtml turns the font tags into coloured spans.
        return HtmlCompat.fromHtml(sb.toString());
    }

}
