/*
 * Hosts a week of swipeable schedule pages for one station. Each page is a ScheduleDayFragment
 * that the inner pager adapter builds from the station id and the page position, and tab titles
 * come from a string array. The pager starts on today's page, using the Monday-first index from
 * getTodayIdx. Start and stop report screen analytics and show or hide MainActivity's search
 * button, and search opens SearchActivity with this station's schedule search URL. A static
 * instance exists from view creation until the view is destroyed.
 */
package ie.dalmetix.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.controller.activity.SearchActivity;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.utils.ApiManager;
import ie.dalmetix.utils.DateTimeManager;

import java.util.Calendar;

public class ScheduleFragment extends BaseFragment {

    private static final String TAG = "ScheduleFragment";
    /**
     * This is the page count, so the schedule_days array needs at least seven titles, indexed 0
     * for Monday through 6 for Sunday to match getTodayIdx.
     */
    private static final int DAYS_COUNT = 7;
    private static ScheduleFragment instance = null;
    private StationItem stationItem = null;
    private String[] dayTitles = null;
    private ViewPager pgrScheduleDays = null;
    private ScheduleDayAdapter pagerAdapter = null;

    public ScheduleFragment() {

    }

    public static ScheduleFragment newInstance(StationItem stationItem) {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putSerializable("stationItem", stationItem);
        fragment.setArguments(args);
        return fragment;
    }

    public static ScheduleFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);

        Bundle b = getArguments();
        // The station is read here rather than in onCreate, and both the pager adapter and search
        // depend on it, so they need the view to have been created.
        stationItem = (StationItem) b.getSerializable("stationItem");

        dayTitles = getResources().getStringArray(R.array.schedule_days);

        pgrScheduleDays = rootView.findViewById(R.id.pgrScheduleDays);
        // Using the child fragment manager keeps the day pages owned by this fragment, so they are
        // torn down with it.
        pagerAdapter = new ScheduleDayAdapter(getChildFragmentManager());
        pgrScheduleDays.setAdapter(pagerAdapter);

        TabLayout tabLayout = rootView.findViewById(R.id.tabScheduleDays);
        tabLayout.setupWithViewPager(pgrScheduleDays);

        int todayIdx = getTodayIdx();
        // The adapter is attached first so that this index is valid. For example, on a Wednesday
        // getTodayIdx returns 2 and the third tab is selected.
        pgrScheduleDays.setCurrentItem(todayIdx);

        // Unlike the day pages, this handle spans the whole view lifetime and is cleared in
        // onDestroyView rather than on pause.
        instance = this;

        return rootView;
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");
        // The screen-view event on stop pairs with the open call in onStart, and MainActivity is
        // used without a null check, so it must still exist.
        ReportingManager.getInstance().analyticsScreenViewEvent();
        MainActivity.getInstance().toggleSearchButton(false);
        super.onStop();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        ReportingManager.getInstance().analyticsScreenViewOpen("Stations_Schedule_Page");
        // The search button is shown while this fragment is started and hidden again in onStop.
        MainActivity.getInstance().toggleSearchButton(true);
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d(TAG, "setUserVisibleHint(" + isVisibleToUser + ")");
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }

    public View.OnClickListener onSearchButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            search();
        }
    };

    public int getTodayIdx() {
        // The day arrives as a Calendar constant, where Sunday comes first, and the switch
        // re-bases it so Monday is 0 and Sunday is 6.
        switch(DateTimeManager.getDayOfWeek()) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            case Calendar.SUNDAY:
                return 6;
        }
        // Any value outside the seven constants falls back to Sunday's page.
        return 6;
    }

    private class ScheduleDayAdapter extends FragmentStatePagerAdapter {

        public ScheduleDayAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new day page, and the position is used directly as the day index.
            return ScheduleDayFragment.newInstance(stationItem.getId(), position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up by position, so the array order must run Monday to Sunday.
            return dayTitles[position];
        }

        @Override
        public int getCount() {
            return DAYS_COUNT;
        }
    }

    /**
     * The search screen gets this station's title and its schedule search URL, and the cast below
     * requires the host activity to be a BaseActivity.
     */
    public void search() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("screenName", "Search_Show_Page");
        intent.putExtra("header", getString(R.string.search_schedule_header));
        intent.putExtra("hint", getString(R.string.search_schedule_hint));
        intent.putExtra("station", stationItem.title);
        intent.putExtra("url", ApiManager.getSearchScheduleUrl(stationItem.id));
        intent.putExtra("type", 1);
        ((BaseActivity)getActivity()).startTransitionActivity(intent);
    }

}
