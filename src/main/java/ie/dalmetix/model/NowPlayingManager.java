/*
 * Tracks what is playing and turns it into two text lines and an image URL for display.
 * getInstance creates the single instance and binds it to the application, and init must run
 * before any audio events reach audioEventReceived from the app player or the Chromecast. For live
 * audio, in-stream metadata sets the current track directly and may start a one-shot image lookup,
 * while streams without in-stream metadata get a polled stream feed whose results arrive in
 * update. Each change to the track is pushed to registered listeners, and getNowPlayingInfo builds
 * the display from the stored track and schedule items or, for on-demand audio, from the queue's
 * current item.
 */
package ie.dalmetix.model;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.utils.ApiManager;
import com.renvolia.framework.model.MetaData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

public class NowPlayingManager implements AudioEventListener, Observer {

    private static final String TAG = "NowPlayingManager";

    /**
     * Poll period in seconds handed to the stream feed's setUpdateInterval.
     */
    private static final int UPDATE_INTERVAL_SECS = 10;

    /**
     * Created on the first getInstance call.
     */
    private static NowPlayingManager instance = null;

    /**
     * Set by getInstance right after construction; every path that reads currentStream or the
     * app's feeds depends on it.
     */
    private BaseApplication shuffleApp;

    /**
     * Polled feed that supplies both the track and the schedule item for streams without in-stream
     * metadata.
     */
    private StreamFeed nowPlayingStreamFeed = new StreamFeed();
    /**
     * Looked up once per stream title; its result only replaces the logo of the current track.
     */
    private NowPlayingImageFeed nowPlayingImageFeed = new NowPlayingImageFeed();

    /**
     * Replaced by handleMetadata or by stream feed updates, and reset to null when a new feed
     * starts.
     */
    private NowPlayingItem nowPlayingTrackItem = null;
    private NowPlayingItem nowPlayingScheduleItem = null;

    /**
     * Copy-on-write, so a listener may add or remove listeners while fireNowPlayingEvent iterates
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<NowPlayingEventListener> listeners = new CopyOnWriteArrayList<>();

    protected NowPlayingManager() {
        // Exists only to defeat instantiation.
    }

    /**
     * Plain holder; any field no source filled stays null.
     */
    public class NowPlayingInfo {
        public String line1;
        public String line2;
        public String imageUrl;

        @Override
        public String toString() {
            return "NowPlayingInfo{" +
                    "line1='" + line1 + '\'' +
                    ", line2='" + line2 + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    '}';
        }
    }

    public NowPlayingInfo getNowPlayingInfo() {
        if ( shuffleApp.isLive()) {
            return getLiveNowPlayingInfo();
        }
        else {
            return getODNowPlayingInfo();
        }
    }

    /**
     * Precedence: a track with a non-empty label wins outright. Otherwise, for streams of type
     * "live", the image starts as the stream logo, becomes the station header logo if the station
     * is known, and a schedule item then supplies line1 and its own logo, with the on-now show
     * overriding line2 and the image. Without a schedule item the stream description and title are
     * used.
     */
    private NowPlayingInfo getLiveNowPlayingInfo() {
        NowPlayingInfo nowPlayingInfo = new NowPlayingInfo();
        // getNowPlayingTrack returns null for a blank label, so empty metadata falls through to
        // schedule and stream data.
        NowPlayingItem nowPlaying = getNowPlayingTrack();
        NowPlayingItem nowPlayingSchedule = getNowPlayingSchedule();

        if ( nowPlaying != null ) {
            nowPlayingInfo.line1 = nowPlaying.getLabel();
            nowPlayingInfo.line2 = shuffleApp.currentStream.title;
            nowPlayingInfo.imageUrl = nowPlaying.getLogoUrl();
        }
        else {
            if (shuffleApp.currentStream.streamType.equals("live")) {
                 nowPlayingInfo.imageUrl = shuffleApp.currentStream.logoUrl;

                StationItem stationItem = shuffleApp.stationsFeed.getStationById(shuffleApp.currentStream.stationId);

                if (stationItem != null) {
                    // Overrides the stream logo set just above; later assignments below can
                    // override it again.
                    nowPlayingInfo.imageUrl = stationItem.getHeaderLogoUrl();
                }

                if (nowPlayingSchedule != null) {
                    nowPlayingInfo.line1 = nowPlayingSchedule.getLabel();
                    nowPlayingInfo.imageUrl = nowPlayingSchedule.getLogoUrl();

                    ScheduleItem scheduleItem = shuffleApp.scheduleFeed.getOnNow(shuffleApp.currentStream.stationId);
                    if (scheduleItem != null) {
                        ShowItem show = shuffleApp.showsFeed.getShow(scheduleItem.showId);
                        if (show != null) {
                            // line2 comes from the schedule item's time built with the localized
                            // now_playing_live_now string, and the show logo replaces the schedule
                            // logo.
                            nowPlayingInfo.line2 = scheduleItem.getTime(BaseApplication.getInstance().getString(R.string.now_playing_live_now));
                            nowPlayingInfo.imageUrl = show.logoUrl;
                        }
                        else {
                            nowPlayingInfo.line2 = shuffleApp.currentStream.title;
                        }
                    }
                    else {
                        nowPlayingInfo.line2 = shuffleApp.currentStream.title;
                    }
                } else {
                    nowPlayingInfo.line1 = shuffleApp.currentStream.description;
                    nowPlayingInfo.line2 = shuffleApp.currentStream.title;

                    if (stationItem != null) {
                        // Only values starting with "http" are taken; an empty or relative value
                        // leaves the station header logo from above in place.
                        if (stationItem.getOnboardingLogoUrl() != null && stationItem.getOnboardingLogoUrl().startsWith("http")) {
                            nowPlayingInfo.imageUrl = stationItem.getOnboardingLogoUrl();
                        }
                    }
                    else {
                        if (shuffleApp.currentStream.logoUrl != null && shuffleApp.currentStream.logoUrl.startsWith("http")) {
                            nowPlayingInfo.imageUrl = shuffleApp.currentStream.logoUrl;
                        }
                    }
                }
            }
            else {
                // Streams whose type is anything other than "live" use the stream's own fields
                // unchanged.
                nowPlayingInfo.line1 = shuffleApp.currentStream.description;
                nowPlayingInfo.line2 = shuffleApp.currentStream.title;
                nowPlayingInfo.imageUrl = shuffleApp.currentStream.logoUrl;
            }
        }

        return nowPlayingInfo;
    }

    /**
     * Returns an info with all fields null when the queue has no current item. Podcasts show the
     * episode title over the series title, or the publisher title if the series is unknown; other
     * types show the show title and logo over the episode title.
     */
    private NowPlayingInfo getODNowPlayingInfo() {
        NowPlayingInfo nowPlayingInfo = new NowPlayingInfo();

        BaseOnDemandItem item = QueueManager.getInstance().getCurrent();
        if (item != null) {
            nowPlayingInfo.imageUrl = item.imageUrl;
            if (item.podcastItem.type.equals(PodcastItem.PODCAST_TYPE)) {
                nowPlayingInfo.line1 = item.title;

                SeriesItem seriesItem = shuffleApp.seriesFeed.getSeries(item.podcastItem.seriesId);
                if (seriesItem != null) {
                    nowPlayingInfo.line2 = seriesItem.title;
                }
                else {
                    PublisherItem publisherItem = shuffleApp.publishersFeed.getPublisher(item.podcastItem.publisherId);
                    if (publisherItem != null) {
                        nowPlayingInfo.line2 = publisherItem.title;
                    }
                }
            }
            else {
                ShowItem showItem = shuffleApp.showsFeed.getShow(item.podcastItem.showId);
                if (showItem != null) {
                    nowPlayingInfo.line1 = showItem.title;
                    nowPlayingInfo.imageUrl = showItem.logoUrl;
                }

                nowPlayingInfo.line2 = item.podcastItem.title;
            }
        }

        return nowPlayingInfo;
    }

    /**
     * shuffleApp is assigned only on the creating call, so later calls return the same bound
     * instance.
     */
    public static NowPlayingManager getInstance() {
        if (instance == null) {
            instance = new NowPlayingManager();
            instance.shuffleApp = BaseApplication.getInstance();
        }
        return instance;
    }

    /**
     * Registers with both the local player and the Chromecast, so either source drives the same
     * handlers.
     */
    public void init() {
        shuffleApp.addAudioEventListener(this);
        AimChromecast.getInstance().addAudioEventListener(this);
    }

    /**
     * Clears track, schedule and image and notifies listeners with null first, so the display
     * resets before data for the new stream arrives.
     */
    private void startNowPlayingFeed() {

        nowPlayingTrackItem = null;
        nowPlayingScheduleItem = null;
        nowPlayingImageFeed.clearImageUrl();
        fireNowPlayingEvent(nowPlayingTrackItem);

        // feeds
        nowPlayingStreamFeed.stopFeed();
        if ( !shuffleApp.currentStream.metadataInStream ) {
            // Observable.addObserver skips an observer already registered, so restarting does not
            // cause duplicate updates.
            nowPlayingStreamFeed.addObserver(this);
            nowPlayingStreamFeed.setBackgroundUpdate(true);
            nowPlayingStreamFeed.setUpdateInterval(UPDATE_INTERVAL_SECS);
            nowPlayingStreamFeed.setMaxLoadErrors(0);
            nowPlayingStreamFeed.setUrl(ApiManager.getNowPlayingStreamUrl(shuffleApp.currentStream.id));
            nowPlayingStreamFeed.startFeed();
        }
    }

    private void stopNowPlayingFeed() {
        nowPlayingStreamFeed.stopFeed();
        nowPlayingStreamFeed.deleteObservers();
    }

    private void startNowPlayingImageFeed(String streamTitle) {
        // A null URL means no lookup; the track then keeps the stream logo set in handleMetadata.
        String url = ApiManager.getNowPlayingImgeUrl(streamTitle);
        if ( url != null ) {
            nowPlayingImageFeed.stopFeed();
            // update removes this observer after the first result, so each lookup delivers at most
            // one image.
            nowPlayingImageFeed.addObserver(this);
            nowPlayingImageFeed.setBackgroundUpdate(true);
            nowPlayingImageFeed.setUpdateInterval(-1);
            nowPlayingImageFeed.setMaxLoadErrors(0);
            nowPlayingImageFeed.setUrl(url);
            nowPlayingImageFeed.startFeed();
        }
    }

    /**
     * Returns null unless the stored track has a non-empty label.
     */
    public NowPlayingItem getNowPlayingTrack() {
        if (nowPlayingTrackItem != null && nowPlayingTrackItem.getLabel() != null && !nowPlayingTrackItem.getLabel().isEmpty())
            return nowPlayingTrackItem;
        else
            return null;
    }

    public NowPlayingItem getNowPlayingSchedule() {
        return nowPlayingScheduleItem;
    }

    @Override
    public void audioEventReceived(AudioEvent event) {
        // Only live event types are handled; on-demand events leave both feeds untouched.
        if (event.type == AudioEvent.AudioType.LIVE || event.type == AudioEvent.AudioType.LIVE_SEEKABLE) {
            switch (event.state) {
                case METADATA:
                    handleMetadata(event.data.getString("metadata"));
                    break;
                case PLAYING:
                    if ( !shuffleApp.currentStream.metadataInStream ) {
                        startNowPlayingFeed();
                    }
                    break;
                // Each of these four states stops polling and detaches the observer.
                case STOPPED:
                case COMPLETE:
                case ERROR:
                case IDLE:
                    stopNowPlayingFeed();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o == nowPlayingStreamFeed) {
            StreamItem stream = nowPlayingStreamFeed.getStream();
            if ( stream != null ) {
                nowPlayingTrackItem = stream.nowPlaying;
                nowPlayingScheduleItem = stream.scheduleInfo;
            } else {
                nowPlayingTrackItem  = null;
                nowPlayingScheduleItem = null;
            }
            fireNowPlayingEvent(nowPlayingTrackItem);
        }
        else if ( o == nowPlayingImageFeed ) {
            // Detached first so this lookup's later notifications are ignored.
            nowPlayingImageFeed.deleteObserver(this);
            String imageUrl = nowPlayingImageFeed.getImageUrl();
            // The image is applied to whichever track item is current when the result arrives, and
            // only if both exist.
            if ( nowPlayingTrackItem != null && imageUrl != null ) {
                nowPlayingTrackItem.setLogoUrl(imageUrl);
                fireNowPlayingEvent(nowPlayingTrackItem);
            }
        }
    }

    /**
     * Always builds a new track item and notifies listeners. If the parsed map has "StreamTitle",
     * that value becomes the label and starts an image lookup; otherwise the stream title is used,
     * and the stream logo is the initial image in both cases.
     */
    private void handleMetadata(String metaDataTxt) {

        HashMap<String, String> metaDataMap = MetaData.parseMetaData( metaDataTxt );

        nowPlayingTrackItem = new NowPlayingItem();

        if ( metaDataMap.containsKey("StreamTitle") ) {
            // we have new track information
            nowPlayingTrackItem.setLabel( metaDataMap.get("StreamTitle") );
            nowPlayingTrackItem.setLogoUrl(  shuffleApp.currentStream.logoUrl );
            startNowPlayingImageFeed(metaDataMap.get("StreamTitle"));
        } else {
            nowPlayingTrackItem.setLabel( shuffleApp.currentStream.title );
            nowPlayingTrackItem.setLogoUrl(  shuffleApp.currentStream.logoUrl );
        }
        fireNowPlayingEvent(nowPlayingTrackItem);
    }

    public void addEventListener(NowPlayingEventListener listener) {
        // Duplicates, by equals, are ignored.
        if ( !listeners.contains(listener) ) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(NowPlayingEventListener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

    /**
     * Listeners are called in registration order with the given item, which may be null.
     */
    protected void fireNowPlayingEvent(NowPlayingItem item) {
        Iterator<NowPlayingEventListener> i = listeners.iterator();
        while(i.hasNext()) {
            i.next().nowPlayingEventReceived(item);
        }
    }
}
