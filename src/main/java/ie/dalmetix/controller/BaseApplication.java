/*
 * Acts as the application object: it loads the remote config, the content feeds and the signed-in
 * user, tells one listener when the app is ready, and then handles live-stream and on-demand
 * playback, user tokens, favourites, subscriptions and downloads. Startup is a chain driven
 * through update(): initApp starts the global config feed, whose result sets the API base URLs
 * and, after an optional user-token fetch, calls startAppFeeds. Each required feed sets a loaded
 * flag and calls checkAppInit, which downloads station dial images and then fires
 * onAppInitialised. audioEventReceived keeps the player states, onDemandMode, the buffering
 * watchdog and the notification gates in step. Tokens, last played items and counters persist in
 * the inherited settings store.
 */
package ie.dalmetix.controller;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mparticle.MParticle;
import com.mparticle.MParticleOptions;
import com.renvolia.firebase.controller.activity.login.emailverif.ATEmailVerifActivity;
import com.renvolia.firebase.controller.activity.login.loginsignup.ATLoginSignUpActivity;
import com.renvolia.firebase.database.DatabaseManagerFactory;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.AFBInitProvider;
import com.renvolia.framework.firebaseauth.model.AFBAuthInit;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.model.Station;
import com.renvolia.framework.model.okhttp3.ConfigFeed;
import com.renvolia.framework.model.okhttp3.SharedSettingsManager;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioService;
import com.renvolia.framework.player.MediaButtonConfig;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingService;
import com.renvolia.framework.utils.LogConfig;
import com.renvolia.framework.utils.Utils;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.activity.ChooseStationsActivity;
import ie.dalmetix.controller.activity.DigicelActivity;
import ie.dalmetix.controller.activity.DigicelRestrictContentActivity;
import ie.dalmetix.controller.activity.PodcastUsageActivity;
import ie.dalmetix.controller.activity.SubscribeUnsubscribeActivity;
import ie.dalmetix.controller.fragment.DiscoverFragment;
import ie.dalmetix.controller.fragment.PodcastsFragment;
import ie.dalmetix.model.BannersFeed;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.CategoriesFeed;
import ie.dalmetix.model.CategoryItem;
import ie.dalmetix.model.DownloadWorker;
import ie.dalmetix.model.ID;
import ie.dalmetix.model.MoodsFeed;
import ie.dalmetix.model.NowPlayingEventListener;
import ie.dalmetix.model.NowPlayingItem;
import ie.dalmetix.model.NowPlayingManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.PodcastsFeed;
import ie.dalmetix.model.PublishersFeed;
import ie.dalmetix.model.QueueManager;
import ie.dalmetix.model.RecommendationsFeed;
import ie.dalmetix.model.RegisterUserFeed;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.ScheduleFeed;
import ie.dalmetix.model.SeriesFeed;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowsFeed;
import ie.dalmetix.model.ShuffleUser;
import ie.dalmetix.model.ShuffleUserFactory;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.model.StationsFeed;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.model.StreamsFeed;
import ie.dalmetix.model.Token;
import ie.dalmetix.model.UpdateUserFeed;
import ie.dalmetix.model.UserInfoManager;
import ie.dalmetix.model.UserTokenFeed;
import ie.dalmetix.utils.ApiManager;
import ie.dalmetix.utils.GoLoudFileDownloadManager;
import ie.dalmetix.utils.ImageDownloader;

import io.branch.referral.Branch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * Abstract so that each concrete app supplies its own ids, config source and service classes. The
 * class observes every feed through update() and receives both AFB auth setup requests and
 * now-playing events.
 */
public abstract class BaseApplication extends MainApplication implements AFBInitProvider.AFBInitInterface, NowPlayingEventListener {

    /**
     * Given to initApp and called at most once, when all startup feeds, the user refresh and the
     * dial images are done.
     */
    public interface AppInitialisedListener {
        void onAppInitialised();
    }

    private static final String TAG = "BaseApplication";

    /**
     * Used as the rewind and forward seek step for on-demand playback; the on-demand buffering
     * watchdog uses Constants.AUDIO_BUFFERING_TIMEOUT_MSECS.
     */
    public static final int DURATION_15_SECS_MS = 15000;

    /**
     * Bundled raw resources that update() loads when the matching remote stations, streams or
     * categories request fails, so startup can still complete offline.
     */
    protected static final int STATIONS_RESOURCE_ID = R.raw.stations;
    protected static final int STREAMS_RESOURCE_ID = R.raw.streams;
    protected static final int CATEGORIES_RESOURCE_ID = R.raw.categories;

    /**
     * Bundled release and staging copies of the global config; update() falls back to the release
     * one when the remote config fails.
     */
    protected static final int INT_GLOBAL_CONFIG_RESOURCE_ID_RELEASE = R.raw.goloudint_global_config_7_4_release;
    protected static final int INT_GLOBAL_CONFIG_RESOURCE_ID_STAGING = R.raw.goloudint_global_config_7_4_staging;

    /**
     * startGlobalConfigFeed always requests the release URL.
     */
    protected static final String INT_GLOBAL_CONFIG_URL_RELEASE = "https://config.example/startup/global_config_release.xml";
    protected static final String INT_GLOBAL_CONFIG_URL_STAGING = "https://config.example/startup/global_config_staging.xml";

    /**
     * Subclass hooks that pick the app id, config source, intro screen and the service and
     * receiver classes used for playback.
     */
    public abstract String getAppId();
    public abstract int getConfigResourceId();
    public abstract String getConfigUrl();
    public abstract Class getIntroActivityClass();
    public abstract Class getStreamingServiceClass();
    public abstract Class getStreamingReceiverClass();
    public abstract Class getOnDemandServiceClass();

    /**
     * Set in onCreate and reused by logout, subscriptions and downloads, so it must not be read
     * before onCreate has run.
     */
    public UserInfoManager infoManager;

    /**
     * Last state reported for each audio type; audioEventReceived compares against these to drop
     * repeated events of the same state.
     */
    private StreamingApplication.PlayerState currentOnDemandState = StreamingApplication.PlayerState.STOPPED;
    private StreamingApplication.PlayerState currentStreamingState = StreamingApplication.PlayerState.STOPPED;

    /**
     * Casts the framework-wide singleton, so it is valid only when the running application is a
     * subclass of this class.
     */
    public static BaseApplication getInstance() {
        return (BaseApplication) theApp;
    }

    /**
     * Set by onAppInitialised and reset by clean(); public, so callers may read it directly as
     * well as through isAppInitialised.
     */
    public boolean appInitialised = false;

    public boolean isAppInitialised() {
        return appInitialised;
    }

    /**
     * Held only until onAppInitialised runs, then cleared; while it is null, checkAppInit does
     * nothing.
     */
    private AppInitialisedListener appInitialisedListener;

    /**
     * Configures the logging, audio, cast, deep-link and analytics libraries once per process.
     * None of this waits for network data; feed loading starts later in initApp.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Logging is set up first so that the calls that follow can log.
        com.renvolia.framework.utils.Log.init(this, new LogConfig() {
            @Override
            public byte getLogLevel() {
                return 0;
            }

            @Override
            public HashSet<Class<?>> getClassesToMute() {
                return null;
            }

            @Override
            public HashSet<String> getPackagesToMute() {
                return null;
            }
        });
        // Lets vector drawables be used from resources on older platform versions through
        // AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The audio engine is chosen before any playback is set up, because initStream and
        // initOnDemandFor assume the service is already configured.
        StreamingService.setAudioLibrary(AudioService.AudioLibrary.EXO);
        // The cast version is set before AimChromecast.getInstance() is first called, and the app
        // registers as a listener so that cast playback reaches audioEventReceived like local
        // playback.
        AimChromecast.castVersion = AimChromecast.CastVersionType.V3;
        AimChromecast.getInstance().addAudioEventListener(this);

        // Created here so that every later method that calls infoManager has an instance.
        infoManager = UserInfoManager.getInstance(this);

        // The links and placeholders are paired by index: entry 0 of each list goes together, then
        // entry 1, so both lists must grow in the same order.
        termsAndPrivacyLinks.add("https://www.google.co.uk");
        termsAndPrivacyLinks.add("https://www.google.co.uk");

        termsAndPrivacyPlaceholders.add("Terms & Conditions");
        termsAndPrivacyPlaceholders.add("Privacy Policy");

        // This is a snapshot taken at startup. The public field is not refreshed anywhere in this
        // class.
        networkConnected = Utils.isNetworkConnected(this);

        // Downloads go to the app's own storage rather than a public directory.
        GoLoudFileDownloadManager.getInstance(this).setPublicDownloadDir(false);

        // Branch is set up with logging on before the first screen opens, so that deep-link
        // sessions can be captured.
        Branch.enableLogging();
        Branch.getAutoInstance(this);

        // mParticle starts in the Production environment with verbose logging. The key and secret
        // come from string resources, so each build variant can supply its own.
        MParticle.start(MParticleOptions.builder(this)
                .credentials(getString(R.string.mParticle_key), getString(R.string.mParticle_secret))
                .logLevel(MParticle.LogLevel.VERBOSE)
                .environment(MParticle.Environment.Production)
                .build());
    }

    /**
     * MultiDex.install has to run in attachBaseContext, before any class from a secondary dex is
     * loaded. On platforms with native multidex it does nothing.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    // FOR THE APPLICATION
    public void initApp(AppInitialisedListener appInitialisedListener) {
        // The listener is stored before any feed starts, because checkAppInit ignores feed
        // completions while no listener is set.
        this.appInitialisedListener = appInitialisedListener;

        // NowPlayingManager is prepared before playback can start, since updateNotification and
        // the live PLAYING handler read from it.
        NowPlayingManager.getInstance().init();

        // Runs on a background thread. Stream URLs built before it finishes get an empty
        // advertising id.
        setAndroidAdvertisingId();

        // Starts the startup chain: config, then token, then app feeds, then images, then the
        // ready callback.
        startGlobalConfigFeed();
    }

    /**
     * Schedules DownloadWorker to repeat every N minutes. N comes from the config string and
     * defaults to 60 when it is null or not a number; for example "30" gives
     * TimeUnit.MINUTES.toMillis(30) = 1,800,000 ms. The work runs only on a connected network
     * while the battery is not low.
     */
    private void initDownloadWorker(String autoDownloadUpdateIntervalMins) {

        int updateIntervalMins = 60;

        try {
            updateIntervalMins = Integer.parseInt(autoDownloadUpdateIntervalMins);
        } catch (Exception ignored) {
        }

        PeriodicWorkRequest.Builder myWorkBuilder =
                new PeriodicWorkRequest.Builder(DownloadWorker.class, TimeUnit.MINUTES.toMillis(updateIntervalMins),
                        TimeUnit.MILLISECONDS);

        myWorkBuilder.setConstraints(new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build());

        PeriodicWorkRequest myWork = myWorkBuilder.build();

        // REPLACE means each config load reschedules the single "Download Data" job with the new
        // interval instead of adding a second job.
        WorkManager.getInstance().enqueueUniquePeriodicWork("Download Data", ExistingPeriodicWorkPolicy.REPLACE, myWork);
    }

    public NowPlayingManager.NowPlayingInfo getNowPlayingInfo() {
        return NowPlayingManager.getInstance().getNowPlayingInfo();
    }

    // Config Feed
    private void startGlobalConfigFeed() {

        // The feed is stopped first so that calling this again restarts from a clean state.
        // clearPostData keeps the config request from reusing a body left from an earlier use.
        globalConfigFeed.stopFeed();
        globalConfigFeed.addObserver(this);
        globalConfigFeed.setUpdateInterval(-1);
        globalConfigFeed.setBackgroundUpdate(true);
        // With no load errors allowed, a failure is passed to update() as an Exception, which then
        // loads the bundled config.
        globalConfigFeed.setMaxLoadErrors(0);
        globalConfigFeed.clearPostData();

        // CACHE
        globalConfigFeed.setCache(this, true);

        // AUTH
        globalConfigFeed.setHTTPAuthorization(SharedSettingsManager.getInstance().getConfigUsername(), SharedSettingsManager.getInstance().getConfigPassword());

        // START FEED
        globalConfigFeed.setUrl(INT_GLOBAL_CONFIG_URL_RELEASE);

        // The result arrives in update() under observable == globalConfigFeed.
        globalConfigFeed.startFeed();
    }

    /**
     * Starts every content feed with the same settings: cached, background updates and one allowed
     * load error. ApiManager builds each URL from the base URL that update() took from the config,
     * so this must run after the config is applied. Stations, streams, categories, the three
     * discover feeds, series and shows all gate checkAppInit; moods, schedule and publishers do
     * not.
     */
    public void startAppFeeds() {

        // STATIONS FEED
        stationsFeed.addObserver(this);
        // Caching lets a later launch show the stored stations before the network answers.
        stationsFeed.setCache(this, true);
        stationsFeed.setMaxLoadErrors(1);
        stationsFeed.setBackgroundUpdate(true);
        stationsFeed.setUpdateInterval(-1);
        stationsFeed.setUrl(ApiManager.getStationsUrl());
        stationsFeed.startFeed();

        // STREAM FEED
        streamsFeed.addObserver(this);
        streamsFeed.setCache(this, true);
        streamsFeed.setMaxLoadErrors(1);
        streamsFeed.setBackgroundUpdate(true);
        streamsFeed.setUpdateInterval(-1);
        streamsFeed.setUrl(ApiManager.getStreamsUrl());
        streamsFeed.startFeed();

        // CATEGORIES FEED
        categoriesFeed.addObserver(this);
        categoriesFeed.setCache(this, true);
        categoriesFeed.setMaxLoadErrors(1);
        categoriesFeed.setBackgroundUpdate(true);
        categoriesFeed.setUpdateInterval(-1);
        categoriesFeed.setUrl(ApiManager.getCategoriesUrl());
        categoriesFeed.startFeed();

        //BANNERS
        discoverBannersFeed.addObserver(this);
        discoverBannersFeed.setCache(this, true);
        discoverBannersFeed.setMaxLoadErrors(1);
        discoverBannersFeed.setBackgroundUpdate(true);
        discoverBannersFeed.setUpdateInterval(-1);
        // The "discover" argument picks the banner set for the discover screen;
        // startAdditionalAppFeeds asks for "podcast" in the same way.
        discoverBannersFeed.setUrl(ApiManager.getBannersUrl("discover"));
        discoverBannersFeed.startFeed();

        // RECOMMENDATIONS
        discoverRecomendationsFeed.addObserver(this);
        discoverRecomendationsFeed.setCache(this, true);
        discoverRecomendationsFeed.setMaxLoadErrors(1);
        discoverRecomendationsFeed.setBackgroundUpdate(true);
        discoverRecomendationsFeed.setUpdateInterval(-1);
        discoverRecomendationsFeed.setUrl(ApiManager.getDiscoverRecommendationsUrl());
        discoverRecomendationsFeed.startFeed();

        // DISCOVER PODCASTS
        discoverPodcastsFeed.addObserver(this);
        discoverPodcastsFeed.setCache(this, true);
        discoverPodcastsFeed.setMaxLoadErrors(1);
        discoverPodcastsFeed.setBackgroundUpdate(true);
        discoverPodcastsFeed.setUpdateInterval(-1);
        // Asks for 32 new-release podcasts for the discover screen.
        discoverPodcastsFeed.setUrl(ApiManager.getNewReleasePodcastsUrl(Constants.DISCOVER_MAX_NEW_RELEASE_PODCASTS));
        discoverPodcastsFeed.startFeed();

        // MOODS
        moodsFeed.addObserver(this);
        moodsFeed.setCache(this, true);
        moodsFeed.setMaxLoadErrors(1);
        moodsFeed.setBackgroundUpdate(true);
        moodsFeed.setUpdateInterval(-1);
        moodsFeed.setUrl(ApiManager.getMoodsUrl());
        moodsFeed.startFeed();

        // SCHEDULE
        scheduleFeed.addObserver(this);
        scheduleFeed.setCache(this, true);
        scheduleFeed.setMaxLoadErrors(1);
        scheduleFeed.setBackgroundUpdate(true);
        scheduleFeed.setUpdateInterval(-1);
        scheduleFeed.setUrl(ApiManager.getScheduleUrl());
        scheduleFeed.startFeed();

        // SERIES
        seriesFeed.addObserver(this);
        seriesFeed.setCache(this, true);
        seriesFeed.setMaxLoadErrors(1);
        seriesFeed.setBackgroundUpdate(true);
        seriesFeed.setUpdateInterval(-1);
        seriesFeed.setUrl(ApiManager.getSeriesUrl());
        seriesFeed.startFeed();

        // SHOWS
        showsFeed.addObserver(this);
        showsFeed.setCache(this, true);
        showsFeed.setMaxLoadErrors(1);
        showsFeed.setBackgroundUpdate(true);
        showsFeed.setUpdateInterval(-1);
        showsFeed.setUrl(ApiManager.getShowsUrl());
        showsFeed.startFeed();

        // PUBLISHERS
        publishersFeed.addObserver(this);
        publishersFeed.setCache(this, true);
        publishersFeed.setMaxLoadErrors(1);
        publishersFeed.setBackgroundUpdate(true);
        publishersFeed.setUpdateInterval(-1);
        publishersFeed.setUrl(ApiManager.getPublisherUrl());
        publishersFeed.startFeed();

        // ANON REFRESH
        if (AFBAuth.getInstance().isLoggedInAndVerified() || AFBAuth.getInstance().isLoggedInButNotVerified() || isInternationalApp()) {
            // The user is refreshed from the API when the user is logged in, verified or not, or
            // when the config marks this as an international app; otherwise userRefreshed is set
            // at once. userRefreshed becomes true whether or not a user comes back, so a failed
            // refresh never blocks startup.
            DatabaseManagerFactory.getInstance().getDatabase().refreshUserFromAPI(new AFBAsyncTaskCallback<ShuffleUser>() {
                @Override
                public void onAsyncComplete(ShuffleUser currentUser) {
                    userRefreshed = true;

                    if (currentUser != null) {
                        // If the auth layer already sees the email as verified but the stored
                        // record does not, the record is marked complete and sent back through
                        // updateUser. The result is only logged and does not hold up startup.
                        if (AFBAuth.getInstance().isCurrentUserEmailVerified() && !currentUser.isEmailVerificationComplete()) {
                            currentUser.setEmailVerificationComplete(true);
                            BaseApplication.getInstance().updateUser(currentUser, new AFBAsyncTaskCallback<Boolean>() {
                                @Override
                                public void onAsyncComplete(Boolean success) {
                                    Log.d(TAG, "User update EmailVerificationComplete true, success: " + success);
                                }
                            });
                        }
                    }

                    // Called from the refresh callback because that refresh may be the last
                    // startup step to finish.
                    checkAppInit();
                }
            });
        } else
            userRefreshed = true;
    }

    /**
     * Resets the startup gates for the feeds but leaves userRefreshed set, unlike clean(). A later
     * checkAppInit therefore waits only for the feeds to load again.
     */
    public void clearAppFeeds() {
        stationsLoaded = false;
        streamsLoaded = false;
        categoriesLoaded = false;
        discoverBannersLoaded = false;
        discoverRecommendationsLoaded = false;
        showsFeedLoaded = false;
        seriesFeedLoaded = false;
        discoverPodcastsLoaded = false;
    }

    /**
     * Starts feeds that are not needed before the ready callback. checkAppInit calls it once the
     * required feeds are in. Their results are only logged in update() and never affect
     * appInitialised.
     */
    public void startAdditionalAppFeeds() {
        // LATEST EPISODES
        podcastsLatestEpisodesFeed.addObserver(this);
        podcastsLatestEpisodesFeed.setCache(this, true);
        podcastsLatestEpisodesFeed.setMaxLoadErrors(1);
        podcastsLatestEpisodesFeed.setBackgroundUpdate(true);
        podcastsLatestEpisodesFeed.setUpdateInterval(-1);
        // Asks the podcasts endpoint for the "user_latest" list, capped at 16 items.
        podcastsLatestEpisodesFeed.setUrl(ApiManager.getPodcastsUrl("podcast", "user_latest", Constants.PODCASTS_MAX_PODCASTS));
        podcastsLatestEpisodesFeed.startFeed();

        //BANNERS
        podcastsBannersFeed.addObserver(this);
        podcastsBannersFeed.setCache(this, true);
        podcastsBannersFeed.setMaxLoadErrors(1);
        podcastsBannersFeed.setUpdateInterval(-1);
        podcastsBannersFeed.setUrl(ApiManager.getBannersUrl("podcast"));
        podcastsBannersFeed.startFeed();

        // NOTIFICATION PREFERENCES
        ReportingManager.getInstance().updateNotificationPreferences();
    }

    /**
     * Set on ReportingManager by subscribe and unsubscribe. When the server confirms a favourites
     * save, both the discover and podcast feeds are reloaded, so that the recommendations reflect
     * the new subscription.
     */
    ReportingManager.ResponseListener responseListener = new ReportingManager.ResponseListener() {
        @Override
        public void onSuccess(String url) {
            // Matches the save-favourite URL (its query, such as station_app, left aside), or any
            // URL that contains that URL followed by "/favourites".
            if (url.split("\\?")[0].equals(ApiManager.getSaveFavouriteUrl()) || url.contains(ApiManager.getSaveFavouriteUrl() + "/favourites")) {
                startDiscoverUpdateFeeds(DiscoverFragment.getInstance());
                startPodcastsUpdateFeeds(PodcastsFragment.getInstance());
            }
        }

        @Override
        public void onFailure(String url) {
            Log.e(TAG, "onFailure(" + url + ")");
        }
    };

    /**
     * Reloads the podcast latest-episodes and recommendation feeds, and can first attach a screen
     * as an extra observer. A null observer just reloads the feeds. Stopping before starting makes
     * each feed request again even if it is already running.
     */
    public void startPodcastsUpdateFeeds(Observer observer) {

        // LATEST EPISODES
        if (observer != null)
            podcastsLatestEpisodesFeed.addObserver(observer);

        podcastsLatestEpisodesFeed.stopFeed();
        podcastsLatestEpisodesFeed.startFeed();

        // RECOMMENDATIONS
        if (observer != null)
            podcastsRecomendationsFeed.addObserver(observer);

        podcastsRecomendationsFeed.stopFeed();
        podcastsRecomendationsFeed.startFeed();
    }

    /**
     * Does the same for the three discover feeds. After startup, update() has already stopped
     * observing these feeds, so reload results go only to the observer passed here.
     */
    public void startDiscoverUpdateFeeds(Observer observer) {

        // BANNERS
        if (observer != null)
            discoverBannersFeed.addObserver(observer);

        discoverBannersFeed.stopFeed();
        discoverBannersFeed.startFeed();

        // RECOMMENDATIONS
        if (observer != null)
            discoverRecomendationsFeed.addObserver(observer);

        discoverRecomendationsFeed.stopFeed();
        discoverRecomendationsFeed.startFeed();

        // DISCOVER PODCASTS
        if (observer != null)
            discoverPodcastsFeed.addObserver(observer);

        discoverPodcastsFeed.stopFeed();
        discoverPodcastsFeed.startFeed();
    }

    // INIT
    public ConfigFeed globalConfigFeed = new ConfigFeed();
    /**
     * The feeds are created with the object and are never reassigned, so the null checks on them
     * elsewhere never trigger in practice. The update() branches tell feeds apart by reference
     * equality with these fields.
     */
    public StationsFeed stationsFeed = new StationsFeed();
    public StreamsFeed streamsFeed = new StreamsFeed();
    public CategoriesFeed categoriesFeed = new CategoriesFeed();

    public BannersFeed discoverBannersFeed = new BannersFeed();
    public RecommendationsFeed discoverRecomendationsFeed = new RecommendationsFeed();
    public PodcastsFeed discoverPodcastsFeed = new PodcastsFeed();

    public MoodsFeed moodsFeed = new MoodsFeed();
    public ScheduleFeed scheduleFeed = new ScheduleFeed();
    public SeriesFeed seriesFeed = new SeriesFeed();
    public ShowsFeed showsFeed = new ShowsFeed();
    public PublishersFeed publishersFeed = new PublishersFeed();

    public PodcastsFeed podcastsLatestEpisodesFeed = new PodcastsFeed();
    public BannersFeed podcastsBannersFeed = new BannersFeed();
    public RecommendationsFeed podcastsRecomendationsFeed = new RecommendationsFeed();
    public PodcastsFeed podcastsPopularEpisodesFeed = new PodcastsFeed();
    public SeriesFeed podcastsPopularSeriesFeed = new SeriesFeed();

    /**
     * Single reusable request feeds. Each use stops the feed and removes all its observers first,
     * so only the most recent caller's callback runs.
     */
    private RegisterUserFeed registerUserFeed = new RegisterUserFeed();
    private UpdateUserFeed updateUserFeed = new UpdateUserFeed();
    private UserTokenFeed userTokenFeed = new UserTokenFeed();

    /**
     * Startup gates for checkAppInit. They are set in update() or in the user refresh callback,
     * and reset by clean(); clearAppFeeds resets all of them except userRefreshed.
     */
    private boolean streamsLoaded = false;
    private boolean stationsLoaded = false;
    private boolean categoriesLoaded = false;
    private boolean discoverBannersLoaded = false;
    private boolean discoverRecommendationsLoaded = false;
    private boolean discoverPodcastsLoaded = false;
    private boolean seriesFeedLoaded = false;
    private boolean showsFeedLoaded = false;
    private boolean userRefreshed = false;

    /**
     * Paired by index with termsAndPrivacyLinks; both are filled in onCreate.
     */
    public List<String> termsAndPrivacyPlaceholders = new ArrayList<>();
    public List<String> termsAndPrivacyLinks = new ArrayList<>();


    /**
     * The stream most recently passed to initStream. Together with onDemandMode it decides whether
     * isLive() or isOnDemand() is true.
     */
    public StreamItem currentStream = null;
    public boolean onDemandMode = false;

    /**
     * Filled by the background thread in setAndroidAdvertisingId. It stays null if that lookup
     * fails, and decorateStreamUrl then removes the placeholder.
     */
    private String androidAdvertisingId = null;
    private boolean androidAdvertisingLimitTracking = true;
    /**
     * Starts as true and is overwritten in onCreate with the real connection state.
     */
    public boolean networkConnected = true;

    /**
     * Does nothing until initApp has supplied a listener and every gate flag is true. For example,
     * with streams, stations and categories loaded but shows still pending, it returns. When the
     * last flag arrives, it downloads the dial images and then starts the additional feeds without
     * waiting for the images.
     */
    private void checkAppInit() {
        if (appInitialisedListener == null || !streamsLoaded || !stationsLoaded || !categoriesLoaded || !discoverBannersLoaded || !discoverRecommendationsLoaded || !discoverPodcastsLoaded || !showsFeedLoaded || !seriesFeedLoaded || !userRefreshed)
            return;

        // The image observer removes itself before reporting, so any later ImageDownloader
        // notification does not call onAppInitialised twice.
        downloadImages(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                imageDownloader.deleteObserver(this);
                onAppInitialised();
            }
        });
        startAdditionalAppFeeds();
    }

    private ImageDownloader imageDownloader;

    // Images
    private void downloadImages(Observer observer) {
        // Each call creates a new ImageDownloader, which replaces the one used by the previous
        // observer.
        List<String> stationDialImgUrls = getStationDialImageUrls();

        // The true argument is passed on to ImageDownloader.download.
        imageDownloader = new ImageDownloader(this);
        imageDownloader.addObserver(observer);
        imageDownloader.download(stationDialImgUrls, true);
    }

    /**
     * appInitialised is set even when no listener is waiting. The listener is cleared after its
     * call, which also shuts the checkAppInit gate against repeats.
     */
    private void onAppInitialised() {
        appInitialised = true;

        if (appInitialisedListener == null)
            return;

        appInitialisedListener.onAppInitialised();
        appInitialisedListener = null;
    }

    /**
     * Resets startup state on top of the framework's clean(). appInitialisedListener is not
     * cleared here, so initApp must be called again to supply a new one.
     */
    @Override
    public void clean() {
        super.clean();

        appInitialised = false;

        stationsLoaded = false;
        streamsLoaded = false;
        categoriesLoaded = false;
        discoverBannersLoaded = false;
        discoverRecommendationsLoaded = false;
        discoverPodcastsLoaded = false;
        showsFeedLoaded = false;
        seriesFeedLoaded = false;

        userRefreshed = false;
    }

    /**
     * Receives results from every feed this object observes. Exception data means the load failed;
     * anything else means success.
     */
    @Override
    public void update(Observable observable, Object data) {

        super.update(observable, data);

        if (observable == globalConfigFeed) {
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Exception: " + ex.getMessage());
                ex.printStackTrace();

                // On failure the bundled release config is loaded instead.
                globalConfigFeed.loadFromResource(this, INT_GLOBAL_CONFIG_RESOURCE_ID_RELEASE);
            } else {
                // The base URLs must be set before startAppFeeds, because every ApiManager URL
                // builder used there depends on them.
                ApiManager.setBaseUrl(globalConfigFeed.getValue("urls", "baseUrl"));
                ApiManager.setBaseDigicelUrl(globalConfigFeed.getValue("urls", "digicelUrl"));

                // A stored app_param overrides the configured one when default station ids are configured
                if (globalConfigFeed.hasValue(appId, "apiStationAppDefaultStationIds")) {
                    // For example, if settings holds "app_param" and the config defines
                    // apiStationAppDefaultStationIds for this app, the stored value is used; in
                    // every other case the config's apiStationAppParam is used.
                    if (settings.contains("app_param")) {
                        ApiManager.setStationAppParam(settings.getString("app_param"));
                    } else {
                        ApiManager.setStationAppParam(globalConfigFeed.getValue(appId, "apiStationAppParam"));
                    }
                } else {
                    ApiManager.setStationAppParam(globalConfigFeed.getValue(appId, "apiStationAppParam"));
                }

                // A missing or non-numeric interval falls back to 60 minutes inside
                // initDownloadWorker.
                initDownloadWorker(globalConfigFeed.getValue("misc", "autoDownloadUpdateIntervalMins"));

                // Reporting starts only after the config is known. The device report includes the
                // stored FCM token from settings.
                ReportingManager.getInstance().reportTransientInfo();
                ReportingManager.getInstance().reportDeviceInfo(settings.getString("SettingsFCMToken"));
                ReportingManager.getInstance().initAnalytics();

                // With no signed-in user the feeds start at once. Otherwise a user token is
                // fetched or read from storage first, so feed requests can carry it, and the feeds
                // start whatever the token result is.
                AFBUserType currentUser = AFBAuth.getInstance().getAFBUser();
                if (currentUser == null) {
                    startAppFeeds();
                } else {
                    getInstance().getUserToken(currentUser.getUid(), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
                        @Override
                        public void onAsyncComplete(Pair<Integer, String> response) {
                            startAppFeeds();
                        }
                    });
                }
            }
        } else if (observable == stationsFeed) {
            // Stations, streams and categories fall back to their bundled resources on error and
            // stay observed; only a non-Exception result sets their loaded flag.
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Exception: " + ex.getMessage());
                ex.printStackTrace();

                stationsFeed.loadFromResource(this, STATIONS_RESOURCE_ID);
            } else {
                // The observer is removed after success, so later reloads of this feed do not go
                // through this branch again.
                stationsFeed.deleteObserver(this);
                stationsLoaded = true;
                checkAppInit();
            }
        } else if (observable == streamsFeed) {
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Exception: " + ex.getMessage());
                ex.printStackTrace();

                streamsFeed.loadFromResource(this, STREAMS_RESOURCE_ID);
            } else {
                streamsFeed.deleteObserver(this);
                streamsLoaded = true;
                checkAppInit();
            }
        } else if (observable == categoriesFeed) {
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Exception: " + ex.getMessage());
                ex.printStackTrace();

                categoriesFeed.loadFromResource(this, CATEGORIES_RESOURCE_ID);
            } else {
                categoriesFeed.deleteObserver(this);
                categoriesLoaded = true;
                checkAppInit();
            }
        } else if (observable == discoverBannersFeed) {
            // The discover, series and shows feeds count as loaded even after an error, so a
            // failure there delays startup by one attempt but never blocks it.
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Discover Banners not loaded [Exception: " + ex.getMessage() + "]");
                ex.printStackTrace();
            }
            discoverBannersFeed.deleteObserver(this);
            discoverBannersLoaded = true;
            checkAppInit();
        } else if (observable == discoverRecomendationsFeed) {
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Discover Recommendations not loaded [Exception: " + ex.getMessage() + "]");
                ex.printStackTrace();
            }
            discoverRecomendationsFeed.deleteObserver(this);
            discoverRecommendationsLoaded = true;
            checkAppInit();
        } else if (observable == discoverPodcastsFeed) {
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Discover Podcasts not loaded [Exception: " + ex.getMessage() + "]");
                ex.printStackTrace();
            }
            discoverPodcastsFeed.deleteObserver(this);
            discoverPodcastsLoaded = true;
            checkAppInit();
        } else if (observable == moodsFeed) {
            // Moods, schedule and publishers are not startup gates: the result is only logged and
            // the observer removed.
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Moods not loaded [Exception: " + ex.getMessage() + "]");
                ex.printStackTrace();
            }
            moodsFeed.deleteObserver(this);
        } else if (observable == scheduleFeed) {
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Schedule not loaded [Exception: " + ex.getMessage() + "]");
                ex.printStackTrace();
            }
            scheduleFeed.deleteObserver(this);
        } else if (observable == seriesFeed) {
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Series not loaded [Exception: " + ex.getMessage() + "]");
                ex.printStackTrace();
            }
            seriesFeed.deleteObserver(this);
            seriesFeedLoaded = true;
            checkAppInit();
        } else if (observable == showsFeed) {
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Shows not loaded [Exception: " + ex.getMessage() + "]");
                ex.printStackTrace();
            }
            showsFeed.deleteObserver(this);
            showsFeedLoaded = true;
            checkAppInit();
        } else if (observable == publishersFeed) {
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Publishers not loaded [Exception: " + ex.getMessage() + "]");
                ex.printStackTrace();
            }
            publishersFeed.deleteObserver(this);
        } else if (observable == podcastsLatestEpisodesFeed) {
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Podcasts Latest Episodes not loaded [Exception: " + ex.getMessage() + "]");
                ex.printStackTrace();
            }
            podcastsLatestEpisodesFeed.deleteObserver(this);
        } else if (observable == podcastsBannersFeed) {
            if (data instanceof Exception) {
                Exception ex = (Exception) data;
                Log.e(TAG, "Podcasts Banners not loaded [Exception: " + ex.getMessage() + "]");
                ex.printStackTrace();
            }
            podcastsBannersFeed.deleteObserver(this);
        }
    }

    /**
     * The last text handed to sendAccessibilityEvent, kept so the same announcement is not
     * repeated.
     */
    private String lastTalkbackText = null;

    /**
     * Reads the secure ACCESSIBILITY_ENABLED setting and returns true only when its value is 1. A
     * missing setting is logged and counted as off.
     */
    private boolean isAccessibilitySettingOn() {
        int accessibilityValue = 0;
        try {
            accessibilityValue = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            return (accessibilityValue == 1);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "TAL Exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * The same text twice in a row is announced once. The text is recorded before the
     * accessibility check, so a repeat is dropped even if the first call was skipped because
     * accessibility was off.
     */
    public void sendAccessibilityEvent(final String talkbackText) {
        if (lastTalkbackText != null && lastTalkbackText.equals(talkbackText))
            return;

        lastTalkbackText = talkbackText;

        final AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);

        if (!manager.isEnabled())
            return;

        // The announcement is posted 500 ms later on the shared handler, and the event is built
        // when it runs, not when it is scheduled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AccessibilityEvent event = AccessibilityEvent.obtain();
                event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                event.setClassName(getClass().getName());
                event.setPackageName(getPackageName());
                event.getText().add(talkbackText);
                manager.sendAccessibilityEvent(event);
            }
        }, 500);
    }

    /**
     * Resolves a string resource and goes through the same duplicate check.
     */
    public void sendAccessibilityEvent(int resId) {
        sendAccessibilityEvent(getString(resId));
    }

    /**
     * Clears everything tied to the user: the database record, the stored plan and token keys, the
     * station and category selections, the downloaded files, infoManager's data and the
     * "PreferencesShown" flag. Downloads are deleted before infoManager.logout, because
     * clearDownloads reads the download list from infoManager.
     */
    public void logout() {

        DatabaseManagerFactory.getInstance().getDatabase().deleteUser(AFBAuth.getInstance().getAFBUserUdid());

        clearDigicel();
        clearUserAuthorizationToken();

        clearStationSelections();
        clearCategorySelections();

        clearDownloads();

        if (infoManager != null)
            infoManager.logout();

        if (settings != null) {
            settings.delete("PreferencesShown");
            settings.save();
        }
    }

    public void clearStationSelections() {
        if (stationsFeed == null) return;

        stationsFeed.clearStationSelections();
    }

    /**
     * Deletes each downloaded file through the download manager but does not remove the entries
     * from infoManager. A null or empty list does nothing.
     */
    public void clearDownloads() {
        List<PodcastItem> downloadedItems = infoManager.getDownloadedItems();
        if (downloadedItems != null && downloadedItems.size() > 0) {
            for (PodcastItem podcastItem : downloadedItems) {
                GoLoudFileDownloadManager.getInstance(this).deleteDownload(podcastItem.audioUrl, podcastItem.getFilename());
            }
        }
    }

    public void clearCategorySelections() {
        if (categoriesFeed == null) return;

        categoriesFeed.clearCategorySelections();
    }

    /**
     * Passes straight to AFBAuth, with no extra bundle.
     */
    public void startLoginProcess(boolean forceLoginRegister) {
        startLoginProcess(forceLoginRegister, null);
    }

    public void startLoginProcess(boolean forceLoginRegister, Bundle bundle) {
        AFBAuth.getInstance().startLoginProcess(forceLoginRegister, bundle);
    }

    /**
     * Tells the auth library which login and email verification screens, database factory and user
     * factory to use, with an email verification deadline of 30 and ChooseStationsActivity as
     * home.
     */
    @Override
    public AFBAuthInit getAuthInit() {
        return new AFBAuthInit.Builder(ATLoginSignUpActivity.class, ATEmailVerifActivity.class)
                .setDatabaseManagerFactory(DatabaseManagerFactory.getInstance())
                .setUserFactory(ShuffleUserFactory.getInstance())
                .setEmailVerificationDeadline(30)
                .setHomeActivityClass(ChooseStationsActivity.class)
                .create();
    }


    /**
     * Live means a stream has been chosen and on-demand mode is off. The player does not need to
     * be playing.
     */
    public boolean isLive() {
        return ((currentStream != null) && (!onDemandMode));
    }

    /**
     * On-demand needs both a non-empty queue and onDemandMode.
     */
    public boolean isOnDemand() {
        return ((!QueueManager.getInstance().isPlaylistEmpty()) && (onDemandMode));
    }

    /**
     * True only while the player reports that it is playing and the current stream equals the one
     * passed in. This drives the play/stop toggle in playStream.
     */
    public boolean isStreamPlaying(StreamItem selectedStream) {
        StreamItem stream = currentStream;
        boolean ret = false;
        if ((isPlaying()) && (currentStream != null)) {
            if (currentStream.equals(selectedStream)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Compares the given item with the queue's current item, but only while on-demand audio is
     * playing.
     */
    public boolean isOnDemandPlaying(BaseOnDemandItem selectedOnDemand) {
        return isOnDemandPlaying() && selectedOnDemand.equals(QueueManager.getInstance().getCurrent());
    }

    /**
     * Acts as a toggle. Tapping the stream that is already playing stops it; any other stream
     * replaces what is playing. Null is ignored.
     */
    public void playStream(StreamItem selectedStream) {
        if (selectedStream == null) return;

        if (isStreamPlaying(selectedStream)) {
            stopStreaming();
        } else {
            initStream(selectedStream);
            startStreaming();
        }
    }

    /**
     * Stops any on-demand or live playback, remembers this stream as the last played, clears the
     * remembered on-demand item, and then hands the player a Station with a single Stop button.
     * The Station is built only when the streaming service is bound.
     */
    public void initStream(StreamItem selectedStream) {
        // Set before anything else, so isLive() reflects the new choice even if the binder is
        // missing and no Station is built.
        currentStream = selectedStream;

        if (isOnDemandPlaying()) {
            stopOnDemand();
        }

        if (app.isPlaying()) {
            stopStreaming();
        }

        storeLastPlayedStream(selectedStream);
        storeLastPlayedOnDemand(null);

        // Button index 0 (Stop) is the only one shown in the compact notification view.
        MediaButtonConfig buttons = new MediaButtonConfig();

        buttons.addButton("Stop", ".action.STOP", R.drawable.notification_player_stop, R.layout.media_button_stop);

        buttons.setCompactViewButtonIndexes(new int[]{0});

        setUseNewNotificationBehaviour(false);


        // The Wi-Fi state is passed to the framework's initStream with the two decorated stream
        // URLs, high quality and low quality.
        boolean onWifi = checkWifiOnAndConnected();

        if (streamingServiceBinder != null) {
            streamingServiceBinder.setMediaButtons(buttons);

            // Get Station Image as URL
            StationItem stationItem = stationsFeed.getStationById(selectedStream.stationId);
            // When the stream's station is known, its title and onboarding logo are shown.
            // Otherwise the stream's own title and logo are used.
            if (stationItem != null) {
                // Pass through the station image and station name
                initStream(new Station(getString(R.string.app_name), stationItem.getTitle(), decorateStreamUrl(selectedStream.streamUrls.getHqUrl()), decorateStreamUrl(selectedStream.streamUrls.getLqUrl()), stationItem.getOnboardingLogoUrl(), null, null), onWifi, true);
            } else {
                initStream(new Station(getString(R.string.app_name), selectedStream.title, decorateStreamUrl(selectedStream.streamUrls.getHqUrl()), decorateStreamUrl(selectedStream.streamUrls.getLqUrl()), selectedStream.logoUrl, null, null), onWifi, true);
            }
        }
    }

    // Replaces the #ADVERTISINGID# placeholder with the advertising id, or with nothing if it is unknown
    private String decorateStreamUrl(String streamUrl) {
        // replaceAll treats the placeholder as a regular expression and the advertising id as a
        // replacement string, which works here because neither contains characters special to
        // regular expressions.
        Log.d("ADSW","decorateStreamUrl(" + streamUrl + ")");

        String newStreamUrl = streamUrl;
        if (androidAdvertisingId != null)
            newStreamUrl = streamUrl.replaceAll("#ADVERTISINGID#", androidAdvertisingId);
        else
            newStreamUrl = streamUrl.replaceAll("#ADVERTISINGID#", "");

        Log.d("ADSW","streamUrl: " + newStreamUrl + " (AdvertisingId added)");

        return newStreamUrl;
    }

    /**
     * Tapping the item that is already playing pauses or resumes it. Otherwise any playback is
     * stopped, the playlist is queued from fromIndex, and playback starts, unless a mobile-data
     * alert is due.
     */
    public void playOnDemand(ArrayList<PodcastItem> playlist, int fromIndex) {
        PodcastItem podcastItem = (PodcastItem) playlist.get(fromIndex);

        if (isOnDemandPlaying(podcastItem.toOnDemandItem())) {
            pauseResumeOnDemand();
        } else {
            if (isOnDemandPlaying()) {
                stopOnDemand();
            }

            if (app.isPlaying()) {
                stopStreaming();
            }

            initOnDemandFor(playlist, fromIndex); // adds the playlist to the queue, issues binder.setMediaButtons and calls initOnDemand

            // Warn user about using mobile data
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            // The mobile-data counting only happens when a mobile network is connected and
            // getUser_2() reports a valid plan. Every other path goes straight to startOnDemand.
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()== NetworkInfo.State.CONNECTED) {
                    if (getUser_2().has_valid_plan) {
                        // A missing or negative count starts from zero. For example, a stored 2
                        // becomes 3 and is saved; if the config's "podcastAlert" array contains
                        // "3", PodcastUsageActivity opens and playback is not started here.
                        int currentCount = settings.getInt("podcast_mobile_data_count");
                        if (currentCount < 0)
                            currentCount = 0;

                        settings.set("podcast_mobile_data_count", ++currentCount);
                        settings.save();

                        boolean showAlert = false;
                        // is this on our list of triggers?
                        String[] podcastAlerts = globalConfigFeed.getArray("misc", "podcastAlert");
                        // The config values are matched as text against the decimal form of the
                        // count.
                        for (String podcastAlert : podcastAlerts) {
                            if (podcastAlert.equals("" + currentCount)) {
                                showAlert = true;
                                break;
                            }
                        }

                        if (showAlert) {
                            Intent showRequired = new Intent(getContext(), PodcastUsageActivity.class);
                            // The activity is started from the application context, so it needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            showRequired.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(showRequired);
                        } else
                            startOnDemand();
                    } else
                        startOnDemand();
                } else
                    startOnDemand();
            else
                startOnDemand();
        }
    }

    /**
     * Queues the playlist with the chosen start item and sets the four notification buttons. The
     * compact view shows index 1 (Pause), and both seek steps are 15 seconds. Player set-up only
     * happens when the on-demand service is bound; the queue is updated either way.
     */
    public void initOnDemandFor(ArrayList<PodcastItem> onDemandPlaylist, int indexOfItemToPlay) {
        QueueManager.getInstance().addPlaylist(onDemandPlaylist, indexOfItemToPlay);

        MediaButtonConfig buttonConfig = new MediaButtonConfig();
        buttonConfig.addButton("Rewind", ".action.REWIND", R.drawable.player_button_rewind_15, R.layout.media_button_previous);
        buttonConfig.addButton("Pause", ".action.PAUSE_ONDEMAND", R.drawable.notification_player_pause, R.layout.media_button_pause);
        buttonConfig.addButton("Play", ".action.PLAY", R.drawable.notification_player_play, R.layout.media_button_play);
        buttonConfig.addButton("Forward", ".action.FORWARD", R.drawable.player_button_forward_15, R.layout.media_button_next);

        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.setRewindSeekDuration(DURATION_15_SECS_MS);
            onDemandServiceBinder.setForwardSeekDuration(DURATION_15_SECS_MS);
            buttonConfig.setCompactViewButtonIndexes(new int[]{1});
            onDemandServiceBinder.setMediaButtons(buttonConfig);
            initOnDemand(QueueManager.getInstance().getPlaylist(), indexOfItemToPlay, false);
        }
    }

    /**
     * Single-item version. The item is queued alone and played from index 0. Unlike the list
     * version, it calls onDemandServiceBinder without a null check, so the service must already be
     * bound.
     */
    public void initOnDemandFor(BaseOnDemandItem onDemandItem) {
        QueueManager.getInstance().addPlaylist(onDemandItem);

        MediaButtonConfig buttonConfig = new MediaButtonConfig();
        buttonConfig.addButton("Rewind", ".action.REWIND", R.drawable.player_button_rewind_15, R.layout.media_button_previous);
        buttonConfig.addButton("Pause", ".action.PAUSE_ONDEMAND", R.drawable.notification_player_pause, R.layout.media_button_pause);
        buttonConfig.addButton("Play", ".action.PLAY", R.drawable.notification_player_play, R.layout.media_button_play);
        buttonConfig.addButton("Forward", ".action.FORWARD", R.drawable.player_button_forward_15, R.layout.media_button_next);

        onDemandServiceBinder.setRewindSeekDuration(DURATION_15_SECS_MS);
        onDemandServiceBinder.setForwardSeekDuration(DURATION_15_SECS_MS);
        buttonConfig.setCompactViewButtonIndexes(new int[]{1});
        onDemandServiceBinder.setMediaButtons(buttonConfig);
        initOnDemand(QueueManager.getInstance().getPlaylist(), 0, false);
    }

    public StreamingApplication.PlayerState getCurrentOnDemandState() {
        return currentOnDemandState;
    }

    public StreamingApplication.PlayerState getCurrentStreamingState() {
        return currentStreamingState;
    }

    /**
     * seeking marks a user seek so the next PLAYING event does not jump to the stored resume
     * position. paused mirrors the last on-demand PAUSED or PLAYING event.
     */
    private boolean paused = false;
    private boolean seeking = false;

    /**
     * The flag is set before the seek is forwarded, because the seek can cause the PLAYING event
     * that reads it.
     */
    @Override
    public void seekOnDemand(int position) {
        seeking = true;
        super.seekOnDemand(position);
    }

    /**
     * Keeps this object's view of playback in step with the player. Each audio type drops events
     * whose state matches the last one recorded for it, so the branches below run once per change.
     */
    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        final StreamingApplication.PlayerState newState = audioEvent.state;

        if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND) {
            if (currentOnDemandState == newState)
                return;

            switch (newState) {
                case BUFFERING: {
                    QueueManager.getInstance().remove(QueueManager.getInstance().getCurrent());
                    currentOnDemandState = newState;
                    onDemandMode = true;
                    // Starts a 15-second watchdog. If no PLAYING, PAUSED, STOPPED, ERROR or NEXT
                    // arrives first, the watchdog treats the item as failed.
                    setOnDemandBufferingTimer();
                }
                break;
                case PLAYING: {
                    currentOnDemandState = newState;
                    onDemandMode = true;

                    cancelOnDemandBufferingTimer();

                    BaseOnDemandItem currentOnDemand = QueueManager.getInstance().getCurrent();
                    OnDemandInfo info = app.getOnDemandInfo(currentOnDemand.id);

                    // Resumes from the stored position only when playback starts at position 0 and
                    // no seek is pending. The stored position is used if it is below 99 percent:
                    // for example, 30000 of 60000 is 50, so playback jumps to 30000.
                    if (!seeking) {
                        // Resume from the stored position only when starting from zero, not after a seek
                        if (info != null && getOnDemandPosition() == 0) {
                            if (info.duration <= 0 || info.position * 100 / info.duration < Constants.AUDIO_FINISHED_PERCENT) {// only if previously played less than 99%, we don't want to start at end
                                seekOnDemand(info.position);
                            }
                        }
                    }

                    // Cleared on every PLAYING event, so a seek protects only the next start.
                    seeking = false;

                    // The last played item is stored, the remembered stream cleared and the
                    // notification refreshed only on the first PLAYING after a stop or pause, not
                    // on every resume from buffering.
                    if (!lastEventOnDemandStart) {
                        lastEventOnDemandStart = true;
                        storeLastPlayedOnDemand(currentOnDemand);
                        storeLastPlayedStream(null);
                        updateNotification();
                    }

                    paused = false;
                }
                break;
                case PAUSED: {
                    currentOnDemandState = newState;
                    if (lastEventOnDemandStart) {
                        lastEventOnDemandStart = false;
                    }

                    cancelOnDemandBufferingTimer();

                    paused = true;
                }
                break;
                case STOPPED: {
                    currentOnDemandState = newState;
                    onDemandMode = false;
                    if (lastEventOnDemandStart) {
                        lastEventOnDemandStart = false;
                    }

                    // When on-demand playback stops, the discover and podcast feeds are reloaded
                    // so listening history shows up, with the visible fragments as observers.
                    startDiscoverUpdateFeeds(DiscoverFragment.getInstance());
                    startPodcastsUpdateFeeds(PodcastsFragment.getInstance());

                    cancelOnDemandBufferingTimer();
                }
                break;
                // Errors leave currentOnDemandState unchanged, so a later event of the previous
                // state is still dropped as a repeat.
                case ERROR:
                    onDemandMode = false;
                    cancelOnDemandBufferingTimer();
                    handleAudioError(AudioEvent.AudioType.ON_DEMAND);
                    break;
                // NEXT only cancels the watchdog; the following BUFFERING event starts it again.
                case NEXT:
                    cancelOnDemandBufferingTimer();
                    break;
                default:
                    break;
            }
        } else if (audioEvent.type == AudioEvent.AudioType.LIVE) {
            // For live audio the state is recorded before the switch, for every state, including
            // ERROR.
            if (currentStreamingState == newState)
                return;

            currentStreamingState = newState;
            switch (newState) {
                case BUFFERING:
                    onDemandMode = false;
                    break;
                // On the first PLAYING after a stop, the app subscribes to now-playing updates so
                // the notification follows track changes. STOPPED unsubscribes it again.
                case PLAYING:
                    onDemandMode = false;
                    if (!lastEventStreamStart) {
                        lastEventStreamStart = true;

                        NowPlayingManager.getInstance().addEventListener(this);
                        updateNotification();
                    }
                    break;
                case PAUSED:
                    break;
                case STOPPED:
                    if (lastEventStreamStart) {
                        lastEventStreamStart = false;

                        NowPlayingManager.getInstance().removeEventListener(this);
                    }
                    break;
                case ERROR:
                    handleAudioError(AudioEvent.AudioType.LIVE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Arrives only while a live stream is playing; updateNotification applies its own throttle.
     */
    @Override
    public void nowPlayingEventReceived(NowPlayingItem nowPlayingItem) {
        updateNotification();
    }

    // USER

    // USER - REGISTER ANON
    public void registerAnonymousUser(ShuffleUser user, AFBAsyncTaskCallback<Boolean> callback) {
        // A null user completes with false and sends nothing. Otherwise only the user id is posted
        // to the anonymous registration URL.
        if (user == null) {
            if (callback != null)
                callback.onAsyncComplete(false);
            return;
        }

        final String url = ApiManager.getRegisterAnonymousUserFeedUrl();
        String postData = "{\"id\": \"" + user.id + "\"}";
        register(callback, postData, url);
    }

    // USER - REGISTER ANON
    public void registerAnonymousUser(ShuffleUser user, String marketId, AFBAsyncTaskCallback<Boolean> callback) {
        if (user == null) {
            if (callback != null)
                callback.onAsyncComplete(false);
            return;
        }

        final String url = ApiManager.getRegisterAnonymousUserFeedUrl();
        // Same as the overload above, but the body also carries the market id as a JSON string.
        String postData = "{\"id\": \"" + user.id + "\", \"market_id\": \"" + marketId + "\"}";
        register(callback, postData, url);
    }

    // USER - REGISTER
    public void registerUser(ShuffleUser user, AFBAsyncTaskCallback<Boolean> callback) {
        Log.d("IMD", "AFB:- registerUser()");
        Log.d("IMD", "AFB:- callback: " + callback);

        if (user == null) {
            if (callback != null)
                callback.onAsyncComplete(false);
            return;
        }

        final String url = ApiManager.getRegisterUserFeedUrl();
        // The creation date is in whole seconds since the epoch, and notifications are turned on
        // before the user is serialized and posted.
        user.setCreateDate(System.currentTimeMillis() / 1000L);
        user.setNotificationsEnabled(true);
        String postData = user.serialize();
        register(callback, postData, url);
    }

    // USER - REGISTER
    private void register(final AFBAsyncTaskCallback<Boolean> callback, String postData, String url) {
        Log.d("IMD", "AFB:- register()");
        Log.d("IMD", "AFB:- postData: " + postData);
        Log.d("IMD", "AFB:- url: " + url);
        Log.d("IMD", "AFB:- callback: " + callback);

        // An empty URL completes with false and no request.
        if (Utils.isEmpty(url)) {
            if (callback != null)
                callback.onAsyncComplete(false);
            return;
        }

        // The shared feed is stopped and all its observers removed before reuse, so a registration
        // still in flight never reaches its caller once a new one starts.
        registerUserFeed.stopFeed();
        registerUserFeed.deleteObservers();
        registerUserFeed.setUrl(url);
        registerUserFeed.setPostData(postData);
        registerUserFeed.setMaxLoadErrors(1);
        registerUserFeed.setBackgroundUpdate(true);
        registerUserFeed.setUpdateInterval(-1);
        registerUserFeed.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Log.d("IMD", "update()");
                if (callback != null) {
                    // Success means the feed reported anything other than an Exception; the
                    // response body is not checked.
                    callback.onAsyncComplete(!(arg instanceof Exception));
                }
            }
        });

        Log.d("IMD", "userFeed.startFeed()");
        registerUserFeed.startFeed();
    }

    /**
     * Writes the user to the local database first, then sends the serialized changes as a PATCH
     * once a token is available. A missing token completes with false and sends nothing, but the
     * local write has already happened.
     */
    public void updateUser(final ShuffleUser user, final AFBAsyncTaskCallback<Boolean> callback) {
        final String url = ApiManager.getUpdateUserUrl(user);
        if (user == null || Utils.isEmpty(url)) {
            if (callback != null)
                callback.onAsyncComplete(false);
            return;
        }
        DatabaseManagerFactory.getInstance().getDatabase().writeUser(user);
        getUserToken(user.getUid(), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
            @Override
            public void onAsyncComplete(Pair<Integer, String> response) {
                String token = response.second;

                if (Utils.isEmpty(token)) {
                    if (callback != null)
                        callback.onAsyncComplete(false);
                } else {
                    updateUserFeed.stopFeed();
                    updateUserFeed.deleteObservers();
                    updateUserFeed.setUrl(url);
                    // PATCH sends only serializeForPatch output, not the full record used at
                    // registration.
                    updateUserFeed.setPatchRequest(true);
                    String postData = user.serializeForPatch();
                    updateUserFeed.setPostData(postData);
                    updateUserFeed.setMaxLoadErrors(1);
                    updateUserFeed.setBackgroundUpdate(true);
                    updateUserFeed.setUpdateInterval(-1);
                    updateUserFeed.addObserver(new Observer() {
                        public void update(Observable o, Object arg) {
                            if (callback != null)
                                callback.onAsyncComplete(!(arg instanceof Exception));
                        }
                    });
                    updateUserFeed.startFeed();
                }
            }
        });
    }

    /**
     * Returns a stored token that has not expired, with a made-up 200 code. Otherwise it asks the
     * API for a new one through refreshUserToken.
     */
    public void getUserToken(final String userId, final AFBAsyncTaskCallback<Pair<Integer, String>> callback) {
        String storedUserToken = getStoredUserToken();
        if (!Utils.isEmpty(storedUserToken)) {
            com.renvolia.framework.utils.Log.d("AFB:- Stored user token retrieved");
            if (callback != null) {
                callback.onAsyncComplete(new Pair<Integer, String>(200, storedUserToken));
            }
        } else {
            com.renvolia.framework.utils.Log.d("AFB:- Could not retrieve stored value, requesting from API...");
            refreshUserToken(userId, callback);
        }
    }

    /**
     * Posts the user id to the token URL. A Token result is saved with its expiry and returned
     * with the feed's response code. Anything else, including an Exception, returns code 0 and a
     * null token. An empty URL returns a pair of nulls without a request.
     */
    public void refreshUserToken(final String userId, final AFBAsyncTaskCallback<Pair<Integer, String>> callback) {
        final String url = ApiManager.getUserTokenUrl();
        if (Utils.isEmpty(url)) {
            if (callback != null) {
                callback.onAsyncComplete(new Pair<Integer, String>(null, null));
            }
            return;
        }
        userTokenFeed.stopFeed();
        userTokenFeed.deleteObservers();
        userTokenFeed.setUrl(url);
        userTokenFeed.setBackgroundUpdate(true);
        String postData = "{\"id\": \"" + userId + "\"}";
        userTokenFeed.setPostData(postData);
        userTokenFeed.setMaxLoadErrors(1);
        userTokenFeed.setUpdateInterval(-1);
        userTokenFeed.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                int responseCode = 0;
                String token = null;
                if (arg != null && arg instanceof Token) {
                    Token tokenObject = (Token) arg;
                    token = tokenObject.getTokenStr();

                    // The token is saved before the callback, so code run in the callback can
                    // already read it through getStoredUserToken.
                    setUserToken(token, tokenObject.getTokenExpiry());

                    responseCode = userTokenFeed.responseCode;
                }
                if (callback != null) {
                    callback.onAsyncComplete(new Pair<Integer, String>(responseCode, token));
                }
            }
        });
        userTokenFeed.startFeed();
    }

    /**
     * Only the token is removed. The stored expiry stays but does nothing without the token.
     */
    public void clearUserAuthorizationToken() {
        if (settings == null) return;

        settings.delete("SettingsUserAuthToken");
        settings.save();
    }

    /**
     * Removes the stored plan fields that getUser_2 copies onto the user, so
     * checkValidDigicelAccount fails at its first check afterwards.
     */
    public void clearDigicel() {
        if (settings == null) return;

        settings.delete("digicel_id");
        settings.delete("digicel_has_valid_plan");
        settings.delete("digicel_identity_type");
        settings.delete("free_trial_session");
        settings.save();
    }

    public void saveAnonFirebaseId(String firebaseId) {
        if (settings == null) return;

        settings.set("anon_firebase_id", firebaseId);
        settings.save();
    }

    /**
     * Prefers the user's unexpired token and falls back to the config's misc/apiKey. It returns
     * null only when settings is not there yet.
     */
    public String getAuthorizationToken() {
        if (settings == null) return null;

        String storedUserToken = getStoredUserToken();
        if (storedUserToken != null) return storedUserToken;

        return globalConfigFeed.getValue("misc", "apiKey");
    }

    public String getDefaultToken() {
        return globalConfigFeed.getValue("misc", "apiKey");
    }

    /**
     * True when there is no unexpired user token, or when the stored token equals the config api
     * key.
     */
    public boolean isDefaultToken() {
        if (settings == null) return true;

        String storedUserToken = getStoredUserToken();

        return ((storedUserToken == null) || (storedUserToken.equals(globalConfigFeed.getValue("misc", "apiKey"))));
    }

    /**
     * The expiry is stored as a long and compared with System.currentTimeMillis in
     * getStoredUserToken. A null expiry would throw when it is unboxed.
     */
    public void setUserToken(String token, Long expiry) {
        if (settings == null) return;
        settings.set("SettingsUserAuthToken", token);
        settings.set("SettingsUserAuthTokenExp", expiry.longValue());
        settings.save();
    }

    /**
     * A token counts as expired from a minute before its expiry, so it is renewed in time. For
     * example, with expiry 100000, the token is still returned at time 39999 but not at 40000.
     */
    public String getStoredUserToken() {
        if (settings == null) return null;
        String token = settings.getString("SettingsUserAuthToken");
        long expiry = settings.getLong("SettingsUserAuthTokenExp");
        if (expiry <= System.currentTimeMillis() + 60000) {
            com.renvolia.framework.utils.Log.d("AFB:- Stored user token has expired");
            return null;
        }
        return token;
    }

    /**
     * Copies the stored plan id, identity type and plan flag onto the current auth user object on
     * each call. Every caller shares and changes that same object, and the method expects a
     * signed-in ShuffleUser.
     */
    public ShuffleUser getUser_2() {
        ShuffleUser shuffleUser = (ShuffleUser) AFBAuth.getInstance().getAFBUser();
        if (shuffleUser == null)
            return null;
        shuffleUser.digicel_id = settings.getString("digicel_id");
        shuffleUser.digicel_identity_type = settings.getString("digicel_identity_type");
        shuffleUser.has_valid_plan = settings.getBoolean("digicel_has_valid_plan");

        return shuffleUser;
    }

    /**
     * The counter is kept in settings under "_free_trial_count" and read as an int.
     */
    public int getFreeTrialCount() {
        return settings.getInt("_free_trial_count");
    }

    /**
     * Read, increment and save. Two calls at the same time could overwrite each other, because
     * there is no locking.
     */
    public void incrementFreeTrialCount() {
        int current = settings.getInt("_free_trial_count");
        settings.set("_free_trial_count", ++current);
        settings.save();
    }

    // STATIONS
    public List<StationItem> getFirstTierStations() {
        return stationsFeed.getFirstTierStations();
    }

    public List<StationItem> getSecondTierStations(int parentStationId) {
        return stationsFeed.getSecondTierStations(parentStationId);
    }

    /**
     * True only when the app's config section has the key and its value is "true" in any letter
     * case.
     */
    public boolean showSecondTierStationsInDial() {
        return globalConfigFeed.hasValue(appId, "showSecondTierStationsInDial") &&
                globalConfigFeed.getValue(appId, "showSecondTierStationsInDial").equalsIgnoreCase("true");
    }

    public StationItem getStationById(int stationId) {
        if (stationsFeed == null) return null;

        return stationsFeed.getStationById(stationId);
    }

    /**
     * The URLs that downloadImages fetches before the ready callback.
     */
    public List<String> getStationDialImageUrls() {
        return stationsFeed.getStationDialImageUrls();
    }

    /**
     * Reports the favourite before changing the user, and sets an analytics user property named
     * after the station title with all whitespace removed. For example, "Radio One" becomes
     * Fav_Station_RadioOne = YES.
     */
    public void addFavouriteStation(int stationId) {
        // Use the station item to determine analytics data
        StationItem favouritedStation = stationsFeed.getStationById(stationId);

        ReportingManager.getInstance().reportFavouriteInfo(favouritedStation, true);

        ShuffleUser currentUser = getUser_2();
        if (currentUser != null) {
            currentUser.addFavouriteStation(stationId);
            ReportingManager.getInstance().analyticsUserProperty("Fav_Station_" + favouritedStation.title.replaceAll("\\s", ""), "YES");
        }
    }

    /**
     * The reverse of addFavouriteStation: the same property name is set to NO.
     */
    public void removeFavouriteStation(int stationId) {
        // Use the station item to determine analytics data
        StationItem unfavouritedStation = stationsFeed.getStationById(stationId);

        ReportingManager.getInstance().reportFavouriteInfo(unfavouritedStation, false);

        ShuffleUser currentUser = getUser_2();
        if (currentUser != null) {
            currentUser.removeFavouriteStation(stationId);
            ReportingManager.getInstance().analyticsUserProperty("Fav_Station_" + unfavouritedStation.title.replaceAll("\\s", ""), "NO");
        }
    }

    public boolean isFavouriteStation(int stationId) {
        ShuffleUser currentUser = getUser_2();
        return (currentUser != null) && (currentUser.hasFavouriteStationWithId(stationId));
    }

    // STREAMS
    public StreamItem getStreamById(int streamId) {
        if (streamsFeed == null) return null;
        return streamsFeed.getStream(streamId);
    }

    public StreamItem getStreamByStationId(int stationId) {
        if (streamsFeed == null) return null;
        return streamsFeed.getStreamByStationId(stationId);
    }

    // CATEGORIES
    public void addInterestedCategory(int categoryId) {

        // Reports the category as a favourite and adds it to the user's favourites. The id is
        // expected to exist in categoriesFeed for the report.
        CategoryItem selectedCategory = categoriesFeed.getCategoryById(categoryId);

        ReportingManager.getInstance().reportFavouriteInfo(selectedCategory, true);

        ShuffleUser currentUser = getUser_2();
        if (currentUser != null)
            currentUser.addFavouriteCategory(categoryId);
    }

    public void removeInterestedCategory(int categoryId) {

        CategoryItem selectedCategory = categoriesFeed.getCategoryById(categoryId);

        ReportingManager.getInstance().reportFavouriteInfo(selectedCategory, false);

        ShuffleUser currentUser = getUser_2();
        if (currentUser != null)
            currentUser.removeFavouriteCategory(categoryId);
    }

    public boolean isInterestedCategory(int categoryId) {
        ShuffleUser currentUser = getUser_2();
        return (currentUser != null) && (currentUser.hasFavoiuriteCategoryWithId(categoryId));
    }

    /**
     * First clears all six interest properties, then fills them in favourites order. With two
     * favourite categories, Interest_Selection and Interest_Selection2 get the upper-cased titles
     * and the other four stay empty. Favourites past the sixth are ignored.
     */
    public void updateInterestedCategoriesUserProperty() {
        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection", "");
        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection2", "");
        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection3", "");
        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection4", "");
        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection5", "");
        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection6", "");

        ShuffleUser currentUser = getUser_2();
        if (currentUser != null && currentUser.favourites != null
                && currentUser.favourites.category != null) {
            for (int i = 0; i < currentUser.favourites.category.size(); i++) {
                CategoryItem selectedCategory = categoriesFeed.getCategoryById(currentUser.favourites.category.get(i).id);
                switch (i) {
                    case 0:
                        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection", selectedCategory.title.toUpperCase());
                        break;
                    case 1:
                        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection2", selectedCategory.title.toUpperCase());
                        break;
                    case 2:
                        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection3", selectedCategory.title.toUpperCase());
                        break;
                    case 3:
                        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection4", selectedCategory.title.toUpperCase());
                        break;
                    case 4:
                        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection5", selectedCategory.title.toUpperCase());
                        break;
                    case 5:
                        ReportingManager.getInstance().analyticsUserProperty("Interest_Selection6", selectedCategory.title.toUpperCase());
                        break;
                }

            }
        }
    }

    /**
     * Does nothing except open the plan screens when checkValidDigicelAccount fails. Otherwise it
     * subscribes locally, reports the favourite and the notification preference, updates the
     * user's series favourites, shows the confirmation screen and refreshes the visible podcast
     * list.
     */
    public void subscribe(SeriesItem item) {
        if (checkValidDigicelAccount()) {
            infoManager.subscribe(item);

            ReportingManager.getInstance().reportFavouriteInfo(item, true);
            ReportingManager.getInstance().reportNotificationPreference(item, true);
            // Registers responseListener so that when the server confirms the favourite, the
            // discover and podcast feeds are reloaded.
            ReportingManager.getInstance().setResponseListener(responseListener);

            // preferences
            ShuffleUser currentUser = getUser_2();
            if (currentUser != null)
                currentUser.addFavouriteSeries(item.id);

            Intent subscribeIntent = new Intent(this, SubscribeUnsubscribeActivity.class);
            subscribeIntent.putExtra("subscribed", true);
            subscribeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(subscribeIntent);

            if (PodcastsFragment.getInstance() != null)
                PodcastsFragment.getInstance().updateYourSeries();

            ReportingManager.getInstance().analyticsSubscriptionEvent(item.id, "Subscribe");
        }
    }

    /**
     * Mirrors subscribe, but reads the series item from seriesFeed for the report and sends no
     * notification preference.
     */
    public void unsubscribe(int seriesItemId) {
        if (checkValidDigicelAccount()) {
            infoManager.unsubscribe(seriesItemId);

            SeriesItem item = seriesFeed.getSeries(seriesItemId);
            ReportingManager.getInstance().reportFavouriteInfo(item, false);
            ReportingManager.getInstance().setResponseListener(responseListener);

            // preferences
            ShuffleUser currentUser = getUser_2();
            if (currentUser != null)
                currentUser.removeFavouriteSeries(seriesItemId);

            Intent unsubscribeIntent = new Intent(this, SubscribeUnsubscribeActivity.class);
            unsubscribeIntent.putExtra("subscribed", false);
            unsubscribeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(unsubscribeIntent);

            if (PodcastsFragment.getInstance() != null)
                PodcastsFragment.getInstance().updateYourSeries();

            ReportingManager.getInstance().analyticsSubscriptionEvent(seriesItemId, "UnSubscribe");
        }
    }

    public boolean isSubscribed(int seriesItemId) {
        ShuffleUser currentUser = getUser_2();
        return (currentUser != null) && (currentUser.hasFavouriteSeriesWithId(seriesItemId));
    }

    /**
     * Builds the list from the user's favourite series ids in seriesFeed rather than from
     * infoManager, and returns an empty list when there is no user or no favourites.
     */
    public ArrayList<SeriesItem> getSubscriptions() {
        ArrayList<SeriesItem> subscritpions = new ArrayList<>();
        ShuffleUser currentUser = getUser_2();
        if (currentUser != null && currentUser.favourites != null) {
            List<ID> seriesItemIds = currentUser.favourites.getSeriesIds();
            if (seriesItemIds != null) {
                subscritpions = seriesFeed.getSeriesByIds(seriesItemIds);
            }
        }
        return subscritpions;
    }

    /**
     * Reads the list that infoManager keeps, which updateFavourites keeps in line with the user's
     * favourites.
     */
    public SeriesItem getSubscription(int index) {
        return infoManager.getSubscribedItem(index);
    }

    /**
     * Brings infoManager into line with the user's favourite series: it subscribes to ids it is
     * missing, then unsubscribes items the user no longer lists. The second step depends on ID
     * equality in seriesIds.contains.
     */
    public void updateFavourites() {
        ShuffleUser currentUser = getUser_2();
        if (currentUser == null || currentUser.favourites == null) return;

        List<ID> seriesIds = currentUser.favourites.getSeriesIds();
        if (seriesIds != null) {
            for (ID id : seriesIds) {
                if (!infoManager.isSubscribed(id.id)) {
                    SeriesItem item = seriesFeed.getSeries(id.id);
                    infoManager.subscribe(item);
                }
            }
            // remove unsubscribed series
            List<SeriesItem> list = infoManager.getSubscribedItems();
            for (SeriesItem item : list) {
                if (!seriesIds.contains(new ID(item.id))) {
                    infoManager.unsubscribe(item.id);
                }
            }
        }
    }

    /**
     * Records the download in infoManager, then queues the file. The "SettingsDownloadOnMobile"
     * preference starts as false when missing and decides which network type value is passed to
     * the download manager: 3 (Wi-Fi or mobile) when downloading on mobile is allowed, 2 (Wi-Fi)
     * when not.
     */
    public void addDownload(PodcastItem podcastItem) {
        if (checkValidDigicelAccount()) {
            infoManager.addDownload(podcastItem);

            if (!settings.contains("SettingsDownloadOnMobile")) {
                settings.set("SettingsDownloadOnMobile", false);
                settings.save();
            }
            if (settings.getBoolean("SettingsDownloadOnMobile")) {
                GoLoudFileDownloadManager.getInstance(this).setAllowedNetworkTypes(3);
            } else {
                GoLoudFileDownloadManager.getInstance(this).setAllowedNetworkTypes(2);
            }
            GoLoudFileDownloadManager.getInstance(this).addDownload(podcastItem.audioUrl, podcastItem.getFilename(), podcastItem.title, true);

            ReportingManager.getInstance().analyticsDownloadEvent(podcastItem);
        }
    }

    /**
     * Removes the infoManager entry and the file, but only for a user who passes
     * checkValidDigicelAccount.
     */
    public void deleteDownload(PodcastItem podcastItem) {
        if (checkValidDigicelAccount()) {
            infoManager.deleteDownload(podcastItem.id);

            GoLoudFileDownloadManager.getInstance(this).deleteDownload(podcastItem.audioUrl, podcastItem.getFilename());
        }
    }

    public boolean hasDownloads() {
        return infoManager.hasDownloadedItems();
    }

    /**
     * Reads from the inherited config object, not globalConfigFeed, and returns null until that
     * config exists.
     */
    public String getFirebaseIdxUriHost() {
        if (config == null) return null;
        return config.getValue("misc", "indexBaseUrl");
    }

    /**
     * Checks three things in order and opens the matching screen on the first failure: no stored
     * id opens DigicelActivity; an identity type other than "DIGICEL" opens the restriction screen
     * with error type 1; no valid plan opens it with error type 0. Each check calls getUser_2
     * again.
     */
    public boolean checkValidDigicelAccount() {
        if (getUser_2().digicel_id == null) {
            Intent goToDigicelPage = new Intent(this, DigicelActivity.class);
            goToDigicelPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToDigicelPage);
            return false;
        } else if (!getUser_2().digicel_identity_type.equals("DIGICEL")) { // user does not have a digicel account
            Intent goToRestrictContent = new Intent(this, DigicelRestrictContentActivity.class);
            goToRestrictContent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goToRestrictContent.putExtra("digicel_error_type_extra", 1);
            startActivity(goToRestrictContent);
            return false;
        } else if (!getUser_2().has_valid_plan) { // user does not have a valid digicel plan
            Intent goToRestrictContent = new Intent(this, DigicelRestrictContentActivity.class);
            goToRestrictContent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goToRestrictContent.putExtra("digicel_error_type_extra", 0);
            startActivity(goToRestrictContent);
            return false;
        }

        return true;
    }

    /**
     * Saves the item with Java serialization, Base64-encoded into settings, or removes the key
     * when given null. If serialization throws, the previous value is kept and still saved.
     */
    public void storeLastPlayedOnDemand(BaseOnDemandItem onDemand) {
        if (onDemand != null) {
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ObjectOutputStream so = new ObjectOutputStream(bo);
                so.writeObject(onDemand);
                so.flush();
                byte[] bb = bo.toByteArray();
                String onDemandData = new String(Base64.encode(bb, Base64.DEFAULT));
                settings.set("SettingsLastOnDemand", onDemandData);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            settings.delete("SettingsLastOnDemand");
        }

        settings.save();
    }

    /**
     * Reverses storeLastPlayedOnDemand. Any decode or class error is printed and gives null, as
     * does a missing key.
     */
    public BaseOnDemandItem retrieveLastPlayedOnDemand() {
        try {
            String base64 = settings.getString("SettingsLastOnDemand");
            if (base64 != null) {
                byte[] bb = Base64.decode(base64.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bi = new ByteArrayInputStream(bb);
                ObjectInputStream si = new ObjectInputStream(bi);
                return (BaseOnDemandItem) si.readObject();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Stores only the stream id. retrieveLastPlayedStream looks the stream up again in
     * streamsFeed, so a stream no longer in the feed cannot be restored.
     */
    public void storeLastPlayedStream(StreamItem onDemand) {
        if (onDemand != null) {
            settings.set("SettingsLastStream", onDemand.id);
        } else {
            settings.delete("SettingsLastStream");
        }

        settings.save();
    }

    public StreamItem retrieveLastPlayedStream() {
        if (settings.contains("SettingsLastStream")) {
            int streamId = settings.getInt("SettingsLastStream");
            return streamsFeed.getStream(streamId);
        }
        return null;
    }

    /**
     * These gates are set on the first live or on-demand PLAYING and cleared on stop or pause.
     * updateNotification does nothing while both are false.
     */
    private boolean lastEventStreamStart = false;
    private boolean lastEventOnDemandStart = false;

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so a
     * new thread does the lookup. Any failure leaves the id null and the limit-tracking flag at
     * true.
     */
    public void setAndroidAdvertisingId() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.this);
                    androidAdvertisingId = adInfo.getId();
                    androidAdvertisingLimitTracking = adInfo.isLimitAdTrackingEnabled();
                } catch (Exception ignored) {
                }
            }
        }).start();

    }

    /**
     * The image URL and time of the last real notification update, used for change detection and
     * the two-second throttle.
     */
    public String latestNotificationImageUrl = null;
    public long latestNotificationTimeMs = 0;

    // Updates are throttled to one every two seconds; the image url decides whether the notification changes
    public void updateNotification() {
        // Nothing is shown until a stream or on-demand item has reached PLAYING.
        if (!lastEventStreamStart && !lastEventOnDemandStart)
            return;

        // For example, after an update at t=10000, a call at t=11500 only schedules a retry one
        // second later. That retry runs at t=12500, which is past 12000, so it goes through.
        if (latestNotificationTimeMs != 0 && System.currentTimeMillis() <= latestNotificationTimeMs + 2000) {
            setNotificationDelayTimer();
        } else {
            // The throttle time is stamped before the image comparison, so a call whose image is
            // unchanged still restarts the two-second window.
            latestNotificationTimeMs = System.currentTimeMillis();

            cancelNotificationDelayTimer();

            final NowPlayingManager.NowPlayingInfo nowPlayingInfo = getNowPlayingInfo();
            // The notification is rebuilt only when the image URL changes, so a change in line1 or
            // line2 alone does not update it.
            if (latestNotificationImageUrl == null || !latestNotificationImageUrl.equals(nowPlayingInfo.imageUrl)) {
                latestNotificationImageUrl = nowPlayingInfo.imageUrl;

                // The live or on-demand notification is chosen through isLive(), and the cast
                // notification gets the same content.
                if (isLive())
                    updateStreamingNotification(R.drawable.status, nowPlayingInfo.imageUrl, nowPlayingInfo.line1, nowPlayingInfo.line2);
                else
                    updateOnDemandNotification(R.drawable.status, nowPlayingInfo.imageUrl, nowPlayingInfo.line1, nowPlayingInfo.line2);

                AimChromecast.getInstance().updateNotification(R.drawable.status, nowPlayingInfo.imageUrl, nowPlayingInfo.line1, nowPlayingInfo.line2);
            }
        }
    }

    /**
     * Scheduled by setNotificationDelayTimer; it re-enters updateNotification so the throttle is
     * checked again.
     */
    protected Runnable notificationDelayUpdateTask = new Runnable() {
        @Override
        public void run() {
            updateNotification();
        }
    };

    /**
     * Removes any pending retry before posting, so several calls inside the window still give one
     * retry.
     */
    protected void setNotificationDelayTimer() {
        handler.removeCallbacks(notificationDelayUpdateTask);
        handler.postDelayed(notificationDelayUpdateTask, 1000);
    }

    protected void cancelNotificationDelayTimer() {
        handler.removeCallbacks(notificationDelayUpdateTask);
    }

    /**
     * Fires if on-demand audio is still buffering 15 seconds after the BUFFERING event, and
     * handles it as an audio error.
     */
    protected Runnable onDemandBufferingTimer = new Runnable() {
        @Override
        public void run() {
            handleAudioError(AudioEvent.AudioType.ON_DEMAND);
        }
    };

    /**
     * Removing first means a second BUFFERING restarts the 15 seconds instead of adding a second
     * timer.
     */
    protected void setOnDemandBufferingTimer() {
        handler.removeCallbacks(onDemandBufferingTimer);
        handler.postDelayed(onDemandBufferingTimer, Constants.AUDIO_BUFFERING_TIMEOUT_MSECS);
    }

    protected void cancelOnDemandBufferingTimer() {
        handler.removeCallbacks(onDemandBufferingTimer);
    }

    /**
     * Shows the error toast, stops both players whatever the type, and reports the error to
     * analytics for the given type. Any exception from these steps is swallowed.
     */
    private void handleAudioError(AudioEvent.AudioType type) {
        try {
            Toast.makeText(this, R.string.error_audio, Toast.LENGTH_LONG).show();

            stopStreaming();
            stopOnDemand();

            if(type == AudioEvent.AudioType.LIVE) {
                ReportingManager.getInstance().analyticsStreamEvent(StreamingApplication.PlayerState.ERROR);
            } else {
                ReportingManager.getInstance().analyticsOnDemandEvent(StreamingApplication.PlayerState.ERROR);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Boolean.valueOf accepts "true" in any letter case and treats anything else, including a
     * missing value, as false.
     */
    public boolean isBrandApp() {
        return globalConfigFeed != null && globalConfigFeed.hasValue(appId, "isBrandApp") &&
                Boolean.valueOf(globalConfigFeed.getValue(appId, "isBrandApp"));
    }

    /**
     * isInternationalApp is read the same way, and startAppFeeds uses it to decide whether to
     * refresh the user from the API.
     */
    public boolean isInternationalApp() {
        return globalConfigFeed != null && globalConfigFeed.hasValue(appId, "isInternationalApp") &&
                Boolean.valueOf(globalConfigFeed.getValue(appId, "isInternationalApp"));
    }

    /**
     * Unlike isAccessibilitySettingOn, this reports whether touch exploration is on, not the
     * general accessibility setting.
     */
    public boolean isAccessibilityEnabled() {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);

        return manager.isTouchExplorationEnabled();
    }

    /**
     * Asks for the Wi-Fi network info directly. It returns false when the platform gives none, and
     * otherwise returns whether it is connected.
     */
    private boolean checkWifiOnAndConnected() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }
}
