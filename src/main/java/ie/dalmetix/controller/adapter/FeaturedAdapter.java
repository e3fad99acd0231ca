/*
 * Shows featured banners in a RecyclerView; each banner is tappable through the inherited item
 * listener and carries a deep link parsed from its clickthrough URL. A padding item appended after
 * the banners supplies a spacing footer. While a banner row is attached to the window, its holder
 * polls once a second and shows a play or stop icon when the deep link points at a station or
 * music stream, reflecting whether that stream is playing; detaching the row stops the polling.
 */
package ie.dalmetix.controller.adapter;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.BannerItem;
import ie.dalmetix.model.DeepLink;
import ie.dalmetix.model.DeepLinkActionType;
import ie.dalmetix.model.DeepLinkManager;
import ie.dalmetix.model.PaddingItem;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.utils.GlideApp;

import java.util.ArrayList;

public class FeaturedAdapter extends BaseItemAdapter {

    /**
     * Banners go into the inherited items list followed by one PaddingItem, so the list always
     * ends with the spacing row, even when banners is empty.
     */
    public FeaturedAdapter(ArrayList<BannerItem> banners) {
        this.items.addAll(banners);
        this.items.add(new PaddingItem());
        this.app = BaseApplication.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        // 5: banner, 7: spacing footer
        if (items.get(position) instanceof BannerItem) {
            return 5;
        } else {
            return 7;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).startAudioStateTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).stopAudioStateTimer();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // banner
        if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discover_featured, parent, false);
            return new ItemViewHolder(view);
        }

        // spacing and footer
        else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_very_large_spacing, parent, false);
            return new EmptyViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = items.get(position);
        if (object instanceof BannerItem) {
            BannerItem item = (BannerItem) object;
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // image
            if (item.imageUrl != null && item.imageUrl.startsWith("http")) {
                GlideApp.with(app)
                        .load(item.imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(itemHolder.imgItem);
            } else {
                GlideApp.with(app).clear(itemHolder.imgItem);
                itemHolder.imgItem.setImageDrawable(null);
            }

            // listener
            itemHolder.btnItem.setOnClickListener(onItemClickListener);
            itemHolder.btnItem.setTag(item);

            // deep links
            itemHolder.deepLink = DeepLinkManager.getInstance().getDeepLink(Uri.parse(item.clickthroughUrl));

            // logging
            Log.d("IMD", "banner: " + item.toString());
            Log.d("IMD", "deepLink: " + itemHolder.deepLink.toString());

            // talkback
            String desc = app.getString(R.string.talkback_banner_button);
            itemHolder.btnItem.setContentDescription(desc);
        }
    }

    /**
     * Holds a banner's views and deep link and owns its one-second audio-state loop;
     * audioStateHandler is non-null only between a start and the matching stop.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public View btnItem;
        public ImageView imgItem, imgPlayStop;
        public DeepLink deepLink;
        private Handler audioStateHandler = null;
        private Runnable audioStateTimer;
        private BaseApplication app;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.app = BaseApplication.getInstance();
            this.audioStateTimer = new Runnable() {
                @Override
                public void run() {
                    updateAudioState();
                }
            };
            imgItem = (ImageView) itemView.findViewById(R.id.imgItem);
            btnItem = itemView.findViewById(R.id.btnItem);
            imgPlayStop = (ImageView) itemView.findViewById(R.id.imgPlayStop);
        }

        public void startAudioStateTimer() {
            // A new Handler is created on each start, bound to the calling thread's looper, and
            // the first check runs at once rather than after the delay.
            audioStateHandler = new Handler();
            audioStateHandler.postDelayed(audioStateTimer, 1 * 1000);
            updateAudioState();
        }

        public void stopAudioStateTimer() {
            // Removing the pending callbacks ends the loop, because each run continues only by
            // reposting through this handler.
            audioStateHandler.removeCallbacks(audioStateTimer);
            audioStateHandler = null;
        }

        /**
         * The icon is updated on the UI thread through a post on the view, and the method then
         * schedules itself again one second later, which is what keeps the loop repeating.
         */
        public void updateAudioState() {
            // display the stop / play button (live streams only)
            imgPlayStop.post(new Runnable() {
                @Override
                public void run() {
                    // no deep link, do not display play/stop
                    if (deepLink.segment1 == null) {
                        imgPlayStop.setVisibility(View.GONE);
                    }

                    // has deep link, display play/stop
                    else {
                        imgPlayStop.setVisibility(View.VISIBLE);
                        // discover streams, display play/stop by station id
                        if (deepLink.action.equals(DeepLinkActionType.STATIONS)) {
                            // segment1 is parsed as an integer; STATIONS links look the stream up
                            // by station id, while MUSIC links below look it up by stream id.
                            int stationId = Integer.parseInt(deepLink.segment1);
                            StreamItem stream = app.streamsFeed.getStreamByStationId(stationId);
                            // Shows the stop icon while the matched stream plays and the play icon
                            // otherwise.
                            if (app.isStreamPlaying(stream)) {
                                imgPlayStop.setImageResource(R.drawable.player_button_stop);
                            } else {
                                imgPlayStop.setImageResource(R.drawable.player_button_play);
                            }
                        }

                        // music streams, display play/stop by stream/page id
                        else if(deepLink.action.equals(DeepLinkActionType.MUSIC)) {
                            int streamId = Integer.parseInt(deepLink.segment1);
                            StreamItem stream = app.streamsFeed.getStream(streamId);
                            if (app.isStreamPlaying(stream)) {
                                imgPlayStop.setImageResource(R.drawable.player_button_stop);
                            } else {
                                imgPlayStop.setImageResource(R.drawable.player_button_play);
                            }
                        }

                        // all other deep links do not display play/stop, configured for live only
                        else {
                            imgPlayStop.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Rescheduling through the holder's handler keeps the loop going until
            // stopAudioStateTimer removes the callback.
            audioStateHandler.postDelayed(audioStateTimer, 1 * 1000);
        }
    }
}
