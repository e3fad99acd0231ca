package com.renvolia.framework.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.renvolia.framework.R;
import com.renvolia.framework.model.MetaData;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.MediaSessionHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Playlist player for podcasts and listen-back, returned by OnDemandService.onBind. The engine
 * subclass drives the player; this class keeps the playlist, moves through it, sends audio events,
 * and manages audio focus, wake/Wi-Fi locks, the headphone-unplug receiver, the foreground
 * notification, the media session and the stored progress of each item.
 */
public abstract class OnDemandServiceBinder extends Binder {

    private static final String TAG = "OnDemandServiceBinder";

    protected static final int NOTIFICATION_ID = 12345678;

    /**
     * Told about the on-demand player's state, playlist position, progress and errors (the
     * service).
     */
    public interface OnDemandServiceListener {
        void setState(PlayerState state);

        void setPlaylistIdx(int playlistIdx);

        void setProgressPercent(int progressPercent);

        void setBufferPercent(int bufferPercent);

        void setError(String error);
    }

    private static final OkHttpClient sharedOkHttpClient = new OkHttpClient();

    protected Context appContext;
    protected OnDemandService onDemandService;
    protected MediaNotification notify;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected AudioManager audioManager;
    protected OnDemandServiceListener onDemandServiceListener;
    protected OnDemandInfoManager infoManager;
    protected PowerManager.WakeLock wakeLock;
    protected WifiManager.WifiLock wifiLock;

    /* Notification */
    public int notificationSmallImageId = 0;
    public Bitmap notificationLargeImage;
    public String notificationLine1;
    public String notificationLine2;
    protected Bitmap mDummyAlbumArt;
    public boolean minimalNotifications = false;
    public boolean remoteControlRefreshEnabled = true;

    /* Playlist */
    protected List<OnDemandItem> playlist;
    public int playlistIdx = 0;
    /** Position (ms) to seek to once the item is ready; -1 = none. */
    public int seekAtStartPosition = -1;
    protected volatile Thread streamer;
    protected OkHttpClient okHttpClient = sharedOkHttpClient;
    public String preRollUrl;
    public boolean stopStreamDuringPreRoll = false;
    /** From a NEXT event until that item is started; a stop() in between keeps it from starting. */
    protected boolean nextPending = false;
    protected boolean stopAtNext = false;

    /* State */
    protected boolean paused = false;
    protected boolean prepared = false;
    protected PlayerState currentState = PlayerState.STOPPED;
    protected boolean restartOnGainedAudioFocus = false;
    private boolean hasAudioFocus = false;
    private boolean keepAudioFocus = false;
    private String lastSessionMetadata;
    private int lastSessionState = PlaybackStateCompat.STATE_STOPPED;
    private int rewindSeekDuration = 10000;
    private int forwardSeekDuration = 10000;
    private AudioEventListener audioEventListener;

    protected List<MetaData> metaDataList = new ArrayList<>();

    protected Runnable sendMetaDataTask = new Runnable() {
        @Override
        public void run() {
            if (!metaDataList.isEmpty()) {
                Bundle b = new Bundle();
                b.putString("metadata", metaDataList.remove(0).text);
                fireAudioEvent(PlayerState.METADATA, b);
            }
        }
    };

    /* Headphones unplugged: pause */
    protected IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    protected BroadcastReceiver noisyAudioStreamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && isPlaying() && !paused) {
                pause();
            }
        }
    };

    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange(" + focusChange + ")");
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    unMute();
                    if (restartOnGainedAudioFocus && paused) {
                        restartOnGainedAudioFocus = false;
                        resume();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    mute();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Pauses but keeps its place in the focus stack, to resume when the focus
                    // comes back.
                    if (isPlaying() && !paused) {
                        keepAudioFocus = true;
                        pause();
                        keepAudioFocus = false;
                        restartOnGainedAudioFocus = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // The player manages its own focus for media and pauses itself.
                    hasAudioFocus = false;
                    break;
            }
        }
    };

    public OnDemandServiceBinder() {
    }

    /**
     * Called by the service right after creating the binder.
     */
    void setOnDemandService(OnDemandService service) {
        onDemandService = service;
        appContext = service.getApplicationContext();
        onDemandServiceListener = service;
        notify = new MediaNotification(service);
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // The media session needs a looper: make sure it exists before worker threads use it.
        MediaNotification.getMediaSession(appContext);
        infoManager = OnDemandInfoManager.getInstance(appContext);
        mDummyAlbumArt = BitmapFactory.decodeResource(appContext.getResources(), appContext.getApplicationInfo().icon);

        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "framework:OnDemandService");
        wakeLock.setReferenceCounted(false);
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "framework:OnDemandService");
        wifiLock.setReferenceCounted(false);
    }

    public AudioService getOnDemandService() {
        return onDemandService;
    }

    public void setAudioEventListener(AudioEventListener listener) {
        audioEventListener = listener;
    }

    public void setMediaButtons(MediaButtonConfig mediaButtons) {
        if (notify != null) {
            notify.setMediaButtons(mediaButtons);
        }
    }

    public void setRewindSeekDuration(int ms) {
        rewindSeekDuration = ms;
    }

    public void setForwardSeekDuration(int ms) {
        forwardSeekDuration = ms;
    }

    // ************************************************ //
    //  Playlist
    // ************************************************ //

    /**
     * The list is kept, not copied, so items queued into it later are played too.
     */
    public void setPlaylist(List<OnDemandItem> playlist) {
        this.playlist = playlist;
    }

    public void setCurrentPlaylistIdx(int idx) {
        playlistIdx = idx;
    }

    /**
     * The index after the current one, or -1 at the end of the playlist.
     */
    protected int getOnDemandNextPlaylistIdx() {
        if (playlist != null && playlistIdx + 1 < playlist.size()) {
            return playlistIdx + 1;
        }
        return -1;
    }

    public void next() {
        int nextIdx = getOnDemandNextPlaylistIdx();
        if (nextIdx < 0) return;

        stopStreaming();
        setCurrentPlaylistIdx(nextIdx);
        fireAudioEvent(PlayerState.NEXT);
        startStreaming();
    }

    public void previous() {
        if (playlistIdx <= 0) return;

        stopStreaming();
        setCurrentPlaylistIdx(playlistIdx - 1);
        startStreaming();
    }

    // ************************************************ //
    //  Control
    // ************************************************ //

    public void startStreaming() {
        prepared = false;
        restartOnGainedAudioFocus = false;
        lock(true);
    }

    public void pauseResumeStreaming() {
        Log.d(TAG, "pauseResumeStreaming() paused: " + paused);
    }

    public void pause() {
        lock(false);
    }

    public void resume() {
        lock(true);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Before the item is ready the position is kept and applied when it is.
     */
    public void seekTo(int ms) {
        if (!prepared) {
            seekAtStartPosition = ms;
        }
    }

    public void rewind() {
        seekTo(Math.max(0, getPosition() - rewindSeekDuration));
    }

    public void forward() {
        int duration = getDuration();
        int position = getPosition() + forwardSeekDuration;
        seekTo(duration > 0 ? Math.min(position, duration) : position);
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

    public abstract void stopStreaming();

    /**
     * The stop a user or the app asks for. Asked for between a NEXT event and the start of that
     * item (a listener stopping at an item's end), it also keeps the item from starting.
     */
    public void stop() {
        stopAtNext = nextPending;
        stopStreaming();
    }

    public abstract boolean isPlaying();

    public abstract int getDuration();

    public abstract int getPosition();

    public abstract void clean();

    /**
     * Plays the pre-roll clip; when the item waited for it, starts the item afterwards.
     */
    protected void startPreRoll() {
        final String url = preRollUrl;
        preRollUrl = null;
        AudioService.playPreRoll(url, new Runnable() {
            @Override
            public void run() {
                if (stopStreamDuringPreRoll && appContext != null) {
                    startStreaming();
                }
            }
        });
    }

    // ************************************************ //
    //  Events
    // ************************************************ //

    protected void fireAudioEvent(PlayerState state) {
        nextPending |= state == PlayerState.NEXT;
        fireAudioEvent(state, null);
    }

    protected void fireAudioEvent(PlayerState state, Bundle data) {
        // The media session is told before the listeners, which may add to the session state.
        if (remoteControlRefreshEnabled && state != PlayerState.PROGRESS && state != PlayerState.METADATA && state != PlayerState.NEXT) {
            updateRemoteControlPlayerState(state);
        }

        AudioEventListener listener = audioEventListener;
        if (listener != null) {
            listener.audioEventReceived(new AudioEvent(AudioEvent.AudioType.ON_DEMAND, state, data));
        }
    }

    // ************************************************ //
    //  Audio focus and locks
    // ************************************************ //

    protected void tryToGetAudioFocus() {
        if (audioManager == null || hasAudioFocus) return;

        hasAudioFocus = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    protected void giveUpAudioFocus() {
        if (audioManager == null || !hasAudioFocus || keepAudioFocus) return;

        audioManager.abandonAudioFocus(audioFocusChangeListener);
        hasAudioFocus = false;
    }

    /** Holds the wake and Wi-Fi locks while playing, releases them otherwise. */
    protected abstract void lock(boolean lock);

    // ************************************************ //
    //  Notification and media session
    // ************************************************ //

    /**
     * Shows the current item with the notification fields again, when the notification is showing.
     */
    public void updateNotification() {
        OnDemandItem item = getCurrentItem();
        if (notify != null && appContext != null && item != null) {
            String title = currentState == PlayerState.BUFFERING
                    ? appContext.getString(R.string.notification_buffering)
                    : appContext.getString(R.string.notification_playing).replace("#STREAM#", item.title != null ? item.title : "");
            notify.updateNotification(NOTIFICATION_ID, notificationSmallImageId, notificationLargeImage, title,
                    notificationLine1 != null ? notificationLine1 : item.title,
                    notificationLine2 != null ? notificationLine2 : item.description, isPlaying(), paused);
        }
        refreshRemotControl();
    }

    protected void hideNotification() {
        if (notify != null) {
            notify.cancel(NOTIFICATION_ID);
        }
    }

    private OnDemandItem getCurrentItem() {
        if (playlist != null && playlistIdx >= 0 && playlistIdx < playlist.size()) {
            return playlist.get(playlistIdx);
        }
        return null;
    }

    /**
     * Passes the current item and state to the media session.
     */
    protected void refreshRemotControl() {
        if (!remoteControlRefreshEnabled) return;

        OnDemandItem item = getCurrentItem();
        if (item != null) {
            updateRemoteControlClientCompat(item.title, item.description, mDummyAlbumArt);
        }
        updateRemoteControlPlayerState(currentState);
    }

    /**
     * Shows the item in the media session; the notification image, when set, is used as art.
     */
    protected void updateRemoteControlClientCompat(final String title, final String description, final Bitmap art) {
        // The media session is not safe across threads: a worker thread's update is made on the
        // main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateRemoteControlClientCompat(title, description, art);
                }
            });
            return;
        }
        MediaSessionHandler session = MediaNotification.getMediaSession(appContext);
        if (session == null) return;

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, description)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, notificationLargeImage != null ? notificationLargeImage : art);
        if (prepared) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration());
        }
        // Only changes are passed on.
        String metadata = title + "|" + description + "|" + System.identityHashCode(notificationLargeImage != null ? notificationLargeImage : art) + "|" + prepared;
        if (metadata.equals(lastSessionMetadata)) return;
        lastSessionMetadata = metadata;

        session.setMetadata(builder.build());
    }

    protected void updateRemoteControlPlayerState(final PlayerState state) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateRemoteControlPlayerState(state);
                }
            });
            return;
        }
        MediaSessionHandler session = MediaNotification.getMediaSession(appContext);
        if (session == null) return;

        int sessionState;
        switch (state) {
            case PLAYING:
                sessionState = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PAUSED:
                sessionState = PlaybackStateCompat.STATE_PAUSED;
                break;
            case BUFFERING:
                sessionState = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case ERROR:
                sessionState = PlaybackStateCompat.STATE_ERROR;
                break;
            default:
                sessionState = PlaybackStateCompat.STATE_STOPPED;
                break;
        }

        if (sessionState == lastSessionState) return;
        lastSessionState = sessionState;

        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_REWIND |
                        PlaybackStateCompat.ACTION_FAST_FORWARD)
                .setState(sessionState, prepared ? getPosition() : PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                        sessionState == PlaybackStateCompat.STATE_PLAYING ? 1.0f : 0.0f)
                .build());

        if (sessionState == PlaybackStateCompat.STATE_STOPPED) {
            session.setInactive();
        } else {
            session.setActive();
        }
    }
}
