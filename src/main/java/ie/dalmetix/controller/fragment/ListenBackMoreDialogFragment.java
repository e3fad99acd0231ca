/*
 * Shows a bottom-sheet menu of actions for one on-demand podcast episode: play, pause, share, add
 * to or remove from the queue, and download or delete a download. The caller passes the episode,
 * and optionally the list it came from, through setPodcast before the view is created.
 * onCreateView fills in the text and wires the buttons only when an episode was set, then update()
 * picks which button of each pair is shown. While resumed, the sheet listens for audio events from
 * both the cast framework and the application, and re-runs update() for on-demand events so the
 * play/pause pair follows playback. Every action listener dismisses the sheet after it acts.
 */
package ie.dalmetix.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.model.DownloadsManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.QueueManager;
import ie.dalmetix.model.ShareManager;
import ie.dalmetix.view.ExpandedBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Listen back more dialog fragment
 */
public class ListenBackMoreDialogFragment extends ExpandedBottomSheetDialogFragment implements AudioEventListener {

    private static final String TAG = PodcastMoreDialogFragment.class.getSimpleName();

    /**
     * Taken from the application singleton in the constructor, so it is available before any
     * lifecycle callback runs.
     */
    private BaseApplication shuffleApp = null;

    private View rootView;
    private LinearLayout btnPlay, btnPause, btnShare, btnAdd, btnRemove, btnDownload, btnDelete;
    private TextView txtTitle, txtShow, txtDescription;

    /**
     * Stays null until setPodcast is called; onCreateView and audioEventReceived both check it
     * before touching any views.
     */
    private PodcastItem podcast = null;
    /**
     * May stay null, in which case Play queues only this episode instead of the whole list.
     */
    private ArrayList<PodcastItem> podcasts = null;

    public static ListenBackMoreDialogFragment newInstance() {
        return new ListenBackMoreDialogFragment();
    }

    public ListenBackMoreDialogFragment() {
        shuffleApp = BaseApplication.getInstance();
    }

    /**
     * Must be called before the view is created; a later call has no effect on views that are
     * already built, because only onCreateView and update read these fields.
     */
    public void setPodcast(final PodcastItem _podcast, final ArrayList<PodcastItem> _podcasts) {
        podcast = _podcast;
        podcasts = _podcasts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_listen_back_more, container, false);

        // With no episode, none of the views are looked up and the button fields stay null, so
        // update() must not run; the inflated layout is still returned.
        if (podcast != null) {

            txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            txtTitle.setText(podcast.title);

            txtShow = (TextView) rootView.findViewById(R.id.txtShow);
            // The show title is resolved from the shows feed by the episode's showId, not stored
            // on the episode itself.
            txtShow.setText(shuffleApp.showsFeed.getShow(podcast.showId).title);

            txtDescription = (TextView) rootView.findViewById(R.id.txtDescription);
            txtDescription.setText(podcast.description);

            btnPlay = (LinearLayout) rootView.findViewById(R.id.btnPlay);
            btnPlay.setOnClickListener(onPlayClickListener);

            btnPause = (LinearLayout) rootView.findViewById(R.id.btnPause);
            btnPause.setOnClickListener(onPauseClickListener);

            btnShare = (LinearLayout) rootView.findViewById(R.id.btnShare);
            btnShare.setOnClickListener(onShareClickListener);

            btnAdd = (LinearLayout) rootView.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(onAddClickListener);

            btnRemove = (LinearLayout) rootView.findViewById(R.id.btnRemove);
            btnRemove.setOnClickListener(onRemoveClickListener);

            btnDownload = (LinearLayout) rootView.findViewById(R.id.btnDownload);
            btnDownload.setOnClickListener(onDownloadClickListener);

            btnDelete = (LinearLayout) rootView.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(onDeleteClickListener);

            // Runs only after all seven buttons have been found, because update() sets the
            // visibility of every one of them.
            update();

        }

        return rootView;

    }

    @Override
    public void onPause() {
        // Listener removal here pairs with registration in onResume, so events only reach the
        // sheet while it is resumed.
        AimChromecast.getInstance().removeAudioEventListener(this);
        shuffleApp.removeAudioEventListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        AimChromecast.getInstance().addAudioEventListener(this);
        shuffleApp.addAudioEventListener(this);
        super.onResume();
    }

    /**
     * Sets three independent pairs, showing exactly one button from each. Pause shows only when
     * this episode is the current on-demand item and is not paused, so a paused current episode
     * shows Play. Delete shows when the download store already holds the episode id, and Remove
     * shows when the queue holds it. This needs a non-null podcast and a view built by
     * onCreateView.
     */
    public void update() {

        if (shuffleApp.isOnDemandPlaying(podcast.toOnDemandItem()) && !shuffleApp.isOnDemandPaused()) {
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
        } else {
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
        }

        if (shuffleApp.infoManager.containsDownload(podcast.id)) {
            btnDownload.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDownload.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        }

        if (QueueManager.getInstance().contains(podcast)) {
            btnAdd.setVisibility(View.GONE);
            btnRemove.setVisibility(View.VISIBLE);
        } else {
            btnAdd.setVisibility(View.VISIBLE);
            btnRemove.setVisibility(View.GONE);
        }

    }

    @Override
    public void audioEventReceived(final AudioEvent audioEvent) {
        // Only on-demand events matter, and only once an episode is set; the update is posted to
        // the root view's queue so it runs on the view's thread.
        if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND && podcast != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    }

    public View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(podcasts != null) {
                // Plays the whole source list starting at this episode's position, found with
                // indexOf; for example, if the episode is third in a five-item list, playback
                // starts at index 2.
                shuffleApp.playOnDemand(podcasts, podcasts.indexOf(podcast));
            } else {
                // Without a source list, the episode is wrapped in a mutable one-item list and
                // played from index 0.
                shuffleApp.playOnDemand(new ArrayList<>(Arrays.asList(podcast)), 0);
            }
            dismiss();
    }
    };

    public View.OnClickListener onPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same call toggles between pause and resume; this button is only visible while
            // the episode is playing and not paused.
            shuffleApp.pauseResumeOnDemand();
            dismiss();
        }
    };

    public View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareManager.getInstance().share(podcast);
            dismiss();
        }
    };

    public View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Queues the episode only for the international app, a non-brand app, or a user who is
            // logged in, whether or not they are verified; in any other case nothing is added, but
            // the sheet still closes.
            if (shuffleApp.isInternationalApp() || !shuffleApp.isBrandApp() || AFBAuth.getInstance().isLoggedInAndVerified() || AFBAuth.getInstance().isLoggedInButNotVerified()) {
                QueueManager.getInstance().add(podcast);
            }
            dismiss();
        }
    };

    public View.OnClickListener onRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current on-demand episode cannot be removed, even when paused, because
            // isOnDemandPlaying is checked without the paused flag; a long toast explains this
            // instead.
            if (shuffleApp.isOnDemandPlaying(podcast.toOnDemandItem())) {
                Toast.makeText(getActivity(), R.string.podcast_remove_error, Toast.LENGTH_LONG).show();
            } else {
                QueueManager.getInstance().remove(podcast);
            }
            dismiss();
        }
    };

    public View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shuffleApp.addDownload(podcast);
            // Refreshes the toolbar downloads icon and counter on the host; any exception,
            // including a ClassCastException when the host is not a MainActivity, is swallowed so
            // the sheet still dismisses.
            try {
                ((MainActivity)getActivity()).setToolbarDownloadsIconEnabled(DownloadsManager.getInstance().hasDownloads());
                ((MainActivity)getActivity()).setToolbarDownloadsIconCounter();
            } catch (Exception e) {}
            dismiss();
        }
    };

    public View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After deleting, each downloads screen that currently exposes an instance reloads its
            // list, so the deleted item disappears from any screen left open.
            shuffleApp.deleteDownload(podcast);
            if (DownloadsFragment.getInstance() != null) {
                DownloadsFragment.getInstance().updateDownloads();
            }
            if (DownloadsSeriesShowFragment.getInstance() != null) {
                DownloadsSeriesShowFragment.getInstance().updateDownloads();
            }
            if (DownloadsPodcastsFragment.getInstance() != null) {
                DownloadsPodcastsFragment.getInstance().updateDownloads();
            }
            try {
                ((MainActivity)getActivity()).setToolbarDownloadsIconEnabled(DownloadsManager.getInstance().hasDownloads());
                ((MainActivity)getActivity()).setToolbarDownloadsIconCounter();
            } catch (Exception e) {}
            dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
