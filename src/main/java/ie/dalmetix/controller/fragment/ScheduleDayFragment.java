/*
 * Shows one station's programme list for one day in a vertical list, reading the station id and
 * day index from its arguments. The list comes from the application's schedule feed, and when the
 * feed has no list for that day an error text is shown instead. Tapping a row closes a hosting
 * ScheduleActivity and opens that show on top of MainActivity. A static handle points to the page
 * that is currently resumed and visible, and it is cleared on pause.
 */
package ie.dalmetix.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.controller.activity.ScheduleActivity;
import ie.dalmetix.controller.adapter.ScheduleDayItemAdapter;
import ie.dalmetix.model.ScheduleItem;
import ie.dalmetix.model.ShowItem;

import java.util.ArrayList;

public class ScheduleDayFragment extends BaseFragment {

    private static final String TAG = "ScheduleDayFragment";
    /**
     * This handle is shared by all day pages and holds only the last visible page that resumed, or
     * null.
     */
    private static ScheduleDayFragment instance = null;
    private ScheduleDayItemAdapter adapter = null;
    private RecyclerView recItems = null;

    /**
     * The arguments are read back in onCreateView, so pages must be built through this method for
     * getArguments to hold both keys.
     */
    public static ScheduleDayFragment newInstance(int stationId, int dayIdx) {
        ScheduleDayFragment fragment = new ScheduleDayFragment();
        Bundle args = new Bundle();
        args.putInt("stationId", stationId);
        args.putInt("dayIdx", dayIdx);
        fragment.setArguments(args);
        return fragment;
    }

    public static ScheduleDayFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_schedule_day, container, false);

        Bundle b = getArguments();
        int stationId = b.getInt("stationId");
        int dayIdx = b.getInt("dayIdx");

        // The station's schedule is used without a null check, so the station must exist in the
        // feed, while a null day list selects the error view below.
        ArrayList<ScheduleItem> scheduleItems = shuffleApp.scheduleFeed.getSchedule(stationId).getSchedule(dayIdx);
        if (scheduleItems != null) {

            adapter = new ScheduleDayItemAdapter(scheduleItems);
            // The adapter is told whether this page is today's, using the same station schedule
            // and day index that supplied the items.
            adapter.setToday(shuffleApp.scheduleFeed.getSchedule(stationId).isScheduleToday(dayIdx));
            adapter.setOnItemClickListener(onItemButtonListener);

            recItems = rootView.findViewById(R.id.recItems);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recItems.setHasFixedSize(true);
            recItems.setLayoutManager(layoutManager);
            recItems.setAdapter(adapter);
        }
        else {
            // Only the error text is shown in this case, and the list view is left without an
            // adapter.
            rootView.findViewById(R.id.txtError).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the handle on pause means getInstance returns null once this page leaves the
        // foreground.
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pager pages that are resumed off screen report a false hint, so only the day the user
        // sees becomes the instance.
        if (!getUserVisibleHint()) return;
        instance = this;
    }

    public View.OnClickListener onItemButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row's view carries its ShowItem as the tag.
            ShowItem show = (ShowItem) v.getTag();
            // The schedule activity is closed before any check on the show or MainActivity, so it
            // closes even when no show is opened afterwards.
            if (getActivity() instanceof ScheduleActivity) {
                ((ScheduleActivity)getActivity()).close();
            }
            if (MainActivity.getInstance() == null) return;
            if (show == null) return;
            MainActivity.getInstance().addFragmentOnTopWithFade(ShowFragment.newInstance(show, true));
        }
    };

}
