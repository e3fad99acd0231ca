/*
 * Drives the queue screen's RecyclerView from one list of QueuePageItem rows, where each row's
 * QueuePageItemType picks both the layout built in onCreateViewHolder and the binder run in
 * onBindViewHolder. Podcast rows take their progress bar, remaining time and play/pause icon from
 * the application's on-demand playback state. Up-next rows swap their play/pause control for a
 * selection tick while editMode is on. Drag reordering runs in two parts: the handle's touch
 * listener reports drag start and end to the OnDragListener, and onItemMove reorders the shared
 * list in place and raises the updated flag. Click listeners come from setters and are attached at
 * bind time with the PodcastItem as the view tag.
 */
package ie.dalmetix.controller.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.renvolia.framework.player.OnDemandInfo;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.QueuePageItem;
import ie.dalmetix.model.QueuePageItemType;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.utils.DateTimeManager;
import ie.dalmetix.utils.GlideApp;
import ie.dalmetix.utils.Touch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    private static final String TAG = "QueueAdapter";

    /**
     * Application singleton used for the series feed, playback state, resources, strings and as
     * the Glide context.
     */
    private BaseApplication app;
    /**
     * The caller's list is kept by reference, not copied. Drag moves reorder it in place, and
     * getItems hands back this same list.
     */
    private ArrayList<QueuePageItem> items;
    /**
     * Read only while binding TITLE and NEXT_UP_BUTTON rows. setEditMode does not notify, so rows
     * show a new value only after they are rebound.
     */
    private boolean editMode = false;
    /**
     * Set by the first onItemMove and never cleared in this class, so it means "moved at least
     * once since construction".
     */
    private boolean updated = false;

    /**
     * Called from the drag handle's touch listener and from onItemClear without a null check, so
     * it must be set before any row can be dragged.
     */
    private OnDragListener dragListener;
    private View.OnClickListener onEditCancelClickListener;
    private View.OnClickListener onPodcastSelectClickListener;
    private View.OnClickListener onPodcastClickListener;
    private View.OnClickListener onPodcastPlayPauseClickListener;
    private View.OnClickListener onPodcastMoreClickListener;

    public QueueAdapter(ArrayList<QueuePageItem> items) {
        this.items = items;
        app = BaseApplication.getInstance();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Stores the flag only. The caller has to refresh the list so the TITLE button label and the
     * up-next rows pick it up.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setOnEditCancelClickListener(View.OnClickListener onEditCancelClickListener) {
        this.onEditCancelClickListener = onEditCancelClickListener;
    }

    public void setOnPodcastSelectClickListener(View.OnClickListener onPodcastSelectClickListener) {
        this.onPodcastSelectClickListener = onPodcastSelectClickListener;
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

    /**
     * Returns the enum's int value, which onCreateViewHolder compares back against the same
     * QueuePageItemType values.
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
     * NOW_PLAYING_BUTTON and NEXT_UP_BUTTON both get a PodcastViewHolder but use different
     * layouts. DIVIDER and any unmatched value get an EmptyViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // if header
        if (viewType == QueuePageItemType.HEADER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_title, parent, false);
            return new TitleViewHolder(view);

            // if title
        } else if (viewType == QueuePageItemType.TITLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title_edit_cancel, parent, false);
            return new TitleEditCancelViewHolder(view);

            // if divider
        } else if (viewType == QueuePageItemType.DIVIDER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_divider, parent, false);
            return new EmptyViewHolder(view);

            // if now playing
        } else if (viewType == QueuePageItemType.NOW_PLAYING_BUTTON.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcast, parent, false);
            return new PodcastViewHolder(view);

            // if queue item
        } else if (viewType == QueuePageItemType.NEXT_UP_BUTTON.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcast_up_next, parent, false);
            return new PodcastViewHolder(view);

            // if empty row
        } else {
            // Fallback for every view type not matched above: a footer row with nothing bound.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    /**
     * Each cast relies on onCreateViewHolder having built the matching holder for the same type.
     * DIVIDER and footer rows fall through and bind nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        QueuePageItem item = items.get(position);

        if(item.type == QueuePageItemType.HEADER) {
            setTitle((TitleViewHolder) holder, item);

        } else if(item.type == QueuePageItemType.TITLE) {
            setTitleEditCancel((TitleEditCancelViewHolder) holder, item);

        } else if(item.type == QueuePageItemType.NOW_PLAYING_BUTTON) {
            // Podcast rows dereference onDemandItem.podcastItem directly, so both must be present
            // for these two types.
            setNowPlayingPodcast((PodcastViewHolder) holder, item.onDemandItem.podcastItem);

        } else if(item.type == QueuePageItemType.NEXT_UP_BUTTON) {
            setUpNextPodcast((PodcastViewHolder) holder, item.onDemandItem.podcastItem);
        }
    }

    protected void setTitle(TitleViewHolder holder, QueuePageItem item) {
        holder.txtTitle.setText(item.title);
    }

    /**
     * The shared edit/cancel listener is reattached on each bind, and the label shows Cancel while
     * in edit mode and Edit otherwise.
     */
    protected void setTitleEditCancel(TitleEditCancelViewHolder holder, QueuePageItem item) {
        holder.txtTitle.setText(item.title);
        holder.btnEditCancel.setOnClickListener(onEditCancelClickListener);
        if(editMode) {
            holder.btnEditCancel.setText(R.string.cancel);
        } else {
            holder.btnEditCancel.setText(R.string.edit);
        }
    }

    // region PodcastViewHolder

    public class PodcastViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public RelativeLayout btnItem;
        public ImageView imgItem;
        public RelativeLayout lytPlayPause;
        public ImageButton btnPlayPause;
        public TextView txtTitle;
        public TextView txtExplicit;
        public TextView txtDateDuration;
        public TextView txtSeries;
        public ProgressBar prgPlayed;
        public ImageButton btnMore;
        public View vieDividerTop;
        public ImageButton btnHandle;
        public RelativeLayout lytEdit;
        public ImageButton btnTick;

        /**
         * One holder serves both podcast layouts. A view absent from the inflated layout leaves
         * its field null, and btnTick is searched for only inside lytEdit.
         */
        public PodcastViewHolder(View itemView) {
            super(itemView);

            vieDividerTop = itemView.findViewById(R.id.vieDividerTop);

            // When the row root is itself a RelativeLayout, the root becomes the click target;
            // otherwise the btnItem child is looked up.
            if(itemView instanceof RelativeLayout) {
                btnItem = (RelativeLayout)itemView;
            } else {
                btnItem = itemView.findViewById(R.id.btnItem);
            }

            imgItem = itemView.findViewById(R.id.imgItem);
            lytPlayPause = itemView.findViewById(R.id.lytPlayPause);
            btnPlayPause = itemView.findViewById(R.id.btnPlayPause);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtExplicit = itemView.findViewById(R.id.txtExplicit);
            txtDateDuration = itemView.findViewById(R.id.txtDateDuration);
            txtSeries = itemView.findViewById(R.id.txtSeries);
            prgPlayed = itemView.findViewById(R.id.prgPlayed);
            btnMore = itemView.findViewById(R.id.btnMore);
            btnHandle = itemView.findViewById(R.id.btnHandle);
            lytEdit = itemView.findViewById(R.id.lytEdit);

            if(lytEdit != null)
                btnTick = lytEdit.findViewById(R.id.btnTick);
        }

        /**
         * Shows the top divider line on the row being dragged. A layout without that view makes
         * this a no-op, and any exception is logged at debug level.
         */
        @Override
        public void onItemSelected() {
            try {
                if(vieDividerTop == null)
                    return;

                // show selected item divider line
                vieDividerTop.setVisibility(View.VISIBLE);
            } catch(Exception e) {
                Log.d(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
            }
        }

        /**
         * Hides the divider and reports the end of the drag. The handle's ACTION_UP also calls
         * onFinishDrag, so the listener can be told from both places.
         */
        @Override
        public void onItemClear() {
            // hide selected item divider line
            vieDividerTop.setVisibility(View.GONE);
            dragListener.onFinishDrag(this);
        }
    }

    /**
     * Binds the now-playing row. Unlike up-next rows, it always shows the play/pause control and
     * hides the edit layout, whatever editMode is.
     */
    private void setNowPlayingPodcast(PodcastViewHolder holder, PodcastItem item) {

        // set title
        holder.txtTitle.setText(item.title);

        // set series
        if(item.type != null && item.type.equals("podcast")) {
            // A series line appears only for type "podcast" whose series is found in the feed.
            // Every other path sets it GONE so a recycled row does not keep an old series title.
            SeriesItem seriesItem = app.seriesFeed.getSeries(item.seriesId);
            if(seriesItem != null) {
                holder.txtSeries.setVisibility(View.VISIBLE);
                holder.txtSeries.setText(seriesItem.title);
            } else {
                holder.txtSeries.setVisibility(View.GONE);
            }
        } else {
            holder.txtSeries.setVisibility(View.GONE);
        }

        // Images load only for http(s) URLs. Otherwise the recycled ImageView is cleared.
        if(item.imageUrl != null && item.imageUrl.startsWith("http")) {
            GlideApp.with(app)
                    .load(item.imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgItem);
        } else {
            // clear cancels any Glide request still pending for this view, so a slow load for a
            // previous item cannot land here later. Then the old drawable is removed.
            GlideApp.with(app).clear(holder.imgItem);
            holder.imgItem.setImageDrawable(null);
        }

        int percentagePlayed = 0;
        boolean runningOrComplete = false;
        boolean complete = false;
        // Fallback for items with no playback info, for example 1800 s gives 1,800,000 ms shown as
        // the full length.
        int durationInMs = item.durationSeconds * 1000;

        // Playback info is looked up by the item id converted to a string. Null means the item has
        // never been started.
        OnDemandInfo onDemandInfo = app.getOnDemandInfo(String.valueOf(item.id));
        if(onDemandInfo != null) {
            // Position and duration are in ms. For example, 45000 of 60000 gives 75%, and the
            // remaining 15000 ms is what is shown. A zero duration gives 0%.
            percentagePlayed = onDemandInfo.duration > 0 ? (onDemandInfo.position * 100) / onDemandInfo.duration : 0;
            // Once info exists, the remaining time replaces the full length given to
            // DateTimeManager.
            durationInMs = onDemandInfo.duration - onDemandInfo.position;
            // Integer division truncates, so 59,999 of 60,000 ms gives 99%. Completion is reached
            // only when that truncated value is at least Constants.AUDIO_FINISHED_PERCENT.
            complete = percentagePlayed >= Constants.AUDIO_FINISHED_PERCENT;
            // True whenever info exists, even at position 0, so a started item shows the progress
            // bar at 0% rather than hiding it.
            runningOrComplete = true;
        }

        holder.txtExplicit.setVisibility(item.isExplicit ? View.VISIBLE : View.GONE);
        holder.txtDateDuration.setText(DateTimeManager.getPodcastDateDuration(item, durationInMs));

        // complete implies runningOrComplete, so this branch is just "no playback info". In that
        // case the bar is hidden and normal colours are restored on the recycled row.
        if(!complete && !runningOrComplete) {
            // item has not been played, or complete
            holder.prgPlayed.setVisibility(View.GONE);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));

        } else if(complete) {
            // item has been completed
            holder.prgPlayed.setVisibility(View.VISIBLE);
            holder.prgPlayed.setProgress(100);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));

        } else {
            // item has been has been played, but not complete
            holder.prgPlayed.setVisibility(View.VISIBLE);
            holder.prgPlayed.setProgress(percentagePlayed);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));
        }

        // set more button listener and tag
        holder.btnMore.setOnClickListener(onPodcastMoreClickListener);
        // The tag lets one shared listener tell which podcast's more button was tapped.
        holder.btnMore.setTag(item);
        Touch.increaseTouchArea(holder.btnMore);

        // The #TITLE# placeholder in the accessibility string is replaced with this item's title.
        String contentDescription = app.getString(R.string.talkback_podcast_more_button).replace("#TITLE#", item.title);
        holder.btnMore.setContentDescription(contentDescription);

        // show/hide
        holder.lytPlayPause.setVisibility(View.VISIBLE);
        holder.lytEdit.setVisibility(View.GONE);

        // set play pause icon
        if(app.isOnDemandPlaying(item.toOnDemandItem()) && !app.isOnDemandPaused()) {
            holder.btnPlayPause.setImageResource(R.drawable.player_button_pause_shadow);
            holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_pause_button));
        } else {
            holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
            holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_play_button));
        }

        // set play pause click listener and tag
        holder.btnPlayPause.setOnClickListener(onPodcastPlayPauseClickListener);
        holder.btnPlayPause.setTag(item);

        // set item click listener and tag
        holder.btnItem.setOnClickListener(onPodcastClickListener);
        holder.btnItem.setTag(item);
    }

    /**
     * Binds an up-next row. Title, series, image and progress follow the same rules as the
     * now-playing row. It differs in the edit-mode controls and the drag handle.
     */
    private void setUpNextPodcast(PodcastViewHolder holder, PodcastItem item) {

        // set title
        holder.txtTitle.setText(item.title);

        // set series
        if(item.type != null && item.type.equals("podcast")) {
            SeriesItem seriesItem = app.seriesFeed.getSeries(item.seriesId);
            if(seriesItem != null) {
                holder.txtSeries.setVisibility(View.VISIBLE);
                holder.txtSeries.setText(seriesItem.title);
            } else {
                holder.txtSeries.setVisibility(View.GONE);
            }
        } else {
            holder.txtSeries.setVisibility(View.GONE);
        }

        if(item.imageUrl != null && item.imageUrl.startsWith("http")) {
            GlideApp.with(app)
                    .load(item.imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgItem);
        } else {
            GlideApp.with(app).clear(holder.imgItem);
            holder.imgItem.setImageDrawable(null);
        }

        int percentagePlayed = 0;
        boolean runningOrComplete = false;
        boolean complete = false;
        int durationInMs = item.durationSeconds * 1000;

        OnDemandInfo onDemandInfo = app.getOnDemandInfo(String.valueOf(item.id));
        if(onDemandInfo != null) {
            percentagePlayed = onDemandInfo.duration > 0 ? (onDemandInfo.position * 100) / onDemandInfo.duration : 0;
            durationInMs = onDemandInfo.duration - onDemandInfo.position;
            complete = percentagePlayed >= Constants.AUDIO_FINISHED_PERCENT;
            runningOrComplete = true;
        }

        holder.txtExplicit.setVisibility(item.isExplicit ? View.VISIBLE : View.GONE);
        holder.txtDateDuration.setText(DateTimeManager.getPodcastDateDuration(item, durationInMs));

        if(!complete && !runningOrComplete) {
            // item has not been played, or complete
            holder.prgPlayed.setVisibility(View.GONE);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));

        } else if(complete) {
            // item has been completed
            holder.prgPlayed.setVisibility(View.VISIBLE);
            holder.prgPlayed.setProgress(100);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));

        } else {
            // item has been has been played, but not complete
            holder.prgPlayed.setVisibility(View.VISIBLE);
            holder.prgPlayed.setProgress(percentagePlayed);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));
        }

        // In edit mode the tick layout replaces play/pause and carries the item as its tag. The
        // tick shows item.selected as it was at bind time.
        if(editMode) {
            // show/hide
            holder.lytPlayPause.setVisibility(View.GONE);
            holder.lytEdit.setVisibility(View.VISIBLE);
            holder.lytEdit.setOnClickListener(onPodcastSelectClickListener);
            holder.lytEdit.setTag(item);

            if(item.selected) {
                holder.btnTick.setImageResource(R.drawable.button_tick);
                holder.btnTick.setContentDescription(app.getString(R.string.talkback_selected_button));
            } else {
                // Clearing the image keeps a recycled row from still showing a tick for an
                // unselected item.
                holder.btnTick.setImageBitmap(null);
                holder.btnTick.setContentDescription(app.getString(R.string.talkback_unselected_button));
            }

        } else {
            // show/hide
            holder.lytPlayPause.setVisibility(View.VISIBLE);
            holder.lytEdit.setVisibility(View.GONE);

            // set play pause icon
            if(app.isOnDemandPlaying(item.toOnDemandItem()) && !app.isOnDemandPaused()) {
                holder.btnPlayPause.setImageResource(R.drawable.player_button_pause_shadow);
                holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_pause_button));
            } else {
                holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
                holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_play_button));
            }

            // set play pause click listener
            holder.btnPlayPause.setOnClickListener(onPodcastPlayPauseClickListener);
            holder.btnPlayPause.setTag(item);
        }

        // set item click listener and tag
        holder.btnItem.setOnClickListener(onPodcastClickListener);
        holder.btnItem.setTag(item);

        // drag listener
        holder.btnHandle.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                } else if(motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragListener.onFinishDrag(holder);
                }

                return false;
            }
        });
    }

    // endregion

    // region row swap

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        items.get(toPosition).order = toPosition;
        items.get(fromPosition).order = fromPosition;
        notifyItemMoved(fromPosition, toPosition);
        updated = true;
        return true;
    }

    /**
     * Swipe dismissal is ignored, so the row stays in the list.
     */
    @Override
    public void onItemDismiss(int position) {
        // do nothing
    }

    /**
     * The same list passed to the constructor, including any reordering done by drags.
     */
    public ArrayList<QueuePageItem> getItems() {
        return items;
    }

    public boolean isUpdated() {
        return updated;
    }

    // endregion

    // region base ViewHolders

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Used for divider and footer rows, which have no bound views.
         */
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for HEADER rows: only the title text is bound.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
        }
    }

    /**
     * Holder for TITLE rows: a title plus the edit/cancel text button whose label follows
     * editMode.
     */
    public static class TitleEditCancelViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView btnEditCancel;

        public TitleEditCancelViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            btnEditCancel = itemView.findViewById(R.id.btnEditCancel);
        }
    }

    // endregion
}
