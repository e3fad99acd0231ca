/*
 * Drives the expanded player screen, which shows what is playing in one of two modes chosen by
 * shuffleApp.isLive(): a live stream or an on-demand queue item. Content comes from shuffleApp's
 * feeds, QueueManager, NowPlayingManager and SleepManager and is drawn by updateOnNow, which every
 * action handler and sleep-dialog dismissal calls again to redraw. Audio events from the player
 * update the progress bar and queue counter on the UI thread. Rewind, forward and seek-bar drags
 * move on-demand playback through shuffleApp.seekOnDemand. Swiping down, the close button or the
 * back key all end the screen through close().
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.fragment.DownloadsFragment;
import ie.dalmetix.controller.fragment.DownloadsPodcastsFragment;
import ie.dalmetix.controller.fragment.DownloadsSeriesShowFragment;
import ie.dalmetix.controller.fragment.PodcastsFragment;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.DownloadsManager;
import ie.dalmetix.model.NowPlayingItem;
import ie.dalmetix.model.NowPlayingManager;
import ie.dalmetix.model.PublisherItem;
import ie.dalmetix.model.QueueManager;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.ScheduleItem;
import ie.dalmetix.model.ShareManager;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.SleepManager;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.utils.GlideApp;
import ie.dalmetix.utils.Touch;
import ie.dalmetix.utils.ViewUtils;
import ie.dalmetix.view.OnSwipeTouchListener;
import ie.dalmetix.view.mediarouter.ThemeableMediaRouteButton;

import java.util.Locale;

public class NowPlayingActivity extends BaseActivity {
	private final static String TAG = NowPlayingActivity.class.getSimpleName();
	// UI
	// Toolbar and nav
	private ImageButton btnQueue;
	/**
	 * Shows the number of items in QueueManager. It is kept current by updateQueueButton on resume
	 * and on each on-demand PLAYING event.
	 */
	private TextView txtQueueCounter;
	// Middle panel
	private TextView txtNowPlayingTitle;
	private TextView txtNowPlayingSubtitle;
	private TextView txtNowPlayingTrack;
	private ImageView imgNowPlaying;
	private ImageView imgNowPlayingStation;
	private ImageView imgNowPlayingSponsor;
	// Bottom panel
	private ImageButton btnMore;
	private ImageButton btnRewind;
	private ImageButton btnPrevious;
	private ImageButton btnNext;
	private ImageButton btnForward;
	private ImageButton btnNowPlayingShare;
	private ImageButton btnNowPlayingContact;
	private ImageButton btnNowPlayingDownload;
	private ImageButton btnNowPlayingTimer;
	/**
	 * Whole progress row. It is made invisible in live mode when no schedule entry is on now.
	 */
	private RelativeLayout lytProgress;
	/**
	 * Its progress value is used as a percentage of the on-demand duration, both when it is
	 * written in setTimeOnDemandSeekBar and when it is read back in the listener.
	 */
	private SeekBar skProgress;
	/**
	 * Left label shows the on-demand position or the live show's start time. The right label shows
	 * the duration or the end time.
	 */
	private TextView txtProgressLeft;
	private TextView txtProgressRight;

    // Chromecast
    private ThemeableMediaRouteButton mediaRouterButton;


	/**
	 * Builds the UI only when shuffleApp exists and its framework is initialised. Otherwise no
	 * layout is set and every view field stays null, which is why onResume checks btnQueue first.
	 * The toolbar views must be looked up before initToolbar, and every button before updateOnNow,
	 * because those methods use them at once.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (shuffleApp != null && shuffleApp.frameworkInitialised) {
			setContentView(R.layout.activity_now_playing);
			// The same slide transition is used for entering and leaving. The status bar
			// background is excluded so it does not slide with the content.
			Transition transition = new Slide();
			transition.setDuration(SLIDE_TRANSITION_DURATION);
			transition.excludeTarget(android.R.id.statusBarBackground, true);

			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setEnterTransition(transition);
			window.setExitTransition(transition);
			// Get UI elements
			// Toolbar
			tlbMain = findViewById(R.id.tlbMain);
			initToolbar();
			// Middle panel
			txtNowPlayingTitle = findViewById(R.id.txtNowPlayingTitle);
			txtNowPlayingTitle.setSelected(true);
			txtNowPlayingSubtitle = findViewById(R.id.txtNowPlayingSubtitle);
			txtNowPlayingTrack = findViewById(R.id.txtNowPlayingTrack);
			imgNowPlaying = findViewById(R.id.imgNowPlaying);
			imgNowPlayingStation = findViewById(R.id.imgNowPlayingStation);
			imgNowPlayingSponsor = findViewById(R.id.imgNowPlayingSponsor);
			// Bottom panel
			btnMore = findViewById(R.id.btnMore);
			btnMore.setOnClickListener(onMoreClickListener);
			Touch.increaseTouchArea(btnMore);
			btnRewind = findViewById(R.id.btnRewind);
			btnRewind.setOnClickListener(onRewindClickListener);
			btnPrevious = findViewById(R.id.btnPrevious);
			btnPrevious.setOnClickListener(onPreviousClickListener);
			btnNext = findViewById(R.id.btnNext);
			btnNext.setOnClickListener(onNextClickListener);
			btnForward = findViewById(R.id.btnForward);
			btnForward.setOnClickListener(onForwardClickListener);
			btnNowPlayingShare = findViewById(R.id.btnNowPlayingShare);
			btnNowPlayingShare.setOnClickListener(onShareClickListener);
			btnNowPlayingContact = findViewById(R.id.btnNowPlayingContact);
			btnNowPlayingContact.setOnClickListener(onContactClickListener);
			btnNowPlayingDownload = findViewById(R.id.btnNowPlayingDownload);
			btnNowPlayingDownload.setOnClickListener(onDownloadClickListener);
			btnNowPlayingTimer = findViewById(R.id.btnNowPlayingTimer);
			btnNowPlayingTimer.setOnClickListener(onTimerClickListener);
			lytProgress = findViewById(R.id.lytProgress);
			skProgress = findViewById(R.id.skProgress);
			skProgress.setOnSeekBarChangeListener(seekBarChangeListener);
			txtProgressLeft = findViewById(R.id.txtProgressLeft);
			txtProgressRight = findViewById(R.id.txtProgressRight);
            mediaRouterButton = findViewById(R.id.mediaRouterButton);

			// Init media router
            initMediaRouter();

			updateOnNow();
            sendToolbarAccessibilityEvent(R.string.now_playing_title);

			ReportingManager.getInstance().analyticsPlayerExpandedEvent();
		}
	}

    /**
     * Does nothing unless the inherited chromecastEnabled flag is set. Otherwise it gives the cast
     * button its themed icon and registers it with the AimChromecast singleton so the button can
     * reflect cast state.
     */
    public void initMediaRouter() {
        if (chromecastEnabled) {
            // Set the icon of the button
            Drawable mediaRouteDrawable = ViewUtils.getMediaRouteButtonDrawable(this);
            mediaRouterButton.setRemoteIndicatorDrawable(mediaRouteDrawable);
            AimChromecast chromecast = AimChromecast.getInstance();
            chromecast.addMediaRouterButton(mediaRouterButton);
        }
    }

	/**
	 * Sends a screen view analytics event each time the player leaves the foreground.
	 */
	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		ReportingManager.getInstance().analyticsScreenViewEvent();
		super.onPause();
	}

	/**
	 * Reports the screen open under a fixed name and refreshes the queue count, since the queue
	 * may have changed while another screen was on top.
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		ReportingManager.getInstance().analyticsScreenViewOpen("Player_Expanded_Page");
        if (btnQueue != null) updateQueueButton();
		super.onResume();
	}

	/**
	 * Unregisters this activity from the transition manager and asks PodcastsFragment, if one
	 * exists, to refresh its page before teardown.
	 */
	@Override
	public void onDestroy() {
		if (baseTransitionPairsArr != null) for (Pair<View, String> pair : baseTransitionPairsArr) {
		}
		removeActivityFromTransitionManager(this);
		if (PodcastsFragment.getInstance() != null) PodcastsFragment.getInstance().updatePage();
		super.onDestroy();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/*
	 * Init Toolbar
	 */
	private void initToolbar() {
		// Stop showing title text
		tlbMain.setTitle("");

        // A downward swipe on the toolbar closes the player. Presses are deliberately ignored.
        tlbMain.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeDown() {
                close();
            }
            @Override
            public void onPressDown(MotionEvent event) {

            }
        });

        // The same swipe-down-to-close gesture is attached to the root layout, so it works
        // anywhere on the screen and not only on the toolbar.
        findViewById(R.id.lytRoot).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeDown() {
                close();
            }
            @Override
            public void onPressDown(MotionEvent event) {

            }
        });

		// Set up nav buttons
		tlbMain.findViewById(R.id.btnClose).setOnClickListener(onCloseButtonListener);
		// btnQueue and txtQueueCounter must be assigned here, before the updateQueueButton call at
		// the end of this method.
		btnQueue = findViewById(R.id.btnQueue);
		btnQueue.setOnClickListener(onQueueButtonListener);
		txtQueueCounter = findViewById(R.id.txtQueueCounter);

		setSupportActionBar(tlbMain);
		final ActionBar actionBar = getSupportActionBar();
		// Home and up are disabled because closing is handled by the custom close button and the
		// swipe gesture.
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Update
		updateQueueButton();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Replaces any menu with an empty one. Returning true still counts as a menu being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/*
	 * Listeners
	 */
	public View.OnClickListener onCloseButtonListener = new View.OnClickListener() {
		// Closes the player the same way the back key and the swipe do.
		@Override
		public void onClick(View v) {
			close();
		}
	};

	/**
	 * Opens the queue screen with the shared transition helper.
	 */
	public View.OnClickListener onQueueButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(thisActivity, QueueActivity.class);
			startTransitionActivity(intent);
		}
	};

	/**
	 * Only acts when the current queue item carries a podcast. A type of exactly "podcast" gets
	 * the podcast menu, and every other type gets the listen-back menu.
	 */
	public View.OnClickListener onMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			BaseOnDemandItem item = QueueManager.getInstance().getCurrent();
			if (item != null && item.podcastItem != null) {
				if (item.podcastItem.type.equals("podcast")) {
					showPodcastMoreMenu(item.podcastItem, null);
				} else {
					showListenBackMoreMenu(item.podcastItem, null);
				}
			}
		}
	};

	/**
	 * Moves back by BaseApplication.DURATION_15_SECS_MS and clamps at 0. For a position smaller
	 * than or equal to the step, newVal is not positive, so playback seeks to 0. The seek bar and
	 * labels are updated right away instead of waiting for the next PROGRESS event.
	 */
	public View.OnClickListener onRewindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long newVal = shuffleApp.getOnDemandPosition() - BaseApplication.DURATION_15_SECS_MS;
			if (newVal > 0) {
				shuffleApp.seekOnDemand((int) newVal);
				setTimeOnDemandSeekBar((int) newVal, shuffleApp.getOnDemandDuration());
				setTimeOnDemandTimeInfo((int) newVal, shuffleApp.getOnDemandDuration());
			} else {
				newVal = 0;
				shuffleApp.seekOnDemand((int) newVal);
				setTimeOnDemandSeekBar((int) newVal, shuffleApp.getOnDemandDuration());
				setTimeOnDemandTimeInfo((int) newVal, shuffleApp.getOnDemandDuration());
			}
		}
	};

	/**
	 * Queue navigation is left to QueueManager, and the screen redraws through the player events
	 * that follow.
	 */
	public View.OnClickListener onPreviousClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QueueManager.getInstance().previous();
		}
	};

	public View.OnClickListener onNextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QueueManager.getInstance().next();
		}
	};

	/**
	 * Moves ahead by the same step and clamps to the duration. A target at or past the end seeks
	 * exactly to getOnDemandDuration().
	 */
	public View.OnClickListener onForwardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long newVal = shuffleApp.getOnDemandPosition() + BaseApplication.DURATION_15_SECS_MS;
			if (newVal < shuffleApp.getOnDemandDuration()) {
				shuffleApp.seekOnDemand((int) newVal);
				setTimeOnDemandSeekBar((int) newVal, shuffleApp.getOnDemandDuration());
				setTimeOnDemandTimeInfo((int) newVal, shuffleApp.getOnDemandDuration());
			} else {
				newVal = shuffleApp.getOnDemandDuration();
				shuffleApp.seekOnDemand((int) newVal);
				setTimeOnDemandSeekBar((int) newVal, shuffleApp.getOnDemandDuration());
				setTimeOnDemandTimeInfo((int) newVal, shuffleApp.getOnDemandDuration());
			}
		}
	};

	/**
	 * Contact details exist only for live shows. The stream's station leads to the on-now schedule
	 * entry and then to its show, and the menu opens only if every step finds something.
	 */
	public View.OnClickListener onContactClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (shuffleApp.isLive() && shuffleApp.currentStream != null) {
				final ScheduleItem item = shuffleApp.scheduleFeed.getOnNow(shuffleApp.currentStream.stationId);
				if (item != null) {
					final ShowItem showItem = shuffleApp.showsFeed.getShow(item.showId);
					if (showItem != null) {
						showContactMenu(showItem);
					}
				}
			}
		}
	};

	/**
	 * In live mode it shares the current stream. Otherwise it shares the current queue item, and
	 * nothing happens when either is missing.
	 */
	public View.OnClickListener onShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (shuffleApp.isLive()) {
				if (shuffleApp.currentStream != null) ShareManager.getInstance().share(shuffleApp.currentStream);
			} else {
				BaseOnDemandItem item = QueueManager.getInstance().getCurrent();
				if (item != null) ShareManager.getInstance().share(item);
			}
		}
	};

	/**
	 * Toggles the download state of the current item. It deletes the download if infoManager
	 * already holds it and adds it otherwise, then refreshes every downloads fragment that
	 * currently exists.
	 */
	public View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseOnDemandItem item = QueueManager.getInstance().getCurrent();
			if (item != null) {
				if (shuffleApp.infoManager.containsDownload(item.podcastItem.id)) {
					shuffleApp.deleteDownload(item.podcastItem);
				} else {
					shuffleApp.addDownload(item.podcastItem);
				}
				if (DownloadsFragment.getInstance() != null) DownloadsFragment.getInstance().updateDownloads();
				if (DownloadsSeriesShowFragment.getInstance() != null) DownloadsSeriesShowFragment.getInstance().updateDownloads();
				if (DownloadsPodcastsFragment.getInstance() != null) DownloadsPodcastsFragment.getInstance().updateDownloads();
                // Toolbar download-icon failures are swallowed so they cannot stop the redraw
                // below. updateOnNow then recolours the download button for the new state.
                try {
                    setToolbarDownloadsIconEnabled(DownloadsManager.getInstance().hasDownloads());
                    setToolbarDownloadsIconCounter();
                } catch (Exception ignore) { }
			}
            updateOnNow();
		}
	};

	/**
	 * The sleep dialog's dismissal comes back through onSleepDismiss, which redraws the timer
	 * tint.
	 */
	public View.OnClickListener onTimerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showSleepMenu();
		}
	};

	/**
	 * While dragging, only the labels and bar move. The actual seek happens once, on release, in
	 * onStopTrackingTouch. Programmatic setProgress calls arrive with fromUser false and are
	 * ignored, so playback updates do not loop back into seeks.
	 */
	public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Converts a percentage to milliseconds. For example, a duration of 200000 and
				// progress 25 give 5000000 / 100 = 50000 ms.
				int posMs = (shuffleApp.getOnDemandDuration() * progress) / 100;
				setTimeOnDemandSeekBar(posMs, shuffleApp.getOnDemandDuration());
				setTimeOnDemandTimeInfo(posMs, shuffleApp.getOnDemandDuration());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Reads the bar's final progress instead of a stored value, so the seek lands where
			// the thumb was released.
			int posMs = (shuffleApp.getOnDemandDuration() * skProgress.getProgress()) / 100;
			shuffleApp.seekOnDemand(posMs);
		}
	};

	/*
	 * Physical back button pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and handled like the close button. Every other key goes to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Live mode shows the show's start and end times as given. The same strings are used for
	 * accessibility.
	 */
	protected void setTimeLiveTimeInfo(String fromTime, String toTime) {
		txtProgressLeft.setText(fromTime);
		txtProgressLeft.setContentDescription(fromTime);
		txtProgressRight.setText(toTime);
		txtProgressRight.setContentDescription(toTime);
	}

	/**
	 * Primary and secondary progress are set to the same value, so no separate buffered amount is
	 * shown.
	 */
	protected void setTimeLiveSeekBar(int percent) {
		skProgress.setProgress(percent);
		skProgress.setSecondaryProgress(percent);
	}

	/**
	 * The content descriptions use the spoken time format so screen readers announce words instead
	 * of a colon-separated time.
	 */
	protected void setTimeOnDemandTimeInfo(int posMs, int durMs) {
		txtProgressLeft.setText(getTimeFromMs(posMs));
		txtProgressLeft.setContentDescription("Progress " + getAccesibleTimeFromMs(posMs));
		txtProgressRight.setText(getTimeFromMs(durMs));
		txtProgressRight.setContentDescription("Duration " + getAccesibleTimeFromMs(durMs));
	}

	/**
	 * Zero or negative values for either argument give 0 percent, which also avoids dividing by
	 * zero. For example, 30000 ms of 120000 gives 3000000 / 120000 = 25.
	 */
	protected void setTimeOnDemandSeekBar(int posMs, int durMs) {
		int percent = 0;
		if (posMs > 0 && durMs > 0) {
			percent = ((posMs * 100) / durMs);
		}
		skProgress.setProgress(percent);
		skProgress.setSecondaryProgress(percent);
	}

	/**
	 * Zero or negative input returns "00:00". The hour part appears only when it is non-zero:
	 * 65000 ms becomes "01:05", and 3725000 ms becomes "1:02:05". Hours wrap at 24.
	 */
	private String getTimeFromMs(int durMs) {
		String result = "00:00";
		if (durMs > 0) {
			int seconds = (durMs / 1000) % 60;
			int minutes = (durMs / (1000 * 60)) % 60;
			int hours = (durMs / (1000 * 60 * 60)) % 24;
			if (hours > 0) {
				result = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
			} else {
				result = String.format(Locale.US, "%02d:%02d", minutes, seconds);
			}
		}
		return result;
	}

	/**
	 * Unlike getTimeFromMs, there is no guard for zero, so 0 ms gives "00 minutes 00 seconds".
	 * 3725000 ms gives "1 hours 02 minutes 05 seconds".
	 */
	private String getAccesibleTimeFromMs(int durMs) {
		String result;
		int seconds = (durMs / 1000) % 60;
		int minutes = (durMs / (1000 * 60)) % 60;
		int hours = (durMs / (1000 * 60 * 60)) % 24;
		if (hours > 0) {
			result = String.format(Locale.US, "%d hours %02d minutes %02d seconds", hours, minutes, seconds);
		} else {
			result = String.format(Locale.US, "%02d minutes %02d seconds", minutes, seconds);
		}
		return result;
	}

	/**
	 * One try block wraps the whole redraw, so any failure, for example a missing feed entry or a
	 * null field, is logged and leaves the screen partly updated instead of crashing. The sponsor
	 * logo and the live contact button start hidden and are shown again only when the data
	 * supports them.
	 */
	@Override
	protected void updateOnNow() {
		try {
			// Hide sponsor by default
			imgNowPlayingSponsor.setVisibility(View.GONE);
			if (shuffleApp.isLive()) {
				// Hide contact button by default
				btnNowPlayingContact.setVisibility(View.GONE);
				if (shuffleApp.currentStream != null) {
					final ScheduleItem item = shuffleApp.scheduleFeed.getOnNow(shuffleApp.currentStream.stationId);
					// Get the current track
					NowPlayingItem details = NowPlayingManager.getInstance().getNowPlayingTrack();
					// The main artwork starts as the stream logo. It is replaced by the show logo,
					// or by the stream logo again, only when that value starts with "http".
					String url = shuffleApp.currentStream.logoUrl;
					if (item != null) {
						final ShowItem showItem = shuffleApp.showsFeed.getShow(item.showId);
						if (showItem != null) {
							// The title is only reassigned when it has changed.
							if (!txtNowPlayingTitle.getText().toString().equals(showItem.title))
								txtNowPlayingTitle.setText(showItem.title);
							// The subtitle comes from the schedule entry's time text, with the
							// live-now string passed in.
							txtNowPlayingSubtitle.setText(item.getTime(getString(R.string.now_playing_live_now)));
							if (showItem.logoUrl != null && showItem.logoUrl.startsWith("http")) {
								url = showItem.logoUrl;
							}
							if (showItem.sponsorLogoUrl != null && showItem.sponsorLogoUrl.startsWith("http")) {
								imgNowPlayingSponsor.setVisibility(View.VISIBLE);
								GlideApp
										.with(shuffleApp)
										.load(showItem.sponsorLogoUrl)
										.transition(DrawableTransitionOptions.withCrossFade())
										.into(imgNowPlayingSponsor);
							}
							// The contact button is shown whenever the show has a non-null
							// contacts value, which matches the checks in onContactClickListener.
							if (showItem.contacts != null) {
								btnNowPlayingContact.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// With no schedule entry on now, the stream's own title and description
						// fill the text fields.
						txtNowPlayingTitle.setText(shuffleApp.currentStream.title);
						txtNowPlayingSubtitle.setText(shuffleApp.currentStream.description);
						if (shuffleApp.currentStream.logoUrl != null && shuffleApp.currentStream.logoUrl.startsWith("http")) {
							url = shuffleApp.currentStream.logoUrl;
						}
					}

					if (details != null && !details.isEmpty()) {
						url = details.getLogoUrl();
						txtNowPlayingTrack.setText(details.getLabel());
					} else {
						txtNowPlayingTrack.setText("");
					}
					GlideApp
							.with(app)
							.load(url)
							.transition(DrawableTransitionOptions.withCrossFade())
							.into(imgNowPlaying);
					//
					// Station logo
					//
					StationItem station = shuffleApp.stationsFeed.getStationById(shuffleApp.currentStream.stationId);
					if (station != null) {


						GlideApp
								.with(app)
								.load(station.getOnboardingLogoUrl())
								.transition(DrawableTransitionOptions.withCrossFade())
								.apply(RequestOptions.circleCropTransform())
								.into(imgNowPlayingStation);
					} else {
						PublisherItem publisherItem = shuffleApp.publishersFeed.getPublisher(shuffleApp.currentStream.publisherId);
						if (publisherItem != null) {


							GlideApp
									.with(app)
									.load(publisherItem.logoUrl)
									.transition(DrawableTransitionOptions.withCrossFade())
									.apply(RequestOptions.circleCropTransform())
									.into(imgNowPlayingStation);
						} else {


							GlideApp
									.with(app)
									.load(shuffleApp.currentStream.logoUrl)
									.transition(DrawableTransitionOptions.withCrossFade())
									.apply(RequestOptions.circleCropTransform())
									.into(imgNowPlayingStation);
						}
					}
				}
				// Hide on demand UI
				btnMore.setVisibility(View.GONE);
				btnRewind.setVisibility(View.GONE);
				btnPrevious.setVisibility(View.GONE);
				btnNext.setVisibility(View.GONE);
				btnForward.setVisibility(View.GONE);
				btnNowPlayingDownload.setVisibility(View.GONE);

			} else {
				// On-demand text and artwork are rebuilt only when the displayed title differs
				// from the current item's title. Two consecutive items with the same title keep
				// the previous artwork and publisher logo.
				final BaseOnDemandItem item = QueueManager.getInstance().getCurrent();
				if (item != null && !txtNowPlayingTitle.getText().toString().equals(item.title)) {
					txtNowPlayingTitle.setText(item.title);
					txtNowPlayingSubtitle.setText(item.description);
					PublisherItem publisherItem = shuffleApp.publishersFeed.getPublisher(item.podcastItem.publisherId);
					//
					// Item image and publisher logo
					//
					try {
						// Artwork is loaded only for URLs starting with "http". Otherwise the
						// previous image stays in place.
						if (item.imageUrl != null && item.imageUrl.startsWith("http")) {

							GlideApp
									.with(app)
									.load(item.imageUrl)
									.transition(DrawableTransitionOptions.withCrossFade())
									.into(imgNowPlaying);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {

						if ((publisherItem != null) && (publisherItem.logoUrl != null) && publisherItem.logoUrl.startsWith("http")) {

							GlideApp
									.with(app)
									.load(publisherItem.logoUrl)
									.transition(DrawableTransitionOptions.withCrossFade())
									.apply(RequestOptions.circleCropTransform())
									.into(imgNowPlayingStation);

						} else {
							// The publisher logo is cleared when there is no usable URL, so a
							// previous item's logo does not remain.
							imgNowPlayingStation.setImageBitmap(null);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				txtNowPlayingTrack.setText("");
				// Show on demand UI
				btnMore.setVisibility(View.VISIBLE);
				btnRewind.setVisibility(View.VISIBLE);
				btnPrevious.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
				btnForward.setVisibility(View.VISIBLE);
				// Hide contact button
				btnNowPlayingContact.setVisibility(View.GONE);
				btnNowPlayingDownload.setVisibility(View.VISIBLE);
				// With no current item the download button gets the plain tint, and the timer tint
				// and progress below are still updated.
				if (item != null && shuffleApp.infoManager.containsDownload(item.podcastItem.id)) {
					// The coral tint marks an item that is already downloaded, and white marks one
					// that is not. With no current item, the button gets the plain white tint.
					btnNowPlayingDownload.setColorFilter(ContextCompat.getColor(this, R.color.shuffle_coral), PorterDuff.Mode.MULTIPLY);
				} else {
					btnNowPlayingDownload.setColorFilter(ContextCompat.getColor(this, R.color.shuffle_white), PorterDuff.Mode.MULTIPLY);
				}
			}
			// Any sleep setting other than OFF tints the timer button coral. Because
			// onSleepDismiss calls this method, the tint follows each change made in the sleep
			// dialog.
			if (SleepManager.getInstance().getSleepTime() != Constants.SleepTimer.OFF) {
				btnNowPlayingTimer.setColorFilter(ContextCompat.getColor(this, R.color.shuffle_coral), PorterDuff.Mode.MULTIPLY);
			} else {
				btnNowPlayingTimer.setColorFilter(ContextCompat.getColor(this, R.color.shuffle_white), PorterDuff.Mode.MULTIPLY);
			}
			// Update timebar etc
			updateProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Live mode shows the on-now show's played percentage and its start and end times. The bar is
	 * disabled and given a transparent thumb so it cannot be dragged, and the row becomes
	 * invisible when nothing is scheduled. On-demand mode takes position and duration from
	 * shuffleApp and turns dragging back on.
	 */
	private void updateProgress() {
		if (shuffleApp.isLive()) {
			final ScheduleItem item = shuffleApp.scheduleFeed.getOnNow(shuffleApp.currentStream.stationId);
			if (item != null) {
				lytProgress.setVisibility(View.VISIBLE);
				// set values
				setTimeLiveSeekBar(item.getCurrentPlayedPercent());
				setTimeLiveTimeInfo(item.getStartTime(), item.getEndTime());
				// Disable touch
				skProgress.setEnabled(false);
				skProgress.setThumb(getResources().getDrawable(R.drawable.seek_thumb_transparent));
			} else {
				lytProgress.setVisibility(View.INVISIBLE);
			}
		} else {
			setTimeOnDemandSeekBar(shuffleApp.getOnDemandPosition(), shuffleApp.getOnDemandDuration());
			setTimeOnDemandTimeInfo(shuffleApp.getOnDemandPosition(), shuffleApp.getOnDemandDuration());
			lytProgress.setVisibility(View.VISIBLE);
			// Enable touch
			skProgress.setEnabled(true);
			skProgress.setThumb(getResources().getDrawable(R.drawable.seek_thumb));
		}
	}

	/**
	 * Always makes the queue button and counter visible and writes the current QueueManager size
	 * into the counter.
	 */
	private void updateQueueButton() {
		// Update queue notification
		btnQueue.setVisibility(View.VISIBLE);
		txtQueueCounter.setVisibility(View.VISIBLE);
		txtQueueCounter.setText(String.valueOf(QueueManager.getInstance().size()));
	}

	/**
	 * Only on-demand events are handled here after the base class has seen them. The work is
	 * posted with runOnUiThread because views must be changed on the UI thread.
	 */
	@Override
	public void audioEventReceived(AudioEvent evt) {
		super.audioEventReceived(evt);
		if (evt.type == AudioEvent.AudioType.ON_DEMAND) {
			switch (evt.state) {
				case PLAYING: {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Update queue button
							updateQueueButton();
						}
					});
				}
				break;
				// PROGRESS events carry position and duration in their data bundle under
				// "progressMs" and "durationMs". These values are drawn directly, without asking
				// shuffleApp again.
				case PROGRESS: {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int posMs = evt.data.getInt("progressMs");
							int durationMs = evt.data.getInt("durationMs");
							setTimeOnDemandSeekBar(posMs, durationMs);
							setTimeOnDemandTimeInfo(posMs, durationMs);
						}
					});
				}
				break;

			}
		}
	}

	/**
	 * Redraws after the sleep dialog closes so the timer button tint matches the new sleep
	 * setting.
	 */
	@Override
	public void onSleepDismiss() {
		updateOnNow();
	}

    /**
     * Overridden as a no-op because this screen uses its own close button instead of a toolbar
     * navigation icon.
     */
    @Override
    public void setToolbarNavIcon(int iconID) {
        // Not used on this activity
    }


}
