/*
 * Renders the downloads page as a RecyclerView list built from a caller-owned list of
 * DownloadsPageItem rows, where each row's type picks both its layout and its bind routine. The
 * integer from getItemViewType drives onCreateViewHolder, and onBindViewHolder casts the holder
 * back by the same item type, so the two if-chains must stay in step. Clicks are not handled here:
 * the host supplies each listener through a setter, and bind attaches it with the row's
 * DownloadsPageItem or PodcastItem stored as the view's tag, so one shared listener can tell which
 * row was tapped. Edit mode is shared state that is read only at bind time.
 */
package ie.dalmetix.controller.adapter;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.player.OnDemandInfo;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.DownloadsManager;
import ie.dalmetix.model.DownloadsPageItem;
import ie.dalmetix.model.DownloadsPageItemType;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.utils.DateTimeManager;
import ie.dalmetix.utils.GlideApp;
import ie.dalmetix.utils.HtmlCompat;
import ie.dalmetix.utils.Touch;

import java.util.ArrayList;

public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DownloadsAdapter";
    /**
     * Stored by reference, not copied, so the host's later changes to this list are what the
     * adapter shows once it is notified.
     */
    private ArrayList<DownloadsPageItem> items;
    /**
     * The application singleton supplies the series and show feeds, saved playback progress,
     * current playback state, strings and colours used during binding.
     */
    private BaseApplication app;
    /**
     * Host-supplied listeners may be unset; each is attached at bind time, so setting one after
     * rows are bound affects only rows bound afterwards.
     */
    private View.OnClickListener onNavButtonClickListener;
    private View.OnClickListener onEditCancelClickListener;
    private View.OnClickListener onPodcastSelectClickListener;
    private View.OnClickListener onPodcastClickListener;
    private View.OnClickListener onPodcastPlayPauseClickListener;
    private View.OnClickListener onPodcastMoreClickListener;
    /**
     * When true, podcast rows show the selection area instead of play/pause, and the title row's
     * button reads Cancel instead of Edit.
     */
    private boolean editMode = false;

    public DownloadsAdapter(ArrayList<DownloadsPageItem> items) {
        this.items = items;
        this.app = BaseApplication.getInstance();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Only stores the flag; nothing is redrawn until rows are bound again, for example after the
     * host calls a notify method.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnNavButtonClickListener(View.OnClickListener onNavButtonClickListener) {
        this.onNavButtonClickListener = onNavButtonClickListener;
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

    @Override
    public int getItemViewType(int position) {
        // The enum's integer value doubles as the view type, so onCreateViewHolder must compare
        // against the same getValue results.
        return items.get(position).type.getValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // header
        if (viewType == DownloadsPageItemType.HEADER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_downloads_header, parent, false);
            return new TitleViewHolder(view);
        }

        // title
        else if (viewType == DownloadsPageItemType.TITLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title_edit_cancel, parent, false);
            return new TitleEditCancelViewHolder(view);
        }

        // buttons
        else if (viewType == DownloadsPageItemType.PODCASTS_BUTTON.getValue() ||
                viewType == DownloadsPageItemType.LISTEN_BACK_BUTTON.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_downloads_nav_button, parent, false);
            return new NavButtonViewHolder(view);
        }

        // divider
        else if (viewType == DownloadsPageItemType.DIVIDER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_divider, parent, false);
            return new EmptyViewHolder(view);
        }

        // podcast item
        else if (viewType == DownloadsPageItemType.PODCAST_ITEM_BUTTON.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcast, parent, false);
            return new PodcastViewHolder(view);
        }

        // footer
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadsPageItem item = this.items.get(position);
        if (item.type == DownloadsPageItemType.HEADER) {
            setTitle((TitleViewHolder)holder, item);
        } else if (item.type == DownloadsPageItemType.TITLE) {
            setTitleEditCancel((TitleEditCancelViewHolder)holder, item);
        } else if (item.type == DownloadsPageItemType.PODCASTS_BUTTON || item.type == DownloadsPageItemType.LISTEN_BACK_BUTTON) {
            setNavButton((NavButtonViewHolder)holder, item);
        } else if (item.type == DownloadsPageItemType.PODCAST_ITEM_BUTTON) {
            setPodcast((PodcastViewHolder)holder, item.podcastItem);
        }
    }

    protected void setTitle(TitleViewHolder holder, DownloadsPageItem item) {
        holder.txtTitle.setText(item.title);
    }

    /**
     * The listener is reattached on every bind so a recycled view always carries the current host
     * callback, and the label follows editMode as it is at bind time.
     */
    protected void setTitleEditCancel(TitleEditCancelViewHolder holder, DownloadsPageItem item) {
        holder.txtTitle.setText(item.title);
        holder.btnEditCancel.setOnClickListener(onEditCancelClickListener);
        if (editMode) {
            holder.btnEditCancel.setText(R.string.cancel);
        } else {
            holder.btnEditCancel.setText(R.string.edit);
        }
    }

    protected void setNavButton(NavButtonViewHolder holder, DownloadsPageItem item) {
        holder.txtTitle.setText(item.title);
        // The appended role word makes a title such as "Podcasts" read as "Podcasts, button" to a
        // screen reader.
        holder.txtTitle.setContentDescription(item.title + ", button");

        // The badge counts unplayed downloads of the matching kind: listen_back for the
        // listen-back row and podcast for every other nav row.
        int unplayed;
        if (item.type == DownloadsPageItemType.LISTEN_BACK_BUTTON) {
            unplayed = DownloadsManager.getInstance().getUnplayedDownloadsByType("listen_back");
        } else {
            unplayed = DownloadsManager.getInstance().getUnplayedDownloadsByType("podcast");
        }
        // A zero count hides the badge with GONE so it takes no space; a count of 3 shows the text
        // "3".
        if (unplayed > 0) {
            holder.txtDownloadCounter.setText(Integer.toString(unplayed));
            holder.txtDownloadCounter.setVisibility(View.VISIBLE);
        } else {
            holder.txtDownloadCounter.setVisibility(View.GONE);
        }
        holder.lytRow.setOnClickListener(onNavButtonClickListener);
        // The whole DownloadsPageItem is the tag, so one shared listener can tell the two nav rows
        // apart by its type.
        holder.lytRow.setTag(item);
    }

    /**
     * Binds one podcast row from its PodcastItem plus app-wide state: the series or show feed for
     * subtitle and artwork, saved on-demand progress for played state, and current playback for
     * the play/pause icon. Each visibility and colour is set on every path because holders are
     * recycled.
     */
    private void setPodcast(PodcastViewHolder holder, PodcastItem podcastItem) {
        // title
        holder.txtTitle.setText(podcastItem.title);

        // Becomes true only when saved progress reaches the finished percent threshold.
        boolean isFinished = false;

        // series and image
        if (podcastItem.type != null && podcastItem.type.equals("podcast")) {
            SeriesItem seriesItem = app.seriesFeed.getSeries(podcastItem.seriesId);
            if (seriesItem != null) {
                holder.txtSeries.setVisibility(View.VISIBLE);
                holder.txtSeries.setText(seriesItem.title);
            } else {
                holder.txtSeries.setVisibility(View.GONE);
            }
            // Images only load for http or https addresses; otherwise the recycled view is
            // cleared.
            if (podcastItem.imageUrl != null && podcastItem.imageUrl.startsWith("http")) {
                GlideApp.with(app)
                        .load(podcastItem.imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imgItem);
            } else {
                GlideApp.with(app).clear(holder.imgItem);
                holder.imgItem.setImageDrawable(null);
            }
        } else {
            // Show artwork is found through the shows feed by the item's showId.
            ShowItem showItem = app.showsFeed.getShow(podcastItem.showId);
            // The thumbnail is preferred and the full logo is the fallback. A missing show loads
            // no image.
            if (showItem != null && showItem.logoThumbnailUrl != null && showItem.logoThumbnailUrl.startsWith("http")) {
                GlideApp.with(app)
                        .load(showItem.logoThumbnailUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imgItem);
            } else if (showItem != null && showItem.logoUrl != null && showItem.logoUrl.startsWith("http")) {
                GlideApp.with(app)
                        .load(showItem.logoUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imgItem);
            } else {
                GlideApp.with(app).clear(holder.imgItem);
            }
            holder.txtSeries.setVisibility(View.GONE);
        }

        // Default time left is the full duration in milliseconds, used when nothing is saved; 1800
        // seconds gives 1800000.
        int timeLeft = podcastItem.durationSeconds * 1000;
        int percentPlayed = 0;
        int position = 0;
        boolean isOnDemandInfo = false;

        // Saved progress is keyed by the item id as a string; null means no progress is stored for
        // this podcast.
        OnDemandInfo onDemandInfo = app.getOnDemandInfo(String.valueOf(podcastItem.id));
        if (onDemandInfo != null) {
            // Integer percent from the saved position, e.g. 59400 of 60000 gives 99; a zero
            // duration gives 0.
            percentPlayed = onDemandInfo.duration > 0 ? onDemandInfo.position * 100 / onDemandInfo.duration : 0;
            // Time left is taken from the saved values, e.g. 60000 - 59400 = 600, and
            // getPodcastDateDuration compares it with the end marker.
            timeLeft = onDemandInfo.duration - onDemandInfo.position;
            isOnDemandInfo = true;

            // is the podcast finished?
            if (percentPlayed >= Constants.AUDIO_FINISHED_PERCENT) {
                isFinished = true;
            }
        }

        // is explicit
        holder.txtExplicit.setVisibility(podcastItem.isExplicit ? View.VISIBLE : View.GONE);

        // podcast date and time
        Spanned spanned = getPodcastDateDuration(podcastItem, timeLeft);
        holder.txtDateDuration.setText(spanned);

        // Three display states: nothing saved shows the unplayed marker with no progress bar;
        // finished fills the bar and darkens both texts; started but unfinished shows the bar at
        // percentPlayed with normal colours.
        if (!isFinished && !isOnDemandInfo) {
            holder.prgPlayed.setVisibility(View.GONE);
            holder.imgUnplayed.setVisibility(View.VISIBLE);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));
        } else if (isFinished) {
            holder.prgPlayed.setVisibility(View.VISIBLE);
            holder.prgPlayed.setProgress(100);
            holder.imgUnplayed.setVisibility(View.GONE);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));
        } else {
            holder.prgPlayed.setVisibility(View.VISIBLE);
            holder.prgPlayed.setProgress(percentPlayed);
            holder.imgUnplayed.setVisibility(View.GONE);
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));
        }

        // more
        holder.btnMore.setOnClickListener(onPodcastMoreClickListener);
        holder.btnMore.setTag(podcastItem);
        // Enlarges the tappable area of the small more button.
        Touch.increaseTouchArea(holder.btnMore);
        // The spoken label holds a #TITLE# placeholder that is replaced with the podcast title.
        String desc = app.getString(R.string.talkback_podcast_more_button).replace("#TITLE#", podcastItem.title);
        holder.btnMore.setContentDescription(desc);

        // Edit mode hides play/pause and shows the selection area; the tick image and its spoken
        // label follow podcastItem.selected on each bind.
        if (editMode) {
            holder.lytPlayPause.setVisibility(View.GONE);
            holder.lytEdit.setVisibility(View.VISIBLE);
            holder.lytEdit.setOnClickListener(onPodcastSelectClickListener);
            holder.lytEdit.setTag(podcastItem);
            if (podcastItem.selected) {
                holder.btnTick.setImageResource(R.drawable.button_tick);
                holder.btnTick.setContentDescription(app.getString(R.string.talkback_selected_button));
            } else {
                holder.btnTick.setImageBitmap(null);
                holder.btnTick.setContentDescription(app.getString(R.string.talkback_unselected_button));
            }
        } else {
            holder.lytPlayPause.setVisibility(View.VISIBLE);
            holder.lytEdit.setVisibility(View.GONE);

            // is this podcast playing
            if (app.isOnDemandPlaying(podcastItem.toOnDemandItem()) && !app.isOnDemandPaused()) {
                holder.btnPlayPause.setImageResource(R.drawable.player_button_pause_shadow);
                holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_pause_button));
            } else {
                holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
                holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_play_button));
            }
            holder.btnPlayPause.setOnClickListener(onPodcastPlayPauseClickListener);
            holder.btnPlayPause.setTag(podcastItem);
        }

        // button
        holder.btnItem.setOnClickListener(onPodcastClickListener);
        holder.btnItem.setTag(podcastItem);
    }

    /**
     * Builds an HTML string of the published date in grey, followed, when timeLeft is below the
     * full duration, by a separator and either a coral finished label or the time-left text. Time
     * left under AUDIO_END_MARKER_MSECS counts as finished here, which is a separate test from the
     * percent threshold in setPodcast.
     */
    private Spanned getPodcastDateDuration(PodcastItem podcastItem, int timeLeft) {
        boolean isFinished = (timeLeft < Constants.AUDIO_END_MARKER_MSECS);

        StringBuilder sb = new StringBuilder();
        // Masking keeps the RGB bits for the font tag, so 0xFF999999 is written as 999999.
        int color = ContextCompat.getColor(app, R.color.shuffle_grey) & 0x00FFFFFF; // remove alpha
        sb.append("<font color=#").append(Integer.toHexString(color)).append(">");
        sb.append(podcastItem.getPublishedAt());
        sb.append("</font>");
        // With no saved progress timeLeft equals the full duration, this test fails, and only the
        // date is shown.
        if (timeLeft < podcastItem.durationSeconds * 1000) {
            sb.append(" - ");
            if (isFinished) {
                color = ContextCompat.getColor(app, R.color.shuffle_coral) & 0x00FFFFFF; // remove alpha
                sb.append("<font color=#").append(Integer.toHexString(color)).append(">");
                sb.append(app.getString(R.string.podcast_finished));
                sb.append("</font>");
            } else {
                sb.append(DateTimeManager.getTimeLeft(timeLeft, app.getString(R.string.podcast_time_left)));
            }
        }
        return HtmlCompat.fromHtml(sb.toString());
    }

    /**
     * The row root itself is the tappable item, so the layout root must be a RelativeLayout;
     * btnTick is looked up inside lytEdit.
     */
    public static class PodcastViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout btnItem, lytPlayPause, lytEdit;
        public ImageView imgItem, imgUnplayed;
        public TextView txtTitle, txtDateDuration, txtExplicit, txtSeries;
        public ImageButton btnMore, btnPlayPause, btnTick;
        public ProgressBar prgPlayed;

        public PodcastViewHolder(View itemView) {
            super(itemView);
            btnItem = (RelativeLayout) itemView;
            imgItem = (ImageView) itemView.findViewById(R.id.imgItem);
            lytPlayPause = (RelativeLayout) itemView.findViewById(R.id.lytPlayPause);
            btnPlayPause = (ImageButton) itemView.findViewById(R.id.btnPlayPause);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtExplicit = (TextView) itemView.findViewById(R.id.txtExplicit);
            txtDateDuration = (TextView) itemView.findViewById(R.id.txtDateDuration);
            txtSeries = (TextView) itemView.findViewById(R.id.txtSeries);
            prgPlayed = (ProgressBar) itemView.findViewById(R.id.prgPlayed);
            btnMore = (ImageButton) itemView.findViewById(R.id.btnMore);
            imgUnplayed = (ImageView) itemView.findViewById(R.id.imgUnplayed);
            lytEdit = (RelativeLayout) itemView.findViewById(R.id.lytEdit);
            btnTick = (ImageButton) lytEdit.findViewById(R.id.btnTick);
        }
    }

    /**
     * The root is cast to RelativeLayout and serves as the click target for the whole row.
     */
    public static class NavButtonViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout lytRow;
        TextView txtTitle, txtDownloadCounter;
        public NavButtonViewHolder(View itemView) {
            super(itemView);
            lytRow = (RelativeLayout) itemView;
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDownloadCounter = (TextView) itemView.findViewById(R.id.txtDownloadCounter);
        }
    }

    /**
     * btnEditCancel is a TextView that acts as the edit/cancel button, so its label is set with
     * setText.
     */
    public static class TitleEditCancelViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle, btnEditCancel;
        public TitleEditCancelViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            btnEditCancel = (TextView) itemView.findViewById(R.id.btnEditCancel);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        public TitleViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        }
    }

    /**
     * Holds no view references; used for divider and footer rows that need no binding.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
