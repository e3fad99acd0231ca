/*
 * Binds the rows of a collection page: a title row, series and show rows, podcast episode rows,
 * stream rows, dividers and a footer. Rows come from a list of page items whose type value is the
 * view type. Series, show and stream rows are filled by setSeries, setShow and setStream, which
 * this class calls but does not declare, so they come from BaseItemAdapter. The class fills title
 * and podcast rows itself. The flags podcastType, downloadsMode and titleImageCircleCrop are read
 * while holders are created or bound, so set them before the list is laid out. Each clickable view
 * gets one of the listeners set through the setters and carries its item as the tag, so a listener
 * reads its target from view.getTag().
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.renvolia.framework.player.OnDemandInfo;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.CollectionPageItem;
import ie.dalmetix.model.CollectionPageItemType;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.utils.DateTimeManager;
import ie.dalmetix.utils.GlideApp;
import ie.dalmetix.utils.Touch;

import java.util.ArrayList;

public class CollectionAdapter extends BaseItemAdapter {

    //*******************************************
    // Variables
    //*******************************************
    private ArrayList<CollectionPageItem> collectionPageItems = null;
    /**
     * Once set by setDownloadsMode there is no setter to clear it, so title rows keep search and
     * sort hidden for this adapter's lifetime.
     */
    private boolean downloadsMode = false;
    private boolean titleImageCircleCrop = true;
    /**
     * Read only in onCreateViewHolder, so changing it affects title rows only when a new title
     * holder is inflated.
     */
    private boolean podcastType = false;

    //*******************************************
    // Listeners
    //*******************************************
    private View.OnClickListener onSearchClickListener;
    private View.OnClickListener onSortClickListener;
    private View.OnClickListener onPodcastClickListener;
    private View.OnClickListener onPodcastPlayPauseClickListener;
    private View.OnClickListener onPodcastMoreClickListener;

    //*******************************************
    // Constructor
    //*******************************************
    public CollectionAdapter(ArrayList<CollectionPageItem> items) {
        this.collectionPageItems = items;
        // The app field is not declared here, so it is inherited; it serves as the Glide context
        // and gives access to the feeds and the player state.
        this.app = BaseApplication.getInstance();
    }

    //*******************************************
    // Modes
    //*******************************************
    public void setPodcastType(boolean podcastType) {
        this.podcastType = podcastType;
    }

    public void setDownloadsMode() {
        downloadsMode = true;
    }

    public void setTitleImageCircleCrop(boolean titleImageCircleCrop) {
        this.titleImageCircleCrop = titleImageCircleCrop;
    }

    //*******************************************
    // Setters
    //*******************************************
    public void setOnSearchClickListener(View.OnClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }

    public void setOnSortClickListener(View.OnClickListener onSortClickListener) {
        this.onSortClickListener = onSortClickListener;
    }

    public void setOnPodcastClickListener(View.OnClickListener onPodcastClickListener) {
        this.onPodcastClickListener = onPodcastClickListener;
    }

    public void setOnPodcastPlayPauseClickListener(View.OnClickListener onPodcastPlayPauseClickListener) {
        this.onPodcastPlayPauseClickListener = onPodcastPlayPauseClickListener;
    }

    public void setOnPodcastMoreClickListener(View.OnClickListener onPodcastMoreClickListener) {
        this.onPodcastMoreClickListener = onPodcastMoreClickListener;
    }

    //*******************************************
    // Adapter implementation
    //*******************************************
    @Override
    public int getItemViewType(int position) {
        // Each item type's integer value is returned as the view type, matching the comparisons in
        // onCreateViewHolder.
        return collectionPageItems.get(position).type.getValue();
    }

    @Override
    public int getItemCount() {
        return collectionPageItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Both title layouts feed the same TitleViewHolder, so each must contain imgTitle,
        // txtTitle, btnSearch and btnSort.
        if (viewType == CollectionPageItemType.TITLE.getValue()) {

            if (podcastType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_collection_podcast_title, parent, false);
                return new TitleViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_collection_title, parent, false);
                return new TitleViewHolder(view);
            }

        } else if (viewType == CollectionPageItemType.SERIES.getValue()) {

            // Series and show rows share one layout and holder type, so a holder can be recycled
            // between the two kinds.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_collection_show_series, parent, false);
            return new ShowSeriesViewHolder(view);

        } else if (viewType == CollectionPageItemType.SHOW.getValue()) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_collection_show_series, parent, false);
            return new ShowSeriesViewHolder(view);

        } else if (viewType == CollectionPageItemType.PODCAST.getValue()) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_collection_podcast, parent, false);
            return new PodcastViewHolder(view);

        } else if (viewType == CollectionPageItemType.STREAM.getValue()) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_collection_stream, parent, false);
            return new StreamViewHolder(view);

        } else if (viewType == CollectionPageItemType.DIVIDER.getValue()) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_divider, parent, false);
            // Divider and footer rows, including any unmatched view type, get a holder with
            // nothing bound.
            return new EmptyViewHolder(view);

        } else {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_footer, parent, false);
            return new EmptyViewHolder(view);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CollectionPageItem item = collectionPageItems.get(position);
        // Divider and footer items match none of these branches and are left as inflated.
        if (item.type == CollectionPageItemType.TITLE) {

            setTitle((TitleViewHolder) holder, item);

        } else if (item.type == CollectionPageItemType.SERIES) {

            setSeries((BaseItemAdapter.ShowSeriesViewHolder) holder, item.seriesItem, false);

        } else if (item.type == CollectionPageItemType.SHOW) {

            setShow((ShowSeriesViewHolder) holder, item.showItem);

        } else if (item.type == CollectionPageItemType.PODCAST) {

            setPodcast((PodcastViewHolder) holder, item.podcastItem);

        } else if (item.type == CollectionPageItemType.STREAM) {

            setStream((StreamViewHolder) holder, item.streamItem);

        }
    }

    //*******************************************
    // Adapter methods
    //*******************************************

    protected void setTitle(TitleViewHolder titleViewHolder, CollectionPageItem item) {

        // Title
        titleViewHolder.txtTitle.setText(item.title);

        // Image
        if (item.titleImageUrl != null && item.titleImageUrl.startsWith("http")) {
            // Made visible again here because a recycled title row may have had the image hidden
            // by the else branch.
            titleViewHolder.imgTitle.setVisibility(View.VISIBLE);
            if (titleImageCircleCrop) {
                GlideApp.with(app)
                        .load(item.titleImageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.circleCropTransform())
                        .into(titleViewHolder.imgTitle);
            } else {
                GlideApp.with(app)
                        .load(item.titleImageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(titleViewHolder.imgTitle);
            }
        } else titleViewHolder.imgTitle.setVisibility(View.GONE);

        // Listen for clicks
        if (downloadsMode) {
            // Search and sort are hidden outright, and no click listeners or tags are attached in
            // downloads mode.
            titleViewHolder.btnSearch.setVisibility(View.GONE);
            titleViewHolder.btnSort.setVisibility(View.GONE);
        } else {
            titleViewHolder.btnSearch.setOnClickListener(onSearchClickListener);
            titleViewHolder.btnSearch.setTag(item);
            // If hideSortBy is set, sort is hidden, otherwise it is made visible again.
            if (item.hideSortBy) {
                titleViewHolder.btnSort.setVisibility(View.GONE);
            } else {
                titleViewHolder.btnSort.setVisibility(View.VISIBLE);
                titleViewHolder.btnSort.setOnClickListener(onSortClickListener);
                titleViewHolder.btnSort.setTag(item);
            }
        }
    }

    /**
     * Fills one episode row: title, optional series name, artwork, explicit badge, date and
     * duration text, playback progress, and the play/pause icon. Saved progress comes from
     * app.getOnDemandInfo keyed by the item id as a string.
     */
    private void setPodcast(PodcastViewHolder holder, PodcastItem item) {

        // Title
        holder.txtTitle.setText(item.title);

        // Series
        boolean seriesVisible = false;
        // The series name is looked up in app.seriesFeed only when the item type is exactly
        // "podcast"; a null type, another type or an unknown seriesId leaves the line hidden.
        if (item.type != null && item.type.equals("podcast")) {
            SeriesItem foundSeries = app.seriesFeed.getSeries(item.seriesId);
            if (foundSeries != null) {
                holder.txtSeries.setVisibility(View.VISIBLE);
                holder.txtSeries.setText(foundSeries.title);
                seriesVisible = true;
            }
        }
        if (!seriesVisible) {
            holder.txtSeries.setVisibility(View.GONE);
        }

        // Image
        if (item.imageUrl != null && item.imageUrl.startsWith("http")) {
            GlideApp.with(app)
                    .load(item.imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgItem);
        } else {
            // Clearing the request and the drawable stops a recycled row from showing the previous
            // episode's artwork.
            GlideApp.with(app).clear(holder.imgItem);
            holder.imgItem.setImageDrawable(null);
        }

        // Set the duration
        int duration = item.durationSeconds * 1000;
        // The duration holds the full length in milliseconds by default (90 seconds gives 90000);
        // when saved progress exists it is replaced below by the time left.
        int percentPlayed = 0;
        boolean hasProgress = false;
        boolean playedToEnd = false;

        // Get the on demand info
        OnDemandInfo onDemandInfo = app.getOnDemandInfo(String.valueOf(item.id));
        if (onDemandInfo != null) {
            // Integer percent of the saved position. For example, position 45000 of duration 60000
            // gives 75. A zero duration gives 0.
            percentPlayed = onDemandInfo.duration > 0 ? (onDemandInfo.position * 100) / onDemandInfo.duration : 0;
            // With saved progress the text shows time left rather than full length: a duration of
            // 60000 and position of 45000 give 15000.
            duration = onDemandInfo.duration - onDemandInfo.position;
            hasProgress = true;
            // If percentPlayed reaches Constants.AUDIO_FINISHED_PERCENT, the episode counts as
            // finished and its progress bar is drawn full.
            if (percentPlayed >= Constants.AUDIO_FINISHED_PERCENT) {
                playedToEnd = true;
            }
        }

        // Explicit
        holder.txtExplicit.setVisibility(item.isExplicit ? View.VISIBLE : View.GONE);

        // Set the duration or amount left to play
        holder.txtDateDuration.setText(DateTimeManager.getPodcastDateDuration(item, duration));

        // Show played progress
        if (!playedToEnd && !hasProgress) {
            // Since playedToEnd can only be set when saved info exists, this branch covers exactly
            // the episodes with no saved progress. Finished episodes get a full bar and dimmed
            // text, and partly played ones get a bar at percentPlayed.
            holder.prgPlayed.setVisibility(View.GONE);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));
        } else if (playedToEnd) {
            holder.prgPlayed.setVisibility(View.VISIBLE);
            holder.prgPlayed.setProgress(100);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));
        } else {
            holder.prgPlayed.setVisibility(View.VISIBLE);
            holder.prgPlayed.setProgress(percentPlayed);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));
        }

        // More Click
        holder.btnMore.setOnClickListener(onPodcastMoreClickListener);
        holder.btnMore.setTag(item);
        Touch.increaseTouchArea(holder.btnMore);

        // Play / Pause
        if (app.isOnDemandPlaying(item.toOnDemandItem()) && !app.isOnDemandPaused()) {
            // The pause icon is shown only when this episode is the on-demand item now loaded and
            // the player is not paused; any other state shows play.
            holder.btnPlayPause.setImageResource(R.drawable.player_button_pause_shadow);
        } else {
            holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
        }

        holder.btnPlayPause.setOnClickListener(onPodcastPlayPauseClickListener);
        // Play/pause, more and the row itself each carry the PodcastItem as their tag for their
        // listeners.
        holder.btnPlayPause.setTag(item);

        // Item Click
        holder.btnItem.setOnClickListener(onPodcastClickListener);
        holder.btnItem.setTag(item);
    }

    //*******************************************
    // Holders
    //*******************************************
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        ImageView imgTitle;
        TextView txtTitle;
        ImageButton btnSearch;
        ImageButton btnSort;

        public TitleViewHolder(View itemView) {
            super(itemView);

            imgTitle = itemView.findViewById(R.id.imgTitle);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            btnSearch = itemView.findViewById(R.id.btnSearch);
            btnSort = itemView.findViewById(R.id.btnSort);

            // The touch area of the search and sort buttons is enlarged once, when the holder is
            // created.
            Touch.increaseTouchArea(btnSearch);
            Touch.increaseTouchArea(btnSort);
        }
    }

    public static class PodcastViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgItem;
        public RelativeLayout btnItem;
        public TextView txtTitle;
        public TextView txtExplicit;
        public TextView txtDateDuration;
        public TextView txtSeries;
        public ProgressBar prgPlayed;
        public ImageButton btnMore;
        public ImageButton btnPlayPause;

        public PodcastViewHolder(View v) {
            super(v);

            // The root view of the podcast row layout is the item button, so it must be a
            // RelativeLayout for this cast to succeed.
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

}
