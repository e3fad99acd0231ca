/*
 * Shows one list of series, podcasts or recommendations as a two-column grid, with a title row, a
 * sort control and search. onCreateView reads whichever list the arguments carry, gives it to a
 * CollectionPageManager that builds the rows, and hands those rows to a CollectionAdapter whose
 * row types decide how many columns each row spans. Taps on rows are sent to listeners that open
 * series or show pages, open the now-playing screen, or control playback through shuffleApp. The
 * sort dialog reorders the held list, rebuilds the manager's rows and refreshes the adapter. A
 * static instance points at the fragment that is resumed and visible, and audio events redraw the
 * list.
 */
package ie.dalmetix.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.player.AudioEvent;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.NowPlayingActivity;
import ie.dalmetix.controller.activity.SearchActivity;
import ie.dalmetix.controller.adapter.CollectionAdapter;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.CollectionPageItemType;
import ie.dalmetix.model.CollectionPageManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.RecommendationsItem;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.SortType;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.utils.ApiManager;
import ie.dalmetix.utils.Comparators;

import java.util.ArrayList;
import java.util.Collections;

public class CollectionFragment extends BaseFragment {

  private static final String TAG = "CollectionFragment";

  protected ArrayList<SeriesItem> seriesItems = null;
  protected ArrayList<PodcastItem> podcastItems = null;
  protected ArrayList<RecommendationsItem> recommendationsItems = null;

  protected CollectionPageManager pageManager;
  protected static CollectionFragment instance = null;
  protected CollectionAdapter adapter;
  protected RecyclerView recItems;

  /**
   * The grid has two columns: a row with span 2 fills the width, and rows with span 1 sit two side
   * by side.
   */
  protected static final int MAX_GRID_SPAN = 2;
  protected static final int TITLE_GRID_SPAN = MAX_GRID_SPAN;
  protected static final int SHOW_SERIES_GRID_SPAN = 1;
  protected static final int PODCAST_GRID_SPAN = MAX_GRID_SPAN;
  protected static final int FOOTER_GRID_SPAN = MAX_GRID_SPAN;

  protected boolean hideSortBy = false;
  protected boolean hideSortBySubscribed = false;


  /*
   * Constructors
   */

  public static CollectionFragment newInstance(ArrayList<SeriesItem> seriesItems, String title, String titleImageUrl) {
    // Each factory stores exactly one list key; onCreateView and onSort use whichever list key is
    // present to pick the mode.
    CollectionFragment fragment = new CollectionFragment();
    Bundle args = new Bundle();
    args.putSerializable("seriesItems", seriesItems);
    args.putString("title", title);
    if (titleImageUrl != null) args.putString("titleImageUrl", titleImageUrl);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The circle-crop flag is stored only by this overload; onCreateView applies it only when the
   * key is present, so the other factories leave the adapter's default.
   */
  public static CollectionFragment newInstance(ArrayList<SeriesItem> seriesItems, String title, String titleImageUrl, boolean titleImageCircleCrop) {
    CollectionFragment fragment = new CollectionFragment();
    Bundle args = new Bundle();
    args.putSerializable("seriesItems", seriesItems);
    args.putString("title", title);
    if (titleImageUrl != null) args.putString("titleImageUrl", titleImageUrl);
    args.putBoolean("titleImageCircleCrop", titleImageCircleCrop);
    fragment.setArguments(args);
    return fragment;
  }

  public static CollectionFragment newInstance(ArrayList<PodcastItem> podcastItems, String title) {
    CollectionFragment fragment = new CollectionFragment();
    Bundle args = new Bundle();
    args.putSerializable("podcastItems", podcastItems);
    args.putString("title", title);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The boolean keeps this overload's erased signature (ArrayList, String, boolean) apart from the
   * podcast one (ArrayList, String). It is not written to the arguments.
   */
  public static CollectionFragment newInstance(ArrayList<RecommendationsItem> recommendationsItems, String title, boolean setRecommendations) {
    CollectionFragment fragment = new CollectionFragment();
    Bundle args = new Bundle();
    args.putSerializable("recommendationsItems", recommendationsItems);
    args.putString("title", title);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Returns the fragment set in onResume while visible, and null once that fragment has paused or
   * before any has resumed.
   */
  public static CollectionFragment getInstance() {
    return instance;
  }

  /**
   * Call this before the view is created, because hideSortBy is read in onCreateView.
   * hideSortBySubscribed is read each time the sort dialog opens. Neither flag is in the
   * arguments, so a fragment the system recreates starts with both false.
   */
  public void initSortOptions(boolean hideSortBySubscribed, boolean hideSortBy) {
    this.hideSortBy = hideSortBy;
    this.hideSortBySubscribed = hideSortBySubscribed;
  }

  /**
   * This is the current order, passed to the sort dialog as its selection and replaced on each
   * sort.
   */
  private SortType sortType = SortType.RECENTLY_UPDATED;
  private String screenName = "Collection_Episodes_Page";

  /*
   * Fragment
   */

  public CollectionFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_collection, container, false);

    // Setup Manager
    pageManager = new CollectionPageManager();

    // Get items from arguments and update the manager
    Bundle args = getArguments();
    if (args.containsKey("seriesItems")) {
      // The series list is copied, so sorting changes the copy. Choosing RECENTLY_UPDATED later
      // rebuilds it from the argument list in its first order.
      seriesItems = new ArrayList<>((ArrayList) getArguments().getSerializable("seriesItems"));
      pageManager.updateItems(seriesItems, args.getString("title"), args.getString("titleImageUrl"), hideSortBy);
      screenName = "Collection_Series_Page";

    }
    else if (args.containsKey("podcastItems")) {
      podcastItems = (ArrayList) args.getSerializable("podcastItems");
      // The podcast factory stores no titleImageUrl, so this passes null.
      pageManager.updateItems(podcastItems, args.getString("title"), args.getString("titleImageUrl"), hideSortBy);
      screenName = "Collection_Episodes_Page";


      // Remove left margin
      rootView.findViewById(R.id.vieLeftMargin).setVisibility(View.GONE);
    }
    else if (args.containsKey("recommendationsItems")) {
      recommendationsItems = (ArrayList) args.getSerializable("recommendationsItems");
      // The recommendations factory stores no titleImageUrl, so the later sort call also passes
      // null.
      pageManager.updateItems(recommendationsItems, args.getString("title"), null, hideSortBy);
      screenName = "Collection_Recommended_Page";

    }

    // Setup adapter and listeners
    adapter = new CollectionAdapter(pageManager.getItems());
    // Only the podcast mode turns on the adapter's podcast layout.
    if (podcastItems != null) adapter.setPodcastType(true);
    adapter.setOnItemClickListener(onItemButtonListener);
    adapter.setOnSearchClickListener(onSearchButtonListener);
    adapter.setOnSortClickListener(onSortButtonListener);
    adapter.setOnPodcastClickListener(onPodcastButtonListener);
    adapter.setOnPodcastPlayPauseClickListener(onPodcastPlayPauseButtonListener);
    adapter.setOnPodcastMoreClickListener(onPodcastMoreButtonListener);
    adapter.setOnPlayPauseClickListener(onStreamPlayPauseButtonListener);
    if (args.containsKey("titleImageCircleCrop")) adapter.setTitleImageCircleCrop(args.getBoolean("titleImageCircleCrop"));


    // Setup recycler view and manager
    recItems = (RecyclerView) rootView.findViewById(R.id.recItems);
    final GridLayoutManager manager = new GridLayoutManager(getActivity(), MAX_GRID_SPAN);
    manager.setOrientation(GridLayoutManager.VERTICAL);
    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // The span comes from the adapter's view type at that position, so rows and spans always
        // follow the adapter's current items.
        switch (CollectionPageItemType.fromInt(adapter.getItemViewType(position))) {
          case TITLE:
            return TITLE_GRID_SPAN;
          case SERIES:
          case SHOW:
          case STREAM:
            return SHOW_SERIES_GRID_SPAN;
          case PODCAST:
            return PODCAST_GRID_SPAN;
          case FOOTER:
            return FOOTER_GRID_SPAN;
        }
        // Any type not listed takes the full width.
        return MAX_GRID_SPAN;
      }
    });

    recItems.setHasFixedSize(false);
    recItems.setLayoutManager(manager);
    recItems.setAdapter(adapter);

    // Check for errors
    if (pageManager.isEmpty()) rootView.findViewById(R.id.txtError).setVisibility(View.VISIBLE);


    ((BaseActivity) getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_collection_title);

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();

    // Clears the static reference only when it still points here, so a fragment pausing after
    // another has resumed does not wipe the newer one.
    if (instance == this) instance = null;
  }

  @Override
  public void onResume() {
    super.onResume();

    // A fragment that is not visible to the user resumes without taking the static instance.
    if (!getUserVisibleHint()) return;

    instance = this;
  }

  @Override
  protected void setToolbarNavIcon() {
    if (parentActivity != null)
      parentActivity.setToolbarNavIcon(R.drawable.button_arrowleft);
  }

  /*
   * Listeners
   */

  public View.OnClickListener onItemButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The adapter puts the row's item in the view tag. The runtime type picks the action, and a
      // tag of any other type does nothing.
      Object object = v.getTag();
      if (object instanceof SeriesItem) {
        SeriesItem seriesItem = (SeriesItem) object;

        // Open series page
        addFragmentOnTopWithFade(SeriesFragment.newInstance(seriesItem));

      } else if (object instanceof ShowItem) {
        // Open show page
        addFragmentOnTopWithFade(ShowFragment.newInstance((ShowItem) object, true));

      } else if (object instanceof StreamItem) {
        StreamItem stream = (StreamItem) object;

        if (stream == null) return;

        // Play if not already playing
        if (!shuffleApp.isStreamPlaying(stream)) shuffleApp.playStream(stream);

        // Open now playing
        Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
        intent.putExtra("stream", stream);
        ((BaseActivity) getActivity()).startTransitionActivity(intent);

      }
    }
  };

  public View.OnClickListener onSearchButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      // Open search page with the correct config
      Intent intent = new Intent(getActivity(), SearchActivity.class);
      intent.putExtra("screenName", "Search_Podcast_Page");
      // Series and podcast collections both open podcast search; recommendations open generic
      // search. Both use type 2.
      if (podcastItems != null || seriesItems != null) {
        intent.putExtra("header", getString(R.string.search_podcasts_header));
        intent.putExtra("hint", getString(R.string.search_podcasts_hint));
        intent.putExtra("url", ApiManager.getSearchPodcastsUrl());
        intent.putExtra("type", 2);
      } else {
        intent.putExtra("header", getString(R.string.search_generic_header));
        intent.putExtra("hint", getString(R.string.search_generic_hint));
        intent.putExtra("url", ApiManager.getSearchGenericUrl());
        intent.putExtra("type", 2);
      }
      ((BaseActivity) getActivity()).startTransitionActivity(intent);
    }
  };

  public View.OnClickListener onSortButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      SortDialogFragment sortDialogFragment = SortDialogFragment.newInstance();
      sortDialogFragment.init(sortType, hideSortBySubscribed);
      sortDialogFragment.setOnSortListener(onSortListener);
      sortDialogFragment.show(getChildFragmentManager(), "SortDialog");
    }
  };

  public View.OnClickListener onPodcastButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      // Get the clicked podcast
      PodcastItem podcast = (PodcastItem) v.getTag();
      // The episode form is used only to ask whether this podcast is the one now playing.
      BaseOnDemandItem episode = podcast.toOnDemandItem();

      // Open NowPlaying
      Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
      intent.putExtra("podcast", podcast);
      ((BaseActivity) getActivity()).startTransitionActivity(intent);

      // Play podcast set if not already playing
      if (!shuffleApp.isOnDemandPlaying(episode)) shuffleApp.playOnDemand(podcastItems, podcastItems.indexOf(podcast));
      else if (shuffleApp.isOnDemandPaused()) shuffleApp.pauseResumeOnDemand();
    }
  };

  public View.OnClickListener onPodcastPlayPauseButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      PodcastItem podcast = (PodcastItem) v.getTag();
      // This always calls playOnDemand with the list and the tapped index; whether it pauses or
      // restarts is left to playOnDemand.
      shuffleApp.playOnDemand(podcastItems, podcastItems.indexOf(podcast));
    }
  };

  public View.OnClickListener onPodcastMoreButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      PodcastItem podcast = (PodcastItem) v.getTag();
      ((BaseActivity) getActivity()).showPodcastMoreMenu(podcast, podcastItems);
    }
  };

  public View.OnClickListener onStreamPlayPauseButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      StreamItem stream = (StreamItem) v.getTag();
      if (stream == null) return;
      shuffleApp.playStream(stream);
    }
  };

  /**
   * Only one list is non-null, because each factory stores a single list. The recorded sortType
   * becomes the dialog's selection next time.
   */
  private SortDialogFragment.OnSortListener onSortListener = new SortDialogFragment.OnSortListener() {
    @Override
    public void onSort(SortType sortType) {

      // Record sort type
      CollectionFragment.this.sortType = sortType;

      if (podcastItems != null) {
        // Sort the items
        switch (sortType) {
          // Podcasts are sorted in place, so the order used to index playOnDemand matches the
          // order on screen.
          case RECENTLY_UPDATED: Collections.sort(podcastItems, Comparators.comparePodcastByNewOld); break;
          case SUBSCRIBED: Collections.sort(podcastItems, Comparators.comparePodcastBySubscribed); break;
          case A_Z: Collections.sort(podcastItems, Comparators.comparePodcastByAZ); break;
        }

        // The manager's rows are rebuilt from the reordered list; the adapter is refreshed below.
        pageManager.updateItems(podcastItems, getArguments().getString("title"), getArguments().getString("titleImageUrl"), hideSortBy);

      } else if (seriesItems != null) {
        switch (sortType) {
          // For series, RECENTLY_UPDATED is not a sort. It replaces the list with a fresh copy
          // from the arguments. For example, after A_Z it brings back the order the fragment was
          // created with.
          case RECENTLY_UPDATED: seriesItems = new ArrayList<SeriesItem>((ArrayList) getArguments().getSerializable("seriesItems")); break;
          case SUBSCRIBED: Collections.sort(seriesItems, Comparators.compareSeriesBySubscribed); break;
          case A_Z: Collections.sort(seriesItems, Comparators.compareSeriesByAZ); break;
        }

        pageManager.updateItems(seriesItems, getArguments().getString("title"), getArguments().getString("titleImageUrl"), hideSortBy);

      } else if (recommendationsItems != null) {
        switch (sortType) {
          case RECENTLY_UPDATED: Collections.sort(recommendationsItems, Comparators.compareRecommendationByRecentlyUpdated); break;
          case SUBSCRIBED: Collections.sort(recommendationsItems, Comparators.compareRecommendationBySubscribed); break;
          case A_Z: Collections.sort(recommendationsItems, Comparators.compareRecommendationByAZ); break;
        }

        pageManager.updateItems(recommendationsItems, getArguments().getString("title"), getArguments().getString("titleImageUrl"), hideSortBy);

      }

      // Runs for every mode, redrawing rows and spans after the rows are rebuilt.
      adapter.notifyDataSetChanged();
    }
  };



  @Override
  public void audioEventReceived(AudioEvent audioEvent) {

    // Audio events can arrive before the view exists, so nothing happens until the adapter and
    // grid are set up.
    if (adapter != null && recItems != null) {
      // View.post queues the refresh onto the view's UI thread, where the adapter may be changed
      // whatever thread sent the event.
      recItems.post(new Runnable() {
        @Override
        public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

}
