/*
 * Shows a two-column grid of the series or shows that have downloaded episodes, depending on which
 * list key the fragment arguments carry. onCreateView picks the analytics screen name, builds the
 * page manager, adapter and grid. onResume reports the screen and calls updateDownloads, which
 * rebuilds the tiles from the app's downloaded items and toggles an error text when there are
 * none. Tapping a tile opens DownloadsPodcastsFragment for that series or show. A static instance,
 * set in onCreateView and cleared in onDestroyView, lets the episode screen refresh this one after
 * a deletion.
 */
package ie.dalmetix.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.adapter.DownloadsSeriesShowAdapter;
import ie.dalmetix.model.CollectionPageItemType;
import ie.dalmetix.model.CollectionPageManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.view.GridLeftSpacingItemDecoration;

import java.util.ArrayList;

public class DownloadsSeriesShowFragment extends BaseFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "DownloadsSeriesShowFragment";

    /**
     * With a span count of 2, series and show tiles take 1 column (2 / 2), so two fit per row,
     * while the title and footer take the full width.
     */
    protected static final int MAX_GRID_SPAN = 2;
    protected static final int TITLE_GRID_SPAN = MAX_GRID_SPAN;
    protected static final int SHOW_SERIES_GRID_SPAN = MAX_GRID_SPAN / 2;
    protected static final int FOOTER_GRID_SPAN = MAX_GRID_SPAN;

    protected CollectionPageManager pageManager;
    protected RecyclerView recItems;
    protected DownloadsSeriesShowAdapter adapter;
    protected String screenName = "Downloads_Podcast_Series_Page";

    // instance is set on creation / reset on destruction (allows for static access)
    protected static DownloadsSeriesShowFragment instance;


    /**
     * The passed list mainly marks which kind of page this is: updateDownloads checks only the key
     * and rebuilds the items from the downloads. collectionInfo is not stored, and no
     * "titleImageUrl" is put, so updateDownloads reads null for it.
     */
    public static DownloadsSeriesShowFragment newInstance(ArrayList<SeriesItem> seriesItems, String title, SeriesItem collectionInfo) {
        DownloadsSeriesShowFragment frag = new DownloadsSeriesShowFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("seriesItems", seriesItems);
        bundle.putString("title", title);
        frag.setArguments(bundle);
        return frag;
    }

    public static DownloadsSeriesShowFragment newInstance(ArrayList<ShowItem> showItems, String title, ShowItem collectionInfo) {
        DownloadsSeriesShowFragment frag = new DownloadsSeriesShowFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("showItems", showItems);
        bundle.putString("title", title);
        frag.setArguments(bundle);
        return frag;
    }

    public static DownloadsSeriesShowFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // re-use the collection fragment layout
        rootView = inflater.inflate(R.layout.fragment_collection, container, false);


        // create/configure the page manager
        pageManager = new CollectionPageManager();
        // set screen name based on contents (series or shows)
        Bundle bundle = getArguments();
        // If neither key is present, the field keeps its podcast series default.
        if(bundle.containsKey("seriesItems")){
            screenName = "Downloads_Podcast_Series_Page";
        } else if(bundle.containsKey("showItems")){
            screenName = "Downloads_ListenBack_Series_Page";
        }


        // create/configure the adapter
        adapter = new DownloadsSeriesShowAdapter(pageManager.getItems());
        adapter.setOnItemClickListener(onItemButtonListener);

        // configure the recycler view
        recItems = (RecyclerView)rootView.findViewById(R.id.recItems);
        // The literal 2 matches MAX_GRID_SPAN, so the span sizes returned below must stay within
        // it.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Each position's adapter view type is mapped to a span. Types not listed fall to
                // the default branch and take the full row, as the footer does.
                CollectionPageItemType itemType = CollectionPageItemType.fromInt(adapter.getItemViewType(position));

                switch(itemType){
                    case TITLE:
                        return TITLE_GRID_SPAN;

                    case SERIES:
                        return SHOW_SERIES_GRID_SPAN;

                    case SHOW:
                        return SHOW_SERIES_GRID_SPAN;

                    case FOOTER:
                        return FOOTER_GRID_SPAN;

                    default:
                        return FOOTER_GRID_SPAN;
                }
            }
        });
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);

        // spacing builder for the items (the decoration is not attached)
        GridLeftSpacingItemDecoration.newBuilder()
            .spacing((int) getResources().getDimension(R.dimen.very_large_spacing));

        recItems.setAdapter(adapter);


        // send the title of the screen to accessibility reader
        ((BaseActivity)getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_collection_title);

        // set the instance so that it can be found from static context
        instance = this;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // reset the instance to null
        instance = null;
        super.onDestroyView();
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        ReportingManager.getInstance().analyticsScreenViewOpen(screenName);

        updateDownloads();

        if(!getUserVisibleHint())
            return;
    }

    @Override
    protected void setToolbarNavIcon() {
        if (parentActivity != null)
            parentActivity.setToolbarNavIcon(R.drawable.button_arrowleft);
    }



    public void updateDownloads(){

        // get the fragment arguments
        Bundle bundle = getArguments();


        // With neither key present, the page manager is not updated, and the empty check below
        // decides whether the error text shows.
        if(bundle.containsKey("seriesItems")){
            // get downloaded series in the collection
            ArrayList<SeriesItem> downloadedSeries = getDownloadPodcastSeries();
            pageManager.updateItems(downloadedSeries, bundle.getString("title"), bundle.getString("titleImageUrl"), false);

        } else if(bundle.containsKey("showItems")){
            // get downloaded shows in the collection
            ArrayList<ShowItem> downloadedShows = getDownloadListenBackShows();
            pageManager.updateItems(downloadedShows, bundle.getString("title"), bundle.getString("titleImageUrl"), false);
        }

        // update the displayed information
        if(pageManager.isEmpty()){
            // if the page is empty
            rootView.findViewById(R.id.txtError).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.txtError).setVisibility(View.GONE);
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();

        }
    }






    // returns all downloaded PODCASTS in the collection
    private ArrayList<SeriesItem> getDownloadPodcastSeries(){
        // Collects the series of every downloaded item of type "podcast", in order of first
        // appearance, and skips series the feed cannot find. For example, three episodes of series
        // A followed by one of series B give [A, B], because contains filters out the repeats of
        // A.
        ArrayList<SeriesItem> downloadedSeries = new ArrayList<SeriesItem>();

        for(PodcastItem item : shuffleApp.infoManager.getDownloadedItems()){
            if(item.type != null && item.type.equals("podcast")){
                SeriesItem series = shuffleApp.seriesFeed.getSeries(item.seriesId);
                if(series != null && !downloadedSeries.contains(series)){
                    downloadedSeries.add(series);
                }
            }
        }


        return downloadedSeries;
    }


    // returns all downloaded LISTEN BACKS in the collection
    private ArrayList<ShowItem> getDownloadListenBackShows(){
        // Works the same way as the podcast series method, but for items of type "listen_back",
        // looked up by showId in the shows feed.
        ArrayList<ShowItem> downloadedShows = new ArrayList<ShowItem>();

        for(PodcastItem item : shuffleApp.infoManager.getDownloadedItems()){
            if(item.type != null && item.type.equals("listen_back")){
                ShowItem show = shuffleApp.showsFeed.getShow(item.showId);
                if(show != null && !downloadedShows.contains(show)){
                    downloadedShows.add(show);
                }
            }
        }

        return downloadedShows;
    }



    public View.OnClickListener onItemButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // Any tag that is not a ShowItem is cast to SeriesItem, so the adapter must tag tiles
            // with one of these two types.
            Object item = button.getTag();

            // add the series/show fragment on top
            if(item instanceof ShowItem){
                ShowItem showItem = (ShowItem)item;
                DownloadsPodcastsFragment showFragment = DownloadsPodcastsFragment.newInstance(showItem);
                addFragmentOnTopWithFade(showFragment);
            } else {
                SeriesItem seriesItem = (SeriesItem)item;
                DownloadsPodcastsFragment seriesFragment = DownloadsPodcastsFragment.newInstance(seriesItem);
                addFragmentOnTopWithFade(seriesFragment);
            }
        }
    };
}
