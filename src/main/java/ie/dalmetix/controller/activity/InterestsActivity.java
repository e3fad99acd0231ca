/*
 * Runs the onboarding step where the user picks interest categories from a two-column grid built
 * from the app's categories feed. Each tap toggles a category in the app's interested set and
 * rebuilds the grid items. The bottom button appears when the first category is picked and hides
 * when the last one is cleared. Skip marks preferences as shown and opens the main screen at once.
 * The start-listening handler also marks them shown, but opens the main screen only when
 * updateStations reports back through onStationsUpdated. A local receiver for the clear-stack
 * action lives from onCreate to onDestroy, and the back key is swallowed.
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.adapter.InterestsAdapter;
import ie.dalmetix.model.CategoryItem;
import ie.dalmetix.model.InterestsPageItemType;
import ie.dalmetix.model.InterestsPageManager;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.view.GridSpacingItemDecoration;

public class InterestsActivity extends BaseActivity {

    private final static String TAG = "InterestsActivity";

    private InterestsPageManager pageManager;
    private InterestsAdapter adapter;
    private RecyclerView recItems;

    /**
     * Set from the came_from_account_page extra; decides whether the main screen starts in a new
     * task.
     */
    private boolean cameFromAccountPage;

    /**
     * The grid has MAX_GRID_SPAN columns. Title and footer rows take both, and all other items
     * take one, so categories sit two per row.
     */
    private static final int TITLE_GRID_SPAN = 2;
    private static final int FOOTER_GRID_SPAN = 2;
    private static final int ITEM_GRID_SPAN = 1;
    private static final int MAX_GRID_SPAN = 2;

    public final static String CAME_FROM_ACCOUNT_PAGE = "came_from_account_page";

    //region Activity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // A missing extras bundle or a missing key both leave the flag false.
            cameFromAccountPage = extras.getBoolean(CAME_FROM_ACCOUNT_PAGE, false);
        }

        if (shuffleApp != null && shuffleApp.frameworkInitialised) {

            setContentView(R.layout.activity_interests);

            tlbMain = (Toolbar)findViewById(R.id.tlbMain);
            initToolbar();

            pageManager = new InterestsPageManager();
            // The adapter is built from the manager's item list, and each tap below rebuilds that
            // list with updateItems before notifyDataSetChanged.
            pageManager.updateItems(shuffleApp.categoriesFeed.getCategories());

            adapter = new InterestsAdapter(pageManager.getItems());
            adapter.setOnItemClickListener(onItemButtonListener);

            recItems = (RecyclerView)findViewById(R.id.recItems);

            final GridLayoutManager layoutManager = new GridLayoutManager(thisActivity, MAX_GRID_SPAN);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // Example: a TITLE at position 0 returns 2 and fills a row, then category
                    // items at positions 1 and 2 return 1 each and share the next row.
                    InterestsPageItemType type = InterestsPageItemType.fromInt(InterestsActivity.this.adapter.getItemViewType(position));
                    switch (type) {

                        case TITLE:
                            return TITLE_GRID_SPAN;
                        case FOOTER:
                            return FOOTER_GRID_SPAN;
                        default:
                            return 1;
                    }
                }
            });

            recItems.setHasFixedSize(false);
            recItems.setLayoutManager(layoutManager);

            GridSpacingItemDecoration.Builder gridSpacingItemDecoration = GridSpacingItemDecoration.newBuilder();
            gridSpacingItemDecoration.includeEdge(true);
            // getDimension returns pixels as a float; the cast truncates it to whole pixels for
            // the spacing.
            gridSpacingItemDecoration.spacing((int)getResources().getDimension(R.dimen.large_spacing));
            recItems.addItemDecoration(gridSpacingItemDecoration.build());

            recItems.setAdapter(adapter);
        }
        // Without the framework no layout was set, and the base activity has already restarted
        // the app.
        if (shuffleApp == null || !shuffleApp.frameworkInitialised) return;

        // Posting to the view defers the hide until the view is attached and laid out, instead of
        // running it in the middle of onCreate.
        findViewById(R.id.lytButton).post(new Runnable() {
            @Override
            public void run() {

                hideBottomView(findViewById(R.id.lytButton));
            }
        });

        // Local broadcasts stay within this app's process.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ie.dalmetix.ACTION_CLEAR_ACTIVITY_STACK");
        LocalBroadcastManager.getInstance(InterestsActivity.this).registerReceiver(clearActivityStackReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        // The screen-view event is reported before super.onPause, pairing with the open recorded
        // on resume.
        ReportingManager.getInstance().analyticsScreenViewEvent();

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        ReportingManager.getInstance().analyticsScreenViewOpen("Onboarding_Interests_Page");

        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // Runs even when onCreate returned early without registering; any exception is logged
            // so that super.onDestroy still runs.
            LocalBroadcastManager.getInstance(InterestsActivity.this).unregisterReceiver(clearActivityStackReceiver);
        }
        catch (Exception exception) {
            Log.e(TAG, "Exception: " + exception.getMessage());
            exception.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The empty body means the base activity's app-exit handling does not run on this screen.
     */
    @Override
    protected void handlePotentialAppExit() {}

    //endregion

    //region Toolbar

    private void initToolbar() {

        tlbMain.setTitle("");
        setSupportActionBar(tlbMain);

        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow. Its android.R.id.home click finishes the screen in
        // onOptionsItemSelected, while the back key does nothing here.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        View btnSkip = tlbMain.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(onSkipButtonListener);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Back

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed with no action, so it neither pops nor closes this onboarding
        // screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //endregion

    //region On Click Listeners

    public View.OnClickListener onSkipButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The PreferencesShown flag is saved at once, before the main screen is started.
            shuffleApp.settings.set("PreferencesShown", true);
            shuffleApp.settings.save();

            startMainActivity();
        }
    };

    public View.OnClickListener onItemButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CategoryItem categoryItem = (CategoryItem)v.getTag();
            // The item's own selected flag is flipped first, then mirrored into the app's
            // interested set.
            categoryItem.selected = !categoryItem.selected;

            if (categoryItem.selected) {
                shuffleApp.addInterestedCategory(categoryItem.id);
            }
            else {
                shuffleApp.removeInterestedCategory(categoryItem.id);
            }

            pageManager.updateItems(shuffleApp.categoriesFeed.getCategories());
            adapter.notifyDataSetChanged();

            int categoriesSelectedCount = shuffleApp.categoriesFeed.getCategoriesSelectedCount();
            // Only the crossings between 0 and 1 touch the button. Picking a first category (count
            // 1) shows it, a second (count 2) leaves it, and clearing back to 0 hides it.
            if (categoriesSelectedCount == 1) {

                showBottomView(findViewById(R.id.lytButton));
            }
            else if (categoriesSelectedCount == 0) {

                hideBottomView(findViewById(R.id.lytButton));
            }
        }
    };

    //endregion

    //region Launcher

    private void startMainActivity() {

        Intent mainActivityIntent = new Intent(this, MainActivity.class);

        // From the account page, the main screen starts in the current task; otherwise
        // FLAG_ACTIVITY_NEW_TASK is added.
        if (!cameFromAccountPage) {
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(mainActivityIntent);

        // finishAffinity closes this activity and the ones beneath it in the task that share its
        // affinity.
        ActivityCompat.finishAffinity(InterestsActivity.this);
    }

    //endregion

    //region Stations

    public void onStartListeningButtonListener(View v) {

        // Its View parameter fits a click handler. Unlike skip, it pushes the chosen categories as
        // a user property and leaves only after the stations update.
        shuffleApp.settings.set("PreferencesShown", true);
        shuffleApp.settings.save();

        updateStations();

        shuffleApp.updateInterestedCategoriesUserProperty();
    }

    @Override
    public void onStationsUpdated() {
        super.onStationsUpdated();

        // Reached once the base activity reports the stations refreshed, and only then is the main
        // screen opened.
        startMainActivity();
    }

    //endregion
}
