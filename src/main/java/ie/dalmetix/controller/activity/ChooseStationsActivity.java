package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.adapter.ChooseStationsAdapter;
import ie.dalmetix.model.ChooseStationsPageItemType;
import ie.dalmetix.model.ChooseStationsPageManager;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.view.GridSpacingItemDecoration;

/**
 * Onboarding screen for choosing favourite primary stations in a two-column grid of titles, items
 * and a footer. Next leads on to InterestsActivity.
 */
public class ChooseStationsActivity extends BaseActivity {
    private static final String TAG = ChooseStationsActivity.class.getSimpleName();

    public static final String CAME_FROM_ACCOUNT_PAGE = "came_from_account_page";

    private boolean cameFromAccountPage;

    // ******************* RECYCLER VIEW ITEM AREA ******************************************

    private ChooseStationsAdapter adapter;
    private RecyclerView recItems;


    /**
     * TITLE_GRID_SPAN and FOOTER_GRID_SPAN must equal MAX_GRID_SPAN to fill a row. A span larger
     * than the span count makes GridLayoutManager throw.
     */
    private static final int TITLE_GRID_SPAN = 2;   // covers two columns
    private static final int ITEM_GRID_SPAN = 1;    // covers one column
    private static final int FOOTER_GRID_SPAN = 2;  // covers two columns

    private static final int MAX_GRID_SPAN = 2;
    private ChooseStationsPageManager pageManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cameFromAccountPage = extras.getBoolean(CAME_FROM_ACCOUNT_PAGE,false);
        }

        // Without an initialised framework, neither the layout nor the list is set up, so
        // pageManager and adapter stay null.
        if(shuffleApp!=null && shuffleApp.frameworkInitialised) {
            setContentView(R.layout.activity_choose_stations);

            // ******************* TOOLBAR AREA ******************************************
            // --- TOOLBAR ---------------
            tlbMain = findViewById(R.id.tlbMain);
            // Init the toolbar as it is the first element on the view
            initToolbar();

            // ================== INIT RECYCLER VIEW ===========================================================
            pageManager = new ChooseStationsPageManager();
            // Only stations of type "primary" are offered, and the same query is repeated after
            // every toggle.
            pageManager.updateItems(shuffleApp.stationsFeed.getStationsByType("primary"));
            adapter = new ChooseStationsAdapter( pageManager.getItems() );

            adapter.setOnItemClickListener( onItemButtonListener );

            recItems = findViewById(R.id.recItems);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(thisActivity, MAX_GRID_SPAN);
            gridLayoutManager.setOrientation( GridLayoutManager.VERTICAL);
            // ============= SET UP GRID SPAN SIZE LOOKUP =======================================================
            // The grid span size lookup sets the span widths for the different view types.
            // Titles and footers span the full width, items a single column; no view may span
            // more than MAX_GRID_SPAN columns.
            gridLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize( int position ) {

                    // The view type must map to a ChooseStationsPageItemType. Any unknown type
                    // falls to the default branch and gets a single column.
                    ChooseStationsPageItemType itemType = ChooseStationsPageItemType.fromInt( adapter.getItemViewType( position ) );

                    switch( itemType ) {
                        case TITLE:
                            // section title spans over the total number of columns we have set for our grid layout
                            return TITLE_GRID_SPAN;

                        case FOOTER:
                            return FOOTER_GRID_SPAN;

                        case ITEM_BUTTON:
                        default:
                            // section item spans a single column
                            return ITEM_GRID_SPAN;
                    }
                }
            } );

            recItems.setHasFixedSize(false);
            recItems.setLayoutManager( gridLayoutManager );

            GridSpacingItemDecoration.Builder gridDecorationBuilder = GridSpacingItemDecoration.newBuilder();
            // includeEdge adds spacing on the outer edges as well as between columns.
            gridDecorationBuilder.includeEdge( true );
            int spacing = (int) getResources().getDimension( R.dimen.large_spacing );
            gridDecorationBuilder.spacing( spacing );
            recItems.addItemDecoration(gridDecorationBuilder.build());

            recItems.setAdapter(adapter);

            // Posted so that hiding runs after the bottom view has been laid out.
            findViewById(R.id.lytButton).post(new Runnable() {
                @Override
                public void run() {
                    hideBottomView(findViewById(R.id.lytButton));
                }});
        }

        // listen for the intent that will be dispatched in order to close the application
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ie.dalmetix.ACTION_CLEAR_ACTIVITY_STACK");
        LocalBroadcastManager.getInstance(this).registerReceiver(clearActivityStackReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        ReportingManager.getInstance().analyticsScreenViewEvent();

        // call the super class onPause().
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        ReportingManager.getInstance().analyticsScreenViewOpen("Onboarding_Stations_Page");

        super.onResume();
    }

    @Override
    public void onDestroy() {

        // unregister the BR so we don't get memory leaks
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(clearActivityStackReceiver);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void handlePotentialAppExit() {
        // don't do anything here

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // if the android:configChanges param in our AndroidManifest.xml mentions this configChange(s) then
        // this call will be made rather than the system destroying and recreating the activity
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    // ******************* TOOLBAR AREA ******************************************

    private void initToolbar() {
        tlbMain.setTitle("");
        setSupportActionBar(tlbMain);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // To make things simple and centralised let's just get rid of the existing menu structure
        menu.clear();
        // We start by calling the menu inflator to put some content in the menu
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    // ******************* KEY PRESS LISTENERS ******************************************

    // This is for a key press (like pressing the back button) NOT a menu press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventConsumed = false;

        // Back is consumed, so the user cannot leave onboarding with the back key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                eventConsumed = true;
                break;
        }

        if (eventConsumed) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onNextButtonListener(View v) {
        Intent intent = new Intent(this, InterestsActivity.class);
        // The flag is passed on so InterestsActivity knows the same entry point.
        intent.putExtra(CAME_FROM_ACCOUNT_PAGE, cameFromAccountPage);
        startActivity(intent);

        finish();
    }

    // ******************* BUTTON CLICK LISTENERS ******************************************
    public View.OnClickListener onItemButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each item view must be tagged with its StationItem.
            StationItem item = (StationItem) v.getTag();

            // The flag on the item is flipped first, and the favourite is then added or removed to
            // match it.
            item.selected = !item.selected;
            if (item.selected) {
                shuffleApp.addFavouriteStation( item.id );
            } else {
                shuffleApp.removeFavouriteStation( item.id );
            }

            // The page items are rebuilt from the feed and the whole list is redrawn, so selection
            // shown on screen follows the favourites.
            pageManager.updateItems(shuffleApp.stationsFeed.getStationsByType("primary"));
            adapter.notifyDataSetChanged();

            int selectedCount = shuffleApp.stationsFeed.getStationsSelectedCount();
            // The button is only shown or hidden when the count crosses between 0 and 1. Going
            // from 1 to 2 and back leaves it as it is.
            if (selectedCount == 1) {
                showBottomView(findViewById(R.id.lytButton));
            } else if (selectedCount == 0) {
                hideBottomView(findViewById(R.id.lytButton));
            }
        }
    };
}
