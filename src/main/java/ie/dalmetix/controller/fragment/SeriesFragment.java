/*
 * Shows the episodes of the series passed in its arguments and lets the user play, share,
 * subscribe to, search, and sort or filter them. onCreateView builds a page manager and adapter
 * from the series and wires the click listeners. onResume and pull-to-refresh call startFeed,
 * which registers this fragment as an observer and starts the series' podcast feed. When the feed
 * notifies, update posts work to the UI thread. That work refreshes the podcasts, runs sortFilter
 * to rebuild the page rows, and stops the refresh spinner. The observer is then removed, so each
 * startFeed leads to one update at most.
 */
package ie.dalmetix.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvolia.framework.player.AudioEvent;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.NowPlayingActivity;
import ie.dalmetix.controller.activity.SearchActivity;
import ie.dalmetix.controller.adapter.SeriesShowAdapter;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.DownloadsManager;
import ie.dalmetix.model.FilterType;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.PodcastsFeed;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.SeriesShowPageManager;
import ie.dalmetix.model.ShareManager;
import ie.dalmetix.model.SortType;
import ie.dalmetix.utils.ApiManager;
import ie.dalmetix.utils.Comparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

public class SeriesFragment extends BaseFragment implements Observer {

    private static final String TAG = "SeriesFragment";

    /**
     * Points at the fragment that is resumed and visible. It is set in onResume only when
     * getUserVisibleHint is true and cleared in onPause, so getInstance returns null at all other
     * times.
     */
    private static SeriesFragment instance = null;

    /**
     * One feed per fragment. The observer registration is added by startFeed and removed after the
     * first notification or in onDestroyView.
     */
    private PodcastsFeed podcastsFeed = new PodcastsFeed();

    /**
     * The current sort and filter start as newest first with no filter. They seed the sort/filter
     * dialog and are applied by sortFilter.
     */
    private SortType sortType = SortType.NEW_OLD;
    private FilterType filterType = FilterType.NONE;

    private SeriesItem seriesItem;
    private SeriesShowPageManager pageManager;
    private SeriesShowAdapter adapter;
    private RecyclerView recItems;

    /**
     * Taken from the feed when the view is created and on each feed update, and used by the play,
     * more and sort handlers. The list shown on screen comes from pageManager and may be filtered.
     */
    private ArrayList<PodcastItem> podcastItems = null;

    public SeriesFragment() {
    }

    /**
     * The series travels in the arguments bundle under the key "series", which onCreateView reads
     * back. This lets it survive fragment recreation.
     */
    public static SeriesFragment newInstance(final SeriesItem series) {
        SeriesFragment frag = new SeriesFragment();
        Bundle args = new Bundle();
        args.putSerializable("series", series);
        frag.setArguments(args);
        return frag;
    }

    public static SeriesFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_series, container, false);

        Bundle args = getArguments();
        // Requires the arguments bundle set by newInstance. The list, adapter and refresh are only
        // set up when the series is non-null.
        seriesItem = (SeriesItem) args.getSerializable("series");

        if (seriesItem != null) {

            pageManager = new SeriesShowPageManager();

            // Captures the feed's podcast list before any load has run. The play and more handlers
            // use this list as the playback order.
            podcastItems = podcastsFeed.getPodcasts();

            // The first rows come from the series alone, before any podcasts arrive. Later changes
            // reach the screen through pageManager.updateItems and notifyDataSetChanged, not
            // through a new adapter.
            pageManager.updateItems(seriesItem);
            adapter = new SeriesShowAdapter(pageManager.getItems());
            adapter.setOnItemClickListener(onItemButtonListener);
            adapter.setOnShareClickListener(onShareButtonListener);
            adapter.setOnSubscribeClickListener(onSubscribeButtonListener);
            adapter.setOnSearchClickListener(onSearchButtonListener);
            adapter.setOnPlayPauseClickListener(onPlayPauseButtonListener);
            adapter.setOnMoreClickListener(onMoreButtonListener);

            recItems = (RecyclerView) rootView.findViewById(R.id.recItems);

            adapter.setOnSortFilterClickListener(onSortFilterButtonListener);

            recItems = (RecyclerView) rootView.findViewById(R.id.recItems);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            // The row count changes as podcasts load and as filters are applied, so the size is
            // not fixed.
            recItems.setHasFixedSize(false);
            recItems.setLayoutManager(layoutManager);
            recItems.setAdapter(adapter);

            // setup refresh
            final SwipeRefreshLayout swpItems = (SwipeRefreshLayout) rootView.findViewById(R.id.swpItems);
            // Pull-to-refresh resets the rows to the series-only state, redraws them and restarts
            // the feed. The spinner keeps running until update turns it off.
            swpItems.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    pageManager.updateItems(seriesItem);
                    adapter.notifyDataSetChanged();
                    startFeed();
                }
            });

            // Reported once per view creation, while the screen-view event in onResume fires on
            // every resume.
            ReportingManager.getInstance().analyticsOpenPodcastSeriesEvent(seriesItem);
        }

        ((BaseActivity) getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_series_title);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing here means getInstance never hands out a paused fragment.
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        ReportingManager.getInstance().analyticsScreenViewOpen("Podcast_Series_Page");

        // The feed starts on every resume, before the visibility check, so a resumed but hidden
        // fragment still loads its podcasts.
        startFeed();
        
        if (!getUserVisibleHint()) {
            return;
        }
        instance = this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer so a feed that finishes after the view is gone does not post work
        // to the old views.
        podcastsFeed.deleteObserver(this);
    }

    @Override
    protected void updateOnNow() {
        adapter.notifyDataSetChanged();
    }

    public void startFeed() {
        podcastsFeed.addObserver(this);
        podcastsFeed.setCache(shuffleApp, true);
        podcastsFeed.setMaxLoadErrors(1);
        podcastsFeed.setUpdateInterval(-1);
        // The request URL carries the series id and Constants.DEFAULT_MAX_PODCASTS as the maximum
        // podcast count.
        podcastsFeed.setUrl(ApiManager.getSeriesPodcastsUrl(seriesItem.id, Constants.DEFAULT_MAX_PODCASTS));
        podcastsFeed.startFeed();
    }

    @Override
    public void update(final Observable o, final Object arg) {

        // Only notifications from this fragment's own feed are handled. Posting through recItems
        // runs the adapter and view changes on the UI thread.
        if (o == podcastsFeed) { // podcastsFeed updated
            recItems.post(new Runnable() {
                @Override
                public void run() {
                    podcastsFeed.updatePodcasts();
                    sortFilter();
                    SwipeRefreshLayout swpItems = (SwipeRefreshLayout) rootView.findViewById(R.id.swpItems);
                    swpItems.setRefreshing(false);

                    updateOnNow();

                }
            });

            // Removing the observer right after the first notification limits each startFeed to
            // one list rebuild. A later refresh or resume registers again.
            podcastsFeed.deleteObserver(this);
        }
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        // The list is redrawn only for on-demand audio events, so rows reflect the new on-demand
        // playback state.
        if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND) {
            recItems.post(new Runnable() {
                @Override
                public void run() {
                    updateOnNow();
                }
            });
        }
    }

    public View.OnClickListener onItemButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter stores each row's PodcastItem in the view tag.
            PodcastItem podcastItem = (PodcastItem) v.getTag();

            BaseOnDemandItem item = podcastItem.toOnDemandItem();

            // Opens the now-playing screen first and then decides what to play. An episode that is
            // not already playing starts at its index in podcastItems, so the rest of that list
            // follows it. Tapping the third episode, for example, calls playOnDemand(podcastItems,
            // 2). If the tapped episode is current and paused, it resumes; if it is current and
            // playing, nothing changes.
            Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
            intent.putExtra("podcast", podcastItem);
            ((BaseActivity) getActivity()).startTransitionActivity(intent);

            if (!shuffleApp.isOnDemandPlaying(item)) {
                shuffleApp.playOnDemand(podcastItems, podcastItems.indexOf(podcastItem));
            } else {
                if (shuffleApp.isOnDemandPaused()) {
                    shuffleApp.pauseResumeOnDemand();
                }
            }
        }
    };

    public View.OnClickListener onPlayPauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PodcastItem podcastItem = (PodcastItem) v.getTag();
            // Unlike a row tap, this makes no playing or paused check. playOnDemand is called with
            // the episode's index in podcastItems every time.
            shuffleApp.playOnDemand(podcastItems, podcastItems.indexOf(podcastItem));
        }
    };

    public View.OnClickListener onMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PodcastItem podcastItem = (PodcastItem) v.getTag();
            ((BaseActivity) getActivity()).showPodcastMoreMenu(podcastItem, podcastItems, true);
        }
    };

    public View.OnClickListener onShareButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The share button's tag holds the SeriesItem, not a podcast.
            SeriesItem series = (SeriesItem) v.getTag();
            ShareManager.getInstance().share(series);
        }
    };

    public View.OnClickListener onSubscribeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the subscription by series id, then redraws so the rows show the new
            // subscription state.
            if (shuffleApp.isSubscribed(seriesItem.id)) {
                shuffleApp.unsubscribe(seriesItem.id);
            } else {
                shuffleApp.subscribe(seriesItem);
            }
            adapter.notifyDataSetChanged();
        }
    };

    public View.OnClickListener onSearchButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("screenName", "Search_Show_Page");
            intent.putExtra("header", getString(R.string.search_series_show_header));
            intent.putExtra("hint", getString(R.string.search_series_show_hint));
            // This search uses the generic search URL, not one scoped to this series.
            intent.putExtra("url", ApiManager.getSearchGenericUrl());
            intent.putExtra("type", 2);
            ((BaseActivity) getActivity()).startTransitionActivity(intent);
        }
    };

    public View.OnClickListener onSortFilterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SortFilterDialogFragment dialogFragment = SortFilterDialogFragment.newInstance();
            // The dialog opens with the current choices, and its listener writes the user's
            // choices back into the fields.
            dialogFragment.init(filterType, sortType);
            dialogFragment.setOnSortFilterListener(onFilterSortListener);
            dialogFragment.show(getChildFragmentManager(), "SortFilterDialog");
        }
    };

    private SortFilterDialogFragment.OnFilterSortListener onFilterSortListener = new SortFilterDialogFragment.OnFilterSortListener() {
        public void onFilter(FilterType filterType) {
            // Picking the filter that is already active clears it. For example, choosing PLAYED
            // while PLAYED is set gives NONE, and any other choice replaces the current filter.
            if (SeriesFragment.this.filterType == filterType) {
                SeriesFragment.this.filterType = FilterType.NONE;
            } else {
                SeriesFragment.this.filterType = filterType;
            }
            sortFilter();
        }

        public void onSort(SortType sortType) {
            SeriesFragment.this.sortType = sortType;
            sortFilter();
        }
    };


    /**
     * Sorts podcastItems in place with the comparator for sortType. It then copies the items that
     * pass filterType into a new list, checking played or downloaded state through
     * DownloadsManager, and hands that list to pageManager. Sorting happens before filtering, so
     * the rows keep the sort order. podcastItems itself stays unfiltered, so a later filter change
     * starts from the full set and playback keeps the full order. With 5 episodes of which 2 are
     * played, UNPLAYED shows 3 rows, while the play queue still holds all 5.
     */
    private void sortFilter() {
        switch (sortType) {
            case NEW_OLD:
                Collections.sort(podcastItems, Comparators.comparePodcastByNewOld);
                break;
            case OLD_NEW:
                Collections.sort(podcastItems, Comparators.comparePodcastByOldNew);
                break;
            case POPULAR:
                Collections.sort(podcastItems, Comparators.comparePodcastByAZ);
                break;
        }

        for (PodcastItem podcastItem : podcastItems) {

        }

        ArrayList<PodcastItem> newList = new ArrayList<>();

        switch (filterType) {
            case UNPLAYED:
                for (PodcastItem podcastItem : podcastItems) {
                    if (!DownloadsManager.getInstance().isPlayed(podcastItem)) {
                        newList.add(podcastItem);
                    }
                }
                break;
            case PLAYED:
                for (PodcastItem podcastItem : podcastItems) {
                    if (DownloadsManager.getInstance().isPlayed(podcastItem)) {
                        newList.add(podcastItem);
                    }
                }
                break;
            case DOWNLOADED:
                for (PodcastItem podcastItem : podcastItems) {
                    if (DownloadsManager.getInstance().isDownloaded(podcastItem)) {
                        newList.add(podcastItem);
                    }
                }
                break;
            case NONE:
                // NONE shows every episode in sorted order.
                newList.addAll(podcastItems);
        }

        // Replaces the page rows with the filtered list and redraws them.
        pageManager.updateItems(seriesItem, newList);
        adapter.notifyDataSetChanged();

    }
}
