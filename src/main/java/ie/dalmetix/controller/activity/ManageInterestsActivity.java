/*
 * Lets the user edit interest categories from the account area, in a two-column grid without a
 * title row. Each tap updates the app's interested set at once and records the net change in two
 * lists. Leaving by back or the up arrow replays the inverse of those changes. Saving refreshes
 * the stations and the discover and podcasts feeds, and the screen closes once onStationsUpdated
 * is reached. The bottom button is hidden on create and shown after the first tap.
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.adapter.InterestsAdapter;
import ie.dalmetix.controller.fragment.DiscoverFragment;
import ie.dalmetix.controller.fragment.PodcastsFragment;
import ie.dalmetix.model.CategoryItem;
import ie.dalmetix.model.InterestsPageItemType;
import ie.dalmetix.model.InterestsPageManager;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.view.GridSpacingItemDecoration;

import java.util.ArrayList;

public class ManageInterestsActivity extends BaseActivity {

    private final static String TAG = "ManageInterestsActivity";

    private InterestsPageManager pageManager;
    private InterestsAdapter adapter;
    private RecyclerView recItems;

    private static final int TITLE_GRID_SPAN = 2;
    /**
     * Header and footer rows take both of the MAX_GRID_SPAN columns; category items take one.
     */
    private static final int HEADER_FOOTER_GRID_SPAN = 2;
    private static final int ITEM_GRID_SPAN = 1;
    private static final int MAX_GRID_SPAN = 2;

    /**
     * Ids added and removed since the screen opened, kept net of each other, so toggling an id
     * twice leaves both lists as they were.
     */
    private ArrayList<Integer> addedFavourites = new ArrayList<Integer>();
    private ArrayList<Integer> removedFavourites = new ArrayList<Integer>();


    //region Activity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shuffleApp != null && shuffleApp.frameworkInitialised) {

            setContentView(R.layout.activity_manage_interests);

            tlbMain = (Toolbar)findViewById(R.id.tlbMain);
            initToolbar();

            pageManager = new InterestsPageManager();
            // setIncludeTitle(false) drops the title row, so TITLE_GRID_SPAN only applies if that
            // type still appears.
            pageManager.setIncludeTitle(false);
            pageManager.updateItems(shuffleApp.categoriesFeed.getCategories());

            adapter = new InterestsAdapter(pageManager.getItems());
            adapter.setOnItemClickListener(onItemButtonListener);

            recItems = (RecyclerView)findViewById(R.id.recItems);

            final GridLayoutManager layoutManager = new GridLayoutManager(thisActivity, MAX_GRID_SPAN);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    InterestsPageItemType type = InterestsPageItemType.fromInt(ManageInterestsActivity.this.adapter.getItemViewType(position));
                    switch (type) {

                        case TITLE:
                            return TITLE_GRID_SPAN;
                        case HEADER:
                        case FOOTER:
                            return HEADER_FOOTER_GRID_SPAN;
                        default:
                            return 1;
                    }
                }
            });

            recItems.setHasFixedSize(false);
            recItems.setLayoutManager(layoutManager);

            GridSpacingItemDecoration.Builder gridSpacingItemDecoration = GridSpacingItemDecoration.newBuilder();
            gridSpacingItemDecoration.includeEdge(true);
            gridSpacingItemDecoration.spacing((int)getResources().getDimension(R.dimen.large_spacing));
            recItems.addItemDecoration(gridSpacingItemDecoration.build());

            recItems.setAdapter(adapter);
        }

        // onCreate already runs on the UI thread, so runOnUiThread runs this at once instead of
        // posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideBottomView(findViewById(R.id.lytButton));
            }
        });
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        // Reported before super.onPause, pairing with the Account_Interests_Page open recorded on
        // resume.
        ReportingManager.getInstance().analyticsScreenViewEvent();

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        ReportingManager.getInstance().analyticsScreenViewOpen("Account_Interests_Page");

        super.onResume();
    }

    @Override
    public void onDestroy() {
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

    //endregion

    //region Toolbar

    private void initToolbar() {

        tlbMain.setTitle("");
        setSupportActionBar(tlbMain);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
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
        // The up arrow discards this session's changes before closing, the same as the back press
        // below.
        if (itemId == android.R.id.home) {

            // Undo.
            undo();

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Changes are reverted before the default back handling runs.
        undo();
        super.onBackPressed();
    }

    //endregion

    //region On Click Listeners

    public View.OnClickListener onItemButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CategoryItem categoryItem = (CategoryItem)v.getTag();
            categoryItem.selected = !categoryItem.selected;

            // Which branch runs depends on the app's interested set, not on the selected flag
            // flipped above.
            if (shuffleApp.isInterestedCategory(categoryItem.id)) {
                removeInterestedCategory(categoryItem.id);
            }
            else {
                addInterestedCategory(categoryItem.id);
            }

            pageManager.updateItems(shuffleApp.categoriesFeed.getCategories());
            adapter.notifyDataSetChanged();

            // Shown on the first change and left visible afterwards, even if later taps cancel
            // every change.
            if (findViewById(R.id.lytButton).getVisibility() != View.VISIBLE) {
                showBottomView(findViewById(R.id.lytButton));
            }
        }
    };

    //endregion

    //region Stations

    public void onSaveButtonListener(View v) {

        // The screen closes in onStationsUpdated without calling undo, so the changes made here
        // stay applied.
        updateStations();

        shuffleApp.startDiscoverUpdateFeeds(DiscoverFragment.getInstance());
        shuffleApp.startPodcastsUpdateFeeds(PodcastsFragment.getInstance());

        shuffleApp.updateInterestedCategoriesUserProperty();
    }

    @Override
    public void onStationsUpdated() {
        super.onStationsUpdated();

        finish();
    }

    //endregion

    //region Favourites Reconciliation

    private void addInterestedCategory(int categoryId) {

        shuffleApp.addInterestedCategory(categoryId);

        // The cast selects ArrayList.remove(Object); remove(int) would treat the id as an index.
        // Example: id 7 removed earlier sits in removedFavourites, so adding it back only drops it
        // from there and nothing is recorded as added.
        if (!removedFavourites.remove((Integer)categoryId)) {
            addedFavourites.add(categoryId);
        }
    }

    private void removeInterestedCategory(int categoryId) {

        shuffleApp.removeInterestedCategory(categoryId);

        // Mirror of the add case: removing an id that was added in this session cancels it out
        // instead of recording a removal.
        if (!addedFavourites.remove((Integer)categoryId)) {
            removedFavourites.add(categoryId);
        }
    }

    private void undo() {

        // Replays the inverse of each net change: ids removed here are added back to the
        // interested set, and ids added here are removed.
        for(Integer categoryId : removedFavourites) {
            shuffleApp.addInterestedCategory(categoryId);
        }

        for(Integer categoryId : addedFavourites) {
            shuffleApp.removeInterestedCategory(categoryId);
        }
    }

    //endregion
}
