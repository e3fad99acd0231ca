/*
 * Connects the app's players to a Cast receiver through one lazily created instance. The
 * constructor registers a session listener with the shared CastContext. When a session starts or
 * resumes, sessionConnected registers a status callback, routes the media session's volume to the
 * receiver and loads whatever is playing or paused locally. Receiver statuses are mapped to
 * PlayerState and passed to listeners only when the state changes, tagged with the audio type of
 * the media last loaded. When the session ends, the callback is removed, volume control goes back
 * to the device and listeners get STOPPED if the receiver had not already stopped.
 */
package com.renvolia.framework.chromecast;

import android.content.Context;
import android.net.Uri;

import androidx.media.VolumeProviderCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.Station;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.MediaSessionHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cast support of the framework, one instance for the app. With castVersion V3 it uses the Cast
 * framework (CastContext); where Google Play services or Cast are not available it stays unavailable
 * and the app plays locally only. When a Cast session starts, what plays locally is handed to the
 * receiver, and the receiver's playback is reported to the listeners as AudioEvents, as local
 * playback is. While casting, the media session's volume controls the receiver.
 */
public class AimChromecast {

    public enum CastVersionType { V3 }

    /** Set by the app before the first getInstance(); unset means no Cast. */
    public static CastVersionType castVersion;

    /**
     * Number of volume steps the media session shows; the receiver's 0.0–1.0 volume is scaled by
     * it, so a receiver volume of 0.5 is step 10.
     */
    private static final int MAX_VOLUME = 20;

    /**
     * Created by the first getInstance() call and then reused; the constructor reads castVersion
     * only at that moment.
     */
    private static AimChromecast instance;

    private final MainApplication app;
    private CastContext castContext;
    /**
     * The connected session, or null when there is none; the status callback reaches the media
     * client through it.
     */
    private CastSession castSession;
    private final List<AudioEventListener> audioEventListeners = new CopyOnWriteArrayList<>();
    /**
     * Type of the media last handed to the receiver, stamped on every event; it stays LIVE until
     * on-demand media is loaded.
     */
    private AudioEvent.AudioType remoteType = AudioEvent.AudioType.LIVE;
    /**
     * Last state sent to listeners; null means no receiver state has been reported, which also
     * keeps sessionDisconnected from sending STOPPED.
     */
    private PlayerState remoteState;

    // Latest now playing details, sent with the media handed to the receiver.
    private String notificationImageUrl;
    private String notificationLine1;
    private String notificationLine2;

    public static AimChromecast getInstance() {
        if (instance == null) instance = new AimChromecast(MainApplication.getInstance());
        return instance;
    }

    private AimChromecast(MainApplication app) {
        this.app = app;
        // Without V3 or an application object, castContext stays null, so isAvailable reports
        // false and no listener is registered.
        if (castVersion != CastVersionType.V3 || app == null) return;
        try {
            // Checked first, so a device without Play services never reaches getSharedInstance.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app) != ConnectionResult.SUCCESS) {
                Log.d("Google Play services not available: no Cast");
                return;
            }
            castContext = CastContext.getSharedInstance(app);
            castContext.getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
        } catch (Exception e) {
            Log.d("Cast not available: " + e);
            // Any failure while getting the context leaves Cast unavailable rather than failing
            // app start-up.
            castContext = null;
        }
    }

    /**
     * True when Cast can be used on this device.
     */
    public boolean isAvailable() {
        return castContext != null;
    }

    public void addAudioEventListener(AudioEventListener listener) {
        // The contains check keeps a listener from getting each event twice; the copy-on-write
        // list lets fireAudioEvent iterate while listeners change.
        if (listener != null && !audioEventListeners.contains(listener)) audioEventListeners.add(listener);
    }

    public void removeAudioEventListener(AudioEventListener listener) {
        audioEventListeners.remove(listener);
    }

    /**
     * Keeps the now playing details the receiver is given with the next media handed to it; the
     * Cast notification shows the receiver's media with the Cast framework's own icon.
     */
    public void updateNotification(int smallIconRes, String imageUrl, String line1, String line2) {
        // Only stored here; they are used when loadLocalMedia hands the live stream to the
        // receiver.
        notificationImageUrl = imageUrl;
        notificationLine1 = line1;
        notificationLine2 = line2;
    }

    /**
     * Lets the button list the Cast devices found; without Cast it is left as it is.
     */
    public void addMediaRouterButton(MediaRouteButton button) {
        // Without a castContext the button is left without Cast routes.
        if (button == null || castContext == null) return;
        try {
            CastButtonFactory.setUpMediaRouteButton(app, button);
        } catch (Exception e) {
            Log.d("Cast button not set up: " + e);
        }
    }

    /**
     * Started and resumed sessions are both treated as new connections, so a resumed session also
     * gets a fresh volume provider and whatever is playing locally.
     */
    private final SessionManagerListener<CastSession> sessionManagerListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            sessionConnected(session);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            sessionDisconnected();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            sessionConnected(session);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };

    /**
     * Runs on each receiver status change and translates the Cast player state into the
     * framework's PlayerState.
     */
    private final RemoteMediaClient.Callback remoteMediaCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            // The session may already have ended when a late status arrives.
            final RemoteMediaClient client = castSession == null ? null : castSession.getRemoteMediaClient();
            if (client == null) return;
            final PlayerState state;
            switch (client.getPlayerState()) {
                case MediaStatus.PLAYER_STATE_PLAYING:
                    state = PlayerState.PLAYING;
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    state = PlayerState.PAUSED;
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                case MediaStatus.PLAYER_STATE_LOADING:
                    state = PlayerState.BUFFERING;
                    break;
                case MediaStatus.PLAYER_STATE_IDLE:
                    // IDLE covers finished, failed and stopped media, so the idle reason decides
                    // between COMPLETE, ERROR and STOPPED.
                    if (client.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) state = PlayerState.COMPLETE;
                    else if (client.getIdleReason() == MediaStatus.IDLE_REASON_ERROR) state = PlayerState.ERROR;
                    else state = PlayerState.STOPPED;
                    break;
                default:
                    // Unknown states are dropped, so the last reported state still stands.
                    return;
            }
            fireAudioEvent(state);
        }
    };

    private void sessionConnected(final CastSession session) {
        Log.d("Cast session connected");
        castSession = session;
        final RemoteMediaClient client = session.getRemoteMediaClient();
        // Without a media client, nothing is registered, volume stays local and nothing is loaded.
        if (client == null) return;
        client.registerCallback(remoteMediaCallback);

        // The starting step is the receiver volume scaled and rounded: 0.47 × 20 = 9.4 gives 9.
        final VolumeProviderCompat volumeProvider = new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_ABSOLUTE, MAX_VOLUME,
                (int) Math.round(session.getVolume() * MAX_VOLUME)) {
            @Override
            public void onSetVolumeTo(int volume) {
                setReceiverVolume(session, this, volume);
            }

            @Override
            public void onAdjustVolume(int direction) {
                // The direction is added as steps: from 9, a raise gives 10 and a lower gives 8; a
                // direction of 0 resends the current volume.
                setReceiverVolume(session, this, getCurrentVolume() + direction);
            }
        };
        // From here on, the media session's volume keys move the receiver through this provider
        // instead of the device stream.
        MediaSessionHandler.getInstance(app).setPlaybackToRemote(volumeProvider);

        // Loaded after the callback is registered, so the receiver's first status updates reach
        // the listeners.
        loadLocalMedia(client);
    }

    private void setReceiverVolume(CastSession session, VolumeProviderCompat provider, int volume) {
        // Clamped to 0..20: 25 becomes 20 and -1 becomes 0; step 10 is sent as 0.5.
        final int newVolume = Math.max(0, Math.min(MAX_VOLUME, volume));
        try {
            session.setVolume((double) newVolume / MAX_VOLUME);
            // The provider is updated only after the session accepts the volume, so the media
            // session shows the receiver's actual level.
            provider.setCurrentVolume(newVolume);
        } catch (IOException | IllegalStateException e) {
            Log.d("Cast volume not set: " + e);
        }
    }

    /**
     * Hands what plays (or is paused) locally to the receiver and stops the local player: an
     * on-demand item from its position, or the live stream.
     */
    private void loadLocalMedia(RemoteMediaClient client) {
        // On-demand media is checked before the live stream; a paused item is loaded on the
        // receiver but not started.
        if ((app.isOnDemandPlaying() || app.isOnDemandPaused()) && app.currentOnDemand != null) {
            final OnDemandItem item = app.currentOnDemand;
            final boolean autoPlay = app.isOnDemandPlaying();
            final long position = app.getOnDemandPosition();
            app.stopOnDemand();
            remoteType = AudioEvent.AudioType.ON_DEMAND;
            // Uses the high-quality URL and falls back to the low-quality one; the receiver
            // resumes from the local position.
            client.load(buildMediaInfo(item.hqUrl != null ? item.hqUrl : item.lqUrl, item.mimeType, MediaInfo.STREAM_TYPE_BUFFERED,
                    item.title, item.description, item.imageUrl), autoPlay, position);
        } else if (app.isPlaying() && app.currentStation != null) {
            final Station station = app.currentStation;
            app.stopStreaming();
            remoteType = AudioEvent.AudioType.LIVE;
            // The live stream always starts playing; the latest notification title and image
            // replace the station's own when they are set.
            client.load(buildMediaInfo(station.hqUrl, station.hqMimeType, MediaInfo.STREAM_TYPE_LIVE,
                    notificationLine1 != null ? notificationLine1 : station.title, notificationLine2,
                    notificationImageUrl != null ? notificationImageUrl : station.imageUrl), true, 0);
        }
    }

    /**
     * Only non-null details go into the metadata; a missing MIME type is sent as audio/mpeg.
     */
    private MediaInfo buildMediaInfo(String url, String mimeType, int streamType, String title, String subtitle, String imageUrl) {
        final MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        if (title != null) metadata.putString(MediaMetadata.KEY_TITLE, title);
        if (subtitle != null) metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        if (imageUrl != null) metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        return new MediaInfo.Builder(url)
                .setStreamType(streamType)
                .setContentType(mimeType != null ? mimeType : "audio/mpeg")
                .setMetadata(metadata)
                .build();
    }

    private void sessionDisconnected() {
        Log.d("Cast session ended");
        // The callback is removed before castSession is cleared, since the client is reached
        // through the session.
        if (castSession != null && castSession.getRemoteMediaClient() != null) {
            castSession.getRemoteMediaClient().unregisterCallback(remoteMediaCallback);
        }
        castSession = null;
        // Hands volume control back to the device's own stream.
        MediaSessionHandler.getInstance(app).setPlaybackToLocal();
        // Listeners hear STOPPED only if the receiver had reported some other state; clearing
        // remoteState lets the next session report from scratch.
        if (remoteState != null && remoteState != PlayerState.STOPPED) fireAudioEvent(PlayerState.STOPPED);
        remoteState = null;
    }

    /**
     * Reports a change of the receiver's state to the listeners (repeats are dropped).
     */
    private void fireAudioEvent(PlayerState state) {
        // Repeated statuses give one event: two PLAYING updates in a row notify listeners once.
        if (state == remoteState) return;
        remoteState = state;
        final AudioEvent event = new AudioEvent(remoteType, state, null);
        for (AudioEventListener listener : audioEventListeners) {
            listener.audioEventReceived(event);
        }
    }

}
