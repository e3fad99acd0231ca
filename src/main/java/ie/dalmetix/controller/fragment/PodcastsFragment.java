/*
 * Shows the podcasts page as a two-column grid whose rows come from a page manager and are drawn
 * by an adapter. When the view is created it listens to several shared feeds held by the app
 * object, configures and starts five of them, and may also refresh the signed-in user. Each feed
 * reports once, is marked loaded and is dropped as an observer. Only when all five feeds and the
 * user step are done is a page rebuild posted to the list. Click listeners read the model object
 * stored in the tapped view's tag and open a collection, series or show screen, the now-playing
 * screen, search, or a deep link.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.renvolia.firebase.database.DatabaseManagerFactory;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.player.AudioEvent;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.NowPlayingActivity;
import ie.dalmetix.controller.activity.SearchActivity;
import ie.dalmetix.controller.adapter.PodcastsPageAdapter;
import ie.dalmetix.model.BannerItem;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.CategoryItem;
import ie.dalmetix.model.DeepLink;
import ie.dalmetix.model.DeepLinkManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.PodcastsPageItem;
import ie.dalmetix.model.PodcastsPageItemType;
import ie.dalmetix.model.PodcastsPageManager;
import ie.dalmetix.model.PublisherItem;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.ShuffleUser;
import ie.dalmetix.utils.ApiManager;
import ie.dalmetix.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an Observer on the app's feeds, so update() is the single entry point for feed
 * completion; audio events arrive through audioEventReceived.
 */
public class PodcastsFragment extends BaseFragment implements Observer {

    private static final String TAG = "PodcastsFragment";

    /**
     * Arguments are an empty Bundle, attached before the fragment is used.
     */
    public static PodcastsFragment newInstance() {
        PodcastsFragment f = new PodcastsFragment();

        Bundle args = new Bundle();

        f.setArguments(args);
        return f;
    }

    /**
     * Set at the end of onCreateView and cleared in onDestroyView, so getInstance returns null
     * whenever no view exists; callers must check for null.
     */
    private static PodcastsFragment instance;

    public static PodcastsFragment getInstance() {
        return instance;
    }

    /**
     * Owns the page rows; updatePage relies on updateItems followed by notifyDataSetChanged to
     * refresh what the adapter shows.
     */
    private PodcastsPageManager pageManager;

    private PodcastsPageAdapter adapter;
    private RecyclerView recItems;

    /**
     * Sixth condition of checkFeedsLoaded; set either at once in startFeeds or in the user-refresh
     * callback.
     */
    private boolean shuffleUserLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_podcasts, container, false);

        getArguments();

        // The manager is put in categories mode and filled before the adapter is built, so the
        // first render already has rows.
        pageManager = new PodcastsPageManager();
        pageManager.setCategoriesTab(true);
        pageManager.updateItems();

        adapter = new PodcastsPageAdapter(pageManager.getItems());
        adapter.setOnTitleClickListener(onTitleButtonListener);
        adapter.setOnSeriesClickListener(onSeriesButtonListener);
        adapter.setOnPodcastClickListener(onPodcastButtonListener);
        adapter.setOnPodcastPlayPauseClickListener(onPodcastPlayPauseButtonListener);
        adapter.setOnPodcastMoreClickListener(onPodcastMoreButtonListener);
        adapter.setOnFeaturedClickListener(onFeaturedButtonListener);
        adapter.setOnRecommendedClickListener(onRecommendedButtonListener);
        adapter.setOnCategoriesClickListener(onCategoriesButtonListener);
        adapter.setOnPublishersClickListener(onPublishersButtonListener);
        adapter.setOnCategoryClickListener(onCategoryButtonListener);
        adapter.setOnPublisherClickListener(onPublisherButtonListener);

        // The adapter's tab flag must match the manager's; the two tab listeners below always
        // change both together.
        adapter.setCategoriesTab(true);

        recItems = (RecyclerView)rootView.findViewById(R.id.recItems);
        ((SimpleItemAnimator)recItems.getItemAnimator()).setSupportsChangeAnimations(false);
        GridLayoutManager layoutManager = new GridLayoutManager(
                getActivity(), DEFAULT_GRID_SPAN);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Category and publisher tiles take one of the two spans, so they sit two per row; every
        // other row type takes MAX_GRID_SPAN and fills the width. Example: a header followed by
        // five categories lays out as header, cat1+cat2, cat3+cat4, then cat5 alone.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                switch (PodcastsPageItemType.fromInt(adapter.getItemViewType(i))) {
                    case CATEGORY:
                        return CATEGORY_GRID_SPAN;
                    case PUBLISHER:
                        return PUBLISHER_GRID_SPAN;
                }
                return MAX_GRID_SPAN;
            }
        });
        // The item count changes between tabs and as feeds load, so the list may not assume a
        // fixed size.
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);
        // includeEdge adds the spacing on the outer edges as well as between cells.
        GridSpacingItemDecoration.Builder builder = GridSpacingItemDecoration.newBuilder();
        builder.includeEdge(true);
        builder.spacing((int)getResources().getDimension(R.dimen.podcasts_grid_spacing));
        recItems.addItemDecoration(builder.build());
        recItems.setAdapter(adapter);

        // seriesFeed is observed on every view creation; the other five feeds are only observed
        // inside startFeeds.
        shuffleApp.seriesFeed.addObserver(this);

        // On a new instance shuffleUserLoaded is still false, so this check fails and startFeeds
        // runs; it can only pass when the view is recreated for an instance that already finished
        // loading.
        if (!checkFeedsLoaded()) {
            startFeeds();
        }

        ((BaseActivity)getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_podcasts_title);

        // Published only after the list and adapter exist, so getInstance never hands out a
        // half-built fragment.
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

        if (!getUserVisibleHint()) return;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Detaches from all six feeds, including those already detached in update();
        // java.util.Observable ignores removal of an observer that is not registered. This stops
        // notifications to a fragment with no view.
        shuffleApp.seriesFeed.deleteObserver(this);
        shuffleApp.podcastsLatestEpisodesFeed.deleteObserver(this);
        shuffleApp.podcastsBannersFeed.deleteObserver(this);
        shuffleApp.podcastsRecomendationsFeed.deleteObserver(this);
        shuffleApp.podcastsPopularEpisodesFeed.deleteObserver(this);
        shuffleApp.podcastsPopularSeriesFeed.deleteObserver(this);

        // Cleared so that callbacks arriving after the view is gone skip their posted updates
        // through the recItems != null guards.
        recItems = null;

        instance = null;
    }

    protected void setToolbarNavIcon() {
        if (parentActivity != null) parentActivity.setToolbarNavIcon(R.drawable.account_icon);
    }

    /**
     * Every feed goes through the same sequence: register this observer, enable caching, allow one
     * load error, set an interval of -1, set the URL, then start. The observer is added before
     * startFeed so that a quick load still notifies this fragment.
     */
    private void startFeeds() {
        shuffleApp.podcastsLatestEpisodesFeed.addObserver(this);
        shuffleApp.podcastsLatestEpisodesFeed.setCache(shuffleApp, true);
        shuffleApp.podcastsLatestEpisodesFeed.setMaxLoadErrors(1);
        shuffleApp.podcastsLatestEpisodesFeed.setUpdateInterval(-1);
        shuffleApp.podcastsLatestEpisodesFeed.setUrl(ApiManager.getPodcastsUrl("podcast", "user_latest", Constants.PODCASTS_MAX_PODCASTS));
        shuffleApp.podcastsLatestEpisodesFeed.startFeed();

        shuffleApp.podcastsBannersFeed.addObserver(this);
        shuffleApp.podcastsBannersFeed.setCache(shuffleApp, true);
        shuffleApp.podcastsBannersFeed.setMaxLoadErrors(1);
        shuffleApp.podcastsBannersFeed.setUpdateInterval(-1);
        shuffleApp.podcastsBannersFeed.setUrl(ApiManager.getBannersUrl("podcast"));
        shuffleApp.podcastsBannersFeed.startFeed();

        shuffleApp.podcastsRecomendationsFeed.addObserver(this);
        shuffleApp.podcastsRecomendationsFeed.setCache(shuffleApp, true);
        shuffleApp.podcastsRecomendationsFeed.setMaxLoadErrors(1);
        shuffleApp.podcastsRecomendationsFeed.setUpdateInterval(-1);
        shuffleApp.podcastsRecomendationsFeed.setUrl(ApiManager.getPodcastsRecommendationsUrl());
        shuffleApp.podcastsRecomendationsFeed.startFeed();

        shuffleApp.podcastsPopularEpisodesFeed.addObserver(this);
        shuffleApp.podcastsPopularEpisodesFeed.setCache(shuffleApp, true);
        shuffleApp.podcastsPopularEpisodesFeed.setMaxLoadErrors(1);
        shuffleApp.podcastsPopularEpisodesFeed.setUpdateInterval(-1);
        shuffleApp.podcastsPopularEpisodesFeed.setUrl(ApiManager.getPodcastsUrl("podcast", "popular", Constants.PODCASTS_MAX_PODCASTS));
        shuffleApp.podcastsPopularEpisodesFeed.startFeed();

        shuffleApp.podcastsPopularSeriesFeed.addObserver(this);
        shuffleApp.podcastsPopularSeriesFeed.setCache(shuffleApp, true);
        shuffleApp.podcastsPopularSeriesFeed.setMaxLoadErrors(1);
        shuffleApp.podcastsPopularSeriesFeed.setUpdateInterval(-1);
        shuffleApp.podcastsPopularSeriesFeed.setUrl(ApiManager.getSeriesUrl("popular"));
        shuffleApp.podcastsPopularSeriesFeed.startFeed();

        // A user who is not logged in and verified, on a non-international app, needs no user
        // refresh, so the flag is set at once. Otherwise the flag is set when the refresh
        // completes.
        if (!AFBAuth.getInstance().isLoggedInAndVerified() && !shuffleApp.isInternationalApp()) {
            shuffleUserLoaded  = true;
        } else {
            DatabaseManagerFactory.getInstance().getDatabase().refreshUserFromAPI(new AFBAsyncTaskCallback<ShuffleUser>() {
                @Override
                public void onAsyncComplete(ShuffleUser model) {
                    shuffleUserLoaded = true;
                    // Feeds and the user refresh can finish in any order, so both paths run the
                    // same check; whichever finishes last posts the rebuild. The null check covers
                    // a view destroyed before the callback arrives.
                    if (checkFeedsLoaded() && recItems != null) {
                        recItems.post(new Runnable() {
                            @Override
                            public void run() {
                                updatePage();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * True only when all five podcast feeds report isLoaded and the user step is done; seriesFeed
     * is not part of this test.
     */
    private boolean checkFeedsLoaded() {
        return (shuffleApp.podcastsLatestEpisodesFeed.isLoaded() &&
                shuffleApp.podcastsBannersFeed.isLoaded() &&
                shuffleApp.podcastsRecomendationsFeed.isLoaded() &&
                shuffleApp.podcastsPopularEpisodesFeed.isLoaded() &&
                shuffleApp.podcastsPopularSeriesFeed.isLoaded() &&
                shuffleUserLoaded);
    }

    // Observer method

    @Override
    public void update(Observable observable, Object o) {
        // Each branch unregisters this fragment and marks its feed loaded, so a feed reports once
        // per startFeeds. The two episode feeds also call updatePodcasts before being marked
        // loaded.
        if (observable == shuffleApp.podcastsLatestEpisodesFeed) {
            shuffleApp.podcastsLatestEpisodesFeed.updatePodcasts();
            shuffleApp.podcastsLatestEpisodesFeed.deleteObserver(this);
            shuffleApp.podcastsLatestEpisodesFeed.setLoaded(true);
        }
        else if (observable == shuffleApp.podcastsBannersFeed) {
            shuffleApp.podcastsBannersFeed.deleteObserver(this);
            shuffleApp.podcastsBannersFeed.setLoaded(true);
        }
        else if (observable == shuffleApp.podcastsRecomendationsFeed) {
            shuffleApp.podcastsRecomendationsFeed.deleteObserver(this);
            shuffleApp.podcastsRecomendationsFeed.setLoaded(true);
        }
        else if (observable == shuffleApp.podcastsPopularEpisodesFeed) {
            shuffleApp.podcastsPopularEpisodesFeed.updatePodcasts();
            shuffleApp.podcastsPopularEpisodesFeed.deleteObserver(this);
            shuffleApp.podcastsPopularEpisodesFeed.setLoaded(true);
        }
        else if (observable == shuffleApp.podcastsPopularSeriesFeed) {
            shuffleApp.podcastsPopularSeriesFeed.deleteObserver(this);
            shuffleApp.podcastsPopularSeriesFeed.setLoaded(true);
        }
        else if (observable == shuffleApp.seriesFeed) {
            shuffleApp.seriesFeed.deleteObserver(this);
            shuffleApp.seriesFeed.setLoaded(true);
        }
        // View.post queues updatePage on the UI thread's message queue, whichever thread delivered
        // the notification.
        if (checkFeedsLoaded() && recItems != null) {
            recItems.post(new Runnable() {
                @Override
                public void run() {
                    updatePage();
                }
            });
        }
    }

    /**
     * Rebuilds the rows from the manager and redraws the whole list.
     */
    public void updatePage() {
        pageManager.updateItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Dereferences recItems without a check, so it may only be called while the view exists, for
     * example through a non-null getInstance.
     */
    public void updateYourSeries() {
        recItems.post(new Runnable() {
            @Override
            public void run() {
                pageManager.updateItems();
                // With more than one subscription the adapter updates the series row itself. With
                // zero or one subscription, for example a single subscription, it falls back to a
                // full redraw.
                if (shuffleApp.getSubscriptions().size() > 1) {
                    adapter.updateYourSeries(shuffleApp.getSubscriptions());
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Hands this fragment to the app to start the podcast update feeds.
     */
    public void refreshFeeds() {
        shuffleApp.startPodcastsUpdateFeeds(this);
    }

    // Audio events

    @Override
    public void audioEventReceived(AudioEvent event) {
        // Only on-demand audio events refresh the adapter's now-playing indicators; all other
        // event types are ignored.
        if (event.type == AudioEvent.AudioType.ON_DEMAND && recItems != null) {
            recItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyNowPlayingChanged();
                }
            });
        }
    }

    // Grid layout

    private static final int DEFAULT_GRID_SPAN = 2;

    /**
     * Equal to DEFAULT_GRID_SPAN so that full-width rows span the whole grid; changing one without
     * the other would leave full rows narrower or rejected by the layout.
     */
    private static final int MAX_GRID_SPAN = 2;
    private static final int CATEGORY_GRID_SPAN = 1;
    private static final int PUBLISHER_GRID_SPAN = 1;

    // Click listeners

    public View.OnClickListener onTitleButtonListener = new View.OnClickListener() {
        // The tag is the title row's PodcastsPageItem, and its type picks the destination; a type
        // not listed here does nothing.
        @Override
        public void onClick(View v) {
            final PodcastsPageItem pageItem = (PodcastsPageItem)v.getTag();
            String logoUrl;
            int publisherId;
            switch (pageItem.type) {
                case TITLE_YOUR_SERIES:
                    CollectionFragment likesFrag = CollectionFragment.newInstance(shuffleApp.getSubscriptions(), pageItem.title, null);
                    likesFrag.initSortOptions(true, false);
                    addFragmentOnTopWithFade(likesFrag);
                    break;
                case TITLE_SHUFFLE_ORIGINALS:
                    // Starts from the default ID. The try block replaces it with the configured
                    // value, then looks up that publisher's logo. If parsing fails, the default ID
                    // stays and the logo stays null. If parsing succeeds but the publisher lookup
                    // throws, the parsed ID is kept and the logo stays null.
                    publisherId = Constants.DEFAULT_SHUFFLE_ORIGINALS_PUBLISHER_ID; // Shuffle Original Publisher ID
                    logoUrl = null;
                    try {
                        publisherId = Integer.parseInt(shuffleApp.globalConfigFeed.getValue("misc", "shuffleOriginalsPublisherId"));
                        logoUrl = shuffleApp.publishersFeed.getPublisher(publisherId).logoUrl;
                    } catch (Exception e) { }
                    addFragmentOnTopWithFade(CollectionFragment.newInstance(shuffleApp.seriesFeed.getSeriesByPublisher(publisherId), pageItem.title, logoUrl));
                    break;
                case TITLE_POPULAR_SERIES:
                    CollectionFragment popularSeriesFrag = CollectionFragment.newInstance(shuffleApp.podcastsPopularSeriesFeed.getSeries(), pageItem.title, null);
                    popularSeriesFrag.initSortOptions(false, true);
                    addFragmentOnTopWithFade(popularSeriesFrag);
                    break;
                case TITLE_YOUR_LATEST_EPISODES:
                    addFragmentOnTopWithFade(CollectionFragment.newInstance(shuffleApp.podcastsLatestEpisodesFeed.getPodcasts(), pageItem.title));
                    break;
                case TITLE_POPULAR_EPISODES:
                    CollectionFragment popularEpisodesFrag = CollectionFragment.newInstance(shuffleApp.podcastsPopularEpisodesFeed.getPodcasts(), pageItem.title);
                    popularEpisodesFrag.initSortOptions(false, true);
                    addFragmentOnTopWithFade(popularEpisodesFrag);
                    break;
                case TITLE_RECOMMENDED:
                    addFragmentOnTopWithFade(CollectionFragment.newInstance(shuffleApp.podcastsRecomendationsFeed.getRecommendations(), pageItem.title, true));
                    break;
                case TITLE_PODCASTS:
                    // The extras set the search screen's analytics name, header, hint, URL and
                    // type.
                    Activity activity = getActivity();
                    Intent intent = new Intent(activity, SearchActivity.class);

                    intent.putExtra("screenName", "Search_Podcast_Page");
                    intent.putExtra("header", getString(R.string.search_podcasts_header));
                    intent.putExtra("hint", getString(R.string.search_podcasts_hint));
                    intent.putExtra("url", ApiManager.getSearchPodcastsUrl());
                    intent.putExtra("type", 2);

                    ((BaseActivity)activity).startTransitionActivity(intent);
                    break;
            }
        }
    };

    public View.OnClickListener onSeriesButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SeriesItem seriesItem = (SeriesItem)v.getTag();
            addFragmentOnTopWithFade(SeriesFragment.newInstance(seriesItem));
        }
    };

    /**
     * Always opens the now-playing screen for the tapped episode. If that episode is not the
     * current on-demand item, playback starts from its position in the list it came from. If it is
     * current but paused, playback resumes.
     */
    public View.OnClickListener onPodcastButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PodcastItem podcastItem = (PodcastItem)v.getTag();

            // Converted only to compare against what is currently playing.
            BaseOnDemandItem odi = podcastItem.toOnDemandItem();

            Activity activity = getActivity();
            Intent intent = new Intent(activity, NowPlayingActivity.class);
            intent.putExtra("podcast", podcastItem);

            ((BaseActivity)activity).startTransitionActivity(intent);

            if (!shuffleApp.isOnDemandPlaying(odi)) {
                // The adapter marks episodes from the popular list with the tagPodcastsPopularType
                // tag; an untagged view means the latest-episodes list.
                boolean popularList = (v.getTag(R.id.tagPodcastsPopularType) != null);
                final ArrayList<PodcastItem> podcasts = popularList ? shuffleApp.podcastsPopularEpisodesFeed.getPodcasts() : shuffleApp.podcastsLatestEpisodesFeed.getPodcasts();
                shuffleApp.playOnDemand(podcasts, podcasts.indexOf(podcastItem));
            } else if (shuffleApp.isOnDemandPaused()) {
                shuffleApp.pauseResumeOnDemand();
            }
        }
    };

    /**
     * Unlike the row tap, this always calls playOnDemand with the episode's index in its source
     * list, without checking what is currently playing.
     */
    public View.OnClickListener onPodcastPlayPauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PodcastItem podcastItem = (PodcastItem)v.getTag();
            boolean popularList = (v.getTag(R.id.tagPodcastsPopularType) != null);
            final ArrayList<PodcastItem> podcasts = popularList ? shuffleApp.podcastsPopularEpisodesFeed.getPodcasts() : shuffleApp.podcastsLatestEpisodesFeed.getPodcasts();
            shuffleApp.playOnDemand(podcasts, podcasts.indexOf(podcastItem));
        }
    };

    /**
     * The menu receives both the episode and its whole source list.
     */
    public View.OnClickListener onPodcastMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PodcastItem podcastItem = (PodcastItem)v.getTag();
            boolean popularList = (v.getTag(R.id.tagPodcastsPopularType) != null);
            final ArrayList<PodcastItem> podcasts = popularList ? shuffleApp.podcastsPopularEpisodesFeed.getPodcasts() : shuffleApp.podcastsLatestEpisodesFeed.getPodcasts();
            ((BaseActivity)getActivity()).showPodcastMoreMenu(podcastItem, podcasts);
        }
    };

    /**
     * Logs and reports the banner, turns its clickthrough URL into the shared deep link, marks
     * that link internal, and passes it to handleDeepLink.
     */
    public View.OnClickListener onFeaturedButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BannerItem bannerItem = (BannerItem)v.getTag();
            Log.d(TAG, "bannerItem: " + bannerItem.toString());
            ReportingManager.getInstance().analyticsBannerEvent(bannerItem);
            DeepLinkManager.getInstance().setLink(Uri.parse(bannerItem.clickthroughUrl));
            DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
            deepLink.setInternal(true);
            handleDeepLink(deepLink);
        }
    };

    /**
     * Recommended tiles carry either a series or a show in their tag; any other tag type is
     * ignored.
     */
    public View.OnClickListener onRecommendedButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof SeriesItem) {
                SeriesItem seriesItem = (SeriesItem)obj;
                addFragmentOnTopWithFade(SeriesFragment.newInstance(seriesItem));
            }
            else if (obj instanceof ShowItem) {
                ShowItem showItem = (ShowItem)obj;
                addFragmentOnTopWithFade(ShowFragment.newInstance(showItem, true));
            }
        }
    };

    /**
     * Both flags are switched and the rows rebuilt at once; the posted updatePage then rebuilds
     * them again and redraws the list on the UI thread.
     */
    public View.OnClickListener onCategoriesButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pageManager.setCategoriesTab(true);
            adapter.setCategoriesTab(true);
            pageManager.updateItems();
            if (recItems != null) {
                recItems.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePage();
                    }
                });
            }
        }
    };

    /**
     * Mirror of the categories listener with the flag set to false, which switches the page to the
     * publishers tab.
     */
    public View.OnClickListener onPublishersButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pageManager.setCategoriesTab(false);
            adapter.setCategoriesTab(false);
            pageManager.updateItems();
            if (recItems != null) {
                recItems.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePage();
                    }
                });
            }
        }
    };

    /**
     * Opens a collection of the category's series, titled and illustrated from the category; it
     * does nothing when the tag or the series list is null.
     */
    public View.OnClickListener onCategoryButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CategoryItem categoryItem = (CategoryItem)v.getTag();
            if (categoryItem != null) {
                ArrayList<SeriesItem> seriesForCategory = shuffleApp.seriesFeed.getSeriesByCategory(categoryItem.id);
                if (seriesForCategory != null) {
                    addFragmentOnTopWithFade(CollectionFragment.newInstance(seriesForCategory, categoryItem.title, categoryItem.imageUrl, false));
                }
            }
        }
    };

    /**
     * Opens a collection of the publisher's series from seriesFeed with the publisher's title and
     * logo; it does nothing when the tag or the series list is null.
     */
    public View.OnClickListener onPublisherButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PublisherItem publisherItem = (PublisherItem)v.getTag();
            if (publisherItem != null) {
                ArrayList<SeriesItem> seriesForPublisher = shuffleApp.seriesFeed.getSeriesByPublisher(publisherItem.id);
                if (seriesForPublisher != null) {
                    addFragmentOnTopWithFade(CollectionFragment.newInstance(seriesForPublisher, publisherItem.title, publisherItem.logoUrl));
                }
            }
        }
    };
}
