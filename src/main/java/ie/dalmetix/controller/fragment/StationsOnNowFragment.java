/*
 * Fills one station's "on now" panel with the current show's logo, title, time, live badge and a
 * play/stop button, plus listen-back and schedule buttons. setStation sets the two buttons and
 * then calls updateOnNow. onCreateView calls it when the arguments carry a station, and other code
 * may also call it directly, but only once the views are bound. updateOnNow reads the schedule,
 * shows and streams feeds each time, and LIVE audio events post it again on the UI thread. The
 * static instance is set in onResume only when the fragment is visible and is cleared in onPause.
 */
package ie.dalmetix.controller.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.player.AudioEvent;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.ScheduleItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.utils.GlideApp;

public class StationsOnNowFragment extends BaseFragment {
	@SuppressWarnings("unused")
	private static final String TAG = "StationsOnNowFragment";
	
	/**
	 * Refers to the fragment that is resumed and visible; null otherwise.
	 */
	private static StationsOnNowFragment instance = null;

	/**
	 * Null until setStation runs; updateOnNow and the schedule listener read it.
	 */
	public StationItem stationItem = null;

	TextView txtShowTitle;
	TextView txtShowTime;
	ImageView imgShowInfo;
	ImageView imgShowLiveNow;
	View btnListenBackBackground;
	Button btnListenBack;
	ImageView imgShowSponsor;
	ImageButton btnPlayPause;
	LinearLayout btnShowsAndSchedule;
	TextView txtShowsAndSchedule;
	
	/**
	 * setStation stores the caller's item here, but every updateOnNow replaces it with the feed's
	 * current on-now item, so the listen-back click always uses the latest lookup.
	 */
	private ScheduleItem scheduleItem = null;
	private ShowItem showItem = null;
	
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static StationsOnNowFragment newInstance(StationItem cri, ScheduleItem si) {
		final StationsOnNowFragment fragment = new StationsOnNowFragment();
		final Bundle args = new Bundle();
		args.putSerializable("stationItem", cri);
		args.putSerializable("scheduleItem", si);
		fragment.setArguments(args);
		return fragment;
	}

	public static StationsOnNowFragment getInstance() {
		return instance;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Lifecycle
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_stations_on_now, container, false);

		// All views are bound before setStation below, because setStation and updateOnNow
		// dereference them without null checks.
		btnListenBackBackground = rootView.findViewById(R.id.btnListenBackBackground);
		btnListenBack = (Button)rootView.findViewById(R.id.btnListenBack);
		btnShowsAndSchedule = (LinearLayout)rootView.findViewById(R.id.btnShowsAndSchedule);
		txtShowsAndSchedule = (TextView)rootView.findViewById(R.id.txtShowsAndSchedule);
		imgShowInfo = (ImageView)rootView.findViewById(R.id.imgShowInfo);
		imgShowSponsor = (ImageView)rootView.findViewById(R.id.imgShowSponsor);
		txtShowTitle = (TextView)rootView.findViewById(R.id.txtShowTitle);
		imgShowLiveNow = (ImageView)rootView.findViewById(R.id.imgShowLiveNow);
		txtShowTime = (TextView)rootView.findViewById(R.id.txtShowTime);
		btnPlayPause = (ImageButton)rootView.findViewById(R.id.btnPlayPause);

		Bundle args = getArguments();
		// This checks for "stationItem", which newInstance stores, so with these arguments
		// the station is set here from the arguments.
		if (args != null && args.containsKey("stationItem")) {
			// Station comes via the arguments!
			StationItem cri = (StationItem)args.getSerializable("stationItem");
			ScheduleItem si = (ScheduleItem)args.getSerializable("scheduleItem");
			setStation(cri, si);
		}

		return rootView;
	}

	/**
	 * The listen-back button's visibility depends on the si argument, not on the item updateOnNow
	 * later fetches. cri must be non-null, because cri.getId() is called on every path. An accent
	 * string that Color.parseColor cannot read throws IllegalArgumentException.
	 */
	public void setStation(StationItem cri, ScheduleItem si) {
		stationItem = cri;
		scheduleItem = si;
		
		if (si != null) {
			// Show button background, set the text content, set the listener and display the button!
			Drawable backg = btnListenBackBackground.getBackground();

			// The accent is applied according to the background drawable's concrete type, and a
			// background of any other type keeps its colour.
			if (backg instanceof ShapeDrawable) {
				((ShapeDrawable)backg).getPaint().setColor(Color.parseColor(cri.getBrandAccent()));
			} else if (backg instanceof GradientDrawable) {
				((GradientDrawable)backg).setColor(Color.parseColor(cri.getBrandAccent()));
			} else if (backg instanceof ColorDrawable) {
				((ColorDrawable)backg).setColor(Color.parseColor(cri.getBrandAccent()));
			}

			btnListenBackBackground.setVisibility(View.VISIBLE);
			btnListenBack.setVisibility(View.VISIBLE);
			btnListenBack.setOnClickListener(onListenBackButtonListener);
		} else {
			// Hide button background, null the listener and hide the button!
			btnListenBackBackground.setVisibility(View.INVISIBLE);
			btnListenBack.setOnClickListener(null);
			btnListenBack.setVisibility(View.INVISIBLE);
		}

		// Does this station have a schedule?
		if (shuffleApp.scheduleFeed.hasSchedule(cri.getId()) == true) {
			// Show button background, set the text content, set the listener and display the button!
			btnShowsAndSchedule.setVisibility(View.VISIBLE);
			btnShowsAndSchedule.setOnClickListener(onShowsAndScheduleButtonListener);
			// String.replace substitutes every "#STATION#" token in the template with the station
			// title.
			txtShowsAndSchedule.setText(getString(R.string.stations_schedule_button).replace("#STATION#", cri.getTitle()));
		} else {
			// Hide button background, null the listener and hide the button!
			btnShowsAndSchedule.setOnClickListener(null);
			btnShowsAndSchedule.setVisibility(View.INVISIBLE);
		}

		// Runs last so the on-now area reflects the station and buttons just set.
		updateOnNow();
	}

	public void setVisibility(int visibility) {
		if (rootView == null) return;
		rootView.setVisibility(visibility);
	}

	public void setAlpha(float alpha) {
		if (rootView == null) return;
		rootView.setAlpha(alpha);
	}

	/**
	 * Clearing the listener stops a listener left on the shared ViewPropertyAnimator by an earlier
	 * animation from firing for this one.
	 */
	public void setAlpha(float alpha, int duration) {
		if (rootView == null) return;
		rootView.animate().alpha(alpha).setDuration(duration).setListener(null);
	}

	@Override
    public void onPause() {
        super.onPause();
        // Clearing in onPause means getInstance returns null for any fragment that is not in the
        // foreground.
        instance = null;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Only the page the user can see registers itself, so off-screen pages loaded alongside it
        // do not take over the instance.
        if (getUserVisibleHint() == false) return;
        instance = this;
	}

	@Override
	protected void setToolbarNavIcon() {
		if (parentActivity != null) {
			parentActivity.setToolbarNavIcon(R.drawable.account_icon);
		}
	}

	/**
	 * Update the on now section with show information and add in the live now badge!
	 * Make it stream dependent too!
	 */
	@Override
	public void updateOnNow() {
		// Reset
		imgShowInfo.setVisibility(View.VISIBLE);
		imgShowLiveNow.setVisibility(View.GONE);
		txtShowTitle.setVisibility(View.VISIBLE);
		txtShowTime.setVisibility(View.VISIBLE);
		imgShowSponsor.setVisibility(View.GONE);

		// The reset above runs before this check, so with no station the info image, title and
		// time stay visible and both badges stay hidden.
		if (stationItem == null) return;

		BaseApplication app = BaseApplication.getInstance();
		
		// Get the current schedule item loaded in from the schedule feed!
		scheduleItem = app.scheduleFeed.getOnNow(stationItem.getId());

		// Overwrites the field set by setStation with the item the schedule feed reports as on
		// now.
		if (scheduleItem != null) {
			// There is a show associated with this schedule item so make sure to display the show additions!
			showItem = app.showsFeed.getShow(scheduleItem.showId);

			if (showItem != null) {
				imgShowLiveNow.setVisibility(View.VISIBLE);
				imgShowSponsor.setVisibility(View.VISIBLE);

				// Only URLs beginning with "http" (including "https") are loaded. A null or other
				// logo URL falls back to the station header logo.
				if (showItem.logoUrl != null && showItem.logoUrl.startsWith("http")) {
					// Use the logoUrl to load into the imgShowInfo view!
					GlideApp.with(app)
							.load(showItem.logoUrl)
							.transition(DrawableTransitionOptions.withCrossFade())
							.into(imgShowInfo);
				} else {
					// Use the default player header logo!
					GlideApp.with(app)
							.load(stationItem.getHeaderLogoUrl())
							.transition(DrawableTransitionOptions.withCrossFade())
							.into(imgShowInfo);
				}

				txtShowTitle.setText(showItem.title);
				// getTime receives the localised "live now" string.
				txtShowTime.setText(scheduleItem.getTime(getContext().getString(R.string.stations_live_now)));
			} else {
				// A schedule entry whose show the shows feed cannot find gets the same fallback as
				// having no schedule at all.
				resetViewWithDefaults();
			}
		} else {
			resetViewWithDefaults();
		}

		StreamItem streamItem = app.streamsFeed.getStreamByStationId(stationItem.id);

		// Shows a stop icon while the station's stream plays and a play icon otherwise. Each
		// talkback description swaps "#STATION#" for the station title.
		if (app.isStreamPlaying(streamItem)) {
			btnPlayPause.setImageResource(R.drawable.player_button_stop_shadow);
			btnPlayPause.setContentDescription(getString(R.string.talkback_stations_stop_button)
					.replace("#STATION#", stationItem.title));
		} else {
			btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
			btnPlayPause.setContentDescription(getString(R.string.talkback_stations_play_button)
					.replace("#STATION#", stationItem.title));
		}

		btnPlayPause.setOnClickListener(onPlayPauseClickListener);
		// The stream is stored on the button so the shared click listener reads the one found by
		// the latest updateOnNow.
		btnPlayPause.setTag(streamItem);
	}


	/**
	 * Does nothing unless the view exists and the header logo URL starts with "http". In that case
	 * title and time keep whatever the caller left.
	 */
	private void resetViewWithDefaults() {
		if (stationItem == null) return;

		// Fall back to the station header logo and title when there is no show on now
		if (rootView != null && stationItem.getHeaderLogoUrl().startsWith("http")) {
			// Posting queues the work on the UI thread, so it runs after the calling updateOnNow
			// has returned and overrides the badge visibility it set.
			rootView.post(new Runnable() {
				@Override
				public void run() {
					BaseApplication app = BaseApplication.getInstance();
					GlideApp.with(app)
							.load(stationItem.getHeaderLogoUrl())
							.transition(DrawableTransitionOptions.withCrossFade())
							.into(imgShowInfo);
					txtShowTitle.setText(stationItem.getTitle());
					txtShowTime.setText("");
					imgShowLiveNow.setVisibility(View.GONE);
					imgShowSponsor.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void audioEventReceived(AudioEvent audioEvent) {
		// Listen for events - update on now view values!
		if (audioEvent.type == AudioEvent.AudioType.LIVE && rootView != null) {
			// Post the update to the view so it runs on the UI thread
			rootView.post(new Runnable() {
				@Override
				public void run() {
					updateOnNow();
				}
			});
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Click listeners
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public View.OnClickListener onListenBackButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The show is looked up again at click time from the current schedule item, so nothing
			// opens if there is no schedule item or no matching show.
			if (scheduleItem != null) {
				ShowItem si = shuffleApp.showsFeed.getShow(scheduleItem.showId);
				if (si != null) {
					// Display the ShowFragment covering the playing content!
					addFragmentOnTopWithFade(ShowFragment.newInstance(si, true));
				}
			}
		}
	};

	public View.OnClickListener onShowsAndScheduleButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The analytics event is recorded before the schedule fragment is added.
			ReportingManager.getInstance().analyticsScheduleOpenEvent( stationItem );
			addFragmentOnTopWithFade(ScheduleFragment.newInstance(stationItem));
		}
	};

	public View.OnClickListener onPlayPauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StreamItem si = (StreamItem)v.getTag();
			// The same call is made whether the button shows play or stop, passing the stream
			// stored by updateOnNow.
			shuffleApp.playStream(si);
		}
	};
}
