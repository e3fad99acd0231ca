package com.renvolia.framework.controller;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renvolia.framework.R;
import com.renvolia.framework.model.Settings;
import com.renvolia.framework.model.Station;
import com.renvolia.framework.model.okhttp3.ConfigFeed;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandInfoManager;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandServiceBinder;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingServiceBinder;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The framework's application object. initFramework loads the app config and the stations list
 * (each from its URL, else from its bundled raw copy), binds the streaming and on-demand services
 * the app named and registers its media-button receiver, then tells the listeners how start-up
 * went. Playback calls are handed to the two service binders and do nothing while a service is not
 * bound. Player events go to audioEventReceived and then to every registered listener.
 */
public class MainApplication extends Application implements Observer, AudioEventListener {

    public interface FrameworkInitialisedListener {
        void onFrameworkInitialised(InitStatus status, Object data);
    }

    public enum InitStatus {
        STATUS_INITIALISED, STATUS_OTA_UPDATE_AVAILABLE, STATUS_NO_NETWORK, STATUS_UNEXPECTED_ERROR
    }

    /**
     * Where the app's own analytics are switched on (app config analytics/useAimAnalytics) and sent.
     */
    public static class Analytics {
        public boolean useAimAnalytics = false;
        public final AimAnalytics aimAnalytics = new AimAnalytics();
    }

    /**
     * Stand-in for the analytics service, which this build does not reach: it keeps the last location.
     */
    public static class AimAnalytics {
        public Location lastLocation;

        public void locationUpdate(Location location) {
            lastLocation = location;
            Log.d("locationUpdate(" + location + ")");
        }
    }

    public static MainApplication theApp;

    public MainApplication app;
    public Settings settings;
    /**
     * The app config; null until it has been loaded.
     */
    public ConfigFeed config;
    public String appId;
    public Handler handler;
    public boolean frameworkInitialised = false;
    public Location currentLocation;
    public Analytics analytics = new Analytics();

    /**
     * The station last given to initStream and the on-demand item last loaded.
     */
    public Station currentStation;
    public OnDemandItem currentOnDemand;

    public StreamingServiceBinder streamingServiceBinder;
    public OnDemandServiceBinder onDemandServiceBinder;

    private String configUrl;
    private int configResId;
    private String stationsUrl;
    private int stationsResId;
    private boolean networkRequired = true;

    private Class streamingServiceClass;
    private Class onDemandServiceClass;
    private Class introActivityClass;
    private Class streamingIntentReceiverClass;
    private BroadcastReceiver streamingIntentReceiver;

    private boolean useNewNotificationBehaviour = false;

    private final ConfigFeed configFeed = new ConfigFeed();
    private final ConfigFeed stationsFeed = new ConfigFeed();
    private boolean initialising = false;
    /**
     * Set on the feeds' threads and on the main thread, read by checkInitialised.
     */
    private volatile boolean configLoaded = false;
    private volatile boolean stationsLoaded = false;
    private volatile boolean streamingServiceConnected = false;
    private volatile boolean onDemandServiceConnected = false;
    private final List<FrameworkInitialisedListener> frameworkInitialisedListeners = new ArrayList<>();

    /**
     * A listener may remove itself, or be added twice, while an event is being delivered.
     */
    private final CopyOnWriteArrayList<AudioEventListener> audioEventListeners = new CopyOnWriteArrayList<>();

    /**
     * The list last given to the on-demand player, which it shares.
     */
    private List<OnDemandItem> onDemandPlaylist;

    private String notificationImageUrl;
    private Bitmap notificationImage;
    private int notificationImageRequest;

    public MainApplication() {
        theApp = this;
        app = this;
    }

    public static MainApplication getInstance() {
        return theApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler(Looper.getMainLooper());

        // The same store that DownloadWorker and the messaging service open by the app's name.
        settings = new Settings();
        settings.load(this, getString(R.string.app_name));
    }

    public Context getContext() {
        return this;
    }

    // ************************************************ //
    //  Start-up
    // ************************************************ //

    public void setConfigLocation(String url, int rawResId) {
        configUrl = url;
        configResId = rawResId;
    }

    public void setStationsLocation(String url, int rawResId) {
        stationsUrl = url;
        stationsResId = rawResId;
    }

    /**
     * When required (the default), start-up without a connection ends at once with
     * STATUS_NO_NETWORK; otherwise the bundled config is used.
     */
    public void setNetworkRequired(boolean networkRequired) {
        this.networkRequired = networkRequired;
    }

    public void setStreamingService(Class streamingServiceClass) {
        this.streamingServiceClass = streamingServiceClass;
    }

    public void setOnDemandService(Class onDemandServiceClass) {
        this.onDemandServiceClass = onDemandServiceClass;
    }

    /**
     * The screen that starts the app; the players' notifications open it.
     */
    public void setIntroActivityClass(Class introActivityClass) {
        this.introActivityClass = introActivityClass;
    }

    public Class getIntroActivityClass() {
        return introActivityClass;
    }

    /**
     * The app's receiver for headset keys and audio becoming noisy; initFramework registers it for
     * the latter.
     */
    public void setStreamingIntentReceiver(Class streamingIntentReceiverClass) {
        this.streamingIntentReceiverClass = streamingIntentReceiverClass;
    }

    /**
     * The listener is called once, possibly off the main thread. A call while start-up is running
     * waits for that start-up; a call after it has finished reports STATUS_INITIALISED at once.
     */
    public void initFramework(FrameworkInitialisedListener listener) {
        synchronized (frameworkInitialisedListeners) {
            if (listener != null)
                frameworkInitialisedListeners.add(listener);
            if (frameworkInitialised) {
                finishInit(InitStatus.STATUS_INITIALISED, null);
                return;
            }
            if (initialising) return;
            initialising = true;
        }

        if (networkRequired && !Utils.isNetworkConnected(this)) {
            finishInit(InitStatus.STATUS_NO_NETWORK, null);
            return;
        }

        try {
            registerStreamingIntentReceiver();
            bindServices();

            configLoaded = false;
            stationsLoaded = false;
            startFeed(configFeed, configUrl);
        } catch (Exception e) {
            Log.e("initFramework: " + e);
            finishInit(InitStatus.STATUS_UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Without a URL the feed goes straight to its bundled copy.
     */
    private void startFeed(ConfigFeed feed, String url) {
        feed.stopFeed();
        feed.deleteObserver(this);
        feed.addObserver(this);
        feed.setUpdateInterval(-1);
        feed.setMaxLoadErrors(0);
        feed.setUrl(url);
        if (url != null)
            feed.startFeed();
        else
            update(feed, new IllegalStateException("No URL set"));
    }

    /**
     * An app that names no stations list (Android Auto starting the app) has none to load.
     */
    private void startStationsFeed() {
        if (stationsUrl == null && stationsResId == 0) {
            stationsLoaded = true;
            checkInitialised();
        } else {
            startFeed(stationsFeed, stationsUrl);
        }
    }

    /**
     * Observes the framework's own config and stations feeds; results of any other feed are left
     * to the subclass. A failed load falls back to the bundled raw copy.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable == configFeed) {
            if (data instanceof Exception) {
                Log.w("Config not loaded from " + configUrl + ", using the bundled copy");
                configFeed.loadFromResource(this, configResId);
                if (!configLoaded)
                    finishInit(InitStatus.STATUS_UNEXPECTED_ERROR, null);
            } else if (!configLoaded) {
                configLoaded = true;
                config = configFeed;
                analytics.useAimAnalytics = "true".equalsIgnoreCase(config.getValue("analytics", "useAimAnalytics"));

                JSONObject availableUpdate = getAvailableUpdate();
                if (availableUpdate != null)
                    finishInit(InitStatus.STATUS_OTA_UPDATE_AVAILABLE, availableUpdate);
                else
                    startStationsFeed();
            }
        } else if (observable == stationsFeed) {
            if (data instanceof Exception) {
                Log.w("Stations not loaded from " + stationsUrl + ", using the bundled copy");
                stationsFeed.loadFromResource(this, stationsResId);
                if (!stationsLoaded)
                    finishInit(InitStatus.STATUS_UNEXPECTED_ERROR, null);
            } else if (!stationsLoaded) {
                stationsLoaded = true;
                checkInitialised();
            }
        }
    }

    /**
     * The app config's update section (versionCode, url) when it names a newer version than the one
     * installed, as a JSONObject with those two values; else null.
     */
    private JSONObject getAvailableUpdate() {
        String versionCode = config.getValue("update", "versionCode");
        if (versionCode == null) return null;

        try {
            int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (Integer.parseInt(versionCode.trim()) <= installed) return null;

            JSONObject update = new JSONObject();
            update.put("versionCode", Integer.parseInt(versionCode.trim()));
            update.put("url", config.getValue("update", "url"));
            return update;
        } catch (Exception e) {
            Log.e("Update section not readable: " + e);
            return null;
        }
    }

    private synchronized void checkInitialised() {
        if (!frameworkInitialised && configLoaded && stationsLoaded && streamingServiceConnected && onDemandServiceConnected) {
            frameworkInitialised = true;
            finishInit(InitStatus.STATUS_INITIALISED, null);
        }
    }

    private void finishInit(InitStatus status, Object data) {
        List<FrameworkInitialisedListener> listeners;
        synchronized (frameworkInitialisedListeners) {
            initialising = false;
            listeners = new ArrayList<>(frameworkInitialisedListeners);
            frameworkInitialisedListeners.clear();
        }
        Log.d("Framework start-up: " + status);
        for (FrameworkInitialisedListener listener : listeners)
            listener.onFrameworkInitialised(status, data);
    }

    private void registerStreamingIntentReceiver() throws Exception {
        if (streamingIntentReceiver != null || streamingIntentReceiverClass == null) return;

        // Media keys reach the receiver through its manifest entry; "audio becoming noisy" is only
        // delivered to receivers registered while the app runs.
        streamingIntentReceiver = (BroadcastReceiver) streamingIntentReceiverClass.newInstance();
        registerReceiver(streamingIntentReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    private void bindServices() {
        streamingServiceConnected = streamingServiceClass == null || streamingServiceBinder != null;
        onDemandServiceConnected = onDemandServiceClass == null || onDemandServiceBinder != null;

        if (!streamingServiceConnected)
            bindService(new Intent(this, streamingServiceClass), streamingServiceConnection, Context.BIND_AUTO_CREATE);
        if (!onDemandServiceConnected)
            bindService(new Intent(this, onDemandServiceClass), onDemandServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection streamingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof StreamingServiceBinder) {
                streamingServiceBinder = (StreamingServiceBinder) service;
                streamingServiceBinder.setAudioEventListener(binderAudioEventListener);
                streamingServiceBinder.useNewNotificationBehaviour = useNewNotificationBehaviour;
            }
            streamingServiceConnected = true;
            checkInitialised();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            streamingServiceBinder = null;
        }
    };

    private final ServiceConnection onDemandServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof OnDemandServiceBinder) {
                onDemandServiceBinder = (OnDemandServiceBinder) service;
                onDemandServiceBinder.setAudioEventListener(binderAudioEventListener);
            }
            onDemandServiceConnected = true;
            checkInitialised();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onDemandServiceBinder = null;
        }
    };

    /**
     * Stops playback, releases the players and services and leaves the framework uninitialised, so
     * the next screen to open starts the app again.
     */
    public void exit() {
        stopStreaming();
        stopOnDemand();

        clean();

        if (streamingIntentReceiver != null) {
            unregisterReceiver(streamingIntentReceiver);
            streamingIntentReceiver = null;
        }
        if (streamingServiceClass != null && streamingServiceConnected) {
            unbindService(streamingServiceConnection);
            stopService(new Intent(this, streamingServiceClass));
        }
        if (onDemandServiceClass != null && onDemandServiceConnected) {
            unbindService(onDemandServiceConnection);
            stopService(new Intent(this, onDemandServiceClass));
        }
        streamingServiceBinder = null;
        onDemandServiceBinder = null;
        streamingServiceConnected = false;
        onDemandServiceConnected = false;

        frameworkInitialised = false;
    }

    /**
     * Releases the players and their notifications; the services stay bound.
     */
    public void clean() {
        if (streamingServiceBinder != null)
            streamingServiceBinder.clean();
        if (onDemandServiceBinder != null)
            onDemandServiceBinder.clean();

        notificationImageUrl = null;
        notificationImage = null;
    }

    // ************************************************ //
    //  Audio events
    // ************************************************ //

    public void addAudioEventListener(AudioEventListener listener) {
        if (listener != null)
            audioEventListeners.add(listener);
    }

    public void removeAudioEventListener(AudioEventListener listener) {
        audioEventListeners.remove(listener);
    }

    /**
     * Events of this application's own players; subclasses override it.
     */
    @Override
    public void audioEventReceived(AudioEvent event) {
    }

    /**
     * Given to both binders: each event goes to audioEventReceived first, then to the listeners.
     */
    private final AudioEventListener binderAudioEventListener = new AudioEventListener() {
        @Override
        public void audioEventReceived(AudioEvent event) {
            if (event.type == AudioEvent.AudioType.ON_DEMAND && (event.state == StreamingApplication.PlayerState.BUFFERING || event.state == StreamingApplication.PlayerState.NEXT))
                currentOnDemand = getLoadedOnDemandItem();

            MainApplication.this.audioEventReceived(event);
            for (AudioEventListener listener : audioEventListeners)
                listener.audioEventReceived(event);
        }
    };

    // ************************************************ //
    //  Live playback
    // ************************************************ //

    /**
     * Hands the station to the streaming player: high quality on Wi-Fi, else low quality where the
     * station has it. With showStation the notification shows the station's title and image.
     */
    public void initStream(Station station, boolean onWifi, boolean showStation) {
        currentStation = station;
        if (streamingServiceBinder == null) return;

        streamingServiceBinder.mimeTypeHighQuality = station.hqMimeType;
        streamingServiceBinder.setSelectedStream(station.title, station.lqUrl, station.lqMimeType, station.hqUrl, onWifi);

        if (showStation)
            updateStreamingNotification(streamingServiceBinder.notificationSmallImageId, station.imageUrl, station.title, station.appName);
    }

    public boolean isPlaying() {
        return streamingServiceBinder != null && streamingServiceBinder.isPlaying();
    }

    public void startStreaming() {
        if (streamingServiceBinder != null)
            streamingServiceBinder.startStreaming();
    }

    public void stopStreaming() {
        if (streamingServiceBinder != null)
            streamingServiceBinder.stopStreaming();
    }

    public void setUseNewNotificationBehaviour(boolean useNewNotificationBehaviour) {
        this.useNewNotificationBehaviour = useNewNotificationBehaviour;
        if (streamingServiceBinder != null)
            streamingServiceBinder.useNewNotificationBehaviour = useNewNotificationBehaviour;
    }

    public void updateStreamingNotification(final int smallIconRes, String imageUrl, final String line1, final String line2) {
        loadNotificationImage(imageUrl, new Runnable() {
            @Override
            public void run() {
                StreamingServiceBinder binder = streamingServiceBinder;
                if (binder == null) return;

                binder.notificationSmallImageId = smallIconRes;
                binder.notificationLargeImage = notificationImage;
                binder.notificationLine1 = line1;
                binder.notificationLine2 = line2;
                binder.updateNotification();
            }
        });
    }

    /**
     * Seeks back or forward in the on-demand item while one is loaded, else in the live stream.
     */
    public void rewind() {
        if (onDemandServiceBinder != null && (isOnDemandPlaying() || isOnDemandPaused()))
            onDemandServiceBinder.rewind();
        else if (streamingServiceBinder != null)
            streamingServiceBinder.rewind();
    }

    public void forward() {
        if (onDemandServiceBinder != null && (isOnDemandPlaying() || isOnDemandPaused()))
            onDemandServiceBinder.forward();
        else if (streamingServiceBinder != null)
            streamingServiceBinder.forward();
    }

    // ************************************************ //
    //  On-demand playback
    // ************************************************ //

    /**
     * The player keeps the list itself, so later changes to it (the queue) reach the player.
     */
    public void initOnDemand(ArrayList<OnDemandItem> playlist, int startIdx, boolean autoStart) {
        if (onDemandServiceBinder == null) return;

        onDemandPlaylist = playlist;
        onDemandServiceBinder.setPlaylist(playlist);
        onDemandServiceBinder.setCurrentPlaylistIdx(startIdx);
        currentOnDemand = getLoadedOnDemandItem();

        if (autoStart)
            startOnDemand();
    }

    private OnDemandItem getLoadedOnDemandItem() {
        List<OnDemandItem> playlist = onDemandPlaylist;
        int idx = getOnDemandPlaylistIdx();
        return playlist != null && idx >= 0 && idx < playlist.size() ? playlist.get(idx) : currentOnDemand;
    }

    public void startOnDemand() {
        if (onDemandServiceBinder != null)
            onDemandServiceBinder.startStreaming();
    }

    public void stopOnDemand() {
        if (onDemandServiceBinder != null)
            onDemandServiceBinder.stop();
    }

    public void pauseResumeOnDemand() {
        if (onDemandServiceBinder != null)
            onDemandServiceBinder.pauseResumeStreaming();
    }

    public boolean isOnDemandPlaying() {
        return onDemandServiceBinder != null && onDemandServiceBinder.isPlaying();
    }

    public boolean isOnDemandPaused() {
        return onDemandServiceBinder != null && onDemandServiceBinder.isPaused();
    }

    /**
     * Plays the next or previous playlist item from startPosMs.
     */
    public void nextOnDemand(int startPosMs) {
        if (onDemandServiceBinder == null) return;

        onDemandServiceBinder.seekAtStartPosition = startPosMs;
        onDemandServiceBinder.next();
    }

    public void previousOnDemand(int startPosMs) {
        if (onDemandServiceBinder == null) return;

        onDemandServiceBinder.seekAtStartPosition = startPosMs;
        onDemandServiceBinder.previous();
    }

    public void seekOnDemand(int positionMs) {
        if (onDemandServiceBinder != null)
            onDemandServiceBinder.seekTo(positionMs);
    }

    public int getOnDemandPosition() {
        return onDemandServiceBinder != null ? onDemandServiceBinder.getPosition() : 0;
    }

    public int getOnDemandDuration() {
        return onDemandServiceBinder != null ? onDemandServiceBinder.getDuration() : 0;
    }

    public int getOnDemandPlaylistIdx() {
        return onDemandServiceBinder != null ? onDemandServiceBinder.playlistIdx : 0;
    }

    /**
     * The stored progress of an item (key = its id), or null when it has never been played.
     */
    public OnDemandInfo getOnDemandInfo(String key) {
        return OnDemandInfoManager.getInstance(this).getOnDemandInfo(key);
    }

    public void updateOnDemandNotification(final int smallIconRes, String imageUrl, final String line1, final String line2) {
        loadNotificationImage(imageUrl, new Runnable() {
            @Override
            public void run() {
                OnDemandServiceBinder binder = onDemandServiceBinder;
                if (binder == null) return;

                binder.notificationSmallImageId = smallIconRes;
                binder.notificationLargeImage = notificationImage;
                binder.notificationLine1 = line1;
                binder.notificationLine2 = line2;
                binder.updateNotification();
            }
        });
    }

    /**
     * Fetches the image (the last one is kept, so an unchanged URL is not fetched again) and then
     * runs done on the main thread unless a later call has been made since; a missing or failed
     * image leaves notificationImage null.
     */
    private void loadNotificationImage(final String imageUrl, final Runnable done) {
        final int request = ++notificationImageRequest;
        if (imageUrl == null || imageUrl.equals(notificationImageUrl)) {
            if (imageUrl == null) notificationImage = null;
            notificationImageUrl = imageUrl;
            handler.post(done);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (Response response = Feed.getOkHttpClient().newCall(new Request.Builder().url(imageUrl).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null)
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                } catch (Exception e) {
                    Log.w("Notification image not loaded: " + e.getMessage());
                }
                final Bitmap image = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (request != notificationImageRequest) return;
                        notificationImageUrl = imageUrl;
                        notificationImage = image;
                        done.run();
                    }
                });
            }
        }).start();
    }
}
