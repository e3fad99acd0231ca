/*
 * For two stations chosen from the Stations carousel, opens each one's schedule, waits until every
 * shown day list has bound rows, then rebuilds each day's expected rows from data.json's
 * schedules, slots and shows and compares names, time ranges and the on-now marker row by row.
 * Each day page's index comes from its "dayIdx" argument, and covers() and clock() turn the data's
 * day specs and 24-hour times into day indexes and the labels the app shows. After each station
 * the test goes back and taps a different shown station tile, so the two passes of the loop see
 * two different schedule labels.
 */
package ie.dalmetix.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ie.dalmetix.JobsHost;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.standin.ApiServer;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A station's schedule lists each day's shows with their names and times as the server's
 * schedules give them; only today's show on now is marked.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Three letters per day starting on Monday, so a day's index is its position divided by three:
     * "wed" at position 6 gives 2.
     */
    private static final String DAYS = "montuewedthufrisatsun";

    private final JobsHost host = new JobsHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void scheduleRowsShowTheirShowsAndMarkOnlyTodaysOnNow() throws Exception {
        host.start();
        final BaseApplication app = BaseApplication.getInstance();
        JobsHost.returningUser(app);
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        final MainActivity main = host.runUntil(MainActivity.class, null, 120000);
        JsonObject data;
        try (InputStreamReader in = new InputStreamReader(ApiServer.class.getResourceAsStream("data.json"), "UTF-8")) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        Calendar now = Calendar.getInstance();
        // Calendar numbers Sunday 1 to Saturday 7; adding 5 modulo 7 turns Monday (2) into 0 and
        // Sunday (1) into 6, the Monday-0 numbering covers() uses.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Current time as a four-digit number, e.g. 14:05 gives 1405, comparable with slot times
        // once their colon is removed.
        int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        String scheduleButton = app.getString(R.string.stations_schedule_button);

        // The user opens Stations, then the centred station's schedule, then another station's
        ((View) main.findViewById(R.id.imgMenuStations).getParent()).performClick();
        List<String> seen = new ArrayList<>();
        // Each pass handles one station; the wait below only ends on a schedule button whose label
        // is not yet in seen, so the second pass needs the carousel to show another station.
        while (seen.size() < 2) {
            final List<View> button = new ArrayList<>();
            host.runUntil(MainActivity.class, () -> {
                button.clear();
                if (StationsFragment.getInstance() != null)
                    find(StationsFragment.getInstance().getView(), R.id.btnShowsAndSchedule, button);
                // Exactly one shown schedule button must exist, so the tap below hits the centred
                // station's.
                return button.size() == 1 && !seen.contains(((TextView) button.get(0).findViewById(R.id.txtShowsAndSchedule)).getText().toString());
            }, 30000);
            String label = ((TextView) button.get(0).findViewById(R.id.txtShowsAndSchedule)).getText().toString();
            seen.add(label);
            button.get(0).performClick();
            final List<View> lists = new ArrayList<>();
            host.runUntil(MainActivity.class, () -> {
                lists.clear();
                // A shown day list with no children yet fails the check, and more than one list
                // must be shown, so the assertions start only after the pages have bound rows.
                if (JobsHost.topFragment(main) instanceof ScheduleFragment)
                    find(JobsHost.topFragment(main).getView(), R.id.recItems, lists);
                for (View list : lists)
                    if (((RecyclerView) list).getChildCount() == 0)
                        return false;
                return lists.size() > 1;
            }, 30000);

            // The station is found by rebuilding the button label from each station's title
            // through the #STATION# placeholder; with no match station stays -1 and no slots are
            // selected.
            int station = -1;
            for (JsonElement s : data.getAsJsonArray("stations"))
                if (label.equals(scheduleButton.replace("#STATION#", s.getAsJsonObject().get("title").getAsString())))
                    station = s.getAsJsonObject().get("id").getAsInt();
            int marked = 0;
            // Each child fragment is one day's page; only the pages the child fragment manager
            // holds at this moment are checked.
            for (Fragment page : JobsHost.topFragment(main).getChildFragmentManager().getFragments()) {
                int day = page.getArguments().getInt("dayIdx");
                List<String[]> rows = new ArrayList<>();
                // Slot arrays are read as day spec, start, end and show id; a day collects the
                // slots of every schedule of the station whose spec covers it.
                for (JsonElement s : data.getAsJsonArray("schedules"))
                    if (s.getAsJsonObject().get("station_id").getAsInt() == station)
                        for (JsonElement slot : s.getAsJsonObject().getAsJsonArray("slots"))
                            if (covers(slot.getAsJsonArray().get(0).getAsString(), day))
                                rows.add(new String[] {slot.getAsJsonArray().get(1).getAsString(), slot.getAsJsonArray().get(2).getAsString(), slot.getAsJsonArray().get(3).getAsString()});
                // Sorting the start strings as text gives time order while they keep the two-digit
                // hour form clock() expects.
                rows.sort((a, b) -> a[0].compareTo(b[0]));
                RecyclerView list = page.getView().findViewById(R.id.recItems);
                // The adapter holds one item more than the expected slots.
                assertEquals(label + " day " + day, rows.size() + 1, list.getAdapter().getItemCount());
                for (int i = 0; i < rows.size(); i++) {
                    // Scrolling to each position and pumping gets its row attached, since
                    // findViewByPosition only returns views laid out in the list.
                    list.scrollToPosition(i);
                    host.pump();
                    View row = list.getLayoutManager().findViewByPosition(i);
                    String[] slot = rows.get(i);
                    // The slot's show id is used as a one-based index into the shows array, so id
                    // 1 reads the first show.
                    String show = data.getAsJsonArray("shows").get(Integer.parseInt(slot[2]) - 1).getAsJsonObject().get("title").getAsString();
                    TextView name = row.findViewById(R.id.txtScheduleShow), hours = row.findViewById(R.id.txtScheduleTime);
                    assertTrue(label + " day " + day + " row " + i + " blank", name.isShown() && hours.isShown());
                    assertEquals(show, name.getText().toString());
                    assertEquals(clock(slot[0]) + " - " + clock(slot[1]), hours.getText().toString());
                    // A row is on now only on today's page when start <= now < end: for a 06:00 to
                    // 09:00 slot at 08:59, 600 <= 859 < 900 holds; an end of 24:00 becomes 2400,
                    // which every time of day is below.
                    boolean onNow = day == today && time >= Integer.parseInt(slot[0].replace(":", "")) && time < Integer.parseInt(slot[1].replace(":", ""));
                    assertEquals(label + " day " + day + " row " + i, onNow, row.findViewById(R.id.lytShowTime).isShown());
                    marked += onNow ? 1 : 0;
                }
            }
            // Across all days of a station exactly one row may be marked, so the data must give
            // the station a slot covering the current time.
            assertEquals(label, 1, marked);
            // Back returns to Stations, whose fragment must be on top again before another tile is
            // picked.
            main.onBackPressed();
            // The user taps another station in the carousel
            if (seen.size() < 2) {
                host.runUntil(MainActivity.class, () -> JobsHost.topFragment(main) instanceof StationsFragment, 30000);
                List<View> tiles = new ArrayList<>();
                find(StationsFragment.getInstance().getView(), R.id.btnStation, tiles);
                for (View tile : tiles)
                    if (tile.isShown() && !label.equals(scheduleButton.replace("#STATION#", tile.getContentDescription()))) {
                        tile.performClick();
                        break;
                    }
            }
        }
    }

    /** Shown views with the id under the view. */
    private static void find(View view, int id, List<View> found) {
        // Collects, depth first, every shown view with the id, including matches nested inside a
        // matching view.
        if (view.getId() == id && view.isShown())
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), id, found);
    }

    /** Whether the schedule's day spec ("daily", "fri", "mon-fri", "sat-thu") takes the day (Monday 0). */
    private static boolean covers(String spec, int day) {
        // "daily" covers every day; any other spec uses its first and last three letters, so "fri"
        // is the one-day range from fri to fri.
        if (spec.equals("daily"))
            return true;
        int from = DAYS.indexOf(spec.substring(0, 3)) / 3, to = DAYS.indexOf(spec.substring(spec.length() - 3)) / 3;
        // Distances are counted forward from the first day modulo 7, so ranges can wrap past
        // Sunday: for "sat-thu" from is 5 and to is 3, the span is 5, Tuesday (1) gives 3 and is
        // covered, Friday (4) gives 6 and is not.
        return (day - from + 7) % 7 <= (to - from + 7) % 7;
    }

    /** "06:00" as the app shows it, "6:00am"; "24:00" is midnight. */
    private static String clock(String time) {
        // Hour modulo 24 turns 24 into 0; then 0 and 12 both show as 12, so "24:00" gives
        // "12:00am" and "13:30" gives "1:30pm".
        int hour = Integer.parseInt(time.substring(0, 2)) % 24;
        return (hour % 12 == 0 ? 12 : hour % 12) + time.substring(2) + (hour < 12 ? "am" : "pm");
    }
}
