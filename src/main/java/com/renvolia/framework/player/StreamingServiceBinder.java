/*
 * Controls one live audio stream behind a bound service: an engine subclass plays the audio, while
 * this base keeps the chosen stream URLs, resolves .pls and .m3u playlists, keeps a current state
 * for the media session and passes each audio event to a single listener. Failures and the
 * buffering timeout go through retryOnError, which on the main handler schedules retryTask to
 * restart with the next playlist entry, up to three times, then reports ERROR and stops. Media
 * session updates are moved to the main looper and sent only when something changed, gated by
 * remoteControlUpdated, which control calls and state events set. setStreamingService must run
 * first: it supplies the context, audio manager, notification and locks, and while appContext is
 * null retries and post-pre-roll restarts do nothing.
 */
package com.renvolia.framework.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.renvolia.framework.model.MetaData;
import com.renvolia.framework.utils.MediaSessionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Live stream controller returned by StreamingService.onBind. The engine subclass drives the
 * player; this class keeps the selected stream, resolves playlist URLs, sends audio events, and
 * manages audio focus, wake/Wi-Fi locks, the foreground notification, the media session, metadata
 * and retries after errors.
 */
public abstract class StreamingServiceBinder extends Binder {

    private static final String TAG = "StreamingServiceBinder";

    protected static final int NOTIFICATION_ID = 12345678;
    /**
     * Counts restarts after a failure, not attempts: with 3, the fourth retryOnError in a row,
     * with retryCount already 3, gives up; only stopStreaming, setSelectedStream and the give-up
     * branch reset the count.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Wait between a failure and the restart; three retries add about 6 s of waiting before ERROR,
     * on top of the time each attempt takes.
     */
    private static final long RETRY_DELAY_MS = 2000;
    /**
     * If cancelBufferingTimer is not called within this time after startBufferingTimer, the stall
     * is handled like a failure.
     */
    private static final long BUFFERING_TIMEOUT_MS = 20000;

    /**
     * Told about every state change of the live player (the service).
     */
    public interface StreamingServiceListener {
        void setState(StreamingApplication.PlayerState state);
    }

    /**
     * Created once for every binder, so all instances share one client and its connection pool;
     * okHttpClient starts as this one.
     */
    private static final OkHttpClient sharedOkHttpClient = new OkHttpClient();

    protected Context appContext;
    protected StreamingService streamingService;
    protected MediaNotification notify;
    /**
     * Bound to the main looper: retries, the buffering timeout and media session updates posted
     * here run one after another on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected AudioManager audioManager;
    protected StreamingServiceListener streamingServiceListener;

    /* Notification */
    public int notificationSmallImageId = 0;
    public Bitmap notificationLargeImage;
    public String notificationLine1;
    public String notificationLine2;
    public boolean useNewNotificationBehaviour = false;

    /* Stream */
    public String mediaUrlLowQuality;
    public String mediaUrlHighQuality;
    public String mimeTypeLowQuality;
    public String mimeTypeHighQuality;
    protected String mimeType;
    protected boolean highQuality;
    protected String playlistName;
    /**
     * Entry to pick from a resolved playlist; each retry adds one and getStreamingUrl wraps it,
     * and setSelectedStream puts it back to 0.
     */
    protected int playlistIdx = 0;
    protected volatile Thread streamer;
    protected OkHttpClient okHttpClient = sharedOkHttpClient;
    /**
     * Request headers for the stream; startStreaming(boolean) adds or removes Icy-MetaData here.
     */
    protected Map<String, String> headers = new HashMap<>();
    protected String userAgent = null;
    public String preRollUrl;
    public boolean stopStreamDuringPreRoll = false;
    /**
     * The choice used by the no-argument startStreaming; every startStreaming(boolean) overwrites
     * it, so retries keep the last choice.
     */
    public boolean parseShoutcastMetaData = true;

    /* State */
    protected boolean isPaused = false;
    /**
     * Set by anything that may change what the media session shows; refreshRemoteControls does
     * nothing unless it is set and clears it.
     */
    protected boolean remoteControlUpdated = false;
    protected boolean restartOnGainedAudioFocus = false;
    /**
     * True from a scheduled retry until the next stop or give-up; retryTask only restarts while it
     * is set, so a stop drops a retry already queued.
     */
    protected boolean onError = false;
    protected int retryCount = 0;
    protected long bufferStartTime;
    private StreamingApplication.PlayerState currentState = StreamingApplication.PlayerState.STOPPED;
    private boolean hasAudioFocus = false;
    /**
     * Held true only while a transient focus loss stops the stream, so giveUpAudioFocus keeps the
     * request and the listener still gets AUDIOFOCUS_GAIN.
     */
    private boolean keepAudioFocus = false;
    /**
     * Key of the last state, title, second line and image sent to the session; an equal key skips
     * the update.
     */
    private String lastSessionInfo;

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private AudioEventListener audioEventListener;

    /* Metadata waiting to be sent, oldest first */
    protected List<MetaData> metaDataList = new ArrayList<>();

    /**
     * Each run sends at most the oldest queued entry; sendAllMetaData flushes whatever is left.
     */
    protected Runnable sendMetaDataTask = new Runnable() {
        @Override
        public void run() {
            if (!metaDataList.isEmpty()) {
                sendMetaData(metaDataList.remove(0));
            }
        }
    };

    /**
     * Checks onError and appContext when it runs, not when scheduled, so stopStreaming in between
     * turns a queued retry into a no-op.
     */
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (onError && appContext != null) {
                Log.d(TAG, "retry " + retryCount + " of " + MAX_RETRIES);
                startStreaming();
            }
        }
    };

    /**
     * Treats a buffering stall as a failure, so it takes the same retry budget and playlist
     * advance as an error.
     */
    private final Runnable bufferingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "Buffering for " + (System.currentTimeMillis() - bufferStartTime) + "ms");
            retryOnError();
        }
    };

    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange(" + focusChange + ")");
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    unMute();
                    // Restarts only when nothing started the stream meanwhile, and clears the flag
                    // so a later gain does not restart again.
                    if (restartOnGainedAudioFocus && !isPlaying()) {
                        restartOnGainedAudioFocus = false;
                        startStreaming();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    mute();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A live stream cannot pause: it stops, keeps its place in the focus stack
                    // and starts again when the focus comes back.
                    if (isPlaying()) {
                        // keepAudioFocus must be true during stopStreaming so its giveUpAudioFocus
                        // returns early; the restart flag is set afterwards for the next gain.
                        keepAudioFocus = true;
                        stopStreaming();
                        keepAudioFocus = false;
                        restartOnGainedAudioFocus = true;
                    }
                    break;
                // Forgetting the focus makes the next tryToGetAudioFocus request it again instead
                // of returning early.
                case AudioManager.AUDIOFOCUS_LOSS:
                    // The player manages its own focus for media and pauses itself.
                    hasAudioFocus = false;
                    break;
            }
        }
    };

    public StreamingServiceBinder() {
    }

    /**
     * Called by the service right after creating the binder.
     */
    void setStreamingService(StreamingService service) {
        streamingService = service;
        appContext = service.getApplicationContext();
        streamingServiceListener = service;
        notify = new MediaNotification(service);
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // The media session needs a looper: make sure it exists before worker threads use it.
        MediaNotification.getMediaSession(appContext);

        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // Not reference counted: one release frees it however many acquires came before; lock()
        // also checks isHeld.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "framework:StreamingService");
        wakeLock.setReferenceCounted(false);
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service wifiLock stays null and lock() only handles the wake lock.
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "framework:StreamingService");
            wifiLock.setReferenceCounted(false);
        }
    }

    public AudioService getStreamingService() {
        return streamingService;
    }

    public void setAudioEventListener(AudioEventListener listener) {
        audioEventListener = listener;
    }

    /**
     * Before setStreamingService, notify is null and the button config is dropped.
     */
    public void setMediaButtons(MediaButtonConfig mediaButtons) {
        if (notify != null) {
            notify.setMediaButtons(mediaButtons);
        }
    }

    // ************************************************ //
    //  Control
    // ************************************************ //

    public void setSelectedStream(String playlistName, String mediaUrlLowQuality, String mimeTypeLowQuality, String mediaUrlHighQuality, boolean highQuality) {
        this.playlistName = playlistName;
        this.mediaUrlLowQuality = mediaUrlLowQuality;
        this.mimeTypeLowQuality = mimeTypeLowQuality;
        this.mediaUrlHighQuality = mediaUrlHighQuality;
        this.highQuality = highQuality;
        // A new stream starts from its first playlist entry with the full retry budget, and the
        // next session refresh shows it.
        playlistIdx = 0;
        retryCount = 0;
        remoteControlUpdated = true;
    }

    public void startStreaming() {
        // Uses the stored preference, which is how retryTask and the pre-roll restart keep the
        // caller's last choice.
        startStreaming(parseShoutcastMetaData);
    }

    /**
     * Asks the server for ICY metadata when wanted, and takes the audio focus.
     */
    public void startStreaming(boolean wantShoutCastMetaData) {
        parseShoutcastMetaData = wantShoutCastMetaData;
        if (wantShoutCastMetaData) {
            // Asks Shoutcast/Icecast servers to interleave ICY metadata blocks in the audio.
            headers.put("Icy-MetaData", "1");
        } else {
            headers.remove("Icy-MetaData");
        }
        // A manual start cancels a scheduled retry so the stream is not started a second time
        // after the delay.
        handler.removeCallbacks(retryTask);
        tryToGetAudioFocus();
        remoteControlUpdated = true;
    }

    public void stopStreaming() {
        handler.removeCallbacks(retryTask);
        cancelBufferingTimer();
        // Clearing onError and the count makes any queued retryTask a no-op and gives the next
        // start the full budget.
        onError = false;
        retryCount = 0;
        // Does nothing while keepAudioFocus is set, so a transient focus loss keeps the focus
        // request.
        giveUpAudioFocus();
    }

    /**
     * The base only marks the session for a refresh; the engine subclass does the pause or resume.
     */
    public void pauseResumeStreaming() {
        remoteControlUpdated = true;
    }

    /**
     * The engine subclass sets the volume; the base only logs.
     */
    public void mute() {
        Log.d(TAG, "mute()");
    }

    public void unMute() {
        Log.d(TAG, "unMute()");
    }

    public abstract boolean isPlaying();

    public abstract boolean isPlayingOnly();

    public abstract void clean();

    public abstract void rewind();

    public abstract void forward();

    public abstract void forwardToLive();

    public abstract long getPosition();

    public abstract long getDuration();

    public abstract long getStartTime();

    public abstract void seekTo(int progressMs);

    public abstract long getBufferTime();

    /**
     * Tags every event this binder sends with its audio type.
     */
    protected abstract AudioEvent.AudioType getCurrentAudioType();

    // ************************************************ //
    //  Events
    // ************************************************ //

    protected void fireAudioEvent(StreamingApplication.PlayerState state) {
        fireAudioEvent(state, null);
    }

    protected void fireAudioEvent(StreamingApplication.PlayerState state, Bundle data) {
        // PROGRESS and METADATA come often and change nothing, so they neither replace
        // currentState nor refresh the session.
        if (state != StreamingApplication.PlayerState.PROGRESS && state != StreamingApplication.PlayerState.METADATA) {
            currentState = state;
            // The media session is told before the listeners, which may add to the session state.
            remoteControlUpdated = true;
            refreshRemoteControls();
        }

        // Read once so the null check and the call use the same listener even if it is replaced
        // meanwhile.
        AudioEventListener listener = audioEventListener;
        if (listener != null) {
            listener.audioEventReceived(new AudioEvent(getCurrentAudioType(), state, data));
        }
    }

    protected void fireMetadataAudioEvent(Bundle data) {
        fireAudioEvent(StreamingApplication.PlayerState.METADATA, data);
    }

    private void sendMetaData(MetaData metaData) {
        Bundle b = new Bundle();
        b.putString("metadata", metaData.text);
        fireMetadataAudioEvent(b);
    }

    /**
     * Sends every queued metadata entry, oldest first.
     */
    protected void sendAllMetaData() {
        // Drops a pending single send so it does not run after the flush.
        handler.removeCallbacks(sendMetaDataTask);
        while (!metaDataList.isEmpty()) {
            sendMetaData(metaDataList.remove(0));
        }
    }

    // ************************************************ //
    //  Stream URLs
    // ************************************************ //

    public String getUserAgent() {
        // The system http.agent property can itself be null; getStreamingUrl then sends no
        // User-Agent header.
        if (userAgent == null)
            return System.getProperty("http.agent");
        return userAgent;
    }

    /**
     * Resolves a .pls or .m3u playlist to the stream URL of entry playlistIdx (wrapping around, so
     * retries move on to the next entry). Other URLs, or resolvePlaylist false, are returned as
     * given. Blocks on the network: call it off the main thread.
     */
    protected String getStreamingUrl(String url, int playlistIdx, boolean resolvePlaylist) throws IOException {
        if (!resolvePlaylist || url == null) return url;

        // Only the path is tested, so a query string after .pls or .m3u does not hide the playlist
        // type.
        String path = Uri.parse(url).getPath();
        // Locale.US keeps lowercasing fixed whatever the device locale, so .PLS and .M3U match.
        path = path != null ? path.toLowerCase(Locale.US) : "";
        boolean pls = path.endsWith(".pls");
        if (!pls && !path.endsWith(".m3u")) return url;

        Request.Builder request = new Request.Builder().url(url);
        if (getUserAgent() != null) request.header("User-Agent", getUserAgent());
        List<String> entries = new ArrayList<>();
        // try-with-resources closes the response even when the status check throws.
        try (Response response = okHttpClient.newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Playlist " + url + " returned " + response.code());
            }
            // Splits on LF or CRLF, so playlists from either line style give the same entries.
            for (String line : response.body().string().split("\r?\n")) {
                line = line.trim();
                if (pls) {
                    int eq = line.indexOf('=');
                    // PLS keys such as File1 in any case; the value after the first '=' is the
                    // URL, so File1=x gives x, and eq greater than 0 rejects lines with no key.
                    if (eq > 0 && line.toLowerCase(Locale.US).startsWith("file")) {
                        entries.add(line.substring(eq + 1).trim());
                    }
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    entries.add(line);
                }
            }
        }
        if (entries.isEmpty()) {
            throw new IOException("Playlist " + url + " has no entries");
        }
        // Wraps the index: with 3 entries, playlistIdx 4 gives 4 % 3 = 1, the second entry, so
        // retries cycle through the entries; Math.abs keeps a negative index in range.
        String streamUrl = entries.get(Math.abs(playlistIdx) % entries.size());
        Log.d(TAG, "getStreamingUrl(" + url + ") -> " + streamUrl);
        return streamUrl;
    }

    /**
     * Plays the pre-roll clip; when the stream waited for it, starts the stream afterwards.
     */
    protected void startPreRoll() {
        final String url = preRollUrl;
        // Cleared before playing, so the clip plays once and the next start finds no pre-roll.
        preRollUrl = null;
        AudioService.playPreRoll(url, new Runnable() {
            @Override
            public void run() {
                // Starts the stream only when it was held back for the pre-roll and the binder
                // still has its context.
                if (stopStreamDuringPreRoll && appContext != null) {
                    startStreaming();
                }
            }
        });
    }

    // ************************************************ //
    //  Errors and buffering
    // ************************************************ //

    /**
     * Starts the stream again after a short delay, moving to the next playlist entry, up to
     * MAX_RETRIES times; after that the ERROR event is sent and the stream stopped.
     */
    protected void retryOnError() {
        // Posted so callers on player threads are handled on the main thread, in order with
        // retryTask and the timeout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancels the timeout so one stall is not counted a second time.
                cancelBufferingTimer();
                if (appContext == null) return;

                // Example: retryCount 0 becomes 1 and playlistIdx 0 becomes 1, and after 2 s
                // retryTask starts the stream with the second entry.
                if (retryCount < MAX_RETRIES) {
                    retryCount++;
                    playlistIdx++;
                    onError = true;
                    // Replacing a retry already queued means several failures inside the delay
                    // give one restart, while each still uses up the budget.
                    handler.removeCallbacks(retryTask);
                    handler.postDelayed(retryTask, RETRY_DELAY_MS);
                } else {
                    Log.e(TAG, "Giving up after " + retryCount + " retries");
                    // The service hears ERROR before the listeners and leaves the foreground,
                    // keeping its notification.
                    if (streamingServiceListener != null) {
                        streamingServiceListener.setState(StreamingApplication.PlayerState.ERROR);
                    }
                    fireAudioEvent(StreamingApplication.PlayerState.ERROR);
                    // The listener just told about ERROR may already have moved the state to
                    // STOPPED; then the stop is not repeated.
                    if (currentState != StreamingApplication.PlayerState.STOPPED) {
                        stopStreaming();
                    }
                    // Reset here too, because stopStreaming, which also resets them, may have been
                    // skipped.
                    onError = false;
                    retryCount = 0;
                }
            }
        });
    }

    protected void startBufferingTimer() {
        // Only one timeout is pending at a time; each call starts a new 20 s window.
        handler.removeCallbacks(bufferingTimeoutTask);
        handler.postDelayed(bufferingTimeoutTask, BUFFERING_TIMEOUT_MS);
    }

    protected void cancelBufferingTimer() {
        handler.removeCallbacks(bufferingTimeoutTask);
    }

    // ************************************************ //
    //  Audio focus and locks
    // ************************************************ //

    protected void tryToGetAudioFocus() {
        // Returns early while focus is held; hasAudioFocus becomes true only when the request is
        // granted.
        if (audioManager == null || hasAudioFocus) return;

        hasAudioFocus = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    protected void giveUpAudioFocus() {
        if (audioManager == null || !hasAudioFocus || keepAudioFocus) return;

        audioManager.abandonAudioFocus(audioFocusChangeListener);
        hasAudioFocus = false;
    }

    /**
     * Holds the CPU and Wi-Fi awake while streaming.
     */
    protected void lock(boolean lock) {
        if (wakeLock != null) {
            // The isHeld checks make repeated calls with the same value harmless.
            if (lock && !wakeLock.isHeld())
                wakeLock.acquire();
            else if (!lock && wakeLock.isHeld())
                wakeLock.release();
        }
        if (wifiLock != null) {
            if (lock && !wifiLock.isHeld())
                wifiLock.acquire();
            else if (!lock && wifiLock.isHeld())
                wifiLock.release();
        }
    }

    // ************************************************ //
    //  Notification and media session
    // ************************************************ //

    /**
     * Shows the current notification fields again, with the playing title once the stream plays.
     */
    public void updateNotification() {
        // Refreshed only while the stream plays; when stopped, the notification is left as it is.
        if (notify != null && appContext != null && isPlaying()) {
            // The playing text with #STREAM# replaced by the title once PLAYING, otherwise, for
            // example while buffering, the connecting text.
            String title = currentState == StreamingApplication.PlayerState.PLAYING
                    ? appContext.getString(com.renvolia.framework.R.string.notification_playing).replace("#STREAM#", getTitle())
                    : appContext.getString(com.renvolia.framework.R.string.notification_connecting);
            notify.updateNotification(NOTIFICATION_ID, notificationSmallImageId, notificationLargeImage, title,
                    notificationLine1, notificationLine2, true, isPaused);
        }
        // Forces the media session to be refreshed even if nothing else marked it.
        remoteControlUpdated = true;
        refreshRemoteControls();
    }

    protected void hideNotification() {
        if (notify != null) {
            notify.cancel(NOTIFICATION_ID);
        }
    }

    private String getTitle() {
        if (notificationLine1 != null) return notificationLine1;
        // Never null: the first line, else the playlist name, else an empty string, so the replace
        // in updateNotification cannot fail.
        return playlistName != null ? playlistName : "";
    }

    /**
     * Passes the state and the station lines to the media session, once per change
     * (remoteControlUpdated).
     */
    private int lastSessionState = PlaybackStateCompat.STATE_STOPPED;

    protected void refreshRemoteControls() {
        // The media session is not safe across threads: a worker thread's update is made on the
        // main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshRemoteControls();
                }
            });
            return;
        }
        // Clearing the flag before the send means a refresh asked for during it is not lost but
        // runs again later.
        if (!remoteControlUpdated) return;
        remoteControlUpdated = false;

        MediaSessionHandler session = MediaNotification.getMediaSession(appContext);
        if (session == null) return;

        int state;
        // Order matters: paused wins over buffering, buffering over playing and playing over
        // error, so a paused stream that is buffering shows as paused.
        if (isPaused) {
            state = PlaybackStateCompat.STATE_PAUSED;
        } else if (currentState == StreamingApplication.PlayerState.BUFFERING) {
            state = PlaybackStateCompat.STATE_BUFFERING;
        } else if (isPlaying()) {
            state = PlaybackStateCompat.STATE_PLAYING;
        } else if (currentState == StreamingApplication.PlayerState.ERROR) {
            state = PlaybackStateCompat.STATE_ERROR;
        } else {
            state = PlaybackStateCompat.STATE_STOPPED;
        }

        // Only changes are passed on.
        String sessionInfo = state + "|" + getTitle() + "|" + notificationLine2 + "|" + System.identityHashCode(notificationLargeImage);
        if (sessionInfo.equals(lastSessionInfo)) return;
        lastSessionInfo = sessionInfo;

        // The state only when it changed, so a new title or image keeps the actions others set.
        if (state != lastSessionState) {
            lastSessionState = state;
            session.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP)
                    .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                    .build());
        }
        // Sent on every change of the key, so a new title, second line or image updates the
        // session even when the state is unchanged.
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, notificationLine2)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, notificationLargeImage)
                .build());

        // Stopped and error leave the session inactive; any other state makes it active.
        if (state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_ERROR) {
            session.setInactive();
        } else {
            session.setActive();
        }
    }
}
