/*
 * Publishes the app's live stations, subscribed series, latest episodes, listen-back shows and
 * music moods to a media browser as a tree of media ids, and starts live or on-demand playback
 * when an item is picked. getChildren maps a parent id to folder items, named as a category plus
 * "|" and an id, or to playable items keyed "id|type", and stores each playable level in a field
 * map. playFromMediaId later takes the map for the chosen category as mCurrentList and the play
 * queue, so a category has to be browsed before its items can be played from it. Series and show
 * episode feeds load on demand: getChildren starts the feed and reports the children as pending,
 * and update() marks the feed loaded and reruns the pending browse. preLoadQueue restores the last
 * on-demand item or stream for the session.
 */
package ie.dalmetix.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.util.Pair;

import com.renvolia.framework.androidauto.AimAndroidAutoService;
import com.renvolia.framework.androidauto.MediaIDHelper;
import com.renvolia.framework.androidauto.MetaDataHelper;
import com.renvolia.framework.androidauto.QueueHelper;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.MediaSessionHandler;
import com.renvolia.framework.utils.Utils;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.androidauto.SHMetaDataHelper;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.MoodItem;
import ie.dalmetix.model.NowPlayingManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.PodcastsFeed;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.utils.ApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;

/**
 * This class provides the service for handling connectivity to the Android Auto environment
 */
public class AndroidAutoService extends AimAndroidAutoService<StreamItem, PodcastItem> implements BaseApplication.AppInitialisedListener {

    /**
     * Holds the one entry for the stream restored by preLoadQueue. The map is replaced on each
     * restore, not merged.
     */
    private HashMap<String, MediaMetadataCompat> currentStationMediaItem = new HashMap<>();
    /**
     * Playable live stations from the last stations browse, keyed "stationId|live type".
     * getStations builds a new map each time, and its insertion order becomes the queue order in
     * playFromMediaId.
     */
    private LinkedHashMap<String, MediaMetadataCompat> stationsListById = new LinkedHashMap<>();
    /**
     * Latest episodes from the last browse of that category, keyed "podcastId|OD type", in feed
     * order.
     */
    private LinkedHashMap<String, MediaMetadataCompat> latestEpisodesById = new LinkedHashMap<>();
    /**
     * The single last-played on-demand entry that preLoadQueue builds and installs as
     * mCurrentList.
     */
    private LinkedHashMap<String, MediaMetadataCompat> lastPlayedODMediaItem = new LinkedHashMap<>();
    /**
     * Episodes of the series last browsed with a non-empty loaded feed. An empty feed leaves the
     * previous map in place.
     */
    private LinkedHashMap<String, MediaMetadataCompat> currentSeriesEpisodesById = new LinkedHashMap<>();
    /**
     * Episodes of the show last browsed with a non-empty loaded feed. An empty feed leaves the
     * previous map in place.
     */
    private LinkedHashMap<String, MediaMetadataCompat> currentShowEpisodesById = new LinkedHashMap<>();
    /**
     * Streams of the mood last browsed, keyed "streamId|live type".
     */
    private LinkedHashMap<String, MediaMetadataCompat> currentMoodStreamListById = new LinkedHashMap<>();
    /**
     * Episode feeds keyed by the series id as a decimal string. startSeriesFeed creates each feed
     * once and later calls reuse it, so its loaded flag persists across browses.
     */
    private HashMap<String, PodcastsFeed> seriesFeeds = new LinkedHashMap<>();
    /**
     * Episode feeds keyed by the show id as a decimal string, created and reused by startShowsFeed
     * in the same way as the series feeds.
     */
    private HashMap<String, PodcastsFeed> showEpisodeFeeds = new LinkedHashMap<>();
    /**
     * Application singleton captured in onCreate. Most browse helpers return an empty result when
     * it is null.
     */
    private BaseApplication shuffleApp;
    /**
     * Feed of the series whose episodes were last listed. getSeriesEpisodeById resolves play
     * requests only against this feed.
     */
    private PodcastsFeed currentSeriesFeed;
    /**
     * Feed of the show whose episodes were last listed. getShowEpisodeById resolves play requests
     * only against this feed.
     */
    private PodcastsFeed currentShowEpisodeFeed;

    @Override
    public void onCreate() {
        // The framework's own creation runs first, then the application singleton is read.
        super.onCreate();
        shuffleApp = BaseApplication.getInstance();
    }

    @Override
    protected void initialiseFramework() {
        // Without the application nothing is configured and the framework's initialisation is
        // skipped entirely.
        if (shuffleApp == null) return;
        shuffleApp.setStreamingService(shuffleApp.getStreamingServiceClass());
        shuffleApp.setOnDemandService(shuffleApp.getOnDemandServiceClass());
        shuffleApp.setStreamingIntentReceiver(shuffleApp.getStreamingReceiverClass());
        shuffleApp.appId = shuffleApp.getAppId();
        shuffleApp.setIntroActivityClass(shuffleApp.getIntroActivityClass());
        configUrl = shuffleApp.getConfigUrl();
        configResId = shuffleApp.getConfigResourceId();
        // The application's service classes and config locations are assigned above this call, so
        // they are already in place when the framework's initialisation runs.
        super.initialiseFramework();
    }

    @Override
    public void onAppInitialised() {
        // Forwards the application's initialised callback to the framework.
        appInitialised();
    }

    @Override
    public boolean isAppInitialised() {
        // Reports false until the application exists and has flagged itself initialised.
        // onTaskRemoved clears that flag again.
        return shuffleApp != null && shuffleApp.isAppInitialised();
    }

    @Override
    protected void initialiseApp() {
        // This service is passed in as the app's initialised listener, which is how
        // onAppInitialised can be reached.
        shuffleApp.initApp(this);
    }

    @Override
    protected Pair<Boolean, List<MediaBrowserCompat.MediaItem>> getChildren(String parentId) {
        // The returned pair holds a pending flag and the items. The flag is true only when an
        // episode feed had to be started; every other path, including unknown parents, gives
        // false. For example, parent "__SERIES__|42" splits into ["__SERIES__", "42"] and looks up
        // subscription 42.
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        boolean result = true;
        // The root always lists the same five folders. Each icon comes from a bundled drawable
        // path because no remote logo URL is given.
        if ("__ROOT__".equals(parentId)) { // root
                Log.d("OnLoadChildren.ROOT");
                mediaItems.add(generateBrowsableMediaItem("__STATIONS__", getString(R.string.android_auto_stations), "/drawable/android_auto_stations", null));
                mediaItems.add(generateBrowsableMediaItem("__YOUR_SERIES__", getString(R.string.android_auto_your_series), "/drawable/android_auto_yourseries", null));
                mediaItems.add(generateBrowsableMediaItem("__LATEST_EPISODES__", getString(R.string.android_auto_latest_episodes), "/drawable/android_auto_latestepisodes", null));
                mediaItems.add(generateBrowsableMediaItem("__LISTEN_BACK__", getString(R.string.android_auto_listen_back), "/drawable/android_auto_listenback", null));
                mediaItems.add(generateBrowsableMediaItem("__MUSIC__", getString(R.string.android_auto_music), "/drawable/android_auto_music", null));
                result = false;
        } else if ("__STATIONS__".equals(parentId)) {
            mediaItems.addAll(getStations());
            result = false;
        } else if ("__YOUR_SERIES__".equals(parentId)) {
            mediaItems.addAll(getSeries());
            result = false;
        } else if ("__LATEST_EPISODES__".equals(parentId)) {
            mediaItems.addAll(getLatestEpisodes());
            result = false;
        } else if ("__LISTEN_BACK__".equals(parentId)) {
            mediaItems.addAll(getListenBackStations());
            result = false;
        } else if ("__MUSIC__".equals(parentId)) {
            mediaItems.addAll(getMoods());
            result = false;
        } else if (parentId.contains("__MUSIC_MOODS__")) {
            // The split uses an escaped, literal pipe. Exactly two parts are accepted:
            // "__MUSIC_MOODS__|7" gives mood id "7", while an id with extra pipes produces no
            // items.
            final String[] split = parentId.split("\\|");
            if (!Utils.isEmpty(split) && split.length == 2) mediaItems.addAll(getStreamsByMusicId(split[1]));
            result = false;
        } else if (parentId.contains("__SERIES__")) {
            final String[] split = parentId.split("\\|");
            if (!Utils.isEmpty(split) && split.length == 2) {
                final SeriesItem seriesItem = getSeriesById(split[1]);
                // An id that matches no subscription gives an empty, non-pending list.
                if (seriesItem == null) mediaItems.addAll(new ArrayList<>());
                else {
                    // When the feed for this series has not loaded yet, the load is started and
                    // the framework gets true with an empty list, meaning the children arrive
                    // later; update() then runs the pending operations so this method is called
                    // again.
                    if (!haveLoadedSeriesEpisodes(seriesItem)) {
                        startSeriesFeed(seriesItem);
                        return new Pair<>(true, mediaItems);
                    }
                    // The series feed is recorded here so that a later play request for one of
                    // these episodes finds it through getSeriesEpisodeById.
                    currentSeriesFeed = seriesFeeds.get("" + seriesItem.id);
                    mediaItems.addAll(getSeriesEpisodes(seriesItem));
                }
            }
            result = false;
        } else if (parentId.contains("__LISTEN_BACK_STATIONS__")) {
            final String[] split = parentId.split("\\|");
            if (!Utils.isEmpty(split) && split.length == 2) mediaItems.addAll(getShowsForStation(split[1]));
            result = false;
        } else if (parentId.contains("__MEDIA_ID_LISTEN_BACK_STATION_SHOWS__")) {
            final String[] split = parentId.split("\\|");
            if (!Utils.isEmpty(split) && split.length == 2) {
                final ShowItem showItem = getShowById(split[1]);
                if (showItem == null) mediaItems.addAll(new ArrayList<>());
                else {
                    // Same deferred load as for series: the show feed is started, and an empty
                    // list is returned as pending until update() marks the feed loaded.
                    if (!haveLoadedShowsEpisodes(showItem)) {
                        startShowsFeed(showItem);
                        return new Pair<>(true, mediaItems);
                    }
                    // Recorded so getShowEpisodeById can resolve play requests for the episodes
                    // listed below.
                    currentShowEpisodeFeed = showEpisodeFeeds.get("" + showItem.id);
                    mediaItems.addAll(getShowsEpisodes(showItem));
                }
            }
            result = false;
        } else {
            // Any unrecognised parent id gets an empty, non-pending list.
            result = false;
        }
        return new Pair<>(result, mediaItems);
    }

    /**
     * Lists the shows for a first-tier station as folders with ids of the form
     * "__MEDIA_ID_LISTEN_BACK_STATION_SHOWS__|showId". A non-numeric station id is caught and
     * gives no items.
     */
    private List<MediaBrowserCompat.MediaItem> getShowsForStation(final String stationId) {
        if (stationId == null || shuffleApp == null || shuffleApp.showsFeed == null) return new ArrayList<>();
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        List<ShowItem> showItems = new ArrayList<>();
        try {
            showItems = shuffleApp.showsFeed.getShowsForStation(Integer.valueOf(stationId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Utils.isEmpty(showItems)) return mediaItems;
        for (final ShowItem s : showItems) {
            if (s != null) mediaItems.add(generateBrowsableMediaItem("__MEDIA_ID_LISTEN_BACK_STATION_SHOWS__" + "|" + s.id, s.title, null, s.logoUrl));
        }
        return mediaItems;
    }

    /**
     * Turns the cached feed for a series into playable items. Nothing is fetched here; getChildren
     * starts the feed beforehand when it is not loaded. Each episode is keyed "podcastId|OD type",
     * and the list is tagged with the "__YOUR_SERIES__" category, which playFromMediaId uses to
     * pick currentSeriesEpisodesById.
     */
    private List<MediaBrowserCompat.MediaItem> getSeriesEpisodes(SeriesItem seriesItem) {
        if (seriesItem == null) return new ArrayList<>();
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        final PodcastsFeed podcastsFeed = seriesFeeds.get("" + seriesItem.id);
        if (podcastsFeed == null) return new ArrayList<>();
        final ArrayList<PodcastItem> podcastItems = podcastsFeed.getPodcasts();
        if (Utils.isEmpty(podcastItems)) return mediaItems;
        // The map is replaced only after a non-empty podcast list is found.
        currentSeriesEpisodesById = new LinkedHashMap<>();
        for (final PodcastItem i : podcastItems) {
            final String mediaId = "" + i.id + "|" + MetaDataHelper.MUSIC_TYPE_OD;
            final MediaMetadataCompat mediaMetadataCompat = generateMediaMetadataFromPodcast(mediaId, i);
            currentSeriesEpisodesById.put(mediaId, mediaMetadataCompat);
        }
        return MetaDataHelper.createPlayableItemsList(currentSeriesEpisodesById, "__YOUR_SERIES__");
    }

    /**
     * Same as getSeriesEpisodes but for a show's listen-back feed. The list is tagged with the
     * show category, so playFromMediaId selects currentShowEpisodesById for it.
     */
    private List<MediaBrowserCompat.MediaItem> getShowsEpisodes(ShowItem showItem) {
        if (shuffleApp == null || showItem == null) return new ArrayList<>();
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        final PodcastsFeed podcastsFeed = showEpisodeFeeds.get("" + showItem.id);
        if (podcastsFeed == null) return mediaItems;
        final ArrayList<PodcastItem> podcastItems = podcastsFeed.getPodcasts();
        if (Utils.isEmpty(podcastItems)) return mediaItems;
        currentShowEpisodesById = new LinkedHashMap<>();
        for (final PodcastItem i : podcastItems) {
            final String mediaId = "" + i.id + "|" + MetaDataHelper.MUSIC_TYPE_OD;
            final MediaMetadataCompat mediaMetadataCompat = generateMediaMetadataFromPodcast(mediaId, i);
            currentShowEpisodesById.put(mediaId, mediaMetadataCompat);
        }
        return MetaDataHelper.createPlayableItemsList(currentShowEpisodesById, "__MEDIA_ID_LISTEN_BACK_STATION_SHOWS__");
    }

    /**
     * Returns false both when no feed exists yet and when it exists but update() has not yet
     * marked it loaded. Either case makes getChildren start the feed.
     */
    private boolean haveLoadedShowsEpisodes(ShowItem showItem) {
        if (showItem == null) return false;
        final PodcastsFeed podcastsFeed = showEpisodeFeeds.get("" + showItem.id);
        if (podcastsFeed == null) return false;
        return podcastsFeed.isLoaded();
    }

    /**
     * Resolves a show from the shared shows feed. A non-numeric id throws inside the try and gives
     * null.
     */
    private ShowItem getShowById(String showId) {
        if (shuffleApp == null || showId == null || shuffleApp.showsFeed == null) return null;
        try {
            return shuffleApp.showsFeed.getShow(Integer.valueOf(showId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean haveLoadedSeriesEpisodes(SeriesItem seriesItem) {
        if (seriesItem == null) return false;
        final PodcastsFeed podcastsFeed = seriesFeeds.get("" + seriesItem.id);
        if (podcastsFeed == null) return false;
        // A series counts as loaded once update() has set the loaded flag, so an empty series
        // feed is not fetched again on each browse.
        return podcastsFeed.isLoaded();
    }

    /**
     * Linear scan of the subscriptions that compares each id as a decimal string and returns the
     * first match. Returns null when none matches.
     */
    private SeriesItem getSeriesById(String seriesId) {
        if (shuffleApp == null || seriesId == null) return null;
        final ArrayList<SeriesItem> seriesItems = shuffleApp.getSubscriptions();
        for (final SeriesItem i : seriesItems) {
            if (i != null && Utils.safeStringCompare("" + i.id, seriesId)) return i;
        }
        return null;
    }

    /**
     * Only first-tier stations are offered for listen-back. Each one becomes a folder
     * "__LISTEN_BACK_STATIONS__|stationId" that getShowsForStation expands.
     */
    private List<MediaBrowserCompat.MediaItem> getListenBackStations() {
        if (shuffleApp == null) return new ArrayList<>();
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        final List<StationItem> firstTierStations = shuffleApp.getFirstTierStations();
        if (Utils.isEmpty(firstTierStations)) return mediaItems;
        for (final StationItem station : firstTierStations) {
            mediaItems.add(generateBrowsableMediaItem("__LISTEN_BACK_STATIONS__" + "|" + station.id, station.title, null, station.getOnboardingLogoUrl()));
        }
        return mediaItems;
    }

    /**
     * Asks the shared latest-episodes feed to update its podcasts before reading them. The map is
     * rebuilt only when that list is non-empty, and the items are tagged with the
     * "__LATEST_EPISODES__" category.
     */
    private List<MediaBrowserCompat.MediaItem> getLatestEpisodes() {
        if (shuffleApp == null || shuffleApp.podcastsLatestEpisodesFeed == null) return new ArrayList<>();
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        shuffleApp.podcastsLatestEpisodesFeed.updatePodcasts();
        final ArrayList<PodcastItem> podcastItems = shuffleApp.podcastsLatestEpisodesFeed.getPodcasts();
        if (Utils.isEmpty(podcastItems)) return mediaItems;
        latestEpisodesById = new LinkedHashMap<>();
        for (final PodcastItem i : podcastItems) {
            final String mediaId = "" + i.id + "|" + MetaDataHelper.MUSIC_TYPE_OD;
            final MediaMetadataCompat mediaMetadataCompat = generateMediaMetadataFromPodcast(mediaId, i);
            latestEpisodesById.put(mediaId, mediaMetadataCompat);
        }
        return MetaDataHelper.createPlayableItemsList(latestEpisodesById, "__LATEST_EPISODES__");
    }

    /**
     * One folder per subscribed series, with id "__SERIES__|seriesId", which getChildren expands
     * through getSeriesById.
     */
    private List<MediaBrowserCompat.MediaItem> getSeries() {
        if (shuffleApp == null) return new ArrayList<>();
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        final ArrayList<SeriesItem> seriesItems = shuffleApp.getSubscriptions();
        if (Utils.isEmpty(seriesItems)) return mediaItems;
        for (final SeriesItem s : seriesItems) {
            mediaItems.add(generateBrowsableMediaItem("__SERIES__" + "|" + s.id, s.title, null, s.logoUrl));
        }
        return mediaItems;
    }

    /**
     * Flattens the two station tiers into one playable list. A first-tier station with no
     * second-tier children is listed itself; otherwise only its children are listed. For example,
     * tiers A:[] and B:[B1, B2] give A, B1, B2 in that order. A repeated id overwrites its value
     * but keeps its first position.
     */
    private List<MediaBrowserCompat.MediaItem> getStations() {
        if (shuffleApp == null) return new ArrayList<>();
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        final List<StationItem> stationItems = shuffleApp.getFirstTierStations();
        if (Utils.isEmpty(stationItems)) return mediaItems;
        stationsListById = new LinkedHashMap<>();
        for (final StationItem station : stationItems) {
            final List<StationItem> stations = shuffleApp.getSecondTierStations(station.id);
            if (Utils.isEmpty(stations)) {
                final String mediaId = "" + station.id + "|" + MetaDataHelper.MUSIC_TYPE_LIVE;
                final MediaMetadataCompat mediaMetadataCompat = generateMediaMetadataFromStation(mediaId, station);
                stationsListById.put(mediaId, mediaMetadataCompat);
            } else {
                for (final StationItem s : stations) {
                    final String mediaId = "" + s.id + "|" + MetaDataHelper.MUSIC_TYPE_LIVE;
                    final MediaMetadataCompat mediaMetadataCompat = generateMediaMetadataFromStation(mediaId, s);
                    stationsListById.put(mediaId, mediaMetadataCompat);
                }
            }
        }
        return MetaDataHelper.createPlayableItemsList(stationsListById, "__STATIONS__");
    }

    /**
     * Lists the live streams of one mood, keyed "streamId|live type". Any exception in the lookup,
     * such as a non-numeric mood id, is caught and gives an empty list.
     */
    private List<MediaBrowserCompat.MediaItem> getStreamsByMusicId(final String moodIdStr) {
        if (shuffleApp == null) return new ArrayList<>();
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        List<StreamItem> allStreams = null;
        try {
            allStreams = shuffleApp.streamsFeed.getStreamsByMood(Integer.valueOf(moodIdStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Utils.isEmpty(allStreams)) return mediaItems;
        currentMoodStreamListById = new LinkedHashMap<>();
        for (final StreamItem streamItem : allStreams) {
            final String mediaId = "" + streamItem.id + "|" + MetaDataHelper.MUSIC_TYPE_LIVE;
            final MediaMetadataCompat mediaMetadataCompat = generateMediaMetadataFromStream(mediaId, streamItem);
            currentMoodStreamListById.put(mediaId, mediaMetadataCompat);
        }
        return MetaDataHelper.createPlayableItemsList(currentMoodStreamListById, "__MUSIC_MOODS__");
    }

    /**
     * One folder per mood, with id "__MUSIC_MOODS__|moodId". Null entries are skipped.
     */
    private List<MediaBrowserCompat.MediaItem> getMoods() {
        if (shuffleApp == null) return new ArrayList<>();
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        final ArrayList<MoodItem> moodItems = shuffleApp.moodsFeed.getMoods();
        if (Utils.isEmpty(moodItems)) return mediaItems;
        for (final MoodItem m : moodItems) {
            if (m != null) mediaItems.add(generateBrowsableMediaItem("__MUSIC_MOODS__" + "|" + m.id, m.title, null, m.imageUrl));
        }
        return mediaItems;
    }

    /**
     * Every podcast entry gets a duration of 0. The method returns null when either argument is
     * null.
     */
    private MediaMetadataCompat generateMediaMetadataFromPodcast(String mediaId, PodcastItem podcast) {
        if (mediaId != null && podcast != null) {
            return new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, podcast.imageUrl)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, podcast.title)
                    .build();
        } else {
            return null;
        }
    }

    /**
     * Takes the title and art from the station's accessors, not from its fields. The method
     * returns null when either argument is null.
     */
    private MediaMetadataCompat generateMediaMetadataFromStation(String mediaId, StationItem station) {
        if (mediaId != null && station != null) {
            return new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, station.getOnboardingLogoUrl())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.getTitle())
                    .build();
        } else {
            return null;
        }
    }

    private MediaMetadataCompat generateMediaMetadataFromStream(String mediaId, StreamItem stream) {
        if (mediaId != null && stream != null) {
            return new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, stream.logoUrl)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, stream.title)
                    .build();
        } else {
            return null;
        }
    }

    /**
     * The icon is the remote logo URL when one is given. Otherwise it is an android.resource URI
     * of this package plus the path; for example, "/drawable/android_auto_music" resolves inside
     * the app's own resources. The flag makes hosts show the item as a folder, not as playable.
     */
    private MediaBrowserCompat.MediaItem generateBrowsableMediaItem(String mediaId, String title, String logoPath, String logoUrl) {
        return new MediaBrowserCompat.MediaItem(
                new MediaDescriptionCompat.Builder()
                        .setMediaId(mediaId)
                        .setTitle(title)
                        .setIconUri(Utils.isEmpty(logoUrl) ? Uri.parse("android.resource://" + getApplicationContext().getPackageName() + logoPath) : Uri.parse(logoUrl))
                        .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        );
    }

    @Override
    public void preLoadQueue(ArrayList queueItems, String mediaId) {
        Log.d("Android Auto : RestoreLastPlayed");

        if (shuffleApp == null) return;

        BaseOnDemandItem podcast = shuffleApp.retrieveLastPlayedOnDemand();
        StreamItem lastPlayedStream = shuffleApp.retrieveLastPlayedStream();
        if (podcast != null) {
            final MediaMetadataCompat metadata = SHMetaDataHelper.createMediaMetaData(podcast);

            lastPlayedODMediaItem = new LinkedHashMap<>();

            String hierarchyAwareMediaID = podcast.id + "|" + MetaDataHelper.MUSIC_TYPE_OD;
            lastPlayedODMediaItem.put(hierarchyAwareMediaID, metadata);

            ArrayList<MediaMetadataCompat> metadataList = new ArrayList<>();
            metadataList.add(metadata);
            // Reassigning the parameter leaves the caller's list untouched. The new one-item queue
            // reaches the framework only through the super call at the end.
            queueItems = new ArrayList<>(QueueHelper.convertToQueue(metadataList));
            mCurrentList = lastPlayedODMediaItem;
            shuffleApp.initOnDemandFor(podcast);
        } else {
            if(lastPlayedStream == null) {
                // Used only when no stream was saved. If no station qualifies either, nothing is
                // restored and the queue passed on stays as it came in.
                StationItem default_station = getDefaultStation(shuffleApp.getFirstTierStations());
                if (default_station != null) lastPlayedStream = shuffleApp.getStreamByStationId(default_station.id);
            }

            if (lastPlayedStream != null) {
                final MediaMetadataCompat metadata = SHMetaDataHelper.createMediaMetaData(lastPlayedStream);
                currentStationMediaItem = new HashMap<>();

                String hierarchyAwareMediaID = lastPlayedStream.id + "|" + MetaDataHelper.MUSIC_TYPE_LIVE;
                currentStationMediaItem.put(hierarchyAwareMediaID, metadata);

                ArrayList<MediaMetadataCompat> metadataList = new ArrayList<>();
                metadataList.add(metadata);
                queueItems = new ArrayList<>(QueueHelper.convertToQueue(metadataList));
                // The session queue is set from nowPlayingQueue as it stands at this point, before
                // the super call.
                MediaSessionHandler.getInstance(shuffleApp).setQueue(nowPlayingQueue.getPlayingQueue());

                mCurrentList = currentStationMediaItem;
                shuffleApp.initStream(lastPlayedStream);
            }
        }
        // Every path, including the early-return-free path where nothing was restored, reaches
        // this call with the same category id.
        super.preLoadQueue(queueItems, "__LAST_PLAYED_STATION__");
    }

    /**
     * Returns the first non-null second-tier station of the first first-tier station that has any.
     * First-tier stations without children are passed over. For example, A:[] and B:[null, B2]
     * give B2; no children anywhere gives null.
     */
    private StationItem getDefaultStation(final List<StationItem> firstTierStations) {

        if(Utils.isEmpty(firstTierStations)) return null;

        StationItem station = null;

        for(StationItem item : firstTierStations) {
            if(item == null) continue;
            final List<StationItem> secondTierStations = shuffleApp.getSecondTierStations(item.id);
            if(!Utils.isEmpty(secondTierStations)) for(final StationItem s : secondTierStations) {
                if(s != null) station = s;
                if(station != null) return station;
            }
            if(station != null) return station;
        }

        return station;
    }
    @Override
    public void addCustomActions(PlaybackStateCompat.Builder builder) {
        if (shuffleApp == null) return;

        if (shuffleApp.currentOnDemand != null) {
            builder.addCustomAction(".action.REWIND", "Rewind", R.drawable.notification_player_back);
            builder.addCustomAction(".action.FORWARD", "Forward", R.drawable.notification_player_forward);
        }
    }
    @Override
    protected void customAction(String action, Bundle extras) {
        // The framework handles the action first. The action strings here must match those
        // registered in addCustomActions.
        super.customAction(action, extras);
        if (shuffleApp == null) return;
        if (Utils.safeStringCompare(action, ".action.REWIND")) {
            shuffleApp.rewind();
        } else if (Utils.safeStringCompare(action, ".action.FORWARD")) {
            shuffleApp.forward();
        }
    }

    @Override
    protected String getNowPlayingImage() {
        // No image is supplied for live now-playing.
        return null;
    }

    @Override
    protected Pair<String, String> getNowPlayingText() {
        // Only the second line of the now-playing info is returned; the first slot is always null.
        // No info gives null.
        if (shuffleApp == null) return null;
        final NowPlayingManager.NowPlayingInfo nowPlayingInfo = shuffleApp.getNowPlayingInfo();
        if(nowPlayingInfo == null) return null;
        return new Pair<>(null, nowPlayingInfo.line2);
    }

    @Override
    protected String getODNowPlayingImage() {
        return null;
    }

    @Override
    protected Pair<String, String> getODNowPlaying() {
        // Same text source as live playback: a null first slot and line2.
        if (shuffleApp == null) return null;
        final NowPlayingManager.NowPlayingInfo nowPlayingInfo = shuffleApp.getNowPlayingInfo();
        if(nowPlayingInfo == null) return null;
        return new Pair<>(null, nowPlayingInfo.line2);
    }

    @Override
    protected void playRequestFromQueue(String musicId, QueueHelper.QueueWrapper request, String whatToPlay) {
        String[] categoricalMediaID;

        if(musicId == null) return;

        // String.split drops trailing empty strings, so "|" yields an empty array and the length
        // check below prevents an index error.
        categoricalMediaID = musicId.split("\\|");
        String mediaId = null;
        if (categoricalMediaID.length > 0) mediaId = categoricalMediaID[0];

        if(mediaId == null) return;

        if (Utils.safeStringCompare(nowPlayingQueue.getMediaId(), "__STATIONS__")) {
            StationItem station = shuffleApp.getStationById(Integer.valueOf(mediaId));
            if (station != null) {
                final StreamItem streamItem = shuffleApp.streamsFeed.getStreamByStationId(station.id);
                handlePlayLiveRequest(streamItem);
            }
        } else if (Utils.safeStringCompare(nowPlayingQueue.getMediaId(), "__LATEST_EPISODES__")) {
            if (shuffleApp.podcastsLatestEpisodesFeed == null) return;

            final PodcastItem pi = shuffleApp.podcastsLatestEpisodesFeed.getPodcastById(mediaId);
            handlePlayODRequest(pi);
        } else if (Utils.safeStringCompare(nowPlayingQueue.getMediaId(), "__YOUR_SERIES__")) {
            handlePlayODRequest(getSeriesEpisodeById(mediaId));
        } else if (Utils.safeStringCompare(nowPlayingQueue.getMediaId(), "__MEDIA_ID_LISTEN_BACK_STATION_SHOWS__")) {
            handlePlayODRequest(getShowEpisodeById(mediaId));
        } else if (Utils.safeStringCompare(nowPlayingQueue.getMediaId(), "__MUSIC_MOODS__")) {
            try {
                final int parseInt = Integer.parseInt(mediaId);
                StreamItem streamItem = shuffleApp.getStreamById(parseInt);
                handlePlayLiveRequest(streamItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void playFromMediaId(String mediaId, Bundle extras) {
        Log.d("playFromMediaId mediaId: " + mediaId + "  extras= " + extras);
        String categoricalMediaID[] = MediaIDHelper.extractBrowseCategoryFromMediaID(mediaId);
        if (categoricalMediaID.length >= 2) {
            if (Utils.safeStringCompare(categoricalMediaID[0], "__STATIONS__")) {
                mCurrentList = stationsListById;
                // The queue follows the map's insertion order, which is the same order the items
                // were shown in when browsed.
                nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(mCurrentList.values())));
                nowPlayingQueue.setMediaId("__STATIONS__");
            } else if (Utils.safeStringCompare(categoricalMediaID[0], "__LATEST_EPISODES__")) {
                mCurrentList = latestEpisodesById;
                nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(mCurrentList.values())));
                nowPlayingQueue.setMediaId("__LATEST_EPISODES__");
            } else if (Utils.safeStringCompare(categoricalMediaID[0], "__YOUR_SERIES__")) {
                mCurrentList = currentSeriesEpisodesById;
                nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(mCurrentList.values())));
                nowPlayingQueue.setMediaId("__YOUR_SERIES__");
            } else if (Utils.safeStringCompare(categoricalMediaID[0], "__MEDIA_ID_LISTEN_BACK_STATION_SHOWS__")) {
                mCurrentList = currentShowEpisodesById;
                nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(mCurrentList.values())));
                nowPlayingQueue.setMediaId("__MEDIA_ID_LISTEN_BACK_STATION_SHOWS__");
            } else if (Utils.safeStringCompare(categoricalMediaID[0], "__MUSIC_MOODS__")) {
                mCurrentList = currentMoodStreamListById;
                nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(mCurrentList.values())));
                nowPlayingQueue.setMediaId("__MUSIC_MOODS__");
            }
            // An unrecognised category leaves mCurrentList and the queue as they were, and no
            // branch below matches it.
            ArrayList<MediaSessionCompat.QueueItem> playingQueue = nowPlayingQueue.getPlayingQueue();
            if (playingQueue != null && !playingQueue.isEmpty()) {
                MediaSessionHandler.getInstance(MainApplication.getInstance()).setQueue(playingQueue);

                String stationId = null;
                String mediaIdentifier = null;
                // The second element of the category split is expected to split on "|" into at
                // least three parts: [a, 42, T] gives the identifier "42|T", matching the map
                // keys, and the content id "42". Fewer parts leave both null, and playback is
                // skipped after the queue index is set.
                final String[] split = categoricalMediaID[1].split("\\|");
                if (split.length >= 3) {
                    mediaIdentifier = split[1] + "|" + split[2]; // split[1] - content id
                    stationId = split[1];
                }

                // The queue index is set before playback starts. stationId holds the content id
                // for every category, not only stations.
                mCurrentIndexOnQueue = QueueHelper.getMusicIndexOnQueue(playingQueue, mediaIdentifier);
                if (stationId == null) return;
                if (Utils.safeStringCompare(categoricalMediaID[0], "__STATIONS__")) {
                    try {
                        final int parseInt = Integer.parseInt(stationId);
                        StreamItem streamItem = shuffleApp.getStreamByStationId(parseInt);
                        handlePlayLiveRequest(streamItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Utils.safeStringCompare(categoricalMediaID[0], "__LATEST_EPISODES__")) {
                    if (shuffleApp.podcastsLatestEpisodesFeed == null) return;

                    final PodcastItem pi = shuffleApp.podcastsLatestEpisodesFeed.getPodcastById(stationId);
                    handlePlayODRequest(pi);
                } else if (Utils.safeStringCompare(categoricalMediaID[0], "__YOUR_SERIES__")) {
                    handlePlayODRequest(getSeriesEpisodeById(stationId));
                } else if (Utils.safeStringCompare(categoricalMediaID[0], "__MEDIA_ID_LISTEN_BACK_STATION_SHOWS__")) {
                    handlePlayODRequest(getShowEpisodeById(stationId));
                } else if (Utils.safeStringCompare(categoricalMediaID[0], "__MUSIC_MOODS__")) {
                    try {
                        final int parseInt = Integer.parseInt(stationId);
                        StreamItem streamItem = shuffleApp.getStreamById(parseInt);
                        handlePlayLiveRequest(streamItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Looks only in the feed of the show last listed by getChildren. An empty id or no such feed
     * gives null.
     */
    private PodcastItem getShowEpisodeById(String stationId) {
        if (Utils.isEmpty(stationId)) return null;
        if (currentShowEpisodeFeed == null) return null;
        return currentShowEpisodeFeed.getPodcastById(stationId);
    }

    /**
     * Looks only in the feed of the series last listed by getChildren. An empty id or no such feed
     * gives null.
     */
    private PodcastItem getSeriesEpisodeById(String stationId) {
        if (Utils.isEmpty(stationId)) return null;
        if (currentSeriesFeed == null) return null;
        return currentSeriesFeed.getPodcastById(stationId);
    }

    @Override
    protected void handlePlayLiveRequest(StreamItem streamItem) {
        if (streamItem == null) return;
        shuffleApp.currentOnDemand = null;
        shuffleApp.stopOnDemand();
        shuffleApp.stopStreaming();
        shuffleApp.initStream(streamItem);
        super.handlePlayLiveRequest(streamItem);
    }

    @Override
    protected void handlePlayODRequest(PodcastItem initialItem) {
        if (initialItem == null) return;
        shuffleApp.stopOnDemand();
        shuffleApp.stopStreaming();
        shuffleApp.initOnDemandFor(initialItem.toOnDemandItem());
        super.handlePlayODRequest(initialItem);
    }

    /**
     * Creates the feed for a show once and reuses it on later calls. This service registers as its
     * observer so update() runs when the feed notifies; java.util.Observable ignores an observer
     * that is already registered. The feed's URL asks for at most the default number of podcasts.
     */
    public void startShowsFeed(ShowItem showItem) {
        Log.d("startShowsFeed()");

        if (showItem == null) return;
        PodcastsFeed podcastsFeed = showEpisodeFeeds.get("" + showItem.id);
        if (podcastsFeed == null) {
            podcastsFeed = new PodcastsFeed();
            showEpisodeFeeds.put("" + showItem.id, podcastsFeed);
        }
        podcastsFeed.addObserver(this);
        podcastsFeed.setCache(shuffleApp, true);
        podcastsFeed.setBackgroundUpdate(true);
        podcastsFeed.setMaxLoadErrors(1);
        podcastsFeed.setUpdateInterval(-1);
        podcastsFeed.setUrl(ApiManager.getShowListenBackUrl(showItem.id, Constants.DEFAULT_MAX_PODCASTS));
        podcastsFeed.startFeed();
    }

    /**
     * The series counterpart of startShowsFeed. The feed is stored under the series id, which both
     * haveLoadedSeriesEpisodes and getSeriesEpisodes read.
     */
    public void startSeriesFeed(SeriesItem seriesItem) {
        Log.d("startSeriesFeed()");

        if (seriesItem == null) return;

        PodcastsFeed podcastsFeed = seriesFeeds.get("" + seriesItem.id);
        if (podcastsFeed == null) {
            podcastsFeed = new PodcastsFeed();
            seriesFeeds.put("" + seriesItem.id, podcastsFeed);
        }
        podcastsFeed.addObserver(this);
        podcastsFeed.setCache(shuffleApp, true);
        podcastsFeed.setBackgroundUpdate(true);
        podcastsFeed.setMaxLoadErrors(1);
        podcastsFeed.setUpdateInterval(-1);
        podcastsFeed.setUrl(ApiManager.getSeriesPodcastsUrl(seriesItem.id, Constants.DEFAULT_MAX_PODCASTS));
        podcastsFeed.startFeed();
    }

    @Override
    public void update(Observable observable, Object data) {
        Log.d("update()");
        if (observable instanceof PodcastsFeed) {
            Log.d("observable == podcastsFeed");
            PodcastsFeed p = (PodcastsFeed) observable;
            p.updatePodcasts();
            p.deleteObserver(this);
            p.setLoaded(true);
            executePendingOperations();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (shuffleApp == null) return;
        shuffleApp.appInitialised = false;
    }

    @Override
    public Context getContext() {
        return this;
    }

}
