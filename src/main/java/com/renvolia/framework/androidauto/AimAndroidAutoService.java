package com.renvolia.framework.androidauto;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.util.Pair;
import androidx.media.MediaBrowserServiceCompat;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.MediaSessionHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Browse service for Android Auto. The tree starts at "__ROOT__" and each node's children come from
 * the subclass's getChildren. Until the app is initialised, loads are held back and run again by
 * executePendingOperations(), as is a node whose children are still loading. The service takes over
 * the callback of the app's media session (MediaSessionHandler), so the car's play, pause, skip,
 * play-from-media-id and custom actions reach the hooks below, and keeps the session's playback
 * state, metadata and queue in step with the player.
 *
 * @param <L> the app's live item, handed to handlePlayLiveRequest
 * @param <O> the app's on-demand item, handed to handlePlayODRequest
 */
public abstract class AimAndroidAutoService<L, O> extends MediaBrowserServiceCompat implements Observer, AudioEventListener {

    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

    /** Where the app's config is loaded from when the service has to start the framework itself. */
    protected String configUrl;
    protected int configResId;

    /** Item key ("<content id>|<type>") to metadata of the list the queue was built from. */
    protected Map<String, MediaMetadataCompat> mCurrentList = new LinkedHashMap<>();
    protected int mCurrentIndexOnQueue = -1;
    protected QueueHelper.QueueWrapper nowPlayingQueue = new QueueHelper.QueueWrapper();

    protected MainApplication app;
    private MediaSessionHandler sessionHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pendingOperations = new ArrayList<>();
    private boolean initialising = false;
    private AudioEvent.AudioType lastAudioType;
    private int sessionState = PlaybackStateCompat.STATE_NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        app = MainApplication.getInstance();
        sessionHandler = MediaSessionHandler.getInstance(app);
        setSessionToken(sessionHandler.getSessionToken());
        sessionHandler.setMediaSessionCallback(new SessionCallback());
        app.addAudioEventListener(this);
    }

    @Override
    public void onDestroy() {
        app.removeAudioEventListener(this);
        // The session goes back to its own handler, which serves the phone's media buttons.
        sessionHandler.setMediaSessionCallback(sessionHandler);
        synchronized (pendingOperations) {
            pendingOperations.clear();
        }
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        Log.d("onGetRoot " + clientPackageName);
        runWhenAppInitialised(new Runnable() {
            @Override
            public void run() {
                restoreQueue();
            }
        });
        return new BrowserRoot(MediaIDHelper.MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(final String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.d("onLoadChildren " + parentId);
        if (isAppInitialised()) {
            loadChildren(parentId, result, false);
            return;
        }
        result.detach();
        runWhenAppInitialised(new Runnable() {
            @Override
            public void run() {
                loadChildren(parentId, result, true);
            }
        });
    }

    /**
     * Sends the children of parentId, or, while the subclass reports them as still loading, keeps
     * the request until executePendingOperations() is called.
     */
    private void loadChildren(final String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result, boolean detached) {
        final Pair<Boolean, List<MediaBrowserCompat.MediaItem>> children = getChildren(parentId);
        if (children != null && children.first != null && children.first) {
            if (!detached) result.detach();
            addPendingOperation(new Runnable() {
                @Override
                public void run() {
                    loadChildren(parentId, result, true);
                }
            });
            return;
        }
        result.sendResult(children == null || children.second == null ? new ArrayList<MediaBrowserCompat.MediaItem>() : children.second);
    }

    private void addPendingOperation(Runnable operation) {
        synchronized (pendingOperations) {
            pendingOperations.add(operation);
        }
    }

    /**
     * Runs the operation now when the app is initialised; otherwise holds it and starts the
     * initialisation (framework first when needed, then the app).
     */
    private void runWhenAppInitialised(Runnable operation) {
        if (isAppInitialised()) {
            operation.run();
            return;
        }
        addPendingOperation(operation);
        if (initialising) return;
        initialising = true;
        if (app.frameworkInitialised) initialiseApp();
        else initialiseFramework();
    }

    /**
     * Runs, on the main thread, every load and restore held back so far. Operations that still
     * cannot complete hold themselves back again.
     */
    public void executePendingOperations() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<Runnable> operations;
                synchronized (pendingOperations) {
                    operations = new ArrayList<>(pendingOperations);
                    pendingOperations.clear();
                }
                for (Runnable operation : operations) operation.run();
            }
        });
    }

    /**
     * Signal from the subclass that the app has finished its start-up.
     */
    public void appInitialised() {
        initialising = false;
        executePendingOperations();
    }

    /**
     * Starts the framework with the config set in configUrl/configResId; the subclass sets the app's
     * classes and the config location first, then calls this. The app is initialised once the
     * framework is up.
     */
    protected void initialiseFramework() {
        app.setConfigLocation(configUrl, configResId);
        app.initFramework(new MainApplication.FrameworkInitialisedListener() {
            @Override
            public void onFrameworkInitialised(MainApplication.InitStatus status, Object data) {
                Log.d("Android Auto : framework initialised " + status);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.frameworkInitialised) initialiseApp();
                        else initialising = false;
                    }
                });
            }
        });
    }

    /**
     * On connect, when nothing is playing or paused, the subclass puts the last played item back
     * on the session's queue.
     */
    private void restoreQueue() {
        if (app.isPlaying() || app.isOnDemandPlaying() || app.isOnDemandPaused()) {
            updateSession(sessionState != PlaybackStateCompat.STATE_NONE ? sessionState
                    : app.isOnDemandPaused() ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING);
            return;
        }
        preLoadQueue(new ArrayList<MediaSessionCompat.QueueItem>(), null);
    }

    /**
     * Sets the queue restored by the subclass (the item is ready to play but not started).
     */
    @SuppressWarnings("unchecked")
    public void preLoadQueue(ArrayList queueItems, String mediaId) {
        nowPlayingQueue.setPlayingQueue(queueItems);
        nowPlayingQueue.setMediaId(mediaId);
        mCurrentIndexOnQueue = nowPlayingQueue.getPlayingQueue().isEmpty() ? -1 : 0;
        lastAudioType = null;
        sessionHandler.setQueue(nowPlayingQueue.getPlayingQueue());
        if (mCurrentIndexOnQueue >= 0) updateSession(PlaybackStateCompat.STATE_PAUSED);
    }

    protected void customAction(String action, Bundle extras) {
        Log.d("customAction " + action);
    }

    protected void handlePlayLiveRequest(L item) {
        lastAudioType = AudioEvent.AudioType.LIVE;
        app.startStreaming();
        updateSession(PlaybackStateCompat.STATE_CONNECTING);
    }

    protected void handlePlayODRequest(O item) {
        lastAudioType = AudioEvent.AudioType.ON_DEMAND;
        app.startOnDemand();
        updateSession(PlaybackStateCompat.STATE_CONNECTING);
    }

    /**
     * Follows the player in the session. The update is posted, so it lands after the player's own
     * session update for the same change.
     */
    @Override
    public void audioEventReceived(final AudioEvent event) {
        if (event == null || event.state == null) return;
        final int state;
        switch (event.state) {
            case PLAYING:
                state = PlaybackStateCompat.STATE_PLAYING;
                break;
            case BUFFERING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case PAUSED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case ERROR:
                state = PlaybackStateCompat.STATE_ERROR;
                break;
            case IDLE:
            case STOPPED:
            case COMPLETE:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            case METADATA:
            case NEXT:
                state = -1;
                break;
            default:
                return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                lastAudioType = event.type;
                updateSession(state < 0 ? sessionState : state);
            }
        });
    }

    /**
     * Publishes the playback state (with the subclass's custom actions and the active queue item)
     * and the metadata of the item on the queue, overlaid with the subclass's now playing text and
     * image.
     */
    protected void updateSession(int state) {
        sessionState = state;
        final boolean onDemand = isOnDemand();
        final PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder().setActions(ACTIONS);
        addCustomActions(builder);
        builder.setState(state, onDemand ? app.getOnDemandPosition() : PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, state == PlaybackStateCompat.STATE_PLAYING ? 1.0f : 0.0f);
        final MediaSessionCompat.QueueItem queueItem = getCurrentQueueItem();
        if (queueItem != null) builder.setActiveQueueItemId(queueItem.getQueueId());
        sessionHandler.setPlaybackState(builder.build());

        final MediaMetadataCompat current = queueItem == null ? null : mCurrentList.get(queueItem.getDescription().getMediaId());
        final MediaMetadataCompat.Builder metadata = current == null ? new MediaMetadataCompat.Builder() : new MediaMetadataCompat.Builder(current);
        final Pair<String, String> text = onDemand ? getODNowPlaying() : getNowPlayingText();
        if (text != null && text.first != null) {
            metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, text.first);
            metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, text.first);
        }
        if (text != null && text.second != null) {
            metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, text.second);
            metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, text.second);
        }
        final String image = onDemand ? getODNowPlayingImage() : getNowPlayingImage();
        if (image != null) metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, image);
        sessionHandler.setMetadata(metadata.build());

        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING) {
            sessionHandler.setActive();
        }
    }

    private MediaSessionCompat.QueueItem getCurrentQueueItem() {
        final ArrayList<MediaSessionCompat.QueueItem> queue = nowPlayingQueue.getPlayingQueue();
        if (mCurrentIndexOnQueue < 0 || mCurrentIndexOnQueue >= queue.size()) return null;
        return queue.get(mCurrentIndexOnQueue);
    }

    /**
     * On-demand when the player last reported an on-demand event; before any event, when the item
     * on the queue is an on-demand one.
     */
    private boolean isOnDemand() {
        if (lastAudioType != null) return lastAudioType == AudioEvent.AudioType.ON_DEMAND;
        final MediaSessionCompat.QueueItem queueItem = getCurrentQueueItem();
        return queueItem != null && String.valueOf(queueItem.getDescription().getMediaId()).endsWith(MediaIDHelper.LEAF_SEPARATOR + MetaDataHelper.MUSIC_TYPE_OD);
    }

    /**
     * Moves to another item of the queue and asks the subclass to play it; false when there is no
     * such item.
     */
    private boolean playQueueItem(int index, String whatToPlay) {
        final ArrayList<MediaSessionCompat.QueueItem> queue = nowPlayingQueue.getPlayingQueue();
        if (index < 0 || index >= queue.size()) return false;
        mCurrentIndexOnQueue = index;
        playRequestFromQueue(queue.get(index).getDescription().getMediaId(), nowPlayingQueue, whatToPlay);
        return true;
    }

    /**
     * The session callback while Android Auto is connected: queue and browse requests go to the
     * subclass, the rest to the app's own MediaSessionHandler.
     */
    private class SessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            // A restored on-demand item is ready but not started: start it, since the handler
            // would start the live stream.
            if (!app.isPlaying() && !app.isOnDemandPlaying() && !app.isOnDemandPaused() && getCurrentQueueItem() != null && isOnDemand()) {
                app.startOnDemand();
            } else {
                sessionHandler.onPlay();
            }
        }

        @Override
        public void onPause() {
            sessionHandler.onPause();
        }

        @Override
        public void onStop() {
            sessionHandler.onStop();
        }

        @Override
        public void onSkipToNext() {
            if (!playQueueItem(mCurrentIndexOnQueue + 1, "next")) sessionHandler.onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            if (!playQueueItem(mCurrentIndexOnQueue - 1, "previous")) sessionHandler.onSkipToPrevious();
        }

        @Override
        public void onSkipToQueueItem(long id) {
            final ArrayList<MediaSessionCompat.QueueItem> queue = nowPlayingQueue.getPlayingQueue();
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getQueueId() == id) {
                    playQueueItem(i, "queue");
                    return;
                }
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            playFromMediaId(mediaId, extras);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            customAction(action, extras);
        }
    }

    public abstract boolean isAppInitialised();

    protected abstract void initialiseApp();

    protected abstract Pair<Boolean, List<MediaBrowserCompat.MediaItem>> getChildren(String parentId);

    public abstract void addCustomActions(PlaybackStateCompat.Builder builder);

    protected abstract String getNowPlayingImage();

    protected abstract Pair<String, String> getNowPlayingText();

    protected abstract String getODNowPlayingImage();

    protected abstract Pair<String, String> getODNowPlaying();

    protected abstract void playRequestFromQueue(String musicId, QueueHelper.QueueWrapper request, String whatToPlay);

    protected abstract void playFromMediaId(String mediaId, Bundle extras);

    public abstract Context getContext();

}
