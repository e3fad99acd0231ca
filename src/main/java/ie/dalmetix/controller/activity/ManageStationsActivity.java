/*
 * Lists the stations in a two-column grid and lets the user mark or unmark favourites, each tap
 * applying straight away through shuffleApp. The activity keeps the net change of this visit in
 * addedFavourites and removedFavourites so that undo() can reverse it if the user leaves by the up
 * button or back. The save button pushes the stations through updateStations() and starts the
 * discover and podcasts feed refreshes. The screen closes only when onStationsUpdated() is called
 * back. The bottom button bar starts hidden and is shown by the first toggle.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.adapter.ChooseStationsAdapter;
import ie.dalmetix.controller.fragment.DiscoverFragment;
import ie.dalmetix.controller.fragment.PodcastsFragment;
import ie.dalmetix.model.ChooseStationsPageItemType;
import ie.dalmetix.model.ChooseStationsPageManager;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.view.GridSpacingItemDecoration;

import java.util.ArrayList;

public class ManageStationsActivity extends BaseActivity
{
	private static final String TAG = ManageStationsActivity.class.getSimpleName();
	
	/**
	 * Titles, headers and footers fill the whole row (2 of 2 spans), while each station button
	 * takes 1, giving two stations per row.
	 */
	private static final int MAX_GRID_SPAN = 2;
	private static final int TITLE_GRID_SPAN = 2;
	private static final int HEADER_FOOTER_GRID_SPAN = 2;
	private static final int ITEM_GRID_SPAN = 1;
	
	private RecyclerView recItems;

	private ChooseStationsAdapter adapter;
	private ChooseStationsPageManager pageManager;

	/**
	 * Ids favourited this visit that were not favourites on entry; with removedFavourites this is
	 * the net change that undo() reverses.
	 */
	private ArrayList<Integer> addedFavourites = new ArrayList<>();
	private ArrayList<Integer> removedFavourites = new ArrayList<>();

	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
					
		// Without an initialised framework no layout is set and every field stays null.
		if(shuffleApp == null || !shuffleApp.frameworkInitialised) return;
		
		setContentView(R.layout.activity_manage_stations);
		tlbMain = findViewById(R.id.tlbMain);
		initToolbar();

		pageManager = new ChooseStationsPageManager();
		pageManager.setIncludeTitle(false);
		pageManager.updateItems(shuffleApp.stationsFeed.getStations());
		
		adapter = new ChooseStationsAdapter(pageManager.getItems());
		adapter.setOnItemClickListener(onItemButtonListener);
		
		recItems = findViewById(R.id.recItems);

		// The span lookup below turns each adapter view type into a width, and any type not listed
		// falls to the default of one column.
		GridLayoutManager layoutManager = new GridLayoutManager(thisActivity, MAX_GRID_SPAN);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				switch (ChooseStationsPageItemType.fromInt(adapter.getItemViewType(position)))
				{
					case TITLE:
						return TITLE_GRID_SPAN;
					case HEADER:
					case FOOTER:
						return HEADER_FOOTER_GRID_SPAN;
					case ITEM_BUTTON:
					default:
						return ITEM_GRID_SPAN;
				}
			}
		});
		recItems.setHasFixedSize(false);
		recItems.setLayoutManager(layoutManager);

		GridSpacingItemDecoration.Builder gsidBuilder = GridSpacingItemDecoration.newBuilder();
		gsidBuilder.includeEdge(true);
		gsidBuilder.spacing((int) getResources().getDimension(R.dimen.large_spacing));

		recItems.addItemDecoration(gsidBuilder.build());
		recItems.setAdapter(adapter);
		
		// Queued on the UI thread, so the bar is hidden after onCreate has returned rather than
		// during it.
		findViewById(R.id.lytButton).post(new Runnable()
		{
			@Override
			public void run()
			{
				hideBottomView(findViewById(R.id.lytButton));
			}


		});
	}


	public  @Override void onPause()
	{
		Log.d(TAG, "onPause()");
		ReportingManager.getInstance().analyticsScreenViewEvent();
		super.onPause();
	}

	public  @Override void onResume()
	{
		Log.d(TAG, "onResume()");
		ReportingManager.getInstance().analyticsScreenViewOpen("Account_Stations_Page");
		super.onResume();
	}

	public  @Override void onDestroy()
	{
		super.onDestroy();
	}
	public @Override void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}
	public @Override void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
	}
	public @Override void onNewIntent(Intent i)
	{
		super.onNewIntent(i);
	}	
	private void initToolbar()
	{
		tlbMain.setTitle("");
		setSupportActionBar(tlbMain);
		ActionBar actionBar = getSupportActionBar();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public @Override boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	public @Override boolean onCreateOptionsMenu(Menu menu)
	{
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_empty, menu);
		
		super.onCreateOptionsMenu(menu);
		
		return true;
	}
	public @Override boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			// Changes were applied as they were tapped, so leaving by the up button must revert
			// them before closing.
			undo();
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public @Override void onBackPressed()
	{
		// Leaving without saving reverts this visit's toggles, as the up button does.
		undo();
		super.onBackPressed();
	}
	
	public void onSaveButtonListener(View v)
	{
		// The activity stays open here; finish() only happens later, in onStationsUpdated().
		updateStations();
		shuffleApp.startDiscoverUpdateFeeds(DiscoverFragment.getInstance());
		shuffleApp.startPodcastsUpdateFeeds(PodcastsFragment.getInstance());
	}

	@Override
	public void onStationsUpdated() {
		super.onStationsUpdated();
		finish();
	}

	public View.OnClickListener onItemButtonListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			// The adapter's views carry their StationItem as the tag.
			StationItem item = (StationItem) v.getTag();
			item.selected = !item.selected; //toggle selected
			// The direction comes from the app's stored favourites rather than from the flag that
			// was just flipped.
			if(shuffleApp.isFavouriteStation(item.id))
				removeFavouriteStation(item.id);
			else
				addFavouriteStation(item.id);

			// Rebuilds the page items from the feed and redraws the whole list, since one toggle
			// can change more than the tapped row.
			pageManager.updateItems(shuffleApp.stationsFeed.getStations());
			adapter.notifyDataSetChanged();

			//Show save button
			if(findViewById(R.id.lytButton).getVisibility() != View.VISIBLE)
				showBottomView(findViewById(R.id.lytButton));

		}
	};

	/**
	 * An id found in the other list is only taken out of it, so toggling a station off then on
	 * leaves it in neither list.
	 */
	private void addFavouriteStation(int stationId) {
		shuffleApp.addFavouriteStation(stationId);
		// The boxing cast makes this remove(Object) rather than remove(int index), which would
		// treat the id as a position.
		if(!removedFavourites.remove((Integer)stationId))
			addedFavourites.add(stationId);
	}

	private void removeFavouriteStation(int stationId) {
		shuffleApp.removeFavouriteStation(stationId);
		// Mirrors the add case: if station 7 is added and then removed in one visit, it is taken
		// out of addedFavourites and removedFavourites stays unchanged.
		if(!addedFavourites.remove((Integer)stationId))
			removedFavourites.add(stationId);
	}

	/**
	 * Re-adds what this visit removed and removes what it added; the two lists are not cleared
	 * here.
	 */
	private void undo()
	{
		for(int stationId: removedFavourites) {
			shuffleApp.addFavouriteStation(stationId);
		}
		for(int stationId: addedFavourites) {
			shuffleApp.removeFavouriteStation(stationId);
		}
	}
}
