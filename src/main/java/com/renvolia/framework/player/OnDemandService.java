package com.renvolia.framework.player;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Foreground service that plays on-demand audio in the background. Bound by the application,
 * which drives the playlist through the binder; the notification and media buttons send it
 * "<package>.action.X" for STOP, PLAY, PAUSE_ONDEMAND, REWIND and FORWARD.
 */
public class OnDemandService extends AudioService implements OnDemandServiceBinder.OnDemandServiceListener {

    private static final String TAG = "OnDemandService";

    protected OnDemandServiceBinder binder;
    protected StreamingApplication.PlayerState state = StreamingApplication.PlayerState.STOPPED;
    protected int playlistIdx;
    protected int progressPercent;
    protected int bufferPercent;
    protected String error;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() " + audioLibrary);

        switch (audioLibrary) {
            case EXO:
            default:
                binder = new OnDemandServiceBinderExo(this) {
                    /**
                     * After a stop() asked for at an item's end the next item is not started: the
                     * ended one is stopped instead (taken as paused, so that stopStreaming acts).
                     */
                    @Override
                    public void startStreaming() {
                        if (stopAtNext) {
                            paused = true;
                            stopStreaming();
                        } else {
                            super.startStreaming();
                        }
                        nextPending = stopAtNext = false;
                    }
                };
                break;
        }
        binder.setOnDemandService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = getActionSuffix(intent);
        Log.d(TAG, "onStartCommand(" + action + ")");

        if (ACTION_STOP.equals(action)) {
            binder.stopStreaming();
        } else if (ACTION_PLAY.equals(action)) {
            if (binder.isPaused()) {
                binder.pauseResumeStreaming();
            }
        } else if (ACTION_PAUSE_ONDEMAND.equals(action)) {
            if (binder.isPlaying() || binder.isPaused()) {
                binder.pauseResumeStreaming();
            }
        } else if (ACTION_REWIND.equals(action)) {
            binder.rewind();
        } else if (ACTION_FORWARD.equals(action)) {
            binder.forward();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void processNextRequest() {
        binder.next();
    }

    @Override
    public void processPreviousRequest() {
        binder.previous();
    }

    /**
     * Once stopped the service leaves the foreground.
     */
    @Override
    public void setState(StreamingApplication.PlayerState state) {
        this.state = state;
        if (state == StreamingApplication.PlayerState.STOPPED || state == StreamingApplication.PlayerState.COMPLETE) {
            stopForeground(false);
        }
    }

    @Override
    public void setPlaylistIdx(int playlistIdx) {
        this.playlistIdx = playlistIdx;
    }

    @Override
    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    @Override
    public void setBufferPercent(int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }

    @Override
    public void setError(String error) {
        Log.e(TAG, "setError(" + error + ")");
        this.error = error;
    }
}
