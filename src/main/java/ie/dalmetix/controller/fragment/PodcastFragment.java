package ie.dalmetix.controller.fragment;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.model.DownloadsManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.QueueManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShareManager;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.utils.GlideApp;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Detail screen for one podcast, with subscribe, share, queue, download and play controls that
 * reflect shared app state.
 */
public class PodcastFragment extends BaseFragment implements AudioEventListener {

    private static final String TAG = "PodcastFragment";

    // private variables
    private PodcastItem podcastItem;
    private ArrayList<PodcastItem> podcastItems;
    private SeriesItem seriesItem;
    private Button btnSubscribe;
    private LinearLayout btnPlayPause;
    private ImageButton btnQueue, btnDownload;

    // instance
    private static PodcastFragment instance;
    /**
     * Returns null whenever no visible PodcastFragment is resumed, so callers must null-check.
     */
    public static PodcastFragment getInstance() { return instance; }
    public PodcastFragment() {
        // required empty public constructor
    }

    // create new instance for a podcast item and its list
    public static PodcastFragment newInstance(final PodcastItem onDemandItem, final ArrayList<PodcastItem> onDemandItems) {
        final PodcastFragment fragment = new PodcastFragment();
        final Bundle args = new Bundle();
        args.putSerializable("podcastItem", onDemandItem);
        args.putSerializable("podcastItems", onDemandItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast, container, false);

        // get arguments
        final Bundle args = getArguments();
        // Arguments are required: a fragment built without newInstance fails here on a null Bundle
        // or null podcastItem.
        podcastItem = (PodcastItem)args.getSerializable("podcastItem");
        podcastItems = (ArrayList<PodcastItem>)args.getSerializable("podcastItems");

        // load series from feed
        seriesItem = shuffleApp.seriesFeed.getSeries(podcastItem.seriesId);

        // image
        ImageView podcastImageView = rootView.findViewById(R.id.imgItem);

        // load image
        GlideApp.with(shuffleApp).load(podcastItem.imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade()).into(podcastImageView);

        // get series title
        final TextView txtSeriesTitle = (TextView) rootView.findViewById(R.id.txtSeriesTitle);
        final TextView txtSeriesSubtitle = (TextView) rootView.findViewById(R.id.txtSeriesSubtitle);

        // make sure we have found a series
        if(seriesItem != null) {
            txtSeriesTitle.setText(seriesItem.title);
            // Any lookup failure inside getSeriesSubtitle yields a partial or empty string rather
            // than an exception.
            txtSeriesSubtitle.setText(getSeriesSubtitle(seriesItem));
        }else{
            // couldn't find series. hide element
            rootView.findViewById(R.id.lytTitle).setVisibility(View.GONE);
            rootView.findViewById(R.id.lytSubtitle).setVisibility(View.GONE);
        }

        // podcast title
        final TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(podcastItem.title);

        // date and duration (e.g. 12 DEC 18 / 22 MIN)
        final TextView txtDateDuration = (TextView) rootView.findViewById(R.id.txtDateDuration);
        txtDateDuration.setText(podcastItem.getDateDuration());

        // description
        final TextView txtDescription = (TextView) rootView.findViewById(R.id.txtDescription);
        txtDescription.setText(podcastItem.description);

        // get subscribe button. add listener. then update button
        btnSubscribe = rootView.findViewById(R.id.btnSubscribe);
        btnSubscribe.setOnClickListener(onSubscribeButtonListener);
        // Must run after btnSubscribe is assigned; it hides the button when the series is unknown.
        updateSubscribeButton();

        // get share button
        final ImageButton btnShare = rootView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(onShareButtonListener);

        // get queue button and add listener
        btnQueue = rootView.findViewById(R.id.btnQueue);
        btnQueue.setOnClickListener(onQueueButtonListener);

        // update queue button
        updateQueueButton();

        // get download button and add listener
        btnDownload = rootView.findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(onDownloadButtonListener);

        // update download button
        updateDownloadButton();

        // get play/pause button and add listener
        btnPlayPause = rootView.findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(onPlayPauseButtonListener);

        // update play/pause button
        updatePlayPauseButton();

        // accessibility service, move focus
        ((BaseActivity)getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_series_title);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // clear instance
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // only set instance when visible to the user
        if (getUserVisibleHint() == false)
            return;

        // set instance
        instance = this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // get series subtitle (e.g. station | category)
    private String getSeriesSubtitle(final SeriesItem seriesItem) {
        final StringBuilder seriesSubtitle = new StringBuilder();

        try {
            // get station name if avalible
            StationItem station = shuffleApp.stationsFeed.getStationById(seriesItem.stationId);
            if (station != null) {
                seriesSubtitle.append(station.getTitle());
                seriesSubtitle.append(" | ");
            }

            // get category string
            seriesSubtitle.append(shuffleApp.categoriesFeed.getCategoryById(seriesItem.getCategoryId()).title);

        } catch (Exception ex) {
        }

        return  seriesSubtitle.toString();
    }

    // button click. subscribe/unsubscribe button
    public View.OnClickListener onSubscribeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // series item of this podcast
            SeriesItem seriesItem = PodcastFragment.this.seriesItem;

            // get subscribe state (subscribe/unsubscribe)
            boolean isSubscribed = shuffleApp.isSubscribed(seriesItem.id);

            // subscribe/unsubscribe
            if (isSubscribed) {
                shuffleApp.unsubscribe(seriesItem.id);
            } else {
                // Subscribing takes the whole series item, while unsubscribing needs only its id.
                shuffleApp.subscribe(seriesItem);
            }

            // update subscribe button
            updateSubscribeButton();
        }
    };

    // button click. play/pause button
    public View.OnClickListener onPlayPauseButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // check podcast is playing
            final boolean isPlaying = shuffleApp.isOnDemandPlaying(podcastItem.toOnDemandItem());

            // is podcast playing
            if (isPlaying) { // pause

                // pause/resume on demand
                shuffleApp.pauseResumeOnDemand();

            } else { // play

                // play on demand
                if (podcastItems != null) {

                    // get the position of the start podcast in podcasts list
                    int position = podcastItems.indexOf(podcastItem);

                    // play podcasts and seek to podcast item at position
                    shuffleApp.playOnDemand(podcastItems, position);
                } else {
                    // only one podcast to play, send that podcast only.
                    ArrayList<PodcastItem> podcastItems = new ArrayList<>(Arrays.asList(podcastItem));
                    shuffleApp.playOnDemand(podcastItems, 0);
                }

            }

        }
    };

    // share podcast
    public View.OnClickListener onShareButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // share
            ShareManager.getInstance().share(podcastItem);
        }
    };

    // add/remove from the queue list
    public View.OnClickListener onQueueButtonListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // check if podcast is in queue
            if(QueueManager.getInstance().contains(podcastItem)) {
                // is currently playing
                if(shuffleApp.isOnDemandPlaying(podcastItem.toOnDemandItem()) == true) {
                    // show unable to remove message
                    Toast.makeText(getActivity(), R.string.podcast_remove_error, Toast.LENGTH_LONG).show();
                }else {
                    // remove from queue
                    QueueManager.getInstance().remove(podcastItem);
                }
            }else{

                // if international app or not brand app         // brand app add only if logged in
                if (shuffleApp.isInternationalApp() || (!shuffleApp.isBrandApp()) || (AFBAuth.getInstance().isLoggedInAndVerified() || AFBAuth.getInstance().isLoggedInButNotVerified())) {
                    // add to queue
                    QueueManager.getInstance().add(podcastItem);
                }
            }

            // update queue button
            updateQueueButton();
        }
    };

    // add/remove from the download list
    public View.OnClickListener onDownloadButtonListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            // check if podcast is in download
            if(shuffleApp.infoManager.containsDownload(podcastItem.id)) {

                // remove download
                shuffleApp.deleteDownload(podcastItem);
                // update downloads if screen is visible
                if (DownloadsFragment.getInstance() != null)
                    DownloadsFragment.getInstance().updateDownloads();

                // update downloads if screen is visible
                if (DownloadsSeriesShowFragment.getInstance() != null)
                    DownloadsSeriesShowFragment.getInstance().updateDownloads();

                // update downloads if screen is visible
                if (DownloadsPodcastsFragment.getInstance() != null)
                    DownloadsPodcastsFragment.getInstance().updateDownloads();

                // Host may not be a MainActivity; the cast failure is swallowed and the toolbar is
                // left as it was.
                try {
                    // set toolbar download icon
                    ((MainActivity)getActivity()).setToolbarDownloadsIconEnabled(DownloadsManager.getInstance().hasDownloads());
                    ((MainActivity)getActivity()).setToolbarDownloadsIconCounter();
                } catch (Exception exception) {
                }
            }else{
                // add download
                shuffleApp.addDownload(podcastItem);

                // Toolbar counter and enabled state are refreshed after adding; failures are
                // ignored as above.
                try {
                    // set toolbar download icon
                    ((MainActivity)getActivity()).setToolbarDownloadsIconEnabled(DownloadsManager.getInstance().hasDownloads());
                    ((MainActivity)getActivity()).setToolbarDownloadsIconCounter();
                } catch (Exception exception) {
                }
            }

            // update download button
            updateDownloadButton();
        }
    };

    /**
     * Sets the button to reflect current subscription, or hides it for good when no series was
     * found.
     */
    private void updateSubscribeButton() {

        if(seriesItem != null) {
            // set series item as tag
            btnSubscribe.setTag(seriesItem);

            // get subscribe state (subscribe/unsubscribed)
            boolean isSubscribed = shuffleApp.infoManager.isSubscribed(seriesItem.id);

            // set subscribe button state
            if (isSubscribed == true) {
                btnSubscribe.setBackgroundResource(R.drawable.button_unsubscribe);
                btnSubscribe.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_tick, 0);
                // Tint is applied after the compound drawables are set, because it only affects
                // drawables already on the button.
                setTextViewDrawableColor(btnSubscribe, R.color.shuffle_white);
                btnSubscribe.setText(R.string.series_subscribed);
                btnSubscribe.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_white));
            } else {
                btnSubscribe.setBackgroundResource(R.drawable.button_subscribe);
                btnSubscribe.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_plus, 0);
                // Tints the icon with R.color.black while the text uses R.color.shuffle_black.
                setTextViewDrawableColor(btnSubscribe, R.color.black);
                btnSubscribe.setText(R.string.series_subscribe);
                btnSubscribe.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_black));
            }
        }else{
            btnSubscribe.setVisibility(View.GONE);

        }
    }

    /**
     * Icon reflects queue membership, so call it after every add or remove.
     */
    private void updateQueueButton() {

        if(QueueManager.getInstance().contains(podcastItem)) {
            btnQueue.setImageResource(R.drawable.menu_more_queue_remove);
        }else{
            btnQueue.setImageResource(R.drawable.menu_more_queue_add);
        }

    }

    private void updateDownloadButton() {

        if(shuffleApp.infoManager.containsDownload(podcastItem.id)) {
            // Coral tint marks a downloaded item, white one not downloaded.
            btnDownload.setColorFilter(ContextCompat.getColor(shuffleApp, R.color.shuffle_coral), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }else{
            btnDownload.setColorFilter(ContextCompat.getColor(shuffleApp, R.color.shuffle_white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

    }

    /**
     * Shows "pause" only when this item is current and not paused; a paused current item shows
     * "play".
     */
    private void updatePlayPauseButton() {

        // update play/pause button
        // get play/pause state
        boolean isPlaying = shuffleApp.isOnDemandPlaying(podcastItem.toOnDemandItem());
        if ((isPlaying) && (!shuffleApp.isOnDemandPaused())) {
            TextView txtViewPlayPause = btnPlayPause.findViewById(R.id.txtPlayPause);
            txtViewPlayPause.setText(R.string.podcast_pause);
            ImageView imgViewPlayPause = btnPlayPause.findViewById(R.id.imgPlayPause);
            imgViewPlayPause.setImageResource(R.drawable.player_button_pause_shadow);
        } else {
            TextView txtViewPlayPause = btnPlayPause.findViewById(R.id.txtPlayPause);
            txtViewPlayPause.setText(R.string.podcast_play);
            ImageView imgViewPlayPause = btnPlayPause.findViewById(R.id.imgPlayPause);
            imgViewPlayPause.setImageResource(R.drawable.player_button_play_shadow);
        }

    }

    /**
     * Tints every non-null compound drawable (left, top, right, bottom) with the colour resource,
     * replacing its shape colour.
     */
    private void setTextViewDrawableColor(Button button, int colorResId) {

        // get drawables from button
        for (Drawable drawable : button.getCompoundDrawables()) {

            // if any drawables exist change color
            if (drawable != null) {
                int color = ContextCompat.getColor(button.getContext(), colorResId);
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Audio events may arrive off the main thread, so the UI update is posted to the button's
     * view.
     */
    @Override
    public void audioEventReceived(AudioEvent event) {
        // check if this is an On Demand event, if not dont handle it
        if (event.type != AudioEvent.AudioType.ON_DEMAND)
            return;

        // update play button
        btnPlayPause.post(new Runnable() {
            @Override
            public void run() {
                // update play pause button
                updatePlayPauseButton();
            }
        });

    }
}
