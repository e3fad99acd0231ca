/*
 * Runs a search screen whose list comes from a SearchPageManager and is drawn by a SearchAdapter.
 * When the user submits text, the adapter calls onSearch, which clears the list, hides the
 * keyboard and starts a one-off SearchFeed request built from the intent's "url" extra. When the
 * feed notifies its observers, update unregisters this activity and refreshes the list on the UI
 * thread. Row taps pick their behaviour from the class of the view's tag: playing podcasts or
 * streams, opening NowPlayingActivity, or pushing a show or series fragment onto MainActivity.
 * Each tapped item is then recorded as a recent search. While the screen is resumed, audio events
 * make the adapter refresh its now-playing state.
 */
package ie.dalmetix.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.player.AudioEvent;

import ie.dalmetix.R;
import ie.dalmetix.controller.adapter.SearchAdapter;
import ie.dalmetix.controller.fragment.SeriesFragment;
import ie.dalmetix.controller.fragment.ShowFragment;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SearchFeed;
import ie.dalmetix.model.SearchPageManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.utils.ApiManager;
import ie.dalmetix.view.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Observable;

public class SearchActivity extends BaseActivity implements SearchAdapter.OnSearchListener {
    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Created once in the constructor and reused for every query. The click handlers build play
     * queues from its podcast and listen-back lists, so those queues reflect the last search that
     * completed.
     */
    protected SearchFeed searchFeed;
    /**
     * The adapter is built on this manager's item list, so changes made through updateItems appear
     * only after notifyDataSetChanged is called.
     */
    protected SearchPageManager pageManager;
    protected SearchAdapter adapter;
    protected RecyclerView recItems;

    /**
     * Starts at the constructor's default and is replaced by the "screenName" extra when one is
     * given; it is sent to analytics on every resume.
     */
    protected String screenName;

    public SearchActivity() {
        searchFeed = new SearchFeed();

        screenName = "Search_Discover_Page";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the framework isn't ready, the activity returns without content, adapter or page
        // manager. The null checks on adapter in updateSearchResults and audioEventReceived cover
        // this state.
        if (shuffleApp == null || !shuffleApp.frameworkInitialised) {
            return;
        }

        setContentView(R.layout.activity_search);

        initActivity();
    }

    protected void initActivity() {
        // One Slide is used for both enter and exit. The status bar background is excluded so it
        // stays in place while the content slides.
        Slide slideInFromBottom = new Slide();
        slideInFromBottom.setDuration(SLIDE_TRANSITION_DURATION);
        slideInFromBottom.excludeTarget(android.R.id.statusBarBackground, true);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setEnterTransition(slideInFromBottom);
        window.setExitTransition(slideInFromBottom);

        Bundle extras = getIntent().getExtras();

        if (extras.containsKey("screenName"))
            screenName = getIntent().getStringExtra("screenName");

        tlbMain = findViewById(R.id.tlbMain);
        initToolbar(extras.getString("header"));

        pageManager = new SearchPageManager();
        // The cast selects the SearchFeed overload of updateItems rather than the ArrayList one.
        // The clear-recent handler makes the same call after deleting recent searches.
        pageManager.updateItems((SearchFeed) null);
        adapter = new SearchAdapter(pageManager.getItems());
        adapter.setOnItemClickListener(onPodcastButtonListener);
        adapter.setOnPlayPauseClickListener(onPodcastPlayPauseButtonListener);
        adapter.setOnMoreClickListener(onPodcastMoreButtonListener);
        adapter.setOnClearRecentButtonListener(onClearRecentButtonListener);
        adapter.setMoreListener(onMoreButtonListener);
        // The "hint" extra may contain #STATION#, which is replaced by the "station" extra; for
        // example, "Search #STATION#" with station "Rock" becomes "Search Rock". Without a hint
        // extra, the generic hint string is used.
        if (extras.containsKey("hint")) {
            String hint = extras.getString("hint");
            if (extras.containsKey("station"))
                hint = hint.replace("#STATION#", extras.getString("station"));
            adapter.setHint(hint);
        } else
            adapter.setHint(getString(R.string.search_generic_hint));
        adapter.setOnSearchListener(this);

        recItems = findViewById(R.id.recItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The item count changes with each search, so the list is not declared fixed-size.
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);
        recItems.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        // Pairs with analyticsScreenViewOpen in onResume. Removing the audio listener here stops
        // paused screens from refreshing the adapter.
        ReportingManager.getInstance().analyticsScreenViewEvent();

        shuffleApp.removeAudioEventListener(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        ReportingManager.getInstance().analyticsScreenViewOpen(screenName);

        shuffleApp.addAudioEventListener(this);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyActivity();
    }

    /**
     * Called from onDestroy to remove this activity from the transition manager;
     * SearchPodcastsActivity overrides it to do nothing.
     */
    public void destroyActivity() {
        if (baseTransitionPairsArr != null) {
            for (Pair p : baseTransitionPairsArr) {
            }
        }

        removeActivityFromTransitionManager(this);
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
     * With this empty override, callers cannot replace the collapse icon that initToolbar sets.
     */
    @Override
    public void setToolbarNavIcon(int navIconID) {
        // does nothing
    }

    protected void initToolbar(String header) {
        tlbMain.setTitle("");
        tlbMain.setNavigationIcon(R.drawable.player_button_collapse);
        // Swiping down on the toolbar closes the screen, the same as the home button and the back
        // key.
        tlbMain.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onPressDown(MotionEvent e) {
            }

            public void onSwipeDown() {
                close();
            }
        });

        // The toolbar must be installed as the action bar first; otherwise getSupportActionBar
        // returns nothing to configure.
        setSupportActionBar(tlbMain);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.player_button_collapse);
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(header);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means only menu_empty's items, plus whatever the superclass adds, are
        // shown.
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                close();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is routed through close() like home and swipe-down, instead of the default finish,
        // so all three exits behave the same.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing when the intent has no "url" extra. Otherwise it stops any running request
     * before reconfiguring the feed for this query.
     */
    private void startFeed(String searchQuery) {
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            searchFeed.stopFeed();

            searchFeed.setUpdateInterval(-1); // one off request only
            searchFeed.setMaxLoadErrors(0);   // don't reload on errors
            // The query is URL-encoded and substituted; "#QUERY#" in the URL is the placeholder it fills.
            url = url.replace("#QUERY#", Uri.encode(searchQuery));
            searchFeed.setUrl(url);
            // Falls back to type 2 when the caller gives no "type" extra.
            searchFeed.setSearchType(getIntent().getIntExtra("type", 2));
            // The observer is removed again in update after the first notification, so each search
            // produces one list refresh.
            searchFeed.addObserver(this);

            searchFeed.startFeed();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from other observables are left to the superclass. The feed's notification
        // may arrive off the main thread, so the list refresh is posted with runOnUiThread.
        super.update(observable, data);

        if (observable == searchFeed) {
            searchFeed.deleteObserver(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSearchResults();
                }
            });
        }
    }

    private void updateSearchResults() {
        // The adapter and manager are null when onCreate returned early.
        if (adapter != null && pageManager != null) {
            pageManager.updateItems(searchFeed);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearch(String input) {
        // clear old results
        pageManager.updateItems();
        adapter.notifyDataSetChanged();

        hideKeyboard();

        startFeed(input);

        ReportingManager.getInstance().analyticsSearchEvent(input);
    }

    /**
     * Handles a tap on a result row, choosing what to do from the class of the row's tag object.
     */
    public View.OnClickListener onPodcastButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tagObj = v.getTag();
            if (tagObj instanceof PodcastItem) {
                PodcastItem podcastItem = (PodcastItem) tagObj;

                BaseOnDemandItem onDemandItem = podcastItem.toOnDemandItem();
                // Now Playing opens first; playback is then set up for the tapped item.
                Intent intent = new Intent(thisActivity, NowPlayingActivity.class);
                intent.putExtra("podcast", podcastItem);
                startTransitionActivity(intent);

                // If this item isn't the one playing, a queue is built from the search results of
                // the same kind: "podcast" items use the podcast list, others the listen-back
                // list. With no such list, the queue holds only this item, at index 0. If the item
                // is already current and paused, it resumes; if it is playing, it is left alone.
                if (!shuffleApp.isOnDemandPlaying(onDemandItem)) {
                    ArrayList<PodcastItem> podcastItems;
                    if (podcastItem.type.equals("podcast"))
                        podcastItems = searchFeed.getPodcasts();
                    else
                        podcastItems = searchFeed.getListenBack();

                    if (podcastItems == null) {
                        podcastItems = new ArrayList<>();
                        podcastItems.add(podcastItem);
                    }

                    shuffleApp.playOnDemand(podcastItems, podcastItems.indexOf(podcastItem));
                } else {
                    if (shuffleApp.isOnDemandPaused())
                        shuffleApp.pauseResumeOnDemand();
                }

                // Only podcasts store the item object with the recent search; the other kinds pass
                // null.
                shuffleApp.infoManager.addAddRecentSearch(podcastItem.id, "podcast", podcastItem);
            } else if (tagObj instanceof ShowItem) {
                ShowItem showItem = (ShowItem) tagObj;

                // The show page is pushed onto MainActivity if it exists. An open ScheduleActivity
                // is closed, then this screen closes, so the show appears on the main screen.
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().addFragmentOnTopWithFade(ShowFragment.newInstance(showItem, true));

                if (ScheduleActivity.getInstance() != null)
                    ScheduleActivity.getInstance().close();

                close();

                shuffleApp.infoManager.addAddRecentSearch(showItem.id, "show", null);
            } else if (tagObj instanceof SeriesItem) {
                SeriesItem seriesItem = (SeriesItem) tagObj;

                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().addFragmentOnTopWithFade(SeriesFragment.newInstance(seriesItem));

                close();

                shuffleApp.infoManager.addAddRecentSearch(seriesItem.id, "series", null);
            } else if (tagObj instanceof StreamItem) {
                StreamItem streamItem = (StreamItem) tagObj;

                // Playback starts only when this stream isn't already playing, so reopening it
                // does not restart it.
                if (!shuffleApp.isStreamPlaying(streamItem))
                    shuffleApp.playStream(streamItem);

                Intent intent = new Intent(thisActivity, NowPlayingActivity.class);
                intent.putExtra("stream", streamItem);
                startTransitionActivity(intent);

                shuffleApp.infoManager.addAddRecentSearch(streamItem.id, "stream", null);
            } else if (tagObj instanceof StationItem) {
                StationItem stationItem = (StationItem) tagObj;
                // The station is played through its stream; the lookup may return null, which both
                // this and the play/pause handler check.
                StreamItem streamItem = shuffleApp.streamsFeed.getStreamByStationId(stationItem.id);

                // When no stream matches the station, nothing opens, but the station is still
                // recorded as a recent search.
                if (streamItem != null) {
                    if (!shuffleApp.isStreamPlaying(streamItem))
                        shuffleApp.playStream(streamItem);

                    Intent intent = new Intent(thisActivity, NowPlayingActivity.class);
                    intent.putExtra("stream", streamItem);
                    startTransitionActivity(intent);
                }

                shuffleApp.infoManager.addAddRecentSearch(stationItem.id, "station", null);
            }
        }
    };

    /**
     * Unlike a row tap, these branches call playOnDemand or playStream without checking what is
     * already playing, and they don't open Now Playing.
     */
    public View.OnClickListener onPodcastPlayPauseButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tagObj = v.getTag();
            if (tagObj instanceof PodcastItem) {
                PodcastItem podcastItem = (PodcastItem) v.getTag();
                ArrayList<PodcastItem> podcastItems;
                if (podcastItem.type.equals("podcast"))
                    podcastItems = searchFeed.getPodcasts();
                else
                    podcastItems = searchFeed.getListenBack();

                if (podcastItems == null) {
                    podcastItems = new ArrayList<>();
                    podcastItems.add(podcastItem);
                }

                shuffleApp.playOnDemand(podcastItems, podcastItems.indexOf(podcastItem));

                shuffleApp.infoManager.addAddRecentSearch(podcastItem.id, "podcast", podcastItem);
            } else if (tagObj instanceof StreamItem) {
                StreamItem streamItem = (StreamItem) tagObj;
                shuffleApp.playStream(streamItem);

                shuffleApp.infoManager.addAddRecentSearch(streamItem.id, "stream", null);
            } else if (tagObj instanceof StationItem) {
                StationItem stationItem = (StationItem) tagObj;
                StreamItem streamItem = shuffleApp.streamsFeed.getStreamByStationId(stationItem.id);

                if (streamItem != null)
                    shuffleApp.playStream(streamItem);

                shuffleApp.infoManager.addAddRecentSearch(stationItem.id, "station", null);
            }
        }
    };

    public View.OnClickListener onPodcastMoreButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag is cast straight to PodcastItem. The item's type chooses the podcast or
            // listen-back menu, which gets the feed's list of that kind.
            PodcastItem podcastItem = (PodcastItem) v.getTag();
            if (podcastItem.type.equals("podcast"))
                showPodcastMoreMenu(podcastItem, searchFeed.getPodcasts());
            else
                showListenBackMoreMenu(podcastItem, searchFeed.getListenBack());
        }
    };

    public View.OnClickListener onClearRecentButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // After the recent searches are deleted, the list is rebuilt from a null feed, the
            // same call used for the initial list.
            shuffleApp.infoManager.deleteRecentSearches();

            pageManager.updateItems((SearchFeed) null);
            adapter.notifyDataSetChanged();
        }
    };

    public View.OnClickListener onMoreButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the podcast-only search screen, seeded with the list stored in the button's
            // tag. Its further searches use the podcast search URL with type 2.
            Intent intent = new Intent(thisActivity, SearchPodcastsActivity.class);
            intent.putExtra("screenName", "Search_Podcast_Page");
            intent.putExtra("header", getString(R.string.search_podcasts_header));
            intent.putExtra("hint", getString(R.string.search_podcasts_hint));
            intent.putExtra("url", ApiManager.getSearchPodcastsUrl());
            intent.putExtra("type", 2);
            intent.putExtra("podcasts", (ArrayList) v.getTag());
            startTransitionActivity(intent);
        }
    };

    @Override
    public void audioEventReceived(AudioEvent ev) {
        // The adapter refreshes its now-playing indicators on every audio event received while the
        // screen is resumed.
        if (adapter != null)
            adapter.notifyNowPlayingChanged();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        // A View that is not attached has no window token; that token is passed here when nothing
        // has focus.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
