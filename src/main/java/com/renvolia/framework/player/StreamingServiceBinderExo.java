/*
 * Plays the selected radio stream through ExoPlayer and turns the player's callbacks into the
 * service's player states, notifications and metadata events. startStreaming chooses a low- or
 * high-quality URL, builds an HTTP/1.1-only OkHttp data source and an HLS, DASH or progressive
 * media source on a worker thread, then prepares the player on the main looper. Player callbacks
 * drive the shared stopping, starting and isPaused flags, which isPlaying and pauseResumeStreaming
 * read. Seeking, rewind and forward only act on dynamic windows longer than ten minutes. ID3, ICY
 * and FLV cue-point metadata are queued and posted on the handler after getBufferTime.
 */
package com.renvolia.framework.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.renvolia.framework.model.MetaData;
import com.renvolia.framework.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * ExoPlayer-backed binder that is its own player, metadata and analytics listener, so every state
 * change and metadata entry comes back into this class. The constructor builds the player with an
 * adaptive track selector, extension renderers turned on and the default load control. Media audio
 * attributes are set with audio-focus handling turned on. After the constructor runs, the player
 * exists until clean() releases it and sets it to null, which is why nearly every method checks it
 * for null first.
 */
@SuppressWarnings("WeakerAccess")
public class StreamingServiceBinderExo extends StreamingServiceBinder implements Player.EventListener, MetadataOutput, AnalyticsListener {

    private final static String TAG = "StreamingServiceBdrExo";

    public static boolean useOkHttpIcyDataSource = true;

    public StreamingServiceBinderExo(StreamingService streamingService) {
        Log.d(TAG, "StreamingServiceBinderExo ()");

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(streamingService, videoTrackSelectionFactory);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(streamingService);
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        /* Initializing Audio Player */
        exoPlayer = new SimpleExoPlayer.Builder(streamingService, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(new DefaultLoadControl())
                .build();
        // The stream is set up on a worker thread, as ExoPlayer before 2.14 allowed.
        exoPlayer.setThrowsWhenUsingWrongThread(false);

        exoPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MUSIC)
                .build(), true);

        /* Listeners */
        exoPlayer.addMetadataOutput(this);
        exoPlayer.addListener(this);
        exoPlayer.addAnalyticsListener(this);
    }

    /* Interceptors */
    private static ArrayList<Interceptor> streamInterceptors = new ArrayList<>();
    /**
     * Appends the interceptor to the shared static list, which is kept across all binder
     * instances. A null argument is ignored, and adding the same interceptor twice keeps both
     * entries.
     */
    public static void addStreamInterceptor(Interceptor interceptor) {
        if (interceptor == null) {
            return;
        }

        streamInterceptors.add(interceptor);
    }

    /**
     * Always zero here, so metadata and FLV cue-point tasks are posted with no delay and run on
     * the handler's next turn.
     */
    @Override
    public long getBufferTime() {
        return 0;
    }

    public void initBuffer(int minBufferMs, int maxBufferMs, long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs) {
    }

    /**
     * Sends the oldest queued FLV cue-point bundle, so bundles go out first in, first out. Each
     * broadcast posts one run of this task, and each run sends at most one bundle. A null bundle,
     * from a broadcast without extras, is taken off the queue but not sent.
     */
    protected Runnable sendFlvMetaDataTask = new Runnable() {
        public void run() {
            Log.d(TAG, "sendFlvMetaDataTask()");

            if (flvMetaDataList != null && flvMetaDataList.size() > 0) {
                Bundle b = flvMetaDataList.remove(0);
                if (b != null) {
                    fireMetadataAudioEvent(b);
                }
            }
        }
    };

    /**
     * Queue filled by flvCuePointReceiver and drained one entry at a time by sendFlvMetaDataTask.
     */
    protected ArrayList<Bundle> flvMetaDataList = new ArrayList<>();

    /* Broadcastrecevier for FLV cue points */
    public BroadcastReceiver flvCuePointReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "flvCuePointReceiver()");

            // The extras are queued even when they are null, so the task posted below still finds
            // one entry to take off the queue.
            flvMetaDataList.add(intent.getExtras());
            long delayTs = getBufferTime();

            handler.postDelayed(sendFlvMetaDataTask, delayTs);
        }
    };

    /**
     * Handler that only logs each message it receives and then lets the base class handle it.
     */
    public class HLSEventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, msg.toString());
        }
    }

    /* Private Members */
    private SimpleExoPlayer exoPlayer;
    /**
     * Set by stopStreaming so that isPlaying reports false at once, before the player has reported
     * its idle state. It is cleared by the next state change or player error.
     */
    private boolean stopping = false;
    /**
     * True from the moment startStreaming launches its worker thread until the first
     * onPlayerStateChanged. It lets isPlaying report true while the source is still being built.
     */
    private boolean starting = false;

    // ************************************************ //
    //  Control Code
    // ************************************************ //

    @Override
    public void setSelectedStream(String playlistName, String mediaUrlLowQuality, String mimeTypeLowQuality, String mediaUrlHighQuality, boolean highQuality) {
        Log.d(TAG, "EXO setSelectedStream (" + playlistName + ", " + mediaUrlLowQuality + ")");

        super.setSelectedStream(playlistName, mediaUrlLowQuality, mimeTypeLowQuality, mediaUrlHighQuality, highQuality);
    }

    @Override
    public synchronized void startStreaming() {
        startStreaming(parseShoutcastMetaData);
    }

    @Override
    public synchronized void startStreaming(final boolean wantShoutCastMetaData) {
        super.startStreaming(wantShoutCastMetaData);

        Log.d(TAG, "EXO startStreaming (" + wantShoutCastMetaData + ")");

        // Does nothing while a streamer thread exists or after clean() has cleared appContext.
        if (streamer == null && appContext != null) {

            starting = true;
            isPaused = false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        String mediaURL;
                        // The low-quality stream is used only when a low-quality URL exists and
                        // high quality was not asked for. Otherwise the high-quality fields are
                        // used, even if that URL is null. HLS URLs are used as given; all other
                        // URLs first go through getStreamingUrl.
                        if (mediaUrlLowQuality != null && !highQuality) {
                            Log.d(TAG, "EXO Selected low quality stream (" + mediaUrlLowQuality + ")");
                            mimeType = mimeTypeLowQuality;
                            mediaURL = Utils.isHLS(mimeType, mediaUrlLowQuality) ? mediaUrlLowQuality : getStreamingUrl(mediaUrlLowQuality, playlistIdx, true);
                        } else {
                            Log.d(TAG, "EXO Selected high quality stream (" + mediaUrlHighQuality + ")");
                            mimeType = mimeTypeHighQuality;
                            mediaURL = Utils.isHLS(mimeType, mediaUrlHighQuality) ? mediaUrlHighQuality : getStreamingUrl(mediaUrlHighQuality, playlistIdx, true);
                        }

                        Log.d(TAG, "EXO mediaURL (" + mediaURL + ")");
                        Log.d(TAG, "EXO mimeType: " + mimeType);

                        // The derived client is limited to HTTP/1.1 and otherwise shares its
                        // settings with okHttpClient.
                        List<Protocol> protocolList = new ArrayList<>();
                        protocolList.add(Protocol.HTTP_1_1);

                        OkHttpClient client = okHttpClient.newBuilder()
                                .protocols(protocolList)
                                .build();

                        MediaSource mediaSource;

                        // HLS is checked first using both the MIME type and the URL, then DASH by
                        // MIME type alone. Anything else, such as AAC+ or MP3, is read
                        // progressively with AimExtractorsFactory.
                        if (Utils.isHLS(mimeType, mediaURL)) {
                            Log.d(TAG, "EXO HLS");

                            OkHttpDataSourceFactory factory = new OkHttpDataSourceFactory(client, getUserAgent(), headers);
                            Log.d(TAG, "EXO HLS");
                            mediaSource = new HlsMediaSource.Factory(factory)
                                    .createMediaSource(Uri.parse(mediaURL));
                        } else if (Utils.isDASHMimeType(mimeType)) {

                            OkHttpDataSourceFactory factory = new OkHttpDataSourceFactory(client, getUserAgent(), headers);

                            mediaSource = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(factory), factory)
                                    .createMediaSource(Uri.parse(mediaURL));

                        } else {

                            Log.d(TAG, "EXO Other (AAC+, MP3)");

                            OkHttpDataSourceFactory factory = new OkHttpDataSourceFactory(client, getUserAgent(), headers);
                            AimExtractorsFactory extractorsFactory = new AimExtractorsFactory();
                            mediaSource = new ProgressiveMediaSource.Factory(factory, extractorsFactory).createMediaSource(Uri.parse(mediaURL));
                        }

                        //noinspection ConstantConditions
                        if (preRollUrl != null) {
                            startPreRoll();

                            if (stopStreamDuringPreRoll) {
                                return;
                            }
                        }

                        exoPlayer.addListener(StreamingServiceBinderExo.this);

                        // Play-when-ready is set before prepare, so playback begins as soon as the
                        // player reaches the ready state.
                        exoPlayer.setPlayWhenReady(true);

                        final MediaSource finalMediaSource = mediaSource;
                        // prepare is posted to the main looper so that the player is prepared on
                        // the main thread, while everything above runs on this worker thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                exoPlayer.prepare(finalMediaSource);
                            }
                        });

                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage());
                        e.printStackTrace();

                        retryOnError();
                        stopping = false;
                    }
                }
            }).start();

            // These steps run on the calling thread right after the worker starts, so the
            // connecting notification and the BUFFERING state appear before the source is ready.
            if (notify != null) {
                // Let the user know we are connecting.
                notify.createNotification(12345678,  notificationSmallImageId, notificationLargeImage, appContext.getString(com.renvolia.framework.R.string.notification_connecting), notificationLine1, notificationLine2, isPlaying(), false);
            }

            if (streamingServiceListener != null) {
                streamingServiceListener.setState(StreamingApplication.PlayerState.BUFFERING);
            }
            fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);

            // Listens for local FLV cue-point broadcasts while streaming. stopStreaming and clean
            // unregister this receiver.
            IntentFilter intentFilter = new IntentFilter("com.renvolia.framework.player.extractor.flv");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(flvCuePointReceiver, intentFilter);

            lock(true);
        }
    }

    /**
     * Volume read just before the last mute or unMute. It is -1 when no player existed at the
     * time.
     */
    private float volume = -1;
    @Override
    public void unMute() {
        super.unMute();

        if (exoPlayer != null) {
            // Stores the volume from before the change and then sets full volume. A negative
            // reading leaves the volume as it is.
            volume = exoPlayer.getVolume();
            if (volume >= 0)
                exoPlayer.setVolume(1.0f);
        } else {
            volume = -1;
        }
    }

    @Override
    public void mute() {
        super.mute();

        if (exoPlayer != null) {
            // Stores the volume from before the change and then sets zero.
            volume = exoPlayer.getVolume();
            if (volume >= 0)
                exoPlayer.setVolume(0.0f);
        } else {
            volume = -1;
        }
    }

    @Override
    public void stopStreaming() {
        Log.d(TAG, "EXO stopStreaming ()");

        super.stopStreaming();

        // The receiver is unregistered first so that no new cue-point tasks are queued while
        // stopping.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(flvCuePointReceiver);

        // Pending metadata is dropped and its queued send is cancelled, so no title from the old
        // stream arrives after STOPPED.
        metaDataList.clear();
        handler.removeCallbacks(sendMetaDataTask);

        isPaused = false;

        if (streamer != null) {
            streamer.interrupt();
            streamer = null;
        }

        if (exoPlayer != null) {
            exoPlayer.stop();
        }

        // Set after stop() so that isPlaying is false until the player reports its next state.
        stopping = true;

        if (streamingServiceListener != null) {
            streamingServiceListener.setState(StreamingApplication.PlayerState.STOPPED);
            remoteControlUpdated = true;
            refreshRemoteControls();
            if (!useNewNotificationBehaviour)
                hideNotification();
        }
        fireAudioEvent(StreamingApplication.PlayerState.STOPPED);
        // Prevents a later regain of audio focus from restarting a stream the user stopped.
        restartOnGainedAudioFocus = false;

        lock(false);
    }

    @Override
    public boolean isPlaying() {
        // While stopping, the stream counts as not playing. Otherwise it counts as playing when
        // the player is buffering or ready, or during the start-up window before any state
        // arrives.
        if (stopping)
            return false;

        return exoPlayer != null && (exoPlayer.getPlaybackState() == Player.STATE_BUFFERING || exoPlayer.getPlaybackState() == Player.STATE_READY || starting);
    }

    @Override
    public boolean isPlayingOnly() {
        return isPlaying();
    }

    @Override
    public void clean() {
        Log.d(TAG, "clean ()");

        // Tears down in order: the notification, the service, the context and receiver, and then
        // the player. Once appContext is null, startStreaming does nothing until a new context is
        // set.
        if (notify != null)
            notify.cancel(12345678);
        notify = null;
        if (streamingService != null)
            streamingService.stopSelf();
        notificationLargeImage = null;
        audioManager = null;
        if (appContext != null)
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(flvCuePointReceiver);
        appContext = null;
        if (exoPlayer != null) {

            if (isPlaying())
                exoPlayer.stop();

            // release frees the player, and the null keeps every later call on this binder away
            // from it.
            exoPlayer.release();
            exoPlayer = null;
        }

        cancelBufferingTimer();

        lock(false);
    }

    // ************************************************ //
    //  Listeners
    // ************************************************ //

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Log.d("HLS", "EXO onTimelineChanged ()");

        // An empty timeline has no window to read, so only non-empty timelines update the seek
        // bar.
        if (exoPlayer == null || timeline.isEmpty())
            return;

        Log.d("HLS", "Num Of windows: " + timeline.getWindowCount());
        Log.d("HLS", "Num Of periods: " + timeline.getPeriodCount());
        Log.d("HLS", "Current window idx: "+ exoPlayer.getCurrentWindowIndex());

        Timeline.Window window = new Timeline.Window();
        timeline.getWindow(exoPlayer.getCurrentWindowIndex(), window);

        Log.d("HLS", "Current window start time ms: " + window.windowStartTimeMs);
        Log.d("HLS", "Current window default pos ms: " + window.getDefaultPositionMs());
        Log.d("HLS", "Current window duration: " + (window.getDurationMs()));
        Log.d("HLS", "Current window position: " + exoPlayer.getCurrentPosition());
        Log.d("HLS", "isDynamic: " + isDynamic());
        Log.d("HLS", "isCurrentWindowLargeEnough: " + isCurrentWindowLargeEnough());
        Log.d("HLS", "isSeekable: " + isSeekable());

        primarySeekBarProgressUpdater(window);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    /** Metadata **/
    @Override
    public void onMetadata(Metadata metadata) {
        // Each supported entry type is flattened into one string for playerMetadata. For example,
        // a TextInformationFrame with id "TIT2" and value "Song" gives "id:TIT2,value:Song". Entry
        // types not listed below are ignored.
        for (int ix = 0; ix < metadata.length(); ix++) {
            Metadata.Entry entry = metadata.get(ix);

            if (entry instanceof TextInformationFrame) {
                TextInformationFrame tif = (TextInformationFrame) entry;
                if (tif != null) {
                    String description = "id:" + tif.id + ",value:" + tif.value;
                    Log.d("MET", "entry: " + tif.toString());
                    Log.d("MET", "playerMetadata(" + description + ")");
                    playerMetadata(description);
                }
            } else if (entry instanceof CommentFrame) {
                CommentFrame cf = (CommentFrame) entry;
                if (cf != null) {
                    String description = "id:" + cf.id + ",value:" + cf.text;
                    Log.d("MET", "entry: " + cf.toString());
                    Log.d("MET", "playerMetadata(" + description + ")");
                    playerMetadata(description);
                }
            } else if (entry instanceof UrlLinkFrame) {
                UrlLinkFrame uf = (UrlLinkFrame) entry;
                if (uf != null) {
                    String description = "id:" + uf.id + ",value:" + uf.description + ",url:" + uf.url;
                    Log.d("MET", "entry: " + uf.toString());
                    Log.d("MET", "playerMetadata(" + description + ")");
                    playerMetadata(description);
                }
            } else if (entry instanceof IcyInfo) {
                Log.d("MET", "IcyInfo");

                // Starts from the byte-array text as a fallback, so some description is still sent
                // if the decode below throws.
                String description = Arrays.toString(((IcyInfo) entry).rawMetadata);
                try {
                    // ICY metadata is decoded as UTF-8. Any invalid bytes become replacement
                    // characters instead of failing.
                    description = new String (((IcyInfo) entry).rawMetadata, StandardCharsets.UTF_8);
                    Log.d("MET", "rawMetadata: " + description);
                } catch (Exception e) {
                    Log.e("MET", "Exception: " + e.getMessage());
                }
                playerMetadata(description);
            }
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "EXO onPlaybackParametersChanged (" + playbackParameters.toString() + ")");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "EXO onLoadingChanged (" + isLoading + ")");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "BUFFER onPlayerStateChanged (" + playWhenReady + ", " + playbackState + ")");

        // Any state change ends both the start-up window and the stop window, so isPlaying then
        // follows the player itself.
        stopping = false;
        starting = false;

        switch (playbackState) {
            case Player.STATE_IDLE:
                Log.d(TAG, "EXO STATE_IDLE");
                break;
            case Player.STATE_BUFFERING:
                Log.d(TAG, "EXO STATE_BUFFERING");
                // Records when buffering began, for use by the buffering timer started below.
                bufferStartTime = System.currentTimeMillis();

                if (streamingServiceListener != null)
                    streamingServiceListener.setState(StreamingApplication.PlayerState.BUFFERING);
                fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);

                remoteControlUpdated = true;
                refreshRemoteControls();
                break;
            case Player.STATE_READY:
                Log.d(TAG, "EXO STATE_READY");
                // A ready state during a user pause is ignored, so the reported PAUSED state is
                // not overwritten with PLAYING.
                if (!isPaused)
                {
                    onError = false;
                    // Queued metadata is flushed here, and the retry counter is reset because the
                    // connection succeeded.
                    sendAllMetaData();
                    retryCount = 0;
                    if (streamingServiceListener != null)
                        streamingServiceListener.setState(StreamingApplication.PlayerState.PLAYING);
                    fireAudioEvent(StreamingApplication.PlayerState.PLAYING);
                    try {
                        remoteControlUpdated = true;
                        refreshRemoteControls();
                    } catch (Exception ignored) {

                    }
                }
                break;
            // For a stream, ended is handled as a dropped connection: STOPPED is reported and then
            // retryOnError runs.
            case Player.STATE_ENDED:
                Log.d(TAG, "EXO STATE_ENDED");

                if (streamingServiceListener != null)
                    streamingServiceListener.setState(StreamingApplication.PlayerState.STOPPED);
                fireAudioEvent(StreamingApplication.PlayerState.STOPPED);

                remoteControlUpdated = true;
                refreshRemoteControls();
                retryOnError();
                break;
        }

        // The buffering timer only runs while the player is buffering, and any other state cancels
        // it.
        if (playbackState == Player.STATE_BUFFERING) {
            startBufferingTimer();
        } else {
            cancelBufferingTimer();
        }

        refreshRemoteControls();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "EXO onPlayerError ()");
        Log.e(TAG, "EXO ExoPlaybackException: " + error.getMessage());
        error.printStackTrace();

        retryOnError();
        stopping = false;
    }


    /**
     * Metadata is kept only while a service listener exists. Each entry is stored with the time it
     * arrived. The send task is posted only while playing; otherwise the entries wait for
     * sendAllMetaData when the player becomes ready.
     */
    public void playerMetadata(String text) {
        Log.d(TAG, "EXO playerMetadata (" + text + ")");

        if (streamingServiceListener != null) {
            metaDataList.add(new MetaData(text, new Date().getTime()));

            if (isPlayingOnly()) {
                long delay = getBufferTime();
                Log.d(TAG, "EXO metadataText: " + text + " (sending in " + (delay / 1000) + "secs)");
                handler.postDelayed(sendMetaDataTask, delay);
            }
        }
    }

    // ************************************************ //
    //  Derived Methods
    // ************************************************ //

    @Override
    public void rewind() {
        // Rewind works only on dynamic, seekable windows longer than ten minutes.
        if (exoPlayer != null && isDynamic() && isSeekable()) {
            Timeline currentTimeline = exoPlayer.getCurrentTimeline();
            Timeline.Window window = new Timeline.Window();
            currentTimeline.getWindow(exoPlayer.getCurrentWindowIndex(), window);

            // Goes back ten seconds and does not go below zero. For example, 25000 ms goes to
            // 15000 ms, and 7000 ms goes to 0.
            long gotoPos = Math.max(getPosition() - 10000, 0);

            exoPlayer.seekTo(gotoPos);
            primarySeekBarProgressUpdater(window);
        }
    }

    @Override
    public void forward() {
        if (exoPlayer != null && isDynamic() && isSeekable()) {
            Timeline currentTimeline = exoPlayer.getCurrentTimeline();
            Timeline.Window window = new Timeline.Window();
            currentTimeline.getWindow(exoPlayer.getCurrentWindowIndex(), window);

            // Goes forward forty seconds but no further than the window's default position. For
            // example, at 100000 ms with a default of 120000 ms the target is 120000 ms.
            long gotoPos = Math.min(getPosition() + 40000, window.getDefaultPositionMs());

            exoPlayer.seekTo(gotoPos);
            primarySeekBarProgressUpdater(window);
        }
    }

    @Override
    public void forwardToLive() {
        if (exoPlayer != null && isDynamic() && isSeekable()) {
            Timeline currentTimeline = exoPlayer.getCurrentTimeline();
            Timeline.Window window = new Timeline.Window();
            currentTimeline.getWindow(exoPlayer.getCurrentWindowIndex(), window);

            // Jumps to the window's default position, which is where the player would start the
            // live window.
            exoPlayer.seekTo(window.getDefaultPositionMs());
            primarySeekBarProgressUpdater(window);
        }
    }

    @Override
    public long getPosition() {
        // -1 means that no player exists. It is not a position or duration reported by the player.
        if (exoPlayer == null) {
            return -1;
        }

        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (exoPlayer == null) {
            return -1;
        }

        return exoPlayer.getDuration();
    }

    /**
     * While playing, publishes a PROGRESS event with buffered and played percentages, the window's
     * presentation start time, the position and duration in ms, and the default position in
     * microseconds. Any exception is logged and the update is dropped.
     */
    private void primarySeekBarProgressUpdater(Timeline.Window window) {
        try {
            if (isPlaying()) {
                long dur = exoPlayer.getDuration();
                // Position divided by duration, as a rounded percentage. For example, 30000 ms of
                // 120000 ms gives 25.
                int progressPercent = Math.round(((float) exoPlayer.getCurrentPosition() / (float) getDuration()) * 100);
                int bufferedPercent = exoPlayer.getBufferedPercentage();

                Bundle b = new Bundle();
                b.putInt("bufferedPercent", bufferedPercent);
                b.putInt("progressPercent", progressPercent);
                b.putLong("startTimeUTC", window != null ? window.presentationStartTimeMs : -1);
                b.putInt("progressMs", (int) exoPlayer.getCurrentPosition());
                b.putLong("durationMs", dur);
                b.putLong("defaultPosUs", window.defaultPositionUs);

                fireAudioEvent(StreamingApplication.PlayerState.PROGRESS, b);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * The dynamic flag of the current window. An IndexOutOfBoundsException from the player is
     * treated as not dynamic.
     */
    private boolean isDynamic() {
        if (exoPlayer == null) {
            return false;
        }

        try {
            return exoPlayer.isCurrentWindowDynamic();
        } catch (java.lang.IndexOutOfBoundsException ebe) {
            return false;
        }
    }

    /**
     * Needs the player to report a seekable window and the window to pass
     * isCurrentWindowLargeEnough. An IndexOutOfBoundsException counts as not seekable.
     */
    private boolean isSeekable() {
        if (exoPlayer == null) {
            return false;
        }

        try {
            return exoPlayer.isCurrentWindowSeekable() && isCurrentWindowLargeEnough();
        } catch (java.lang.IndexOutOfBoundsException ebe) {
            return false;
        }
    }

    /**
     * Only dynamic, seekable windows can qualify. For example, a 15-minute window of 900000 ms
     * passes, and a 10-minute window of 600000 ms does not.
     */
    private boolean isCurrentWindowLargeEnough() {
        if (exoPlayer == null || !isDynamic() || !exoPlayer.isCurrentWindowSeekable())
            return false;

        Timeline currentTimeline = exoPlayer.getCurrentTimeline();
        if (currentTimeline == null) {
            return false;
        }
        Timeline.Window window = new Timeline.Window();
        currentTimeline.getWindow(exoPlayer.getCurrentWindowIndex(), window);

        // Check if the window is longer than 10 minutes.
        return window.getDurationMs() > 600000;
    }

    /**
     * Returns -1 when there is no player or the timeline is empty. Otherwise it returns the
     * current window's start time.
     */
    @Override
    public long getStartTime() {
        if (exoPlayer == null) {
            return -1;
        }

        Timeline currentTimeline = exoPlayer.getCurrentTimeline();
        if (currentTimeline.isEmpty()) {
            return -1;
        }
        Timeline.Window window = new Timeline.Window();
        currentTimeline.getWindow(exoPlayer.getCurrentWindowIndex(), window);
        return  window.windowStartTimeMs;
    }

    @Override
    public void seekTo(int progressMs) {

        // Seeks are ignored unless the window is both seekable and dynamic, the same rule used by
        // rewind and forward.
        if (!isSeekable() || !isDynamic()) return;

        if (exoPlayer != null) {
            try {
                // The int milliseconds are widened to long. An IllegalArgumentException from the
                // seek or timeline lookup is printed and skipped, and in that case the progress is
                // not updated.
                long pos = progressMs;

                exoPlayer.seekTo(pos);

                Timeline currentTimeline = exoPlayer.getCurrentTimeline();
                Timeline.Window window = new Timeline.Window();
                currentTimeline.getWindow(exoPlayer.getCurrentWindowIndex(), window);

                primarySeekBarProgressUpdater(window);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
    }

    /**
     * Paused here means the player will not play when ready. This can differ from the isPaused
     * flag.
     */
    public boolean isStreamingPaused() {
        return exoPlayer != null && !exoPlayer.getPlayWhenReady();
    }

    @Override
    public void pauseResumeStreaming() {
        Log.d("HLS", "pauseResumeStreaming()");

        super.pauseResumeStreaming();

        if (exoPlayer == null)
            return;

        // A stream whose window is not dynamic cannot resume where it left off, so pause stops it.
        // A dynamic window toggles isPaused instead.
        if(!isDynamic()) {
            Log.d("HLS", "isSeekable(): " + isSeekable());
            Log.d("HLS", "isDynamic(): " + isDynamic());
            stopStreaming();
        } else {
            Log.d("HLS", "isPaused" + isPaused);
            if (!isPaused) // Pause
            {
                isPaused = true;

                // Audio focus is given up on pause and asked for again on resume, so other apps
                // may play while this stream is paused.
                giveUpAudioFocus();

                exoPlayer.setPlayWhenReady(false);

                if (streamingServiceListener != null) {
                    streamingServiceListener.setState(StreamingApplication.PlayerState.PAUSED);
                }
                fireAudioEvent(StreamingApplication.PlayerState.PAUSED);
            } else // Resume
            {
                isPaused = false;

                tryToGetAudioFocus();

                exoPlayer.setPlayWhenReady(true);

                if (streamingServiceListener != null) {
                    streamingServiceListener.setState(StreamingApplication.PlayerState.PLAYING);
                }
                fireAudioEvent(StreamingApplication.PlayerState.PLAYING);
            }

            refreshRemoteControls();
        }
    }

    /**
     * LIVE_SEEKABLE is returned only for dynamic windows that pass isSeekable, which includes the
     * ten-minute length rule. Every other case is LIVE.
     */
    @Override
    protected AudioEvent.AudioType getCurrentAudioType() {
        return (isDynamic() && isSeekable()) ? AudioEvent.AudioType.LIVE_SEEKABLE : AudioEvent.AudioType.LIVE;
    }

}
