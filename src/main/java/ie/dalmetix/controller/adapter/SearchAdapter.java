/*
 * Drives a search screen list in which each row comes from a SearchPageItem, and the item type's
 * integer value is the RecyclerView view type. onCreateViewHolder turns each type into a layout
 * and holder, and onBindViewHolder sends each row to a set* method. Those methods fill the views
 * from the item and from the application's shows, series, stations, publishers and streams feeds.
 * The query row keeps its text in adapter state (queryText), so that text survives rebinds, and
 * submitting it calls the registered OnSearchListener. The click listeners and hint text are read
 * at bind time, so they must be set before rows bind or before a rebind to take effect.
 */
package ie.dalmetix.controller.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.view.AimEditText;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.PublisherItem;
import ie.dalmetix.model.SearchPageItem;
import ie.dalmetix.model.SearchPageItemType;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.utils.DateTimeManager;
import ie.dalmetix.utils.GlideApp;
import ie.dalmetix.utils.Touch;

import java.util.ArrayList;

public class SearchAdapter extends BaseItemAdapter {

    /**
     * Receives the query text when the keyboard search action or the search button fires. The text
     * is null if nothing has been typed yet or after the clear button.
     */
    public interface OnSearchListener {
        public void onSearch(String query);
    }

    /**
     * Declaring this private field hides the inherited items list, so every method in this class
     * reads this list of SearchPageItem instead.
     */
    private ArrayList<SearchPageItem> items = null;

    /**
     * Installed on More rows by setMore during binding, so rows that are already bound keep the
     * old listener until they are rebound.
     */
    private View.OnClickListener onMoreButtonListener;
    /**
     * Attached to the recent-results title row's clear button by setRecentTitle at bind time.
     */
    private View.OnClickListener onClearRecentButtonListener;
    private OnSearchListener onSearchListener;
    /**
     * Shared across rebinds: the watcher writes it and setQuery writes it back into the field, so
     * a recycled or rebound query row still shows what was typed.
     */
    private String queryText = null;
    /**
     * Applied to the query field only when the query row binds.
     */
    private String hintText = null;

    // region CONSTRUCTOR

    public SearchAdapter(ArrayList<SearchPageItem> items) {
        this.items = items;
        app = BaseApplication.getInstance();
    }

    // endregion

    // region LISTENERS

    public void setOnSearchListener(OnSearchListener listener) {
        this.onSearchListener = listener;
    }

    public void setMoreListener(View.OnClickListener listener) {
        onMoreButtonListener = listener;
    }

    public void setOnClearRecentButtonListener(View.OnClickListener listener) {
        onClearRecentButtonListener = listener;
    }

    /**
     * Only stores the text; a query row that is already on screen shows the new hint after its
     * next bind.
     */
    public void setHint(String hintText) {
        this.hintText = hintText;
    }

    // region QUERY LISTENERS

    public TextWatcher queryWatcher = new TextWatcher() {

        // Only the final text is recorded, as a String copy of the Editable; the other two
        // callbacks do nothing.
        @Override
        public void afterTextChanged(Editable s) {
            queryText = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Returns true only for the IME search action, which marks the event as handled even when no
     * search listener is set. Any other action returns false and is left to the field's default
     * handling.
     */
    public TextView.OnEditorActionListener queryActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                if (onSearchListener != null) {
                    onSearchListener.onSearch(queryText);
                }

                return true;
            }

            return false;
        }
    };

    /**
     * Submits queryText the same way as the keyboard search action, so both paths give the
     * listener identical input.
     */
    public View.OnClickListener onSearchButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (onSearchListener != null) {
                onSearchListener.onSearch(queryText);
            }
        }
    };

    /**
     * Sets the shared query to null and rebinds every row, so setQuery writes null text back into
     * the query field.
     */
    public View.OnClickListener onClearButtonListener = new View.OnClickListener() {

        // region METHODS

        @Override
        public void onClick(View v) {

            queryText = null;
            notifyDataSetChanged();
        }

        // endregion
    };

    // endregion

    // endregion

    // region VIEW

    @Override
    public int getItemViewType(int position) {

        // The enum's getValue result is the view type, and onCreateViewHolder compares against the
        // same values.
        return items.get(position).type.getValue();
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * Several types share one holder. PODCAST and LISTEN_BACK use the podcast row, while SERIES,
     * SHOW, STREAM and STATION share the generic row, which the set* methods reconfigure on each
     * bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // region QUERY

        if (viewType == SearchPageItemType.QUERY.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_query, parent, false);
            return new QueryViewHolder(view);
        }

        // endregion

        // region TITLE

        else if (viewType == SearchPageItemType.TITLE.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_title, parent, false);
            return new TitleViewHolder(view);
        }

        // endregion

        // region TITLE RECENT RESULT

        else if (viewType == SearchPageItemType.TITLE_RECENT_RESULTS.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_recent_title, parent, false);
            return new RecentTitleViewHolder(view);
        }

        // endregion

        // region PODCAST OR LISTENBACK

        else if (viewType == SearchPageItemType.PODCAST.getValue() || viewType == SearchPageItemType.LISTEN_BACK.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_podcast, parent, false);
            return new PodcastViewHolder(view);
        }

        // endregion

        // region SHOW OR SERIES OR STREAM OR STATION

        else if (viewType == SearchPageItemType.SERIES.getValue() ||
                 viewType == SearchPageItemType.SHOW.getValue() ||
                 viewType == SearchPageItemType.STREAM.getValue() ||
                 viewType == SearchPageItemType.STATION.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_generic, parent, false);
            return new GenericViewHolder(view);
        }

        // endregion

        // region MORE

        else if (viewType == SearchPageItemType.MORE.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_more, parent, false);
            return new MoreViewHolder(view);
        }

        // endregion

        // region LOADING

        else if (viewType == SearchPageItemType.LOADING.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
            return new EmptyViewHolder(view);
        }

        // endregion

        // region FOOTER

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer, parent, false);
        // Any view type not matched above, including the footer, gets the footer layout with an
        // EmptyViewHolder.
        return new EmptyViewHolder(view);

        // endregion
    }

    /**
     * Each branch casts the holder to the class that onCreateViewHolder made for the same type.
     * Types with no branch here, such as LOADING and the footer, receive no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // region SET VIEW TYPE

        SearchPageItem item = items.get(position);

        if (item.type == SearchPageItemType.QUERY) {

            setQuery((QueryViewHolder)holder, item);
        } else if (item.type == SearchPageItemType.TITLE) {

            setTitle((TitleViewHolder)holder, item.title);
        } else if (item.type == SearchPageItemType.TITLE_RECENT_RESULTS) {

            setRecentTitle((RecentTitleViewHolder)holder, item.title);
        } else if (item.type == SearchPageItemType.PODCAST || item.type == SearchPageItemType.LISTEN_BACK) {

            setPodcast((PodcastViewHolder)holder, item.podcast);
        } else if (item.type == SearchPageItemType.SHOW) {

            setShow((GenericViewHolder)holder, item.show);
        } else if (item.type == SearchPageItemType.SERIES) {

            setSeries((GenericViewHolder)holder, item.series);
        } else if (item.type == SearchPageItemType.STREAM) {

            setStream((GenericViewHolder)holder, item.stream);
        } else if (item.type == SearchPageItemType.STATION) {

            setStation((GenericViewHolder)holder, item.station);
        } else if (item.type == SearchPageItemType.MORE) {

            // The whole podcasts list from the item becomes the More button's tag.
            setMore((MoreViewHolder) holder, item.podcasts);
        }

        // endregion
    }

    // region VIEW HOLDERS

    public static class QueryViewHolder extends RecyclerView.ViewHolder {

        AimEditText edtQuery;
        ImageButton btnClear;
        ImageButton btnSearch;

        /**
         * Finds the search field and its two buttons in the inflated query row.
         */
        public QueryViewHolder(View view) {

            super(view);

            edtQuery = (AimEditText) view.findViewById(R.id.edtQuery);
            btnClear = (ImageButton) view.findViewById(R.id.btnClear);
            btnSearch = (ImageButton) view.findViewById(R.id.btnSearch);

            // Widens the hit area of the small icon buttons once, when the holder is created.
            Touch.increaseTouchArea(btnSearch);
            Touch.increaseTouchArea(btnClear);
        }
    }

    public static class RecentTitleViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        /**
         * Declared as a TextView even though it is used as a button; setRecentTitle only sets its
         * click listener.
         */
        TextView btnClear;

        public RecentTitleViewHolder(View view) {

            super(view);

            txtTitle = (TextView)view.findViewById(R.id.txtTitle);
            btnClear = (TextView)view.findViewById(R.id.btnClear);

            Touch.increaseTouchArea(btnClear);
        }
    }

    public static class PodcastViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout btnItem;
        public ImageView imgItem;
        public ImageButton btnPlayPause;
        public TextView txtTitle;
        public TextView txtDateDuration;
        public TextView txtSubtitle;
        public ImageButton btnMore;

        public PodcastViewHolder(View view) {

            super(view);

            // The row's root view is cast to RelativeLayout and serves as the whole-row click
            // target, so the layout root must be a RelativeLayout.
            btnItem = (RelativeLayout)view;
            imgItem = (ImageView)view.findViewById(R.id.imgItem);
            btnPlayPause = (ImageButton)view.findViewById(R.id.btnPlayPause);
            txtTitle = (TextView)view.findViewById(R.id.txtTitle);
            txtDateDuration = (TextView)view.findViewById(R.id.txtDateDuration);
            txtSubtitle = (TextView)view.findViewById(R.id.txtSubtitle);
            btnMore = (ImageButton)view.findViewById(R.id.btnMore);
        }
    }

    public static class GenericViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout btnItem;
        public ImageView imgItem;
        public ImageButton btnPlayPause;
        public ImageView imgArrow;
        public TextView txtTitle;
        public TextView txtType;
        public TextView txtSubtitle;

        public GenericViewHolder(View view) {

            super(view);

            // As with podcast rows, the root view itself is the row's click target.
            btnItem = (RelativeLayout)view;
            imgItem = (ImageView)view.findViewById(R.id.imgItem);
            btnPlayPause = (ImageButton)view.findViewById(R.id.btnPlayPause);
            imgArrow = (ImageView)view.findViewById(R.id.imgArrow);
            txtTitle = (TextView)view.findViewById(R.id.txtTitle);
            txtType = (TextView)view.findViewById(R.id.txtType);
            txtSubtitle = (TextView)view.findViewById(R.id.txtSubtitle);
        }
    }

    public static class MoreViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout btnMore;

        public MoreViewHolder(View view) {

            super(view);

            // Unlike the other holders, the clickable area is looked up by id inside the row
            // rather than taken from the root.
            btnMore = (RelativeLayout)view.findViewById(R.id.btnMore);
        }
    }

    // endregion

    // region SET VIEWS

    // region QUERY

    protected void setQuery(QueryViewHolder holder, SearchPageItem item) {

        // These are adapter-level listener instances, so every query row reads and writes the same
        // queryText.
        holder.btnClear.setOnClickListener(onClearButtonListener);
        holder.btnSearch.setOnClickListener(onSearchButtonListener);
        holder.edtQuery.setOnEditorActionListener(this.queryActionListener);
        holder.edtQuery.addTextChangedListener(queryWatcher);
        holder.edtQuery.setHint(hintText);
        // Restores the shared text so that a rebind after scrolling or notifyDataSetChanged keeps
        // the typed query.
        holder.edtQuery.setText(queryText);
    }

    // endregion

    // region TITLE

    protected void setRecentTitle(RecentTitleViewHolder holder, String title) {

        holder.txtTitle.setText(title);
        holder.btnClear.setOnClickListener(onClearRecentButtonListener);
    }

    // endregion

    // region PODCAST

    private void setPodcast(PodcastViewHolder holder, PodcastItem item) {

        holder.txtTitle.setText(item.title);

        // A URL is loaded only if it starts with "http", which also matches https. Otherwise this
        // method does not change the image view.
        if (item.imageUrl != null && item.imageUrl.startsWith("http")) {
            GlideApp
                    .with(app)
                    .load(item.imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgItem);
        }

        // Converts seconds to milliseconds for DateTimeManager; for example, 90 s becomes 90000
        // ms.
        int durationMillis = item.durationSeconds * 1000;
        holder.txtDateDuration.setText(DateTimeManager.getPodcastDateDuration(item, durationMillis));

        // When the type string is "listen_back", the subtitle comes from the show found by showId.
        // Any other type uses the series found by seriesId, and a failed lookup sets null text so
        // a recycled row's old subtitle is removed.
        if (item.type.equals("listen_back")) {

            ShowItem show = app.showsFeed.getShow(item.showId);

            if (show != null) {
                holder.txtSubtitle.setText(show.title);
            } else {
                holder.txtSubtitle.setText(null);
            }
        } else {

            SeriesItem series = app.seriesFeed.getSeries(item.seriesId);

            if (series != null) {
                holder.txtSubtitle.setText(series.title);
            } else {
                holder.txtSubtitle.setText(null);
            }
        }

        // The tags carry the podcast so that the shared inherited listeners can tell which row was
        // tapped. Tags are set on every bind because holders are recycled.
        holder.btnMore.setOnClickListener(onMoreClickListener);
        holder.btnMore.setTag(item);
        Touch.increaseTouchArea(holder.btnMore);

        // Shows the pause icon only when this podcast is the current on-demand item and is not
        // paused. A paused or different item shows the play icon.
        if (app.isOnDemandPlaying(item.toOnDemandItem()) && app.isOnDemandPaused() == false) {

            holder.btnPlayPause.setImageResource(R.drawable.player_button_pause_shadow);
        }
        else {

            holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
        }

        holder.btnPlayPause.setOnClickListener(onPlayPauseClickListener);
        holder.btnPlayPause.setTag(item);

        holder.btnItem.setOnClickListener(onItemClickListener);
        holder.btnItem.setTag(item);
    }

    // endregion

    // region SERIES

    public void setSeries(GenericViewHolder holder, SeriesItem item) {

        // The type label is a string resource, and the subtitle is the title of the station found
        // by stationId, or null if no station is found.
        holder.txtTitle.setText(item.title);
        holder.txtType.setText(app.getString(R.string.search_series_title));

        StationItem station = app.stationsFeed.getStationById(item.stationId);

        if (station != null) {

            holder.txtSubtitle.setText(station.title);
        } else {

            holder.txtSubtitle.setText(null);
        }

        // The image is taken from the first usable URL in this order: series thumbnail, series
        // logo, thumbnail of the show found by showId, then logo of the publisher found by
        // publisherId.
        if (item.logoThumbnailUrl != null && item.logoThumbnailUrl.startsWith("http")) {

            GlideApp
                .with(app)
                .load(item.logoThumbnailUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgItem);
        } else if (item.logoUrl != null && item.logoUrl.startsWith("http")) {

            GlideApp
                .with(app)
                .load(item.logoUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgItem);
        } else {

            ShowItem show = app.showsFeed.getShow(item.showId);

            if (show != null && show.logoThumbnailUrl != null && show.logoThumbnailUrl.startsWith("http")) {

                GlideApp
                    .with(app)
                    .load(show.logoThumbnailUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgItem);
            } else {

                PublisherItem publisher = app.publishersFeed.getPublisher(item.publisherId);

                if (publisher != null && publisher.logoUrl != null && publisher.logoUrl.startsWith("http")) {

                    GlideApp
                        .with(app)
                        .load(publisher.logoUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imgItem);
                } else {

                    // Clearing cancels any pending Glide load into this view, and the null bitmap
                    // empties it, so a recycled row does not show another row's artwork.
                    GlideApp.with(app).clear(holder.imgItem);
                    holder.imgItem.setImageBitmap(null);
                }
            }
        }
        // Series and show rows display the arrow and hide play, while stream and station rows do
        // the reverse. These are set on every bind because all four types share GenericViewHolder.
        holder.imgArrow.setVisibility(View.VISIBLE);
        holder.btnPlayPause.setVisibility(View.GONE);

        holder.btnItem.setTag(item);
        holder.btnItem.setOnClickListener(onItemClickListener);
    }

    // endregion

    // region SHOW

    public void setShow(GenericViewHolder holder, ShowItem item) {

        holder.txtTitle.setText(item.title);
        // Shows use a two-step fallback, first their own thumbnail and then their own logo, with
        // no show or publisher lookup.
        holder.txtType.setText(app.getString(R.string.search_shows_title));

        StationItem station = app.stationsFeed.getStationById(item.stationId);

        if (station != null) {

            holder.txtSubtitle.setText(station.title);
        } else {

            holder.txtSubtitle.setText(null);
        }

        // As with series, a show with no usable logo has the recycled view emptied so another
        // row's artwork does not remain.
        if (item.logoThumbnailUrl != null && item.logoThumbnailUrl.startsWith("http")) {

            GlideApp
                .with(app)
                .load(item.logoThumbnailUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgItem);
        } else if (item.logoUrl != null && item.logoUrl.startsWith("http")) {

            GlideApp
                .with(app)
                .load(item.logoUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgItem);
        } else {

            GlideApp.with(app).clear(holder.imgItem);
        }

        holder.imgArrow.setVisibility(View.VISIBLE);
        holder.btnPlayPause.setVisibility(View.GONE);

        holder.btnItem.setTag(item);
        holder.btnItem.setOnClickListener(onItemClickListener);
    }

    // endregion

    // region STREAM

    public void setStream(GenericViewHolder holder, StreamItem item) {

        holder.txtTitle.setText(item.title);
        holder.txtType.setText(app.getString(R.string.search_streams_title));

        // For streams, the subtitle comes from the publisher found by publisherId rather than from
        // a station.
        PublisherItem publisher = app.publishersFeed.getPublisher(item.publisherId);

        if (publisher != null) {

            holder.txtSubtitle.setText(publisher.title);
        } else {

            holder.txtSubtitle.setText(null);
        }

        // Streams have only one image source, the stream's own logoUrl.
        if (item.logoUrl != null && item.logoUrl.startsWith("http")) {

            GlideApp
                .with(app)
                .load(item.logoUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgItem);
        } else {

            GlideApp.with(app).clear(holder.imgItem);
        }

        holder.imgArrow.setVisibility(View.GONE);
        holder.btnPlayPause.setVisibility(View.VISIBLE);

        // A stream that is currently playing shows a stop icon rather than pause.
        if (app.isStreamPlaying(item)) {

            holder.btnPlayPause.setImageResource(R.drawable.player_button_stop_shadow);
        } else {

            holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
        }

        holder.btnPlayPause.setOnClickListener(onPlayPauseClickListener);
        holder.btnPlayPause.setTag(item);

        holder.btnItem.setTag(item);
        holder.btnItem.setOnClickListener(onItemClickListener);
    }

    // endregion

    // region STATION

    public void setStation(GenericViewHolder holder, StationItem item) {

        holder.txtTitle.setText(item.title);
        holder.txtType.setText(app.getString(R.string.search_stations_title));

        PublisherItem publisher = app.publishersFeed.getPublisher(item.publisherId);

        if (publisher != null) {

            holder.txtSubtitle.setText(publisher.title);
        } else {

            holder.txtSubtitle.setText(null);
        }

        // The station's onboarding logo URL is the only image source, and the getter is called
        // once for the check and again for the load.
        if (item.getOnboardingLogoUrl() != null && item.getOnboardingLogoUrl().startsWith("http")) {

            GlideApp
                .with(app)
                .load(item.getOnboardingLogoUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgItem);
        } else {

            GlideApp.with(app).clear(holder.imgItem);
        }

        holder.imgArrow.setVisibility(View.GONE);
        holder.btnPlayPause.setVisibility(View.VISIBLE);

        // The play button controls the station's stream, found by the station's id. The button's
        // tag is that stream, while the row's tag stays the station.
        StreamItem stream = app.streamsFeed.getStreamByStationId(item.id);

        if (app.isStreamPlaying(stream)) {

            holder.btnPlayPause.setImageResource(R.drawable.player_button_stop);
        } else {

            holder.btnPlayPause.setImageResource(R.drawable.player_button_play);
        }

        holder.btnPlayPause.setOnClickListener(onPlayPauseClickListener);
        holder.btnPlayPause.setTag(stream);

        holder.btnItem.setTag(item);
        holder.btnItem.setOnClickListener(onItemClickListener);
    }

    // endregion


    // region MORE

    public void setMore(MoreViewHolder holder, ArrayList<PodcastItem> podcasts) {

        // The tag is the podcast list carried by the More item, so the listener can read it back
        // from the view.
        holder.btnMore.setOnClickListener(onMoreButtonListener);
        holder.btnMore.setTag(podcasts);
    }

    // endregion

    // endregion

    // region METHODS

    public void notifyNowPlayingChanged() {

        // Rebinds only playable rows (station, stream, podcast and listen-back) so their play,
        // pause and stop icons follow current playback. Title, query and More rows are left
        // untouched.
        for (int i = 0; i < items.size(); i++) {

            SearchPageItem item = items.get(i);

            switch (item.type) {
                case STATION:
                case STREAM:
                case PODCAST:
                case LISTEN_BACK:
                    notifyItemChanged(i);
                    break;
            }
        }
    }

    // endregion

}
