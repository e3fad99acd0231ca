/*
 * Shows the discover page as a vertical RecyclerView list built from DiscoverPageManager items.
 * Taps on its rows lead to search, collection, series, show or now-playing screens, or start
 * playback through shuffleApp. The live-now, recommended and new-releases sections are refreshed
 * on resume, on audio events, and when the recommendations or podcasts feed notifies this fragment
 * as an Observer. Most refreshes are posted to the RecyclerView so the adapter work runs on the UI
 * thread. A static instance is set once the view is built and cleared when the view is destroyed,
 * so getInstance returns null outside that window.
 */
package ie.dalmetix.controller.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.StreamingApplication;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.NowPlayingActivity;
import ie.dalmetix.controller.activity.SearchActivity;
import ie.dalmetix.controller.adapter.DiscoverPageAdapter;
import ie.dalmetix.model.BannerItem;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.DeepLink;
import ie.dalmetix.model.DeepLinkManager;
import ie.dalmetix.model.DiscoverPageItem;
import ie.dalmetix.model.DiscoverPageItemType;
import ie.dalmetix.model.DiscoverPageManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.utils.ApiManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class DiscoverFragment extends BaseFragment implements AudioEventListener, Observer {

    private static final String TAG = "DiscoverFragment";

    /**
     * Holds one fragment at a time: the last one whose view was created, until its view is
     * destroyed.
     */
    private static DiscoverFragment instance = null;

    private DiscoverPageManager pageManager;
    private DiscoverPageAdapter adapter;
    private RecyclerView recItems;

    /**
     * Attaches an empty arguments bundle.
     */
    public static DiscoverFragment newInstance() {

        DiscoverFragment fragment = new DiscoverFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static DiscoverFragment getInstance() {
        return instance;
    }

    public DiscoverFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discover, container, false);

        Bundle args = getArguments();

        // updateItems runs before the adapter takes getItems, so the adapter starts from the
        // updated list.
        pageManager = new DiscoverPageManager();
        pageManager.updateItems();

        adapter = new DiscoverPageAdapter(pageManager.getItems());
        // The listener fields are assigned by field initializers, so they are already non-null
        // when they are handed to the adapter here.
        adapter.setOnTitleClickListener(onTitleButtonListener);
        adapter.setOnLiveNowClickListener(onLiveNowButtonListener);
        adapter.setOnLiveNowPlayPauseClickListener(onLiveNowPlayPauseButtonListener);
        adapter.setOnFeaturedClickListener(onFeaturedButtonListener);
        adapter.setOnRecommendedClickListener(onRecommendedButtonListener);
        adapter.setOnNewReleasesClickListener(onNewReleasesButtonListener);
        adapter.setOnNewReleasesPlayPauseClickListener(onNewReleasesPlayPauseButtonListener);
        adapter.setOnNewReleasesMoreClickListener(onNewReleasesMoreButtonListener);

        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(linearLayoutManager);
        recItems.setAdapter(adapter);

        ((BaseActivity) getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_discover_title);

        // Published only after the adapter and list are wired, so code reaching the fragment
        // through getInstance finds a built view.
        instance = this;

        return rootView;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // adapter is only set in onCreateView; the guard skips the refresh if no view has been
        // created yet.
        if (adapter != null) {
            adapter.updateLiveNow(shuffleApp.stationsFeed.getLiveNowStations());
            adapter.updateRecommended();
            adapter.updateNewReleases();
        }

        if (!getUserVisibleHint()) {
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters from both feeds so notifications after the view is gone no longer reach
        // update and post work to a discarded recItems.
        shuffleApp.discoverRecomendationsFeed.deleteObserver(this);
        shuffleApp.discoverPodcastsFeed.deleteObserver(this);

        instance = null;
    }

    public View.OnClickListener onTitleButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // The clicked view's tag is cast to DiscoverPageItem; TITLE_LIVE_NOW opens search, and
            // every other title type opens a collection built from the recommendations feed.
            DiscoverPageItem item = (DiscoverPageItem) button.getTag();
            if (item.type == DiscoverPageItemType.TITLE_LIVE_NOW) {
                Intent searchPageIntent = new Intent(getActivity(), SearchActivity.class);
                searchPageIntent.putExtra("screenName", "Search_Discover_Page");
                searchPageIntent.putExtra("header", getString(R.string.search_discover_header));
                searchPageIntent.putExtra("hint", getString(R.string.search_discover_hint));
                searchPageIntent.putExtra("url", ApiManager.getSearchDiscoverUrl());
                searchPageIntent.putExtra("type", 2);
                ((BaseActivity) getActivity()).startTransitionActivity(searchPageIntent);
            } else {
                addFragmentOnTopWithFade(CollectionFragment.newInstance(shuffleApp.discoverRecomendationsFeed.getRecommendations(), item.title, true));
            }
        }
    };

    public View.OnClickListener onLiveNowButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            StreamItem stream = (StreamItem) button.getTag();
            // A null tag does nothing. Otherwise playback starts only if this stream is not
            // already playing, so tapping the current stream does not restart it; now-playing
            // opens in both cases.
            if (stream != null) {
                if (!shuffleApp.isStreamPlaying(stream)) {
                    shuffleApp.playStream(stream);
                }

                Intent nowPlayingActivity = new Intent(getActivity(), NowPlayingActivity.class);
                nowPlayingActivity.putExtra("stream", stream);
                ((BaseActivity) getActivity()).startTransitionActivity(nowPlayingActivity);
            }
        }
    };

    public View.OnClickListener onLiveNowPlayPauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            StreamItem stream = (StreamItem) button.getTag();
            if (stream != null) {
                // Unlike the row tap, this calls playStream without checking isStreamPlaying
                // first.
                shuffleApp.playStream(stream);
            }
        }
    };

    public View.OnClickListener onFeaturedButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            BannerItem item = (BannerItem) button.getTag();
            // The analytics event is sent first. The banner's clickthroughUrl is then stored in
            // DeepLinkManager and read back as a DeepLink, which is marked internal before
            // handleDeepLink.
            ReportingManager.getInstance().analyticsBannerEvent(item);
            DeepLinkManager.getInstance().setLink(Uri.parse(item.clickthroughUrl));
            DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
            deepLink.setInternal(true);
            handleDeepLink(deepLink);
        }
    };

    public View.OnClickListener onRecommendedButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // The tag's runtime class picks the destination; a null tag or a tag of any other type
            // is ignored.
            Object object = button.getTag();

            if (object instanceof SeriesItem) {

                addFragmentOnTopWithFade(SeriesFragment.newInstance((SeriesItem) object));

            } else if (object instanceof ShowItem) {

                addFragmentOnTopWithFade(ShowFragment.newInstance((ShowItem) object, true));

            } else if (object instanceof StreamItem) {

                StreamItem stream = (StreamItem) object;
                if (!shuffleApp.isStreamPlaying(stream)) {
                    shuffleApp.playStream(stream);
                }

                Intent nowPlayingActivity = new Intent(getActivity(), NowPlayingActivity.class);
                nowPlayingActivity.putExtra("stream", stream);
                ((BaseActivity) getActivity()).startTransitionActivity(nowPlayingActivity);
            }
        }
    };

    public View.OnClickListener onNewReleasesButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            PodcastItem podcastItem = (PodcastItem) button.getTag();
            // The converted item is used only to ask whether on-demand playback is already on this
            // podcast.
            BaseOnDemandItem item = podcastItem.toOnDemandItem();

            // Now-playing is started before the playback state changes.
            Intent nowPlayingActivity = new Intent(getActivity(), NowPlayingActivity.class);
            nowPlayingActivity.putExtra("podcast", podcastItem);
            ((BaseActivity)getActivity()).startTransitionActivity(nowPlayingActivity);

            // If this podcast is not playing, the whole podcasts feed plays from its index:
            // tapping the third entry plays from index 2 on. If it is playing but paused, playback
            // resumes. If it is playing and not paused, only now-playing opens.
            if (!shuffleApp.isOnDemandPlaying(item)) {
                ArrayList<PodcastItem> items = shuffleApp.discoverPodcastsFeed.getPodcasts();
                int startItem = items.indexOf(podcastItem);
                shuffleApp.playOnDemand(items, startItem);
            } else if (shuffleApp.isOnDemandPaused()) {
                shuffleApp.pauseResumeOnDemand();
            }
        }
    };

    public View.OnClickListener onNewReleasesPlayPauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            PodcastItem podcast = (PodcastItem) button.getTag();
            ArrayList<PodcastItem> items = shuffleApp.discoverPodcastsFeed.getPodcasts();
            // indexOf matches by equals; a podcast absent from the feed gives -1, which is passed
            // to playOnDemand as is.
            int startItem = items.indexOf(podcast);
            shuffleApp.playOnDemand(items, startItem);
        }
    };

    public View.OnClickListener onNewReleasesMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // The more menu receives both this podcast and the full feed list.
            PodcastItem podcastItem = (PodcastItem) button.getTag();
            ((BaseActivity) getActivity()).showPodcastMoreMenu(podcastItem, shuffleApp.discoverPodcastsFeed.getPodcasts());
        }
    };

    @Override
    protected void setToolbarNavIcon() {
        // Does nothing while parentActivity is null.
        if (parentActivity != null) {
            parentActivity.setToolbarNavIcon(R.drawable.account_icon);
        }
    }

    @Override
    protected void updateOnNow() {
        // View.post queues the runnable on the UI thread, so callers on other threads can trigger
        // it. adapter is checked again when the runnable runs. recItems is only set in
        // onCreateView, so calling this before then throws a NullPointerException.
        recItems.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.updateLiveNow(shuffleApp.stationsFeed.getLiveNowStations());
                    adapter.updateRecommended();
                }
            }
        });
    }

    /**
     * Same posting pattern as updateOnNow, but it refreshes only the new-releases section.
     */
    protected void updateNewReleases() {
        recItems.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.updateNewReleases();
                }
            }
        });
    }

    /**
     * Refreshes only the recommended section; update uses it when the recommendations feed
     * arrives.
     */
    protected void updateRecommended() {
        recItems.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.updateRecommended();
                }
            }
        });
    }

    public void refreshFeeds() {
        // The application starts the feed loading with this fragment passed in; results come back
        // through update.
        shuffleApp.startDiscoverUpdateFeeds(this);
    }

    @Override
    public void update(Observable observable, Object data) {

        // The feeds are compared by identity. Removing the observer before refreshing means each
        // registration yields one refresh. The feed is marked loaded before its section is posted
        // for redraw.
        if (observable == shuffleApp.discoverRecomendationsFeed) {
            shuffleApp.discoverRecomendationsFeed.deleteObserver(this);
            shuffleApp.discoverRecomendationsFeed.setLoaded(true);
            updateRecommended();

        } else if (observable == shuffleApp.discoverPodcastsFeed) {
            shuffleApp.discoverPodcastsFeed.deleteObserver(this);
            shuffleApp.discoverPodcastsFeed.setLoaded(true);
            updateNewReleases();
        }
    }

    @Override
    public void audioEventReceived(AudioEvent event) {
        // Live events refresh live-now and recommended. On-demand events refresh new releases
        // except in the PROGRESS state, so position ticks do not redraw the list each time. Other
        // audio types are ignored.
        if (event.type == AudioEvent.AudioType.LIVE) {
            updateOnNow();
        } else if (event.type == AudioEvent.AudioType.ON_DEMAND) {
            if (event.state != StreamingApplication.PlayerState.PROGRESS) {
                updateNewReleases();
            }
        }
    }
}
