/*
 * Shows one station's weekly schedule as seven swipeable day pages with matching tabs, opening on
 * today's page. The station arrives as a serializable intent extra and is passed to each day
 * fragment and to the search screen. A static reference to the running instance is set in onCreate
 * and cleared in onDestroy. The search button opens a separate screen with extras describing a
 * schedule search for this station.
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ie.dalmetix.R;
import ie.dalmetix.controller.fragment.ScheduleDayFragment;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.utils.ApiManager;
import ie.dalmetix.utils.DateTimeManager;
import ie.dalmetix.view.OnSwipeTouchListener;

/**
 * This class is used to set the Schedule activity.
 */
public class ScheduleActivity extends BaseActivity {

    private final static String TAG = "ScheduleActivity";

    // Constants
    private final static int DAYS_COUNT = 7;

    // UI References
    private ViewPager pgrScheduleDays;
    /**
     * Hands out one ScheduleDayFragment per day; it also reads stationItem and dayTitles from this
     * activity.
     */
    private ScheduleDayAdapter pagerAdapter;

    // Variables
    //   Members
    private StationItem stationItem;
    /**
     * Tab labels from the schedule_days string array; getPageTitle indexes it by page position, so
     * it needs at least DAYS_COUNT entries.
     */
    private String[] dayTitles;

    //region Instance

    private static ScheduleActivity instance;

    /**
     * This method returns a single instance of the Activity.
     *
     * @return ScheduleActivity instance.
     */
    public static ScheduleActivity getInstance() {
        // Returns null before onCreate has run and after onDestroy.
        return instance;
    }

    //endregion

    /**
     * This method is called when the Activity is launched.
     *
     * @param savedInstanceState Store data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stop activity is app is still booting
        if ((shuffleApp == null) || !shuffleApp.frameworkInitialised) {
            // Set this as active instance
            instance = this;
            // On this early path the instance is published, but the layout, station and pager are
            // never set up.
            return;
        }

        // Set the content view
        setContentView(R.layout.activity_schedule);

        // Enable transitions
        Transition transition = new Slide();
        // Slide transition of 375 ms for entering and leaving; the status bar background is
        // excluded so it stays still.
        transition.setDuration(SLIDE_TRANSITION_DURATION);
        transition.excludeTarget(android.R.id.statusBarBackground, true);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setEnterTransition(transition);
        window.setExitTransition(transition);

        // Retrieve selected station being passed by the intent
        stationItem = (StationItem) getIntent().getSerializableExtra("station");

        // Find the toolbar
        tlbMain = findViewById(R.id.tlbMain);
        initToolbar();

        // Titles are loaded before the pager adapter is attached, because setupWithViewPager asks
        // the adapter for page titles.
        dayTitles = getResources().getStringArray(R.array.schedule_days);

        // Create days ViewPager
        pgrScheduleDays = findViewById(R.id.pgrScheduleDays);
        pagerAdapter = new ScheduleDayAdapter(getSupportFragmentManager());
        pgrScheduleDays.setAdapter(pagerAdapter);
        // Init tabs
        TabLayout tlbDays = findViewById(R.id.tabScheduleDays);
        // Creates one tab per pager page and keeps tab and page selection in step.
        tlbDays.setupWithViewPager(pgrScheduleDays);
        // Set the current day
        pgrScheduleDays.setCurrentItem(getTodayIdx());

        // Set this as active instance
        instance = this;
    }

    /**
     * This method is called when the Activity has stopped.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        // Report that the screen is being closed
        ReportingManager.getInstance().analyticsScreenViewEvent();

        super.onPause();
    }

    /**
     * This method is called when the Activity is running in the foreground. It loads data into the UI
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        // Report that the screen is being shown
        ReportingManager.getInstance().analyticsScreenViewOpen("Stations_Schedule_Page");

        super.onResume();
    }

    /**
     * This method is called when the Activity is being stopped at the end of its lifecycle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so getInstance cannot hand out a destroyed activity.
        instance = null;
        if (baseTransitionPairsArr != null) {
            for (Pair<View, String> pair : baseTransitionPairsArr) {
            }
        }
        removeActivityFromTransitionManager(this);
    }

    /**
     * This method is called after the Activity's onStart() has completed.
     *
     * @param savedInstanceState Store data.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * This method is called when the Activity's orientation is changed.
     *
     * @param newConfig The new configuartion of the UI.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This method is called when the Activity is being recreated with existing Fragments.
     *
     * @param intent The Intent that was used to re-launch the Activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    //region Toolbar

    /**
     * This method sets the Toolbar Views.
     */
    private void initToolbar() {
        // The title is blank; the toolbar layout carries its own close and search buttons.
        tlbMain.setTitle("");

        // Set toolbar swipe gesture
        tlbMain.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeDown() {
                // Swiping down on the toolbar closes the screen, the same as the close button.
                close();
            }

            @Override
            public void onPressDown(MotionEvent e) {

            }
        });

        setSupportActionBar(tlbMain);
        ActionBar ab = getSupportActionBar();
        // With home and up disabled, the home branch in onOptionsItemSelected is only reached if
        // something else re-enables them.
        ab.setHomeButtonEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);

        tlbMain.findViewById(R.id.btnClose).setOnClickListener(onCloseButtonListener);
        tlbMain.findViewById(R.id.btnSearch).setOnClickListener(onSearchButtonListener);
    }

    //endregion

    //region Options Menu

    /**
     * This method modifies the Options menu.
     *
     * @param menu The options Menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * This method sets the Options Menu connected to the Toolbar.
     *
     * @param menu The options Menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        // Clearing and inflating the empty menu leaves the toolbar with no menu actions.
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up or home item closes the screen through close() rather than the default
        // navigation.
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Key Events
    /**
     * This method handles device back press navigation.
     *
     * @param keyCode The device button that was pressed.
     * @param event   The Action being performed to the button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and sent through close(); other keys fall through to the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                // Perform the back button action
                close();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //endregion

    /**
     * This method returns the index of the current day, with Monday as the first tab.
     *
     * @return int Position of the tab as per the weekly schedule list.
     */
    public int getTodayIdx() {
        // Converts the 1 to 7 day number into a tab index with Monday at 0, as listed below; for
        // example 4 gives tab 2 and 1 gives tab 6.
        switch (DateTimeManager.getDayOfWeek()) {
            case 1:  // Sunday
                return 6;

            case 2:  // Monday
                return 0;

            case 3:  // Tuesday
                return 1;

            case 4:  // Wednesday
                return 2;

            case 5:  // Thursday
                return 3;

            case 6:  // Friday
                return 4;

            case 7:  // Saturday
                return 5;
        }
        // Any value outside 1 to 7 also lands on the last tab, index 6.
        return 6;
    }

    /**
     * No navigation icon is used on this screen.
     *
     * @param drawable The ID of the Drawable to be used.
     */
    @Override
    public void setToolbarNavIcon(int drawable) {

    }

    //region Button Listeners

    /**
     * This listener calls the function responsible for closing this activity.
     */
    public View.OnClickListener onCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
        }
    };

    /**
     * This listener is used to open a new Activity where the user can type a query and search for content.
     */
    public View.OnClickListener onSearchButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The extras tell the search screen its analytics name, header, hint, station title,
            // the search URL built from the station id, and type 1.
            Intent i = new Intent(thisActivity, SearchActivity.class);
            i.putExtra("screenName", "Search_Show_Page");
            i.putExtra("header", getString(R.string.search_schedule_header));
            i.putExtra("hint", getString(R.string.search_schedule_hint));
            i.putExtra("station", stationItem.title);
            i.putExtra("url", ApiManager.getSearchScheduleUrl(stationItem.id));
            i.putExtra("type", 1);
            startTransitionActivity(i);
        }
    };

    //endregion

    //region Pager Adapter

    private class ScheduleDayAdapter extends FragmentStatePagerAdapter {

        public ScheduleDayAdapter(FragmentManager fm) {
            // Being a state pager adapter, it may destroy fragments for far-off pages and rebuild
            // them later through getItem.
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page position, 0 to 6, is passed on as the day index, in the same order as
            // dayTitles and getTodayIdx.
            Fragment fragment = ScheduleDayFragment.newInstance(stationItem.getId(), position);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return dayTitles[position];
        }

        @Override
        public int getCount() {
            // Fixed at seven pages.
            return DAYS_COUNT;
        }
    }

    //endregion
}
