/*
 * Shows a bottom-sheet menu of actions for one podcast episode: play or pause, open the episode
 * page or its series page, subscribe or unsubscribe, share, add to or remove from the queue, and
 * download or delete. A caller creates it with newInstance and passes the episode through
 * setPodcast before the view is built; with no podcast the layout is inflated but no widgets are
 * bound or refreshed. update picks which button of each pair is visible from the app's playback,
 * subscription, download and queue state. While resumed, the sheet listens for audio events and
 * refreshes on on-demand events, and every click handler acts and then dismisses the sheet.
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
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.model.DownloadsManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.QueueManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShareManager;
import ie.dalmetix.view.ExpandedBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implementing AudioEventListener lets the sheet register itself with both the Chromecast
 * singleton and the application, so playback changes from either source reach audioEventReceived.
 */
public class PodcastMoreDialogFragment extends ExpandedBottomSheetDialogFragment implements AudioEventListener
    {
    // region Vars

    private static final String TAG = PodcastMoreDialogFragment.class.getSimpleName();

    private View rootView;

    /**
     * Application singleton captured when the field is initialised; it serves playback,
     * subscription, download and series lookups for every handler below.
     */
    private BaseApplication shuffleApp = BaseApplication.getInstance();

    /**
     * Stays null until setPodcast runs; update and every handler dereference it, so they rely on
     * the onCreateView null check having passed.
     */
    private PodcastItem podcast = null;
    /**
     * Optional list the episode belongs to; Play and See More pass it along, and when null Play
     * builds a one-item list instead.
     */
    private ArrayList<PodcastItem> podcasts = null;
    /**
     * When true, update hides all three series buttons because the user is already on that series
     * page.
     */
    private boolean isPodcastSeriesPage = false;

    private TextView txtTitle;
    private TextView txtDateDuration;
    private TextView txtDescription;
    private TextView txtSeeMore;

    /**
     * Buttons come in pairs (play/pause, subscribe/unsubscribe, add/remove, download/delete), and
     * update shows one of each pair and hides the other.
     */
    private LinearLayout btnPlay;
    private LinearLayout btnPause;

    private LinearLayout btnGoToSeries;

    private LinearLayout btnSubscribe;
    private LinearLayout btnUnsubscribe;
    private LinearLayout btnShare;
    private LinearLayout btnAdd;
    private LinearLayout btnRemove;
    private LinearLayout btnDownload;
    private LinearLayout btnDelete;

    // endregion

    // region Constructors
    public PodcastMoreDialogFragment()
        {
        super();
        }

    /**
     * Takes no arguments; the episode, list and page flag are supplied afterwards through the
     * setters.
     */
    public static PodcastMoreDialogFragment newInstance()
        {
        PodcastMoreDialogFragment fragment = new PodcastMoreDialogFragment();
        return fragment;
        }

    /**
     * Must be called before onCreateView so the view gets bound; the episode is expected to sit
     * inside someItems because Play looks up its position there.
     */
    public void setPodcast(final PodcastItem aPodcast, final ArrayList<PodcastItem> someItems)
        {
        podcast = aPodcast;
        podcasts = someItems;
        }

    public void setPodcastSeriesPage(final boolean isOnPodcastSeriesPage)
        {
        isPodcastSeriesPage = isOnPodcastSeriesPage;
        }
    // endregion

    /*
     Fragment lifecycle
     */
    // region Android lifecycle
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
        {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_podcast_more, container, false);

        // Without an episode, views are neither looked up nor wired, and update is skipped since
        // it would dereference the null podcast.
        if (podcast != null)
            {
            txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            txtTitle.setText(podcast.title);

            txtDateDuration = (TextView) rootView.findViewById(R.id.txtDateDuration);
            txtDateDuration.setText(podcast.getDateDuration());

            txtDescription = (TextView) rootView.findViewById(R.id.txtDescription);
            txtDescription.setText(podcast.description);

            txtSeeMore = (TextView) rootView.findViewById(R.id.txtSeeMore);
            txtSeeMore.setOnClickListener(onSeeMoreClickListener);

            btnPlay = (LinearLayout) rootView.findViewById(R.id.btnPlay);
            btnPlay.setOnClickListener(onPlayClickListener);

            btnPause = (LinearLayout) rootView.findViewById(R.id.btnPause);
            btnPause.setOnClickListener(onPauseClickListener);

            btnGoToSeries = (LinearLayout) rootView.findViewById(R.id.btnGoToSeries);
            btnGoToSeries.setOnClickListener(onGoToSeriesClickListener);

            btnSubscribe = (LinearLayout) rootView.findViewById(R.id.btnSubscribe);
            btnSubscribe.setOnClickListener(onSubscribeClickListener);

            btnUnsubscribe = (LinearLayout) rootView.findViewById(R.id.btnUnsubscribe);
            btnUnsubscribe.setOnClickListener(onUnsubscribeClickListener);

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

            // Runs only after every button is found, because update sets the visibility of all of
            // them.
            update();
            }
        return rootView;
        }

    @Override
    public void onPause()
        {
        // Mirrors the registration in onResume so the sheet only receives audio events while it is
        // in the foreground.
        AimChromecast.getInstance().removeAudioEventListener(this);
        shuffleApp.removeAudioEventListener(this);
        super.onPause();
        }

    @Override
    public void onResume()
        {
        // Registering with both sources means events arrive whether audio plays on a cast device
        // or locally.
        AimChromecast.getInstance().addAudioEventListener(this);
        shuffleApp.addAudioEventListener(this);
        super.onResume();
        }

    /**
     * Requires podcast to be set and all buttons bound; it is called on view creation, on
     * on-demand audio events and after a subscribe.
     */
    public void update()
        {
        // Play
        if (!shuffleApp.isOnDemandPlaying(podcast.toOnDemandItem()) || shuffleApp.isOnDemandPaused())
            {
            // Play shows unless this episode is the one playing and playback is not paused; for
            // example, with this episode paused the first test fails but isOnDemandPaused is true,
            // so Play is shown.
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
            }
        else
            {
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
            }

        if (isPodcastSeriesPage)
            {
            // Series buttons are not needed on the series page
            btnSubscribe.setVisibility(View.GONE);
            btnUnsubscribe.setVisibility(View.GONE);
            btnGoToSeries.setVisibility(View.GONE);
            }
        else
            {
            // Subscription is checked by the episode's series id, not by a SeriesItem.
            if (shuffleApp.infoManager.isSubscribed(podcast.seriesId))
                {
                // Unsubscribe from series
                btnSubscribe.setVisibility(View.GONE);
                btnUnsubscribe.setVisibility(View.VISIBLE);
                }
            else
                {
                // Subscribe to series
                btnSubscribe.setVisibility(View.VISIBLE);
                btnUnsubscribe.setVisibility(View.GONE);
                }
            }

        // Downloads are matched by the episode id, while the queue check below is passed the
        // PodcastItem itself.
        if (shuffleApp.infoManager.containsDownload(podcast.id))
            {
            btnDownload.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            }
        else
            {
            btnDownload.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
            }

        if (QueueManager.getInstance().contains(podcast))
            {
            btnAdd.setVisibility(View.GONE);
            btnRemove.setVisibility(View.VISIBLE);
            }
        else
            {
            btnAdd.setVisibility(View.VISIBLE);
            btnRemove.setVisibility(View.GONE);
            }
        }

    @Override
    public void audioEventReceived(final AudioEvent audioEvent)
        {
        // Other audio types, such as live audio, are ignored; the podcast check keeps update from
        // touching widgets that were never bound.
        if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND && podcast != null)
            {
            // Posting through rootView runs update on the UI thread that owns the buttons,
            // whatever thread delivered the event.
            rootView.post(new Runnable()
                {
                @Override
                public void run()
                    {
                    update();
                    }
                });
            }
        }
    // endregion

    /*
     Listeners
     */
    // region Listeners
    public View.OnClickListener onSeeMoreClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            // If the host is MainActivity the episode page is pushed onto it directly; otherwise
            // the current activity is closed and the page is pushed onto the MainActivity
            // singleton.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity instanceof MainActivity)
                {
                // Show podcast page
                ((BaseActivity) getActivity()).addFragmentOnTopWithFade(PodcastFragment.newInstance(podcast, podcasts));
                }
            else
                {
                // Go back to Main Activity
                baseActivity.close();
                // Show podcast page
                MainActivity.getInstance().addFragmentOnTopWithFade(PodcastFragment.newInstance(podcast, podcasts));
                }
            dismiss();
            }
        };

    public View.OnClickListener onPlayClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            if (podcasts != null)
                {
                // Playback starts at the episode's position in its list, so for the third item in
                // podcasts it starts at index 2 with the rest of the list available.
                shuffleApp.playOnDemand(podcasts, podcasts.indexOf(podcast));
                }
            else
                {
                // With no list, a single-element list is built and playback starts at its only
                // index, 0.
                shuffleApp.playOnDemand(new ArrayList<>(Arrays.asList(podcast)), 0);
                }
            dismiss();
            }
        };

    public View.OnClickListener onPauseClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            // The Pause button toggles on-demand playback through the application rather than
            // pausing outright.
            shuffleApp.pauseResumeOnDemand();
            dismiss();
            }
        };

    public View.OnClickListener onGoToSeriesClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            // Get SeriesItem from ID
            SeriesItem series = shuffleApp.seriesFeed.getSeries(podcast.seriesId);
            // The series is looked up in the series feed by id; if the feed has no entry, a toast
            // explains it is missing and the sheet still dismisses.
            if (series != null)
                {
                // Show Series page
                BaseActivity baseActivity = (BaseActivity) getActivity();
                // Same routing as See More: push on MainActivity directly, or close the current
                // activity and use the MainActivity singleton.
                if (baseActivity instanceof MainActivity)
                    {
                    // Show series page
                    ((BaseActivity) getActivity()).addFragmentOnTopWithFade(SeriesFragment.newInstance(series));
                    }
                else
                    {
                    // Go back to Main Activity
                    baseActivity.close();
                    // Show series page
                    MainActivity.getInstance().addFragmentOnTopWithFade(SeriesFragment.newInstance(series));
                    }
                }
            else
                {
                Toast.makeText(shuffleApp, R.string.error_series_missing, Toast.LENGTH_LONG).show();
                }
            dismiss();
            }
        };

    public View.OnClickListener onSubscribeClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            SeriesItem series = shuffleApp.seriesFeed.getSeries(podcast.seriesId);
            if (series != null)
                {
                // Subscribing needs the full SeriesItem, so it fails with a toast when the feed
                // lacks the series; update flips the button pair before the sheet closes.
                shuffleApp.subscribe(series);
                update();
                }
            else
                {
                Toast.makeText(shuffleApp, R.string.error_series_missing, Toast.LENGTH_LONG).show();
                }
            dismiss();
            }
        };

    public View.OnClickListener onUnsubscribeClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            // Unsubscribing works from the id alone, so unlike subscribe it needs no series lookup
            // and cannot hit the missing-series toast.
            shuffleApp.unsubscribe(podcast.seriesId);
            dismiss();
            }
        };

    public View.OnClickListener onShareClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            ShareManager.getInstance().share(podcast);
            dismiss();
            }
        };

    public View.OnClickListener onAddClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            // Brand apps only add if the user is logged in
            if (shuffleApp.isInternationalApp() || !shuffleApp.isBrandApp() || AFBAuth.getInstance().isLoggedInAndVerified() || AFBAuth.getInstance().isLoggedInButNotVerified())
                {
                // The episode is queued for international apps, for non-brand apps, or when the
                // user is logged in, verified or not; otherwise the click only dismisses.
                QueueManager.getInstance().add(podcast);
                }
            dismiss();
            }
        };

    public View.OnClickListener onRemoveClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            // Only remove if not playing
            if (shuffleApp.isOnDemandPlaying(podcast.toOnDemandItem()))
                {
                // Removing the episode that is currently playing is refused with a toast, so the
                // queue keeps the active item.
                Toast.makeText(getActivity(), R.string.podcast_remove_error, Toast.LENGTH_LONG).show();
                }
            else
                {
                // Reached when this episode is not the one playing, including when another episode
                // plays or nothing plays.
                QueueManager.getInstance().remove(podcast);
                }
            dismiss();
            }
        };

    public View.OnClickListener onDownloadClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            // After queuing the download, the MainActivity toolbar icon is enabled or disabled and
            // its counter refreshed; any exception, such as the cast failing on another host
            // activity, is ignored so the sheet still dismisses.
            shuffleApp.addDownload(podcast);
            try
                {
                ((MainActivity) getActivity()).setToolbarDownloadsIconEnabled(DownloadsManager.getInstance().hasDownloads());
                ((MainActivity) getActivity()).setToolbarDownloadsIconCounter();
                }
            catch (Exception e)
                {
                }
            dismiss();
            }
        };

    public View.OnClickListener onDeleteClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            shuffleApp.deleteDownload(podcast);
            // Each downloads screen is reached through its static instance and refreshed only if
            // one currently exists, so open lists drop the deleted episode.
            if (DownloadsFragment.getInstance() != null) DownloadsFragment.getInstance().updateDownloads();
            if (DownloadsSeriesShowFragment.getInstance() != null) DownloadsSeriesShowFragment.getInstance().updateDownloads();
            if (DownloadsPodcastsFragment.getInstance() != null) DownloadsPodcastsFragment.getInstance().updateDownloads();
            // Same toolbar refresh as after a download; with no downloads left, hasDownloads
            // returns false and the icon is disabled.
            try
                {
                ((MainActivity) getActivity()).setToolbarDownloadsIconEnabled(DownloadsManager.getInstance().hasDownloads());
                ((MainActivity) getActivity()).setToolbarDownloadsIconCounter();
                }
            catch (Exception e)
                {
                }
            dismiss();
            }
        };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener()
        {
        @Override
        public void onClick(final View view)
            {
            // Closes the sheet without acting on the episode.
            dismiss();
            }
        };
    // endregion
    }
