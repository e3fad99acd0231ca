package ie.dalmetix.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.player.AudioEvent;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.BrowserActivity;
import ie.dalmetix.controller.activity.NowPlayingActivity;
import ie.dalmetix.controller.adapter.DownloadsAdapter;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.DownloadsPageItem;
import ie.dalmetix.model.DownloadsPageItemType;
import ie.dalmetix.model.DownloadsPageManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;

import java.util.ArrayList;

public class DownloadsFragment extends BaseFragment {

    // Propertied ----------------------------------------------------------------------------------------------------------------------
    private static final String TAG = DownloadsFragment.class.getSimpleName();

    // Members -------------------------------------------------------------------------------------------------------------------------
    private RecyclerView recItems;
    private DownloadsAdapter adapter;
    private DownloadsPageManager pageManager;
    private RelativeLayout lytEditButtons;
    private ArrayList<PodcastItem> downloadedItems = new ArrayList<>();

    // singleton variable
    private static DownloadsFragment instance;



    // Constructors --------------------------------------------------------------------------------------------------------------------

    /**
     * Required empty public constructor
     */
    public DownloadsFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment
     */
    public static DownloadsFragment newInstance() {
        DownloadsFragment fragment = new DownloadsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static DownloadsFragment getInstance() {
        return instance;
    }





    // Lifecycle ------------------------------------------------------------------------------------------------------------------------

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView:
     * Here's where we inflate, set listeners & get references to views
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloads, container, false);

        // create adapter & pass in array of rows
        pageManager = new DownloadsPageManager();
        adapter = new DownloadsAdapter(pageManager.getItems());
        adapter.setOnNavButtonClickListener(onNavButtonListener);
        adapter.setOnEditCancelClickListener(onEditCancelButtonListener);
        adapter.setOnPodcastSelectClickListener(onPodcastSelectButtonListener);
        adapter.setOnPodcastClickListener(onPodcastButtonListener);
        adapter.setOnPodcastPlayPauseClickListener(onPodcastPlayPauseButtonListener);
        adapter.setOnPodcastMoreClickListener(onPodcastMoreButtonListener);

        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(RecyclerView.VERTICAL);
        recItems.setLayoutManager(lm);
        recItems.setHasFixedSize(false);
        recItems.setAdapter(adapter);

        lytEditButtons = (RelativeLayout) rootView.findViewById(R.id.lytEditButtons);
        // Hiding is posted so it runs after layout; hideBottomView may need the measured height,
        // which is zero before the first layout pass.
        lytEditButtons.post(new Runnable() {
            public void run() {
                hideBottomView(lytEditButtons);
            }
        });

        rootView.findViewById(R.id.btnSelectAll).setOnClickListener(onSelectAllButtonListener);
        rootView.findViewById(R.id.btnDelete).setOnClickListener(onDeleteButtonListener);

        ((BaseActivity) getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_downloads_title);

        // instance is set here and again in onResume, and cleared in onDestroyView, so
        // getInstance() returns null whenever this fragment has no view; callers must check for
        // null before using it.
        instance = this;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView so a static reference never outlives the view
        // hierarchy this fragment inflated.
        instance = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        setToolbarDownloadsIconEnabled(false);
        tintNavBar();

    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarDownloadsIconEnabled(true);
        updateDownloads();

        // Toolbar state and the download list refresh on every resume, but the nav bar tint, play
        // bar and analytics screen view only apply when this fragment is the one the user can see.
        if(!getUserVisibleHint())
            return;

        untintNavBar();

        // hide Play Bar if in edit mode
        if(adapter.isEditMode())
            hidePlaybar();

        ReportingManager.getInstance().analyticsScreenViewOpen("Downloads_Page");

        // Restores the static reference in case another path cleared it while the view still
        // exists.
        instance = this;
    }

    /**
     * setToolbarNavIcon: set nav bar icon
     */
    @Override
    protected void setToolbarNavIcon() {
        if(parentActivity != null)
            parentActivity.setToolbarNavIcon(R.drawable.button_arrowleft);
    }

    /**
     * setToolbarDownloadsIconEnabled:
     * @param enabled - true for enabled
     */
    protected void setToolbarDownloadsIconEnabled(boolean enabled) {
        if(parentActivity != null)
            parentActivity.setToolbarDownloadsIconEnabled(enabled);
    }





    // Methods --------------------------------------------------------------------------------------------------------------------------
    public void updateDownloads() {

        final LinearLayout lytSignIn = (LinearLayout) rootView.findViewById(R.id.lytSignIn);

        // get the latest downloads from the InfoManager
        downloadedItems.clear();
        // The list is refilled in place rather than replaced, because the listeners below pass
        // this same list object to playback and the more menus and look items up in it by indexOf.
        downloadedItems.addAll(shuffleApp.infoManager.getDownloadedItems());

        pageManager.updateItems(downloadedItems);
        adapter.notifyDataSetChanged();

        // The sign-in panel only shows when there are no downloads and the app is not the
        // international build; an empty list in the international build just shows the empty
        // RecyclerView.
        if(pageManager.isEmpty() && !shuffleApp.isInternationalApp()) {
            recItems.setVisibility(View.GONE);
            lytSignIn.setVisibility(View.VISIBLE);
            lytSignIn.findViewById(R.id.btnSignIn).setOnClickListener(onSignInButtonListener);

            // The placeholders are swapped for config URLs before parsing the HTML, so the links
            // built from it carry the real addresses. If a config value is null, String.replace
            // throws a NullPointerException.
            setTextViewHTML((TextView) rootView.findViewById(R.id.txtTermsPrivacy), getString(R.string.downloads_terms_and_privacy)
                    .replace("#TERMS_URL#", shuffleApp.globalConfigFeed.getValue("urls", "termsUrl"))
                    .replace("#PRIVACY_URL#", shuffleApp.globalConfigFeed.getValue("urls", "privacyUrl")));

        }
        else {
            recItems.setVisibility(View.VISIBLE);
            lytSignIn.setVisibility(View.GONE);
        }
    }

    /**
     * makeLinkClickable: replace a URL span with one that opens the link in the in-app browser
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // open browser
                Intent browserIntent = new Intent(getActivity(), BrowserActivity.class);
                browserIntent.putExtra("url", span.getURL());
                startActivity(browserIntent);
            }
        };
        // The clickable span takes the same range and flags as the URL span, and the URL span is
        // then removed so a tap opens only the in-app browser.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * setTextViewHTML: set html text on the view with links opening in the in-app browser
     */
    protected void setTextViewHTML(TextView view, String html) {
        CharSequence sequence = Html.fromHtml(html);

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // The spans are collected into an array first, so the builder can be changed inside the
        // loop without affecting the iteration.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }

        view.setText(strBuilder);
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick; without it the
        // links render but do nothing.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }




    // Page Events/Gestures -------------------------------------------------------------------------------------------------------------


    /**
     * onNavButtonListener: nav button click listener
     */
    public View.OnClickListener onNavButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DownloadsPageItem item = (DownloadsPageItem) v.getTag();

            // Any tag other than PODCASTS_BUTTON opens the listen-back shows list. The null series
            // or show argument is cast to pick the matching newInstance overload.
            if(item.type == DownloadsPageItemType.PODCASTS_BUTTON)
                addFragmentOnTopWithFade(DownloadsSeriesShowFragment.newInstance(getDownloadPodcastSeries(), getString(R.string.downloads_podcasts_button), (SeriesItem) null));
            else
                addFragmentOnTopWithFade(DownloadsSeriesShowFragment.newInstance(getDownloadListenBackShows(), getString(R.string.downloads_listen_back_button), (ShowItem) null));

        }
    };

    /**
     * onPodcastButtonListener: podcast button (item) click listener
     */
    public View.OnClickListener onPodcastButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PodcastItem podcastItem = (PodcastItem) v.getTag();
            BaseOnDemandItem onDemandItem = podcastItem.toOnDemandItem();

            // open NowPlaying now
            Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
            // NowPlaying opens before playback starts. A tap on the item that is already playing
            // never restarts it; it only resumes it if it is paused.
            intent.putExtra("podcast", podcastItem);
            ((BaseActivity) getActivity()).startTransitionActivity(intent);

            // if podcast isn't playing play it
            if(!shuffleApp.isOnDemandPlaying(onDemandItem)) {
                // indexOf uses PodcastItem.equals; if the tagged item is not in downloadedItems,
                // this passes -1.
                shuffleApp.playOnDemand(downloadedItems, downloadedItems.indexOf(podcastItem));
            }
            else {
                // if podcast is paused un-pause it
                if(shuffleApp.isOnDemandPaused())
                    shuffleApp.pauseResumeOnDemand();
            }
        }
    };

    /**
     * onPodcastSelectButtonListener: podcast select button click listener
     */
    public View.OnClickListener onPodcastSelectButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // toggle selected
            PodcastItem podcastItem = (PodcastItem) v.getTag();
            // Selection lives on the shared PodcastItem objects, so it persists until unselectAll
            // runs, either when edit mode is cancelled or after a delete.
            podcastItem.selected = !podcastItem.selected;

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * onEditCancelButtonListener: edit button is also the cancel edit mode button
     */
    public View.OnClickListener onEditCancelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One button both enters and leaves edit mode. Leaving edit mode also clears the
            // selection, so it does not carry over into the next edit session.
            boolean newEditMode = !adapter.isEditMode();
            adapter.setEditMode(newEditMode);

            if(newEditMode) {
                showBottomView(lytEditButtons);
                hidePlaybar();
            }
            else {
                hideBottomView(lytEditButtons);
                showPlaybar();
                unselectAll();
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * onSelectAllButtonListener: select all button click listener
     */
    public View.OnClickListener onSelectAllButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectAll();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * onDeleteButtonListener: delete selected items button click listener
     */
    public View.OnClickListener onDeleteButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // delete selected & update view
            deleteSelected();
            // The list is reloaded after the deletes so the removed items drop out of the list
            // before the selection is cleared.
            updateDownloads();
            // unselectAll runs on the reloaded list; it only affects items still present after the
            // delete.
            unselectAll();

            // exit edit mode
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
            hideBottomView(lytEditButtons);
            showPlaybar();
        }
    };

    /**
     * onPodcastPlayPauseButtonListener: podcast play/pause button click listener
     */
    public View.OnClickListener onPodcastPlayPauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // play/pause podcast in playbar
            PodcastItem podcastItem = (PodcastItem) v.getTag();
            shuffleApp.playOnDemand(downloadedItems, downloadedItems.indexOf(podcastItem));
        }
    };

    /**
     * onPodcastMoreButtonListener: podcast more button click listener
     */
    public View.OnClickListener onPodcastMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // show podcast more menu
            PodcastItem podcastItem = (PodcastItem) v.getTag();
            // Any type other than "podcast", including a null type, gets the listen-back menu. A
            // null type is safe here, because equals is called on the literal.
            if("podcast".equals(podcastItem.type))
                ((BaseActivity) getActivity()).showPodcastMoreMenu(podcastItem, downloadedItems);
            else
                ((BaseActivity) getActivity()).showListenBackMoreMenu(podcastItem, downloadedItems);
        }
    };

    /**
     * onSignInButtonListener: sign in button listener
     */
    public View.OnClickListener onSignInButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(shuffleApp == null)
                return;

            // start login process
            shuffleApp.startLoginProcess(false);
        }
    };




    // Audio Event --------------------------------------------------------------------------------------------------------------------
    @Override
    public void audioEventReceived(AudioEvent event) {
        if(event.type == AudioEvent.AudioType.ON_DEMAND && adapter != null) {
            if(recItems != null) {
                // Audio events can arrive off the main thread, so the refresh is posted to the
                // RecyclerView's queue so that it runs on the UI thread.
                recItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * selectAll: select all items
     */
    private void selectAll() {
        for(PodcastItem item : downloadedItems)
            item.selected = true;
    }

    /**
     * unselectAll: unselect all items
     */
    private void unselectAll() {
        for(PodcastItem item : downloadedItems)
            item.selected = false;
    }

    /**
     * deleteSelected: delete selected podcasts
     */
    private void deleteSelected() {
        // This only asks the app to delete each selected item; the list itself is not changed
        // here, which keeps the for-each loop free of concurrent modification.
        for(PodcastItem item : downloadedItems) {
            if(item.selected)
                shuffleApp.deleteDownload(item);
        }
    }

    /**
     * getDownloadPodcastSeries: get series from podcasts in download list
     * @return ArrayList<SeriesItem>
     */
    private ArrayList<SeriesItem> getDownloadPodcastSeries() {

        ArrayList<SeriesItem> series = new ArrayList<>();

        // get series for downloaded podcasts
        for(PodcastItem item : downloadedItems) {

            // if the item has a type and it's a podcast
            if(item.type != null && item.type.equals("podcast")) {

                // get series for item & add it to series array if it's not null and it's not already in the array
                SeriesItem itemSeries = shuffleApp.seriesFeed.getSeries(item.seriesId);
                // contains relies on SeriesItem.equals, so duplicate series are dropped while
                // first-seen order is kept. For example, three downloads from two series give a
                // list of two series.
                if(itemSeries != null && !series.contains(itemSeries))
                    series.add(itemSeries);
            }
        }

        return series;
    }

    /**
     * getDownloadListenBackShows: get shows from podcasts in download list
     * @return ArrayList<ShowItem>
     */
    private ArrayList<ShowItem> getDownloadListenBackShows() {

        ArrayList<ShowItem> shows = new ArrayList<>();

        // get shows for downloaded podcasts
        for(PodcastItem item : downloadedItems) {

            // if the item has a type and if it's a listen back
            if(item.type != null && item.type.equals("listen_back")) {

                // get show for item & add it to shows array if it's not null and it's not already in the array
                ShowItem itemShow = shuffleApp.showsFeed.getShow(item.showId);
                // Same de-duplication as for series, based on ShowItem.equals. Items with a null
                // or unknown type are left out of both lists.
                if(itemShow != null && !shows.contains(itemShow))
                    shows.add(itemShow);
            }
        }

        return shows;
    }
}
