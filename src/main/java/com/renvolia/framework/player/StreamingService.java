package com.renvolia.framework.player;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Foreground service that streams live audio in the background. Bound by the application, which
 * drives the stream through the binder; the notification and media buttons send it
 * "<package>.action.STOP" and "<package>.action.PLAY".
 */
public class StreamingService extends AudioService implements StreamingServiceBinder.StreamingServiceListener {

    private static final String TAG = "StreamingService";

    protected StreamingServiceBinder binder;
    protected StreamingApplication.PlayerState state = StreamingApplication.PlayerState.STOPPED;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() " + audioLibrary);

        switch (audioLibrary) {
            case EXO:
            default:
                binder = new StreamingServiceBinderExo(this);
                break;
        }
        binder.setStreamingService(this);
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
            // Also cancels a pending retry.
            if (binder.isPlaying() || binder.onError) {
                binder.stopStreaming();
            }
        } else if (ACTION_PLAY.equals(action)) {
            boolean streamSelected = binder.mediaUrlHighQuality != null || binder.mediaUrlLowQuality != null;
            if (streamSelected && !binder.isPlaying()) {
                binder.startStreaming();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Once stopped the service leaves the foreground; a notification that is kept stays visible.
     */
    @Override
    public void setState(StreamingApplication.PlayerState state) {
        this.state = state;
        if (state == StreamingApplication.PlayerState.STOPPED || state == StreamingApplication.PlayerState.ERROR) {
            stopForeground(false);
        }
    }

    /**
     * A live stream has no next or previous entry.
     */
    @Override
    public void processNextRequest() {
        Log.d(TAG, "processNextRequest() ignored for live audio");
    }

    @Override
    public void processPreviousRequest() {
        Log.d(TAG, "processPreviousRequest() ignored for live audio");
    }
}
