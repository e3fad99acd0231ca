/*
 * Renders a series page or a show page as a RecyclerView list built from SeriesShowPageItem
 * entries. Each entry's type value picks a layout and holder in onCreateViewHolder, and
 * onBindViewHolder sends the entry to the matching set* method. The host supplies click listeners
 * through the setters, and binding attaches them to buttons with the bound model object as the
 * view tag, so one shared listener can tell which row was tapped. Binding reads feeds,
 * subscription state and playback state from the BaseApplication singleton. Set the listen back
 * and podcasts listeners before any show header is bound, because tab selection calls them
 * directly.
 */
package ie.dalmetix.controller.adapter;

import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.tabs.TabLayout;
import com.renvolia.framework.player.OnDemandInfo;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.ContactsItem;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.PublisherItem;
import ie.dalmetix.model.ScheduleItem;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.SeriesShowPageItem;
import ie.dalmetix.model.SeriesShowPageItemType;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.utils.DateTimeManager;
import ie.dalmetix.utils.GlideApp;
import ie.dalmetix.utils.Touch;

import java.util.ArrayList;

public class SeriesShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = "SeriesShowAdapter";

	/**
	 * Package name looked up through PackageManager; the WhatsApp contact button is shown only
	 * when this package is installed.
	 */
	private static final String WHATSAPP_APP_PACKAGE = "com.whatsapp";

	/**
	 * Fetched once in the constructor and read on every bind for feeds, playback state and
	 * subscription state.
	 */
	private BaseApplication app;

	/**
	 * Held as passed in, not copied, so later changes the caller makes to this list are what
	 * getItemCount and binding see.
	 */
	private ArrayList<SeriesShowPageItem> items = null;

	/**
	 * Read only when a show header is bound: true selects tab 0 (listen back), false selects tab 1
	 * (podcasts).
	 */
	private boolean listenBackTab = false;

	/**
	 * Each listener is applied during binding, so changing one affects only rows bound after the
	 * change.
	 */
	private View.OnClickListener onItemClickListener;
	private View.OnClickListener onSubscribeClickListener;
	private View.OnClickListener onShareClickListener;
	private View.OnClickListener onFilterClickListener;
	private View.OnClickListener onSearchClickListener;
	private View.OnClickListener onListenBackClickListener;
	private View.OnClickListener onPodcastsClickListener;
	private View.OnClickListener onSortFilterClickListener;
	private View.OnClickListener onContactClickListener;
	private View.OnClickListener onMoreClickListener;

	/**
	 * Shared by three row kinds with different tags: a StreamItem, possibly null, on the show
	 * header, and a PodcastItem on podcast and listen back rows, so the handler must check the
	 * tag's type.
	 */
	private View.OnClickListener onPlayPauseClickListener;

	public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnSubscribeClickListener(View.OnClickListener onSubscribeClickListener) {
		this.onSubscribeClickListener = onSubscribeClickListener;
	}

	public void setOnShareClickListener(View.OnClickListener onShareClickListener) {
		this.onShareClickListener = onShareClickListener;
	}

	public void setOnFilterClickListener(View.OnClickListener onFilterClickListener) { this.onFilterClickListener = onFilterClickListener; }

	public void setOnSearchClickListener(View.OnClickListener onSearchClickListener) { this.onSearchClickListener = onSearchClickListener; }

	public void setOnMoreClickListener(View.OnClickListener onMoreClickListener) { this.onMoreClickListener = onMoreClickListener; }

	public void setOnListenBackClickListener(View.OnClickListener onListenBackClickListener) {
		this.onListenBackClickListener = onListenBackClickListener;
	}

	public void setOnPodcastsClickListener(View.OnClickListener onPodcastsClickListener) {
		this.onPodcastsClickListener = onPodcastsClickListener;
	}

	public void setOnPlayPauseClickListener(View.OnClickListener onPlayPauseClickListener) { this.onPlayPauseClickListener = onPlayPauseClickListener; }

	public void setOnSortFilterClickListener(View.OnClickListener onSortFilterClickListener) { this.onSortFilterClickListener = onSortFilterClickListener; }

	public void setOnContactClickListener(View.OnClickListener onContactClickListener) { this.onContactClickListener = onContactClickListener; }

	/**
	 * Takes effect at the next bind of a show header; rows already on screen keep their current
	 * tab.
	 */
	public void setListenBackTab(boolean listenBackTab) { this.listenBackTab = listenBackTab; }


	public SeriesShowAdapter(ArrayList<SeriesShowPageItem> items) {
		this.items = items;
		this.app = BaseApplication.getInstance();
	}

	/**
	 * Returns the enum's int value, so onCreateViewHolder must compare against the same getValue()
	 * numbers.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).type.getValue();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Divider, loading and any unmatched type all get FooterViewHolder, which has no fields;
	 * unmatched types inflate row_footer.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == SeriesShowPageItemType.SERIES_HEADER.getValue()) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_series_header, parent, false);
			return new SeriesHeaderViewHolder(v);
		} else if (viewType == SeriesShowPageItemType.SHOW_HEADER.getValue()) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_header, parent, false);
			return new ShowHeaderViewHolder(v);
		} else if (viewType == SeriesShowPageItemType.PODCAST.getValue()) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcast, parent, false);
			return new PodcastViewHolder(v);
		} else if (viewType == SeriesShowPageItemType.LISTEN_BACK.getValue()) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_listen_back, parent, false);
			return new ListenBackViewHolder(v);
		} else if (viewType == SeriesShowPageItemType.DIVIDER.getValue()) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcasts_divider, parent, false);
			return new FooterViewHolder(v);

		} else if (viewType == SeriesShowPageItemType.LOADING.getValue()) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
			return new FooterViewHolder(v);

		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer, parent, false);
			return new FooterViewHolder(v);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
		// The casts below depend on onCreateViewHolder having made the holder class that matches
		// this same type value.
		SeriesShowPageItem item = items.get(position);

		switch (item.type) {
			case SERIES_HEADER:
				setSeriesHeader((SeriesHeaderViewHolder)h, item.seriesItem, item.hasPodcasts);
				break;

			case SHOW_HEADER:
				setShowHeader((ShowHeaderViewHolder)h, item.showItem, item.hasPodcasts);
				break;

			case PODCAST:
				setPodcast((PodcastViewHolder)h, item.podcastItem);
				break;

			case LISTEN_BACK:
				setListenBack((ListenBackViewHolder)h, item.podcastItem);
				break;

			// Loading and divider rows are static layouts with nothing to bind.
			case LOADING:
				break;

			case DIVIDER:
				break;

			default:
				break;
		}
	}


	/**
	 * Picks the header image by fallback: series logo, then the logo of the series' show, then the
	 * logo of its publisher, else no image. Only URLs starting with "http" count as usable at each
	 * step.
	 */
	private void setSeriesHeader(SeriesHeaderViewHolder holder, SeriesItem seriesItem, boolean hasPodcasts) {
		if (seriesItem != null && seriesItem.logoUrl != null && seriesItem.logoUrl.startsWith("http")) {
			// seriesItem image
			GlideApp
					.with(app)
					.load(seriesItem.logoUrl)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(holder.imgSeriesInfo);

		} else {
			// The show is looked up by the series' showId when the series has no usable logo of
			// its own.
			ShowItem showItem = app.showsFeed.getShow(seriesItem.showId);

			if (showItem != null && showItem.logoUrl != null && showItem.logoUrl.startsWith("http")) {
				// show image
				GlideApp
						.with(app)
						.load(showItem.logoUrl)
						.transition(DrawableTransitionOptions.withCrossFade())
						.into(holder.imgSeriesInfo);

			} else {
				PublisherItem publisherItem = app.publishersFeed.getPublisher(seriesItem.publisherId);

				if (publisherItem != null && publisherItem.logoUrl != null && publisherItem.logoUrl.startsWith("http")) {
					// publisher image
					GlideApp
							.with(app)
							.load(publisherItem.logoUrl)
							.transition(DrawableTransitionOptions.withCrossFade())
							.into(holder.imgSeriesInfo);

				} else {
					// Clearing the image keeps a recycled holder from still showing the previous
					// row's picture.
					holder.imgSeriesInfo.setImageBitmap(null);
				}
			}
		}

		// title
		holder.txtTitle.setText(seriesItem.title);

		// series subtitle
		holder.txtSubtitle.setText(getSeriesSubtitle(seriesItem));

		// series description
		holder.txtDescription.setText(seriesItem.description);

		// button [subscribe]
		holder.btnSubscribe.setOnClickListener(onSubscribeClickListener);
		// Tagging the series lets the shared subscribe listener know which series to toggle.
		holder.btnSubscribe.setTag(seriesItem);

		// Subscription state picks background, icon, label and text color. The icon is set before
		// setTextViewDrawableColor because that helper tints only the drawables already on the
		// button.
		if (app.infoManager.isSubscribed(seriesItem.id)) {
			holder.btnSubscribe.setBackgroundResource(R.drawable.button_unsubscribe);
			holder.btnSubscribe.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_tick, 0);
			setTextViewDrawableColor(holder.btnSubscribe, R.color.shuffle_white);
			holder.btnSubscribe.setText(R.string.series_subscribed);
			holder.btnSubscribe.setTextColor(app.getResources().getColor(R.color.shuffle_white));
		} else {
			holder.btnSubscribe.setBackgroundResource(R.drawable.button_subscribe);
			holder.btnSubscribe.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_plus, 0);
			setTextViewDrawableColor(holder.btnSubscribe, R.color.black);
			holder.btnSubscribe.setText(R.string.series_subscribe);
			holder.btnSubscribe.setTextColor(app.getResources().getColor(R.color.shuffle_black));
		}

		// button [search]
		holder.btnSearch.setOnClickListener(onSearchClickListener);
		holder.btnSearch.setTag(seriesItem);

		// button [share]
		holder.btnShare.setOnClickListener(onShareClickListener);
		holder.btnShare.setTag(seriesItem);

		// filter [sort]
		holder.btnSortFilter.setOnClickListener(onSortFilterClickListener);
		holder.btnSortFilter.setTag(seriesItem);

		// show [episodes] only if there are podcasts
		holder.lytEpisodes.setVisibility(hasPodcasts ? View.VISIBLE : View.GONE);
	}

	/**
	 * Same image fallback as the series header but one step shorter: show logo, then publisher
	 * logo, else cleared. The sponsor image is handled on its own and cleared when missing.
	 */
	private void setShowHeader(ShowHeaderViewHolder holder, ShowItem showItem, boolean hasPodcasts) {
		if (showItem.logoUrl != null && showItem.logoUrl.startsWith("http")) {
			// show image
			GlideApp
					.with(app)
					.load(showItem.logoUrl)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(holder.imgShowInfo);
		} else {
			PublisherItem publisherItem = app.publishersFeed.getPublisher(showItem.publisherId);

			if (publisherItem != null && publisherItem.logoUrl != null && publisherItem.logoUrl.startsWith("http")) {
				// publisher image
				GlideApp
						.with(app)
						.load(publisherItem.logoUrl)
						.transition(DrawableTransitionOptions.withCrossFade())
						.into(holder.imgShowInfo);
			} else {
				holder.imgShowInfo.setImageBitmap(null);
			}
		}

		// sponsor
		if (showItem.sponsorLogoUrl != null && showItem.sponsorLogoUrl.startsWith("http")) {
			GlideApp
					.with(app)
					.load(showItem.sponsorLogoUrl)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(holder.imgShowSponsor);
		} else {
			holder.imgShowSponsor.setImageBitmap(null);
		}

		// button [search]
		holder.btnSearch.setOnClickListener(onSearchClickListener);

		// show title
		holder.txtShow.setText(showItem.title);

		// show description
		holder.txtDescription.setText(showItem.description);

		// is show on now?
		ScheduleItem scheduleItem = app.scheduleFeed.getOnNow(showItem.stationId);

		// The show counts as live only when the current schedule entry for its station has this
		// show's id. Live shows get the play/stop button, the contact panel and the live time
		// text; other shows get their days and time instead.
		if (scheduleItem != null && scheduleItem.showId == showItem.id) {
			holder.btnPlayPause.setVisibility(View.VISIBLE);
			// A stop icon is shown while the station's stream plays. The tag is the stream, which
			// is null when the station has no stream entry.
			StreamItem streamItem = app.streamsFeed.getStreamByStationId(showItem.stationId);

			if (streamItem != null && app.isStreamPlaying(streamItem)) {
				holder.btnPlayPause.setImageResource(R.drawable.player_button_stop_shadow);
			} else {
				holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
			}

			holder.btnPlayPause.setOnClickListener(onPlayPauseClickListener);
			holder.btnPlayPause.setTag(streamItem);

			holder.lytContactButtons.setVisibility(View.VISIBLE);
			holder.txtTime.setText(scheduleItem.getTime(app.getString(R.string.discover_live_now_title)));

			// Both branches set every contact button's visibility, so a recycled holder never
			// keeps buttons from a previously bound live show.
			showContactPanel(holder, showItem);
		} else {
			holder.btnPlayPause.setVisibility(View.GONE);
			holder.lytContactButtons.setVisibility(View.GONE);
			holder.txtTime.setText(showItem.getDaysAndTime());

			hideContactPanel(holder);
		}

		// listen back / podcasts tabs
		holder.tabListenBackPodcasts.clearOnTabSelectedListeners();
		holder.tabListenBackPodcasts.addOnTabSelectedListener(tabSelectedListener);

		if (listenBackTab) {
			// getTabAt assumes the layout defines at least two tabs. The listener identifies tabs
			// by their text, not by these indexes.
			holder.tabListenBackPodcasts.getTabAt(0).select();
		} else {
			holder.tabListenBackPodcasts.getTabAt(1).select();
		}

		// show or hide based on podcasts
		holder.tabListenBackPodcasts.setVisibility(hasPodcasts ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills a podcast row with title, optional series name, image, date and remaining time, played
	 * progress, and play/pause, more and item buttons.
	 */
	private void setPodcast(PodcastViewHolder holder, PodcastItem podcastItem) {
		// podcast title
		holder.txtTitle.setText(podcastItem.title);

		// series sub-title [only for "podcast" type]
		if (podcastItem.type != null && podcastItem.type.equals("podcast")) {
			SeriesItem seriesItem = app.seriesFeed.getSeries(podcastItem.seriesId);

			if (seriesItem != null) {
				holder.txtSeries.setVisibility(View.VISIBLE);
				holder.txtSeries.setText(seriesItem.title);
			} else {
				holder.txtSeries.setVisibility(View.GONE);
			}
		} else {
			holder.txtSeries.setVisibility(View.GONE);
		}

		// image
		if (podcastItem.imageUrl != null && podcastItem.imageUrl.startsWith("http")) {
			GlideApp
					.with(app)
					.load(podcastItem.imageUrl)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(holder.imgItem);
		} else {
			// Clearing through Glide cancels any load still pending for a previous item, so it
			// cannot land in this recycled view after the image is nulled.
			GlideApp.with(app).clear(holder.imgItem);
			holder.imgItem.setImageBitmap(null);
		}

		// duration
		int duration = podcastItem.durationSeconds * 1000;
		boolean hasPartiallyPlayedInfo = false;
		boolean hasCompletedPlaying = false;
		int playedPercent = 0;

		// Playback info is keyed by the item id as a string. For example, position 30000 of
		// duration 120000 gives 30000*100/120000 = 25 percent and remaining 90000. The duration >
		// 0 check avoids division by zero, and integer division truncates.
		OnDemandInfo onDemandInfo = app.getOnDemandInfo(String.valueOf(podcastItem.id));
		if (onDemandInfo != null) {
			playedPercent = onDemandInfo.duration > 0 ? onDemandInfo.position * 100 / onDemandInfo.duration : 0;
			hasPartiallyPlayedInfo = true;
			duration = onDemandInfo.duration - onDemandInfo.position;

			// Compared against Constants.AUDIO_FINISHED_PERCENT, so an item can count as finished
			// before reaching 100 percent.
			hasCompletedPlaying = playedPercent >= Constants.AUDIO_FINISHED_PERCENT;
		}

		// explicit
		holder.txtExplicit.setVisibility(podcastItem.isExplicit ? View.VISIBLE : View.GONE);

		// date-duration
		holder.txtDateDuration.setText(DateTimeManager.getPodcastDateDuration(podcastItem, duration));

		// Three states: no playback info hides the bar; finished shows a full bar with dimmed
		// text; partly played shows the bar at playedPercent with normal colors.
		// hasCompletedPlaying is only ever true when info exists.
		if ( !hasCompletedPlaying && !hasPartiallyPlayedInfo ) {
			holder.prgPlayed.setVisibility(View.GONE);
			holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
			holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));
		} else {
			if ( hasCompletedPlaying ) {
				holder.prgPlayed.setVisibility(View.VISIBLE);
				holder.prgPlayed.setProgress(100);
				holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));
				holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));
			} else {
				holder.prgPlayed.setVisibility(View.VISIBLE);
				holder.prgPlayed.setProgress(playedPercent);
				holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
				holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));
			}
		}

		// button [more]
		holder.btnMore.setOnClickListener(onMoreClickListener);
		holder.btnMore.setTag(podcastItem);
		// Called on every bind here, while the header holders enlarge their buttons once in their
		// constructors.
		Touch.increaseTouchArea(holder.btnMore);

		// button [play/pause]
		if ( app.isOnDemandPlaying(podcastItem.toOnDemandItem()) &&  !app.isOnDemandPaused()) {
			holder.btnPlayPause.setImageResource(R.drawable.player_button_pause_shadow);
		} else {
			holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
		}

		holder.btnPlayPause.setOnClickListener(onPlayPauseClickListener);
		holder.btnPlayPause.setTag(podcastItem);

		// button [item]
		holder.btnItem.setOnClickListener(onItemClickListener);
		holder.btnItem.setTag(podcastItem);
	}


	/**
	 * Fills a listen back row: the description is used as the title when present, else the podcast
	 * title, and the row carries the same more, play/pause and item wiring as a podcast row.
	 */
	private void setListenBack(ListenBackViewHolder holder, PodcastItem podcastItem) {
		// podcast title
		if ( podcastItem.hasDescription() ) {
			holder.txtTitle.setText(podcastItem.description);
		} else {
			holder.txtTitle.setText(podcastItem.title);
		}

		// button [more]
		holder.btnMore.setOnClickListener(onMoreClickListener);
		holder.btnMore.setTag(podcastItem);
		Touch.increaseTouchArea(holder.btnMore);

		// button [play/pause]
		if ( app.isOnDemandPlaying(podcastItem.toOnDemandItem()) &&  !app.isOnDemandPaused()) {
			holder.btnPlayPause.setImageResource(R.drawable.player_button_pause_shadow);
		} else {
			holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
		}

		holder.btnPlayPause.setOnClickListener(onPlayPauseClickListener);
		holder.btnPlayPause.setTag(podcastItem);

		// button [item]
		holder.btnItem.setOnClickListener(onItemClickListener);
		holder.btnItem.setTag(podcastItem);
	}


	/**
	 * One instance is shared by all show header holders. A tab is matched by its displayed text
	 * against the localized listen back string, and any other tab counts as podcasts. The host
	 * listeners get a null view, so they must not read the view argument.
	 */
	private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			// Assumes every tab has text; getText() returning null would fail here.
			String tabText = tab.getText().toString();

			if (tabText.equals(app.getString(R.string.show_tab_listen_back))) {
				onListenBackClickListener.onClick(null);
			} else {
				onPodcastsClickListener.onClick(null);
			}
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {

		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {

		}
	};

	/**
	 * Used for divider, loading and footer rows, none of which bind data.
	 */
	public static class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View v) {
			super(v);
		}
	}


	/**
	 * Looks up every show header view once per holder; the contact buttons are LinearLayouts that
	 * act as buttons.
	 */
	public static class ShowHeaderViewHolder extends RecyclerView.ViewHolder {
		public ImageView imgShowInfo;
		public ImageView imgShowSponsor;
		public ImageButton btnSearch;
		public ImageButton btnPlayPause;
		public TextView txtShow;
		public TextView txtTime;
		public TextView txtDescription;
		public LinearLayout lytContactButtons;
		public LinearLayout btnText;
		public LinearLayout btnEmail;
		public LinearLayout btnTwitter;
		public LinearLayout btnFacebook;
		public LinearLayout btnWhatsApp;
		public LinearLayout btnTelephone;
		public TabLayout tabListenBackPodcasts;

		public ShowHeaderViewHolder(View v) {
			super(v);

			imgShowInfo = v.findViewById(R.id.imgShowInfo);
			imgShowSponsor = v.findViewById(R.id.imgShowSponsor);
			btnSearch = v.findViewById(R.id.btnSearch);
			btnPlayPause = v.findViewById(R.id.btnPlayPause);
			txtShow = v.findViewById(R.id.txtShow);
			txtTime = v.findViewById(R.id.txtTime);
			txtDescription = v.findViewById(R.id.txtDescription);
			lytContactButtons = v.findViewById(R.id.lytContactButtons);
			btnText = v.findViewById(R.id.btnText);
			btnEmail = v.findViewById(R.id.btnEmail);
			btnTwitter = v.findViewById(R.id.btnTwitter);
			btnFacebook = v.findViewById(R.id.btnFacebook);
			btnWhatsApp = v.findViewById(R.id.btnWhatsApp);
			btnTelephone = v.findViewById(R.id.btnTelephone);
			tabListenBackPodcasts = v.findViewById(R.id.tabListenBackPodcasts);

			// Enlarged once here, because holders are reused across binds.
			Touch.increaseTouchArea(btnSearch);
		}
	}


	/**
	 * Looks up the series header views once per holder and enlarges the search and sort buttons'
	 * touch areas.
	 */
	public static class SeriesHeaderViewHolder extends RecyclerView.ViewHolder {
		public ImageView imgSeriesInfo;
		public ImageView imgSeriesSponsor;
		public TextView txtTitle;
		public TextView txtSubtitle;
		public TextView txtDescription;
		public ImageButton btnShare;
		public Button btnSubscribe;
		public ImageButton btnSearch;
		public ImageButton btnSortFilter;
		public RelativeLayout lytEpisodes;

		public SeriesHeaderViewHolder(View v) {
			super(v);

			imgSeriesInfo = v.findViewById(R.id.imgSeriesInfo);
			imgSeriesSponsor = v.findViewById(R.id.imgSeriesSponsor);
			txtTitle = v.findViewById(R.id.txtTitle);
			txtSubtitle = v.findViewById(R.id.txtSubtitle);
			txtDescription = v.findViewById(R.id.txtDescription);
			btnShare = v.findViewById(R.id.btnShare);
			btnSubscribe = v.findViewById(R.id.btnSubscribe);
			btnSearch = v.findViewById(R.id.btnSearch);
			btnSortFilter = v.findViewById(R.id.btnSortFilter);
			lytEpisodes = v.findViewById(R.id.lytEpisodes);

			Touch.increaseTouchArea(btnSearch);
			Touch.increaseTouchArea(btnSortFilter);
		}
	}


	/**
	 * The row's root view serves as the item button, so row_podcast's root must be a
	 * RelativeLayout or the cast fails.
	 */
	public static class PodcastViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout btnItem;
		public ImageView imgItem;
		public ImageButton btnPlayPause;
		public TextView txtTitle;
		public TextView txtExplicit;
		public TextView txtDateDuration;
		public TextView txtSeries;
		public ProgressBar prgPlayed;
		public ImageButton btnMore;

		public PodcastViewHolder(View v) {
			super(v);

			btnItem = (RelativeLayout) v;
			imgItem = v.findViewById(R.id.imgItem);
			btnPlayPause = v.findViewById(R.id.btnPlayPause);
			txtTitle = v.findViewById(R.id.txtTitle);
			txtExplicit = v.findViewById(R.id.txtExplicit);
			txtDateDuration = v.findViewById(R.id.txtDateDuration);
			txtSeries = v.findViewById(R.id.txtSeries);
			prgPlayed = v.findViewById(R.id.prgPlayed);
			btnMore = v.findViewById(R.id.btnMore);
		}
	}


	/**
	 * As with podcast rows, the root of row_listen_back must be a RelativeLayout for the cast.
	 */
	public static class ListenBackViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout btnItem;
		public ImageButton btnPlayPause;
		public TextView txtTitle;
		public ImageButton btnMore;

		public ListenBackViewHolder(View v) {
			super(v);

			btnItem = (RelativeLayout) v;
			btnPlayPause = v.findViewById(R.id.btnPlayPause);
			txtTitle = v.findViewById(R.id.txtTitle);
			btnMore = v.findViewById(R.id.btnMore);
		}
	}

	////////////////////////////////////////////////////////
	////////////////// Helpers
	////////////////////////////////////////////////////////

	private void showContactPanel(ShowHeaderViewHolder holder, ShowItem showItem) {
		// text
		if (showItem.contacts == null || showItem.contacts.text == null || showItem.contacts.text.isEmpty()) {
			// Each of the six buttons is shown only when contacts exist and its own value is
			// non-empty; otherwise it is hidden. This matters because recycled holders can arrive
			// with buttons left visible.
			holder.btnText.setVisibility(View.GONE);
		} else {
			holder.btnText.setVisibility(View.VISIBLE);
			holder.btnText.setOnClickListener(onContactClickListener);
			// Two keyed tags let the single contact listener read both the contact value and which
			// kind of contact it is.
			holder.btnText.setTag(R.id.tagContactsString, showItem.contacts.text);
			holder.btnText.setTag(R.id.tagContactsType, ContactsItem.Type.TEXT);
		}

		// email
		if (showItem.contacts == null || showItem.contacts.email == null || showItem.contacts.email.isEmpty()) {
			holder.btnEmail.setVisibility(View.GONE);
		} else {
			holder.btnEmail.setVisibility(View.VISIBLE);
			holder.btnEmail.setOnClickListener(onContactClickListener);
			holder.btnEmail.setTag(R.id.tagContactsString, showItem.contacts.email);
			holder.btnEmail.setTag(R.id.tagContactsType, ContactsItem.Type.EMAIL);
		}


		// twitter
		if (showItem.contacts == null || showItem.contacts.twitter == null || showItem.contacts.twitter.isEmpty()) {
			holder.btnTwitter.setVisibility(View.GONE);
		} else {
			holder.btnTwitter.setVisibility(View.VISIBLE);
			holder.btnTwitter.setOnClickListener(onContactClickListener);
			holder.btnTwitter.setTag(R.id.tagContactsString, showItem.contacts.twitter);
			holder.btnTwitter.setTag(R.id.tagContactsType, ContactsItem.Type.TWITTER);
		}

		// facebook
		if (showItem.contacts == null || showItem.contacts.facebook == null || showItem.contacts.facebook.isEmpty()) {
			holder.btnFacebook.setVisibility(View.GONE);
		} else {
			holder.btnFacebook.setVisibility(View.VISIBLE);
			holder.btnFacebook.setOnClickListener(onContactClickListener);
			holder.btnFacebook.setTag(R.id.tagContactsString, showItem.contacts.facebook);
			holder.btnFacebook.setTag(R.id.tagContactsType, ContactsItem.Type.FACEBOOK);
		}

		// whatsapp
		if (showItem.contacts == null || showItem.contacts.whatsapp == null || showItem.contacts.whatsapp.isEmpty() || !isAppInstalled(WHATSAPP_APP_PACKAGE)) {
			holder.btnWhatsApp.setVisibility(View.GONE);
		} else {
			holder.btnWhatsApp.setVisibility(View.VISIBLE);
			holder.btnWhatsApp.setOnClickListener(onContactClickListener);
			holder.btnWhatsApp.setTag(R.id.tagContactsString, showItem.contacts.whatsapp);
			holder.btnWhatsApp.setTag(R.id.tagContactsType, ContactsItem.Type.WHATSAPP);
		}

		// telephone
		if (showItem.contacts == null || showItem.contacts.telephone == null || showItem.contacts.telephone.isEmpty()) {
			holder.btnTelephone.setVisibility(View.GONE);
		} else {
			holder.btnTelephone.setVisibility(View.VISIBLE);
			holder.btnTelephone.setOnClickListener(onContactClickListener);
			holder.btnTelephone.setTag(R.id.tagContactsString, showItem.contacts.telephone);
			holder.btnTelephone.setTag(R.id.tagContactsType, ContactsItem.Type.TELEPHONE);
		}
	}

	/**
	 * Used for shows that are not live; hides all six buttons no matter what contacts the show
	 * has.
	 */
	private void hideContactPanel(ShowHeaderViewHolder holder) {
		// hide all contact buttons
		holder.btnText.setVisibility(View.GONE);
		holder.btnEmail.setVisibility(View.GONE);
		holder.btnTwitter.setVisibility(View.GONE);
		holder.btnFacebook.setVisibility(View.GONE);
		holder.btnWhatsApp.setVisibility(View.GONE);
		holder.btnTelephone.setVisibility(View.GONE);
	}

	/**
	 * Builds "Station | Category", or just "Category" when the station is not found. If the
	 * category lookup throws, the exception is swallowed and the text built so far is returned:
	 * with a station it becomes "Station | " with the separator still at the end, and without one
	 * it is empty.
	 */
	private String getSeriesSubtitle(SeriesItem seriesItem) {
		StringBuilder builder = new StringBuilder();

		try {
			StationItem stationItem = app.stationsFeed.getStationById(seriesItem.stationId);
			if (stationItem != null) {
				builder.append(stationItem.getTitle());
				builder.append(" | ");
			}

			builder.append(app.categoriesFeed.getCategoryById(seriesItem.getCategoryId()).title);
		} catch (Exception e) {
			// Do nothing, categoryId doesn't exist in categories.
		}

		return builder.toString();
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when no installed package has this name,
	 * which is read as not installed.
	 */
	private boolean isAppInstalled(String uri) {
		try {
			app.getPackageManager().getApplicationInfo(uri, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The color argument is a color resource id, resolved through ContextCompat. Every non-null
	 * compound drawable (start, top, end, bottom) is tinted with SRC_IN, which keeps the
	 * drawable's shape and replaces its color.
	 */
	private void setTextViewDrawableColor(Button button, int color) {
		for (Drawable drawable : button.getCompoundDrawables()) {
			if (drawable != null) {
				drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(button.getContext(), color), PorterDuff.Mode.SRC_IN));
			}
		}
	}
}
