/*
 * Shows the downloaded episodes of one series or one show as a vertical list, with an edit mode
 * for selecting and deleting episodes and click handlers that start playback. onCreateView reads
 * whichever of the two items was passed in the arguments, builds the page manager and adapter, and
 * wires the listeners. onResume then reloads the episodes through updateDownloads, which calls
 * closeFragment when none are left. The listeners share downloadedItems: selection flags are set
 * on its items, deletion walks it, and playback is started with it as the queue. A static instance
 * field, set in onCreateView and cleared in onDestroyView, lets other screens reach the live
 * fragment.
 */
package ie.dalmetix.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.player.AudioEvent;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.NowPlayingActivity;
import ie.dalmetix.controller.adapter.DownloadsAdapter;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.DownloadsManager;
import ie.dalmetix.model.DownloadsPageManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadsPodcastsFragment extends BaseFragment
{
    @SuppressWarnings("unused")
    private static final String TAG = "DownloadsPodcastsFragment";

    private DownloadsPageManager pageManager;
    private RecyclerView recItems;
    private DownloadsAdapter adapter;
    private RelativeLayout lytEditButtons;

    private ArrayList<PodcastItem> downloadedItems = new ArrayList<>();
    private SeriesItem seriesItem = null;
    private ShowItem showItem = null;


    // instance is set on creation / reset on destruction (allows for static access)
    private static DownloadsPodcastsFragment instance;



    /**
     * Only the "seriesItem" key is written, so onCreateView reads null for "showItem"; the show
     * factory below does the reverse, and that null decides which branch updateDownloads and
     * onResume take.
     */
    public static DownloadsPodcastsFragment newInstance(SeriesItem seriesItem) {
        DownloadsPodcastsFragment frag = new DownloadsPodcastsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("seriesItem", seriesItem);
        frag.setArguments(bundle);
        return frag;
    }

    public static DownloadsPodcastsFragment newInstance(ShowItem showItem) {
        DownloadsPodcastsFragment frag = new DownloadsPodcastsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("showItem", showItem);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Returns null before onCreateView has run and after onDestroyView, so callers must check the
     * result before using it.
     */
    public static DownloadsPodcastsFragment getInstance() {
        return instance;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloads, container, false);


        // create/configure the page manager
        pageManager = new DownloadsPageManager();
        // get series/show items (if they exist  - only 1 should)
        seriesItem = (SeriesItem)(getArguments().getSerializable("seriesItem"));
        // A key that was never put yields null, so a fragment built through one of the factories
        // has exactly one of these two fields set.
        showItem = (ShowItem)(getArguments().getSerializable("showItem"));


        // create/configure the adapter
        adapter = new DownloadsAdapter(pageManager.getItems());
        adapter.setOnEditCancelClickListener(onEditCancelButtonListener);
        adapter.setOnPodcastSelectClickListener(onPodcastSelectButtonListener);
        adapter.setOnPodcastClickListener(onPodcastButtonListener);
        adapter.setOnPodcastPlayPauseClickListener(onPodcastPlayPauseButtonListener);
        adapter.setOnPodcastMoreClickListener(onPodcastMoreButtonListener);

        // configure the recycler view
        recItems = (RecyclerView)rootView.findViewById(R.id.recItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recItems.setLayoutManager(layoutManager);
        recItems.setHasFixedSize(false);
        recItems.setAdapter(adapter);


        // configure the edit buttons
        lytEditButtons = (RelativeLayout)rootView.findViewById(R.id.lytEditButtons);
        // Posting defers the hide until the view is attached and laid out, rather than running it
        // while the layout is still being inflated.
        lytEditButtons.post(new Runnable() {
            @Override
            public void run() {
                hideBottomView(lytEditButtons);
            }
        });

        rootView.findViewById(R.id.btnSelectAll).setOnClickListener(onSelectAllButtonListener);
        rootView.findViewById(R.id.btnDelete).setOnClickListener(onDeleteButtonListener);

        // send the title of the screen to accessibility reader
        ((BaseActivity)getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_downloads_title);

        // set the instance so that it can be found from static context
        instance = this;

        // instance is assigned only after every view and listener is wired, so static callers
        // never see a half-built fragment.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // reset the instance to null
        instance = null;
        // Cleared before super so that updateDownloads is not reached through getInstance once the
        // views are being torn down.
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes what onResume and edit mode change: the toolbar downloads icon is disabled and
        // the playbar is shown again, even if editing was left on.
        setToolbarDownloadsIconEnabled(false);
        showPlaybar();
    }


    @Override
    public void onResume() {
        super.onResume();

        if(seriesItem != null){
            ReportingManager.getInstance().analyticsScreenViewOpen("Downloads_Podcast_Episodes_Page");
        } else {
            ReportingManager.getInstance().analyticsScreenViewOpen("Downloads_ListenBack_Episodes_Page");
        }

        setToolbarDownloadsIconEnabled(true);
        // Reloads on every resume, so deletions made while this screen was in the background are
        // reflected.
        updateDownloads();

        // if editing, hide the playbar
        if(adapter.isEditMode()){
            // Edit mode survives a pause, but onPause showed the playbar, so it has to be hidden
            // again here.
            hidePlaybar();
        }
    }


    @Override
    protected void setToolbarNavIcon() {
        if(parentActivity != null)
            parentActivity.setToolbarNavIcon(R.drawable.button_arrowleft);
    }

    protected void setToolbarDownloadsIconEnabled(boolean enabled){
        if(parentActivity != null)
            parentActivity.setToolbarDownloadsIconEnabled(enabled);
    }


    /**
     * Replaces downloadedItems with a fresh list from DownloadsManager and passes it with its
     * series or show to the page manager. It is public so that other screens can refresh this one
     * through getInstance. Selection flags set on the previous list do not carry over unless the
     * manager returns the same item objects.
     */
    public void updateDownloads(){
        // get downloaded items
        if (seriesItem != null){
            downloadedItems = DownloadsManager.getInstance().getDownloadsBySeries(seriesItem.id);
            pageManager.updateItems(downloadedItems, seriesItem);
        } else {
            downloadedItems = DownloadsManager.getInstance().getDownloadsByShow(showItem.id);
            pageManager.updateItems(downloadedItems, showItem);
        }

        // hide the "please sign in" message
        rootView.findViewById(R.id.lytSignIn).setVisibility(View.GONE);


        // An empty result, for example after the last episode was deleted, calls closeFragment
        // instead of showing an empty list.
        if(downloadedItems.size() == 0) {
            // if there are no items to display, go back to the downloads page
            closeFragment();
        } else {
            // show the list of items
            recItems.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        // Only on-demand audio events change the play or pause state of these rows. The adapter
        // and recycler view are null until onCreateView runs, and posting through recItems runs
        // notifyDataSetChanged on the UI thread.
        if(audioEvent.type == AudioEvent.AudioType.ON_DEMAND && adapter != null && recItems != null){
            recItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     *
     * selects all downloaded items
     */
    private void selectAll(){
        // Only sets flags; callers must call notifyDataSetChanged for the rows to redraw.
        for(PodcastItem item : downloadedItems){
            item.selected = true;
        }
    }


    private void unselectAll(){
        for(PodcastItem item : downloadedItems){
            item.selected = false;
        }
    }


    /**
     *
     * deletes all selected items
     */
    private void deleteSelected(){
        // Each selected item is passed to shuffleApp.deleteDownload while downloadedItems itself
        // is left unchanged; the list is reloaded later by updateDownloads.
        for(PodcastItem item : downloadedItems){
            if(item.selected){
                shuffleApp.deleteDownload(item);
            }
        }


        // update downloaded lists on other screens
        if(DownloadsFragment.getInstance() != null){
            // The list and collection screens may still be in the back stack, so they are
            // refreshed directly rather than waiting for their own onResume.
            DownloadsFragment.getInstance().updateDownloads();
        }

        if(DownloadsSeriesShowFragment.getInstance() != null){
            DownloadsSeriesShowFragment.getInstance().updateDownloads();
        }
    }



    /**
     *
     * listener for the podcast button
     */
     public View.OnClickListener onPodcastButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {

            // The adapter stores each row's PodcastItem as the view tag; the other row listeners
            // rely on the same tag.
            PodcastItem podcastItem = (PodcastItem)(button.getTag());
            BaseOnDemandItem onDemandItem = podcastItem.toOnDemandItem();

            // show now playing screen
            Intent podcastActivityIntent = new Intent(getActivity(), NowPlayingActivity.class);
            podcastActivityIntent.putExtra("podcast", podcastItem);
            ((BaseActivity)getActivity()).startTransitionActivity(podcastActivityIntent);

            // actually play the podcast
            if(!shuffleApp.isOnDemandPlaying(onDemandItem)){
                shuffleApp.playOnDemand(downloadedItems, downloadedItems.indexOf(podcastItem));
            } else {
                if(shuffleApp.isOnDemandPaused()){
                    shuffleApp.pauseResumeOnDemand();
                }
            }
        }
    };


    /**
     *
     * listener for the podcast select button
     */
    public View.OnClickListener onPodcastSelectButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            final PodcastItem podcastItem = (PodcastItem)(button.getTag());
            // Toggles the flag on the shared item object, so selectAll, unselectAll and
            // deleteSelected all see the change.
            podcastItem.selected = !podcastItem.selected;
            adapter.notifyDataSetChanged();
        }
    };


    /**
     *
     * listener for the edit/cancel button
     */
    public View.OnClickListener onEditCancelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // toggle edit mode
            boolean editMode = !adapter.isEditMode();
            // The new mode is read back below to show or hide the edit buttons and the playbar.
            adapter.setEditMode(editMode);

            // if turning edit mode ON, show bottom buttons and hide the playbar
            if(editMode){
                showBottomView(lytEditButtons);
                hidePlaybar();
            } else {
                // if turning edit mode OFF, hide bottom buttons, show the playbar and unselect all items
                hideBottomView(lytEditButtons);
                showPlaybar();
                // Leaving edit mode clears every selection, so a cancelled edit does not leave
                // items marked for a later delete.
                unselectAll();
            }

            // update the adapter (which updates the selected state of the items etc.)
            adapter.notifyDataSetChanged();
        }
    };


    /**
     *
     * listener for the select all button
     */
    public View.OnClickListener onSelectAllButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            selectAll();
            adapter.notifyDataSetChanged();
        }
    };


    /**
     *
     * listener for the delete button
     */
    public View.OnClickListener onDeleteButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // Order matters: the selected items are deleted first, then the flags are cleared and
            // edit mode is turned off. updateDownloads then reloads the list, and if everything
            // was deleted it closes this fragment.
            deleteSelected();
            unselectAll();

            // turn off edit mode
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();

            // reload the downloaded items
            updateDownloads();

            hideBottomView(lytEditButtons);
            showPlaybar();
        }
    };


    /**
     *
     * Playback button
     */
    public View.OnClickListener onPodcastPlayPauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PodcastItem item = (PodcastItem)(v.getTag());
            // Unlike the row listener, this calls playOnDemand without checking whether the item
            // is already the one playing.
            shuffleApp.playOnDemand(downloadedItems, downloadedItems.indexOf(item));
        }
    };


    /**
     *
     * more button
     */
    public View.OnClickListener onPodcastMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PodcastItem item = (PodcastItem)(v.getTag());

            // Any type other than "podcast", including a null type, gets the listen-back menu.
            if("podcast".equals(item.type)) {
                ((BaseActivity) getActivity()).showPodcastMoreMenu(item, downloadedItems);
            } else {
                ((BaseActivity) getActivity()).showListenBackMoreMenu(item, downloadedItems);
            }
        }
    };
}
