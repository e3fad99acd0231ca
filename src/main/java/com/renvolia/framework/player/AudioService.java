package com.renvolia.framework.player;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Base of the live and on-demand foreground services. The binder of each service drives the
 * player; the service answers the notification and media-button actions sent to it as intents
 * named "<service package>.action.X".
 */
public abstract class AudioService extends Service {

    private static final String TAG = "AudioService";

    /**
     * The player engine the services create their binders with.
     */
    public enum AudioLibrary {
        EXO
    }

    public static final String ACTION_STOP = ".action.STOP";
    public static final String ACTION_PLAY = ".action.PLAY";
    public static final String ACTION_PAUSE_ONDEMAND = ".action.PAUSE_ONDEMAND";
    public static final String ACTION_REWIND = ".action.REWIND";
    public static final String ACTION_FORWARD = ".action.FORWARD";

    protected static AudioLibrary audioLibrary = AudioLibrary.EXO;

    public static void setAudioLibrary(AudioLibrary library) {
        audioLibrary = library;
    }

    /**
     * Media session skip to next.
     */
    public abstract void processNextRequest();

    /**
     * Media session skip to previous.
     */
    public abstract void processPreviousRequest();

    /**
     * Returns the action's suffix (".action.STOP" ...) or null. Senders put either the service's
     * package or the application id in front of it, so only the suffix is compared.
     */
    protected static String getActionSuffix(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) return null;

        int idx = action.lastIndexOf(".action.");
        return idx >= 0 ? action.substring(idx) : null;
    }

    /**
     * Plays a pre-roll clip once, then runs whenDone on the main thread (also when the clip fails).
     */
    static void playPreRoll(final String url, final Runnable whenDone) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            whenDone.run();
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.e(TAG, "Pre-roll error (" + what + ", " + extra + ")");
                            mp.release();
                            whenDone.run();
                            return true;
                        }
                    });
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    Log.e(TAG, "Pre-roll exception: " + e.getMessage());
                    mediaPlayer.release();
                    whenDone.run();
                }
            }
        });
    }
}
