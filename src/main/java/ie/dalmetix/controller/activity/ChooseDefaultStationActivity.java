/*
 * Builds a vertical list of StationItems from the stations feed, filtered by the global config's
 * default station ids for this app id, and waits for the user to pick one. A tap stores and saves
 * the picked id, clears the app feeds and calls initApp with this activity, which implements the
 * app-initialised listener. onAppInitialised then opens MainActivity and finishes this screen. The
 * back key is consumed, so choosing a station is the only way forward. onResume and onPause each
 * send a screen analytics call.
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.adapter.ChooseStationsAdapter;
import ie.dalmetix.model.ChooseStationsPageManager;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.StationItem;

/**
 * Onboarding screen for choosing the default station among the config's
 * apiStationAppDefaultStationIds. The chosen station id is stored as the app param, the app feeds
 * are reloaded with it, and the main screen opens.
 */
public class ChooseDefaultStationActivity extends BaseActivity implements BaseApplication.AppInitialisedListener {
    private static final String TAG = ChooseDefaultStationActivity.class.getSimpleName();

    // ******************* RECYCLER VIEW ITEM AREA ******************************************

    private ChooseStationsAdapter adapter;
    private RecyclerView recItems;
    private ChooseStationsPageManager pageManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only with an initialised framework are the layout, toolbar and list set up; otherwise
        // nothing is shown, and adapter, recItems and pageManager stay null.
        if (shuffleApp != null && shuffleApp.frameworkInitialised) {
            setContentView(R.layout.activity_choose_default_station);

            // ******************* TOOLBAR AREA ******************************************
            tlbMain = findViewById(R.id.tlbMain);
            tlbMain.setTitle("");
            setSupportActionBar(tlbMain);

            // ================== INIT RECYCLER VIEW ===========================================================
            pageManager = new ChooseStationsPageManager();
            // The config value for this app id is resolved by the stations feed into station
            // items, which become the page manager's default items and the adapter's rows.
            pageManager.updateDefaultItems(shuffleApp.stationsFeed.getStationsById(
                    shuffleApp.globalConfigFeed.getValue(shuffleApp.appId, "apiStationAppDefaultStationIds")));
            adapter = new ChooseStationsAdapter(pageManager.getDefaultItems());

            // onItemButtonListener casts each clicked view's tag to StationItem, so the adapter's
            // rows must carry their item as tag.
            adapter.setOnItemClickListener(onItemButtonListener);

            recItems = findViewById(R.id.recItems);
            recItems.setHasFixedSize(false);
            recItems.setLayoutManager(new LinearLayoutManager(thisActivity, RecyclerView.VERTICAL, false));
            recItems.setAdapter(adapter);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        // Pairs with analyticsScreenViewOpen in onResume, which names this screen.
        ReportingManager.getInstance().analyticsScreenViewEvent();

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        ReportingManager.getInstance().analyticsScreenViewOpen("Onboarding_Default_Station_Page");

        super.onResume();
    }

    /**
     * The empty override means the base class's app-exit handling never runs while this screen is
     * shown.
     */
    @Override
    protected void handlePotentialAppExit() {
        // don't do anything here
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first drops any items already in the menu, so only the empty menu is inflated;
        // returning true still shows it.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu);

        return true;
    }

    // ******************* KEY PRESS LISTENERS ******************************************

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so onboarding cannot be left without a choice; other keys
        // go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // ******************* BUTTON CLICK LISTENERS ******************************************
    public View.OnClickListener onItemButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tag that is null or not a StationItem makes this click fail.
            StationItem item = (StationItem) v.getTag();

            // The stored param is read by the app config handling, which passes it on as the
            // station_app parameter of every request.
            shuffleApp.settings.set(Constants.SETTINGS_APP_PARAM, String.valueOf(item.id));
            // The param is saved before the feeds are cleared and rebuilt, so the new
            // initialisation reads the chosen station.
            shuffleApp.settings.save();

            shuffleApp.clearAppFeeds();
            // This activity is passed as the listener whose onAppInitialised is called once
            // initialisation completes.
            shuffleApp.initApp(ChooseDefaultStationActivity.this);
        }
    };

    // ************************************* APP INITIALISED ***************************************************************

    @Override
    public void onAppInitialised() {
        // Navigation is posted to the handler rather than run inside the callback; finish()
        // removes this screen so back from MainActivity does not return here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ChooseDefaultStationActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
