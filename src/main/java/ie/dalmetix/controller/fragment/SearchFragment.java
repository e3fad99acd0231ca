/*
 * Drives the general search screen, a list whose rows come from a SearchPageManager. The list is
 * first filled with no feed, then from a one-shot SearchFeed started when the adapter reports a
 * query. The feed notifies this fragment as an Observer, which removes itself on the first
 * notification and refreshes the list on the UI thread. Click listeners dispatch on the type of
 * each row's tag to open or play the item and record it as a recent search. While resumed, the
 * fragment receives audio events so the adapter can redraw its now-playing state, and it opens and
 * closes a screen analytics view.
 */
package ie.dalmetix.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.player.AudioEvent;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.controller.activity.NowPlayingActivity;
import ie.dalmetix.controller.activity.ScheduleActivity;
import ie.dalmetix.controller.activity.SearchPodcastsActivity;
import ie.dalmetix.controller.adapter.SearchAdapter;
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

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SearchFragment extends BaseFragment implements SearchAdapter.OnSearchListener, Observer {

    private static final String TAG = "SearchFragment";

    private static SearchFragment instance = null;

    protected RecyclerView recItems = null;
    /**
     * One feed serves the whole fragment lifetime, and each search restarts it with a new URL. The
     * click handlers also read its podcast and listen-back lists to build play queues.
     */
    protected SearchFeed searchFeed = new SearchFeed();
    protected SearchAdapter adapter = null;
    /**
     * This is the screen name reported to analytics on each resume.
     */
    protected String screenName = "Search_Discover_Page";
    protected SearchPageManager pageManager = null;

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        Bundle b = getArguments();

        BaseActivity ba = (BaseActivity)getActivity();
        ba.sendToolbarAccessibilityEvent(R.string.talkback_search_title);

        pageManager = new SearchPageManager();
        // The cast selects the overload that takes a SearchFeed, as opposed to the no-argument one
        // used in onSearch, and passing null builds the page without results.
        pageManager.updateItems((SearchFeed)null);

        // Later changes to pageManager reach the screen through notifyDataSetChanged calls on this
        // adapter.
        adapter = new SearchAdapter(pageManager.getItems());
        adapter.setOnItemClickListener(onPodcastButtonListener);
        adapter.setOnPlayPauseClickListener(onPodcastPlayPauseButtonListener);
        adapter.setOnMoreClickListener(onPodcastMoreButtonListener);
        adapter.setOnClearRecentButtonListener(onClearRecentButtonListener);
        adapter.setMoreListener(onMoreButtonListener);
        adapter.setHint(getString(R.string.search_generic_hint));
        adapter.setOnSearchListener(this);

        recItems = rootView.findViewById(R.id.recItems);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);
        recItems.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        ReportingManager.getInstance().analyticsScreenViewEvent();
        // The audio listener is added in onResume and removed here, so audio events reach only a
        // resumed fragment, and the analytics open and event calls pair the same way.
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
    protected void setToolbarNavIcon() {
        if (parentActivity != null)
            parentActivity.setToolbarNavIcon(R.drawable.account_icon);
    }

    public View.OnClickListener onClearRecentButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After the stored recent searches are deleted, the page is rebuilt with no feed and
            // redrawn.
            shuffleApp.infoManager.deleteRecentSearches();
            pageManager.updateItems((SearchFeed)null);
            adapter.notifyDataSetChanged();
        }
    };

    public View.OnClickListener onPodcastButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag's runtime type chooses the branch, and a tag of any other type does nothing.
            Object o = v.getTag();
            if (o instanceof PodcastItem) {
                PodcastItem podcastItem = (PodcastItem) o;
                BaseOnDemandItem baseOnDemandItem = podcastItem.toOnDemandItem();
                // The now playing screen opens whether or not playback is restarted below.
                Intent intent = new Intent(MainActivity.getInstance(), NowPlayingActivity.class);
                intent.putExtra("podcast", podcastItem);
                MainActivity.getInstance().startTransitionActivity(intent);
                // When this item is not the one playing, a queue is built from the feed's podcast
                // list for podcasts or its listen-back list for anything else. A null list is
                // replaced by a one-item queue.
                if (!shuffleApp.isOnDemandPlaying(baseOnDemandItem)) {
                    ArrayList<PodcastItem> podcastItems = null;
                    if (podcastItem.type.equals("podcast")) {
                        podcastItems = searchFeed.getPodcasts();
                    }
                    else {
                        podcastItems = searchFeed.getListenBack();
                    }
                    if (podcastItems == null) {
                        podcastItems = new ArrayList<PodcastItem>();
                        podcastItems.add(podcastItem);
                    }
                    shuffleApp.playOnDemand(podcastItems, podcastItems.indexOf(podcastItem));
                }
                else {
                    // When the same item is already loaded, it is only resumed if paused and left
                    // alone if playing.
                    if (shuffleApp.isOnDemandPaused()) {
                        shuffleApp.pauseResumeOnDemand();
                    }
                }
                // Podcasts are recorded with the item itself, while every other type below records
                // null.
                shuffleApp.infoManager.addAddRecentSearch(podcastItem.id, "podcast", podcastItem);
            }
            else if (o instanceof ShowItem) {
                ShowItem showItem = (ShowItem) o;
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().addFragmentOnTopWithFade(ShowFragment.newInstance(showItem, true));
                }
                // Any open ScheduleActivity is closed after the show has been added to
                // MainActivity.
                if (ScheduleActivity.getInstance() != null) {
                    ScheduleActivity.getInstance().close();
                }
                shuffleApp.infoManager.addAddRecentSearch(showItem.id, "show", null);
            }
            else if (o instanceof SeriesItem) {
                SeriesItem seriesItem = (SeriesItem) o;
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().addFragmentOnTopWithFade(SeriesFragment.newInstance(seriesItem));
                }
                shuffleApp.infoManager.addAddRecentSearch(seriesItem.id, "series", null);
            }
            else if (o instanceof StreamItem) {
                StreamItem streamItem = (StreamItem) o;
                // The stream is started only when it is not already playing, and MainActivity is
                // used without the null check the show branch has, so it must exist.
                if (!shuffleApp.isStreamPlaying(streamItem)) {
                    shuffleApp.playStream(streamItem);
                }
                Intent intent = new Intent(MainActivity.getInstance(), NowPlayingActivity.class);
                intent.putExtra("stream", streamItem);
                MainActivity.getInstance().startTransitionActivity(intent);
                shuffleApp.infoManager.addAddRecentSearch(streamItem.id, "stream", null);
            }
            else if (o instanceof StationItem) {
                StationItem stationItem = (StationItem) o;
                // A station is played through its stream; a station with no stream records the
                // search without playing.
                StreamItem streamItem = shuffleApp.streamsFeed.getStreamByStationId(stationItem.id);
                if (streamItem != null) {
                    if (!shuffleApp.isStreamPlaying(streamItem)) {
                        shuffleApp.playStream(streamItem);
                    }
                    Intent intent = new Intent(MainActivity.getInstance(), NowPlayingActivity.class);
                    intent.putExtra("stream", streamItem);
                    MainActivity.getInstance().startTransitionActivity(intent);
                }
                shuffleApp.infoManager.addAddRecentSearch(stationItem.id, "station", null);
            }
        }
    };

    /**
     * Unlike the row click, this button always calls playOnDemand or playStream without checking
     * what is playing, and it opens no screen.
     */
    public View.OnClickListener onPodcastPlayPauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            if (o instanceof PodcastItem) {
                PodcastItem podcastItem = (PodcastItem)v.getTag();
                ArrayList<PodcastItem> podcastItems = null;
                if (podcastItem.type.equals("podcast")) {
                    podcastItems = searchFeed.getPodcasts();
                }
                else {
                    podcastItems = searchFeed.getListenBack();
                }
                if (podcastItems == null) {
                    podcastItems = new ArrayList<PodcastItem>();
                    podcastItems.add(podcastItem);
                }
                shuffleApp.playOnDemand(podcastItems, podcastItems.indexOf(podcastItem));
                shuffleApp.infoManager.addAddRecentSearch(podcastItem.id, "podcast", podcastItem);
            }
            else if (o instanceof StreamItem) {
                StreamItem streamItem = (StreamItem)o;
                shuffleApp.playStream(streamItem);
                shuffleApp.infoManager.addAddRecentSearch(streamItem.id, "stream", null);
            }
            else if (o instanceof StationItem) {
                StationItem stationItem = (StationItem)o;
                StreamItem streamItem = shuffleApp.streamsFeed.getStreamByStationId(stationItem.id);
                if (streamItem != null) {
                    shuffleApp.playStream(streamItem);
                }
                shuffleApp.infoManager.addAddRecentSearch(stationItem.id, "station", null);
            }
        }
    };

    public View.OnClickListener onPodcastMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast assumes that only podcast rows carry this button, and the menu receives the
            // feed list that matches the item's type.
            PodcastItem podcastItem = (PodcastItem)v.getTag();
            if (podcastItem.type.equals("podcast")) {
                MainActivity.getInstance().showPodcastMoreMenu(podcastItem, searchFeed.getPodcasts());
            }
            else {
                MainActivity.getInstance().showListenBackMoreMenu(podcastItem, searchFeed.getListenBack());
            }
        }
    };

    private void startFeed(String query) {
        // When no generic search URL is available, nothing starts and the previous results stay on
        // screen.
        String url = ApiManager.getSearchGenericUrl();
        if (url != null) {
            // The earlier request is stopped before the URL is replaced, so only the new query's
            // results can arrive.
            searchFeed.stopFeed();
            searchFeed.setUpdateInterval(-1);
            searchFeed.setMaxLoadErrors(0);
            // The query is encoded and inserted into the #QUERY# slot.
            url = url.replace("#QUERY#", Uri.encode(query));
            searchFeed.setUrl(url);
            searchFeed.setSearchType(2);
            // The observer is added again on each search because update removes it after the first
            // notification.
            searchFeed.addObserver(this);
            searchFeed.startFeed();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Removing the observer before posting means one started feed yields exactly one refresh
        // from this fragment.
        if (o == searchFeed) {
            searchFeed.deleteObserver(this);
            Activity activity = getActivity();
            // A fragment that is no longer attached has no activity, so the result is dropped.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Feed notifications may arrive off the main thread, so the list is changed
                    // only inside runOnUiThread.
                    updateSearchResults();
                }
            });
        }
    }

    private void updateSearchResults() {
        // Both guards cover a notification that arrives before onCreateView has built the adapter
        // and manager.
        if (adapter == null) return;
        if (pageManager == null) return;
        pageManager.updateItems(searchFeed);
        adapter.notifyDataSetChanged();
    }

    public View.OnClickListener onMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = ApiManager.getSearchPodcastsUrl();
            Intent intent = new Intent(MainActivity.getInstance(), SearchPodcastsActivity.class);
            intent.putExtra("screenName", "Search_Podcast_Page");
            intent.putExtra("header", getString(R.string.search_podcasts_header));
            intent.putExtra("hint", getString(R.string.search_podcasts_hint));
            intent.putExtra("url", url);
            intent.putExtra("type", 2);
            // The button's tag holds the podcast list that is handed to the podcast search screen.
            intent.putExtra("podcasts", (ArrayList<PodcastItem>)v.getTag());
            MainActivity.getInstance().startTransitionActivity(intent);
        }
    };

    @Override
    public void onSearch(String query) {
        // The list is reset through the no-argument updateItems and redrawn before the new feed
        // starts.
        pageManager.updateItems();
        adapter.notifyDataSetChanged();
        hideKeyboard();
        startFeed(query);
        // The raw, unencoded query is what gets reported to analytics.
        ReportingManager.getInstance().analyticsSearchEvent(query);
    }

    @Override
    public void audioEventReceived(AudioEvent event) {
        if (adapter == null) return;
        // Every audio event, of any kind, makes the adapter refresh its now-playing state.
        adapter.notifyNowPlayingChanged();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        // When nothing has focus, a new View replaces the focused one so getWindowToken has an
        // object to be called on.
        if (currentFocus == null) currentFocus = new View(getActivity());
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

}
