/*
 * Shows one station show and its episodes, split between a podcasts tab and a listen-back tab, and
 * lets the user play episodes or streams, search within the show and contact it. onCreateView
 * builds the page manager and adapter from the show and the listenBack flag in the arguments.
 * onResume and pull-to-refresh call startFeed, which registers this fragment as an observer and
 * starts loading the show's podcasts. update posts to the UI thread, passes the feed's podcasts to
 * the page manager and stops the spinner, then unregisters. The tab buttons switch the tab in both
 * the page manager and the adapter, then rebuild the rows from podcasts already loaded.
 */
package ie.dalmetix.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvolia.framework.player.AudioEvent;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.controller.activity.NowPlayingActivity;
import ie.dalmetix.controller.activity.SearchActivity;
import ie.dalmetix.controller.adapter.SeriesShowAdapter;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.ContactsItem;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.PodcastsFeed;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SeriesShowPageManager;
import ie.dalmetix.model.ShareManager;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.utils.ApiManager;
import ie.dalmetix.view.OnDemandDividerItemDecoration;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ShowFragment extends BaseFragment implements Observer {

    private static final String TAG = "ShowFragment";
    /**
     * Set in onResume only when the fragment is visible and cleared in onPause, so getInstance
     * returns null while the fragment is paused or hidden.
     */
    private static ShowFragment instance = null;

    private PodcastsFeed podcastsFeed = new PodcastsFeed();

    private ShowItem showItem;
    private SeriesShowPageManager pageManager;
    private SeriesShowAdapter adapter;
    private RecyclerView recItems;
    /**
     * The tab that opens first. It is read from the arguments and later changed by the tab
     * buttons.
     */
    private boolean listenBack = false;

    public ShowFragment() {
    }

    /**
     * Both the show and the starting tab travel in the arguments bundle, so they survive fragment
     * recreation.
     */
    public static ShowFragment newInstance(final ShowItem show, boolean listenBack) {
        ShowFragment frag = new ShowFragment();
        Bundle args = new Bundle();
		args.putSerializable("show", show);
        args.putBoolean("listenBack", listenBack);
        frag.setArguments(args);
        return frag;
    }

	public static ShowFragment getInstance() {
		return instance;
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_show, container, false);

        Bundle args = getArguments();
        // getBoolean gives false when the key is missing, so the podcasts tab is the default.
        listenBack = args.getBoolean("listenBack");
		showItem = (ShowItem) args.getSerializable("show");

		if (showItem != null) {

            pageManager = new SeriesShowPageManager();
            // The first rows come from the show alone, before any podcasts have loaded.
            pageManager.updateItems(showItem);

            adapter = new SeriesShowAdapter(pageManager.getItems());
            adapter.setOnItemClickListener(onItemButtonListener);
            adapter.setOnSearchClickListener(onSearchButtonListener);
            adapter.setOnPlayPauseClickListener(onPlayPauseButtonListener);
            adapter.setOnMoreClickListener(onMoreButtonListener);
            adapter.setOnContactClickListener(onContactButtonListener);
            adapter.setOnListenBackClickListener(onListenBackButtonListener);
            adapter.setOnPodcastsClickListener(onPodcastsButtonListener);
            // The adapter and the page manager each hold the tab flag. The tab listeners below
            // always change both together.
            adapter.setListenBackTab(listenBack);
            pageManager.setListenBackTab(listenBack);


			recItems = (RecyclerView) rootView.findViewById(R.id.recItems);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recItems.setHasFixedSize(false);
            recItems.setLayoutManager(layoutManager);
			OnDemandDividerItemDecoration dividerItemDecoration = new OnDemandDividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.on_demand_divider));
			recItems.addItemDecoration(dividerItemDecoration);
            recItems.setAdapter(adapter);

			// setup refresh
			final SwipeRefreshLayout swpItems = (SwipeRefreshLayout) rootView.findViewById(R.id.swpItems);
			swpItems.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					pageManager.updateItems(showItem);
					adapter.notifyDataSetChanged();
					startFeed();
				}
			});
		}

		((BaseActivity) getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_show_title);
        return rootView;
    }

	@Override
	public void onPause() {
		super.onPause();
		instance = null;
	}

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.getInstance().toggleSearchButton(false);

        ReportingManager.getInstance().analyticsScreenViewOpen("Stations_Show_Page");

		// The feed starts on every resume, before the visibility check. startFeed itself does
		// nothing when there is no show.
		startFeed();

        if (!getUserVisibleHint()) {
            return;
        }

        instance = this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        podcastsFeed.deleteObserver(this);
    }

    @Override
    protected void updateOnNow() {
		// The adapter is null when the arguments held no show, because onCreateView builds it only
		// in that case. Feed and audio callbacks can still reach this method.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
    }

	public void startFeed() {
		// Without a show there is no id for the URL, so nothing is loaded or observed.
		if (showItem != null) {
            podcastsFeed.addObserver(this);
            podcastsFeed.setCache(shuffleApp, true);
            podcastsFeed.setMaxLoadErrors(1);
            podcastsFeed.setUpdateInterval(-1);
            podcastsFeed.setUrl(ApiManager.getShowPodcastsUrl(showItem.id, Constants.DEFAULT_MAX_PODCASTS));
            podcastsFeed.startFeed();
		}
	}

    @Override
    public void update(final Observable o, final Object arg) {

		// Only notifications from this fragment's own feed are handled. Posting through recItems
		// applies the update on the UI thread.
		if (o == podcastsFeed) { // podcastsFeed updated
			recItems.post(new Runnable() {
				@Override
				public void run() {
                    podcastsFeed.updatePodcasts();
					// Unlike the series page, nothing is sorted or filtered here. The feed's
					// podcasts go straight to the page manager along with the show.
					pageManager.updateItems(showItem, podcastsFeed.getPodcasts());
                    updateOnNow();
                    SwipeRefreshLayout swpItems = (SwipeRefreshLayout) rootView.findViewById(R.id.swpItems);
                    swpItems.setRefreshing(false);
                }
			});

			// Removing the observer right after the first notification limits each startFeed to
			// one rebuild of the rows.
			podcastsFeed.deleteObserver(this);
		}
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        // recItems is null when no show was given, so events are ignored in that case.
        if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND && recItems != null) {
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
            PodcastItem podcastItem = (PodcastItem) v.getTag();

            BaseOnDemandItem item = podcastItem.toOnDemandItem();

            Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
            intent.putExtra("podcast", podcastItem);
            ((BaseActivity) getActivity()).startTransitionActivity(intent);

            // The play queue holds only feed items whose type matches the tapped episode. For
            // example, tapping a "podcast" episode queues only "podcast" items, starting at its
            // index in that list.
            if (!shuffleApp.isOnDemandPlaying(item)) {
                ArrayList<PodcastItem> podcasts = podcastsFeed.getPodcastsByType(podcastItem.type);
                shuffleApp.playOnDemand(podcasts, podcasts.indexOf(podcastItem));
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
            // The tag can be a StreamItem, which starts the stream, or a PodcastItem, which plays
            // from the same-type list. Any other tag does nothing.
            final Object item = v.getTag();
            if (item instanceof StreamItem) {
                StreamItem stream = (StreamItem) item;
                shuffleApp.playStream(stream);
            } else if (item instanceof PodcastItem) {
                PodcastItem podcast = (PodcastItem) v.getTag();
                ArrayList<PodcastItem> podcasts = podcastsFeed.getPodcastsByType(podcast.type);
                shuffleApp.playOnDemand(podcasts, podcasts.indexOf(podcast));
            }
        }
    };

	public View.OnClickListener onMoreButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PodcastItem podcastItem = (PodcastItem) v.getTag();
            // Type "podcast" opens the podcast menu and any other type opens the listen-back menu.
            // Both get the list of items of the same type.
            if (podcastItem.type.equals("podcast")) {
                ((BaseActivity) getActivity()).showPodcastMoreMenu(podcastItem, podcastsFeed.getPodcastsByType(podcastItem.type));
            } else {
                ((BaseActivity) getActivity()).showListenBackMoreMenu(podcastItem, podcastsFeed.getPodcastsByType(podcastItem.type));
            }

		}
	};

	public View.OnClickListener onSearchButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("screenName", "Search_Show_Page");
			intent.putExtra("header", getString(R.string.search_series_show_header));
			intent.putExtra("hint", getString(R.string.search_series_show_hint));
			// Unlike the series page, this search is scoped to this show's podcasts through its
			// id.
			intent.putExtra("url", ApiManager.getSearchShowPodcastsUrl(showItem.id));
			intent.putExtra("type", 0);
			((BaseActivity) getActivity()).startTransitionActivity(intent);
		}
	};

    public View.OnClickListener onListenBackButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches the tab in both places before rebuilding the rows. If the feed has no
            // podcasts yet, only the flag changes, and the rows follow when update delivers the
            // podcasts with the tab already set.
            pageManager.setListenBackTab(true);
            adapter.setListenBackTab(true);
            ArrayList<PodcastItem> podcastItems = podcastsFeed.getPodcasts();
            if (podcastItems != null && podcastItems.size() > 0) {
                pageManager.updateItems(showItem, podcastItems);
                recItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    public View.OnClickListener onPodcastsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirror of the listen-back handler, but it switches both holders to the podcasts tab.
            pageManager.setListenBackTab(false);
            adapter.setListenBackTab(false);
            ArrayList<PodcastItem> podcastItems = podcastsFeed.getPodcasts();
            if (podcastItems != null && podcastItems.size() > 0) {
                pageManager.updateItems(showItem, podcastItems);
                recItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * The contact row stores its value and contact type under the R.id.tagContactsString and
     * R.id.tagContactsType tag keys. ShareManager receives both along with the show.
     */
    public View.OnClickListener onContactButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            String value = (String) v.getTag(R.id.tagContactsString);
            ContactsItem.Type type = (ContactsItem.Type) v.getTag(R.id.tagContactsType);
            ShareManager.getInstance().contact(getActivity(), showItem, type, value);
        }
    };
}
