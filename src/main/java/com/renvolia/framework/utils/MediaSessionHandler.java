/*
 * Wraps one media session for the application. It creates the session and a controller bound to
 * its token, registers itself as the session callback, and routes transport commands to either
 * on-demand or live streaming playback. The public play, pause, stop and skip methods send
 * commands through the controller's transport controls. Those commands come back to this object's
 * onPlay, onPause, onStop and skip callbacks unless another callback has been set. Each handler
 * reads the application's on-demand and streaming flags to pick the player that acts. Session
 * accessors return early, or return null, when the session is null.
 */
package com.renvolia.framework.utils;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.VolumeProviderCompat;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandService;
import com.renvolia.framework.player.StreamingService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaSessionHandler extends MediaSessionCompat.Callback {

    /**
     * Held weakly, so getContext can return null once the application is gone; each handle method
     * returns early in that case.
     */
    private final WeakReference<MainApplication> contextWr;
    private static MediaSessionHandler instance;
    private MediaSessionCompat mSession;
    private MediaControllerCompat mController;

    private MediaSessionHandler(MainApplication context) {

        contextWr = new WeakReference<>(context);

        initMediaSessions();
    }

    /**
     * Lazily creates the single instance on the first call. Later calls ignore their context
     * argument and return the existing instance, whose session was built with the first context.
     */
    public static MediaSessionHandler getInstance(MainApplication context) {
        if (instance == null) {
            instance = new MediaSessionHandler(context);
        }
        return instance;
    }

    private MainApplication getContext() {
        return contextWr.get();
    }

    private void initMediaSessions() {

        // Start a new MediaSession
        mSession = new MediaSessionCompat(getContext(), "simple player session");
        // These flags let the session receive media button and transport control events, which are
        // delivered to the callback registered below.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Keep space reserved for the skip forward/backward buttons in Android Auto
        Bundle extras = new Bundle();
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true);
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true);
        mSession.setExtras(extras);

        // If the controller cannot be built, the exception is printed and mController stays null.
        // After that, play, pause, stop and both skip methods do nothing, while the session
        // setters still work.
        try {
            mController = new MediaControllerCompat(getContext(), mSession.getSessionToken());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Registering this object is what connects commands sent through mController to onPlay and
        // the other overrides below.
        mSession.setCallback(this);
    }

    // Activate the session if it is not active yet
    public void setActive() {

        if (mSession == null) return;

        if (!mSession.isActive()) {
            mSession.setActive(true);
        }
    }

    public void setInactive() {
        if (mSession == null) return;

        // Set the session inactive
        mSession.setActive(false);
    }

    public void setPlaybackState(PlaybackStateCompat playbackState) {

        if (mSession == null) return;

        Log.d("setPlaybackState : " + playbackState.toString());
        // indicate whether the MediaSession is playable
        mSession.setPlaybackState(playbackState);
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        if (mSession == null) return;

        mSession.setMetadata(metadata);
    }

    /**
     * Goes through the transport controls instead of calling handlePlay directly, so the command
     * reaches whichever callback is currently set on the session.
     */
    public void play() {
        if (mController == null) return;

        final MediaControllerCompat.TransportControls controls = mController.getTransportControls();
        controls.play();
    }

    public void pause() {
        if (mController == null) return;

        final MediaControllerCompat.TransportControls controls = mController.getTransportControls();
        controls.pause();
    }

    public void stop() {
        if (mController == null) return;

        final MediaControllerCompat.TransportControls controls = mController.getTransportControls();
        controls.stop();
    }

    public void skipToPrevious() {
        if (mController == null) return;

        final MediaControllerCompat.TransportControls controls = mController.getTransportControls();
        controls.skipToPrevious();
    }

    public void skipToNext() {
        if (mController == null) return;

        final MediaControllerCompat.TransportControls controls = mController.getTransportControls();
        controls.skipToNext();
    }

    @Override
    public void onPlay() {
        super.onPlay();
        android.util.Log.d("MediaPlayerService", "onPlay");

        handlePlay(getContext());
    }

    /**
     * A paused on-demand item is resumed by toggling pauseResumeOnDemand. Live streaming starts
     * only when neither on-demand nor the stream is playing. If either is already playing, nothing
     * happens.
     */
    private void handlePlay(MainApplication mainApp) {

        if (mainApp == null) return;
        if (mainApp.isOnDemandPaused()) {
            mainApp.pauseResumeOnDemand();
        }
        else if (!mainApp.isOnDemandPlaying() && !mainApp.isPlaying()) {
            mainApp.startStreaming();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        android.util.Log.d("MediaPlayerService", "onPause");

        handleOnPause(getContext());
    }

    /**
     * A playing on-demand item is toggled to paused. The live stream is stopped rather than
     * paused, and only when it is playing and no on-demand item is paused.
     */
    private void handleOnPause(MainApplication mainApp) {

        if (mainApp == null) return;
        if (mainApp.isOnDemandPlaying()) {
            mainApp.pauseResumeOnDemand();
        }
        else if (!mainApp.isOnDemandPaused() && mainApp.isPlaying()) {
            mainApp.stopStreaming();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        android.util.Log.d("MediaPlayerService", "onStop");

        handleOnStop(getContext());
    }

    /**
     * Mirrors handleOnPause, except that a playing on-demand item is fully stopped with
     * stopOnDemand.
     */
    private void handleOnStop(MainApplication mainApp) {

        if (mainApp == null) return;
        if (mainApp.isOnDemandPlaying()) {
            mainApp.stopOnDemand();
        }
        else if (!mainApp.isOnDemandPaused() && mainApp.isPlaying()) {
            mainApp.stopStreaming();
        }
    }

    @Override
    public void onSkipToNext() {
        super.onSkipToNext();

        handleSkipNext(getContext());
    }

    /**
     * While an on-demand item is playing or paused, the request goes to OnDemandService through
     * its binder. Otherwise it goes to StreamingService only if the live stream is playing. When a
     * binder or service is null, the request is dropped silently.
     */
    private void handleSkipNext(MainApplication mainApp) {

        if (mainApp == null) return;

        if (mainApp.isOnDemandPlaying() || mainApp.isOnDemandPaused()) {
            if (mainApp.onDemandServiceBinder != null) {
                OnDemandService onDemandService = (OnDemandService) mainApp.onDemandServiceBinder.getOnDemandService();
                if (onDemandService != null) {
                    onDemandService.processNextRequest();
                }
            }
        }
        else {
            if (!mainApp.isOnDemandPaused() && mainApp.isPlaying()) {
                if (mainApp.streamingServiceBinder != null) {
                    StreamingService streamingService = (StreamingService) mainApp.streamingServiceBinder.getStreamingService();
                    if (streamingService != null) {
                        streamingService.processNextRequest();
                    }
                }
            }
        }
    }

    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();

        handleSkipPrevious(getContext());
    }

    /**
     * Uses the same routing as handleSkipNext but calls processPreviousRequest on the chosen
     * service.
     */
    private void handleSkipPrevious(MainApplication mainApp) {

        if (mainApp == null) return;

        if (mainApp.isOnDemandPlaying() || mainApp.isOnDemandPaused()) {
            if (mainApp.onDemandServiceBinder != null) {
                OnDemandService onDemandService = (OnDemandService) mainApp.onDemandServiceBinder.getOnDemandService();
                if (onDemandService != null) {
                    onDemandService.processPreviousRequest();
                }
            }
        }
        else {
            if (!mainApp.isOnDemandPaused() && mainApp.isPlaying()) {
                if (mainApp.streamingServiceBinder != null) {
                    StreamingService streamingService = (StreamingService) mainApp.streamingServiceBinder.getStreamingService();
                    if (streamingService != null) {
                        streamingService.processPreviousRequest();
                    }
                }
            }
        }
    }

    public void setQueue(ArrayList<MediaSessionCompat.QueueItem> queue) {
        if (mSession == null) return;

        mSession.setQueue(queue);
    }

    /**
     * Returns the session's own controller, not the mController field created during
     * initialisation.
     */
    public MediaControllerCompat getController() {
        if (mSession == null) return null;

        return mSession.getController();
    }

    /**
     * After this call, commands no longer reach this object's overrides, including those sent
     * through play, pause and the other public transport methods.
     */
    public void setMediaSessionCallback(MediaSessionCompat.Callback callback) {
        if (mSession == null) return;

        mSession.setCallback(callback);
    }

    public MediaSessionCompat.Token getSessionToken() {
        if (mSession == null) return null;

        return mSession.getSessionToken();
    }

    private List<MediaSessionCompat.Callback> callbacks = new ArrayList<>();

    /**
     * Hands volume handling to the given provider, so volume keys adjust the remote player instead
     * of a local stream.
     */
    public void setPlaybackToRemote(VolumeProviderCompat volumeProviderCompat) {
        if (mSession == null) return;

        mSession.setPlaybackToRemote(volumeProviderCompat);
    }

    /**
     * Reverts volume handling to the local music stream, undoing setPlaybackToRemote.
     */
    public void setPlaybackToLocal() {
        if (mSession == null) return;

        mSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
    }
}
