/*
 * Collects listening and screen analytics and sends them two ways: as named events with Bundle
 * parameters to Firebase Analytics and mParticle, and as JSON requests to the app's own API
 * through OkHttp. getInstance lazily creates a shared instance, and once initAnalytics has run it
 * receives audio events from the application and from AimChromecast. audioEventReceived turns
 * player state changes into start, pause, stop and error events and drives a one-second handler
 * timer that reports the listening position each time the elapsed seconds reach a multiple of 15.
 * Shared fields such as the screen name, the start time, progressSecs and the paused and onDemand
 * flags carry state between the audio callbacks, the timer and the event builders. Each builder
 * starts from addDefaultAnalyticsParams and fills in station, show, series and publisher names
 * looked up in the application's feeds, falling back to empty or fixed strings when a lookup finds
 * nothing.
 */
package ie.dalmetix.model;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mparticle.MPEvent;
import com.mparticle.MParticle;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.StreamingApplication;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.utils.ApiManager;
import com.renvolia.framework.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to player state changes as an AudioEventListener and to the notification preference feed
 * as an Observer; everything else is called directly by the app through the shared instance.
 */
public class ReportingManager implements AudioEventListener, Observer {

	private static final String TAG = "ReportingManager";

	/**
	 * Fallback value for any text parameter whose source object or lookup is missing, so the key
	 * is still present in the Bundle.
	 */
	protected static final String EMPTY_PARAM              = "";
	/**
	 * Sent as Station_Type by addCurrentStationParams when the current stream's station id is not
	 * found in the stations feed.
	 */
	protected static final String MOOD_PLAYLIST_PARAM      = "mood playlist";
	/**
	 * Fallback of getPodcastStationName, used for podcast, listenback and series events when the
	 * item's station id is not in the stations feed.
	 */
	protected static final String NO_STATION_PARAM         = "3rd Party";
	/**
	 * Fallback of getShowName when a show id is not in the shows feed.
	 */
	protected static final String NO_SHOW_PARAM            = "3rd Party";

	/**
	 * Delay in milliseconds between runs of onProgressTimerTask on the application handler.
	 */
	protected static final int PROGRESS_TIMER_INTERVAL            = 1000;
	/**
	 * Used as a modulus on progressSecs, not as a delay: a position is reported when progressSecs
	 * is 15, 30, 45 and so on.
	 */
	protected static final int DEFAULT_PROGRESS_TIMER_INTERVAL    = 15;

	/**
	 * Media type given to each request body built in patch, delete and post.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * Set once by getInstance; every later call returns the same object.
	 */
	private static ReportingManager instance = null;

	/**
	 * Created in init from the application context; logAnalyticsEvent and analyticsUserProperty
	 * use it without a null check, so init must have run first, which getInstance guarantees.
	 */
	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * Optional; sendRequest checks it for null before each callback, so leaving it unset just
	 * drops the results.
	 */
	private ResponseListener responseListener;

	/**
	 * Created with the manager and reused by each updateNotificationPreferences call.
	 */
	private NotificationPreferenceFeed notificationPreferenceFeed = new NotificationPreferenceFeed();

	/**
	 * Codes for a sleep timer length; analyticsSleepTimerEvent sends whatever string it receives
	 * as Timer_Duration.
	 */
	public static class TimerDuration {

		public static final String MINS_15 = "T15";
		public static final String MINS_30 = "T30";
		public static final String MINS_45 = "T45";
		public static final String MINS_60 = "T60";
		public static final String END     = "EOS";

	}

	/**
	 * setAppName picks one of these by matching the package name, with GENERIC for any package not
	 * listed.
	 */
	public static class AppName {

		public static final String GENERIC  = "SHUFFLE_CGL";
		public static final String NEWSTALK = "SHUFFLE_NT";
		public static final String TODAY_FM = "SHUFFLE_TD";
		public static final String SPIN     = "SHUFFLE_SP";
		public static final String DUBLINS_98_FM  = "SHUFFLE_98";

	}

	/**
	 * getAudioError returns UNKNOWN when the network is connected and NETWORK when it is not.
	 */
	public static class AudioError {

		public static final String UNKNOWN = "Unknown";
		public static final String NETWORK = "No network";

	}

	/**
	 * addContentParams sends these as Content_Type: STREAM for a current live stream, otherwise
	 * PODCAST or LISTEN_BACK depending on the queued item's type.
	 */
	public static class ContentType {

		@SuppressWarnings("unused")
		public static final String LISTEN_BACK = "Listenback";
		@SuppressWarnings("unused")
		public static final String STREAM      = "Live Stream";
		@SuppressWarnings("unused")
		public static final String PODCAST     = "Podcast";

	}

	/**
	 * getReasonForStop only chooses between STOP and NETWORK_LOST; the chosen value goes out as
	 * Reason_For_Stop on a stream stop event.
	 */
	public static class ReasonForStop {

		public static final String OTHER_MEDIA   = "OTHER MEDIA";
		public static final String NETWORK_LOST  = "NETWORK LOST";
		public static final String APP_SHUTDOWN  = "APP SHUTDOWN";
		public static final String STOP          = "STOP";

	}

	/**
	 * Candidate values for the action argument of analyticsSubscriptionEvent, which puts that
	 * argument under the action key unchanged.
	 */
	public static class SubscriptionAction {

		public static final String SUBSCRIBE    = "Subscribe";
		public static final String UNSUBSCRIBE  = "UnSubscribe";

	}

	/**
	 * Application object taken from BaseApplication.getInstance in getInstance; almost every
	 * method reads feeds, the current stream, the handler or the auth token from it.
	 */
	private BaseApplication shuffleApp;

	/**
	 * True between a reported live start and the next reported live stop, so a second PLAYING
	 * without a STOPPED in between does not restart the timer or log another start.
	 */
	private boolean lastEventStreamStart     = false;
	/**
	 * Same guard for on-demand playback, also cleared by PAUSED so the next PLAYING logs a resume
	 * or play event.
	 */
	private boolean lastEventOnDemandStart   = false;
	/**
	 * Last on-demand state seen, used to drop repeated states before they reach the switch.
	 */
	private StreamingApplication.PlayerState currentOnDemandState = StreamingApplication.PlayerState.STOPPED;
	/**
	 * Last live state seen, compared with each incoming live event to drop repeats.
	 */
	private StreamingApplication.PlayerState currentStreamingState = StreamingApplication.PlayerState.STOPPED;
	/**
	 * Gates every Firebase and mParticle call; initAnalytics may change it from the global config.
	 */
	private boolean enabled        = true;
	
	/**
	 * Parameter keys shared by the Bundles sent to Firebase and, via logMParticleAnalyticsEvent,
	 * the mParticle attributes.
	 */
	public static class Param {
		
		public static final String ACTION				   = "action";		
		public static final String APP_NAME               = "App_Name";
		public static final String AUDIO_PLAYING          = "Audio_Playing";
		public static final String BANNER_TITLE           = "BannerTitle";
		public static final String CATEGORY               = "Category";
		public static final String CELL_WIFI              = "Cell_Wifi";
		public static final String CONTENT_TITLE          = "Content_Title";
		public static final String CONTENT_TYPE           = "Content_Type";
		public static final String DATA_USAGE_STATUS      = "Data_Usage_Status";
		public static final String DURATION_PLAYED        = "Duration_Played";
		public static final String DWELL                  = "Dwell";
		public static final String EPISODE                = "Episode";
		public static final String ERROR                  = "Error";
		public static final String LOCATION               = "Location";
		public static final String MOBILE_NETWORK         = "Mobile_Network";
		public static final String ONAIR_SHOW             = "Onair_Show_Name";
		public static final String PODCAST_DURATION       = "Podcast_Total_Duration";
		public static final String PRESENTERS             = "Presenters";
		public static final String PUBLISHED_DATE         = "Published_Date";
		public static final String PUBLISHER              = "Publisher";
		public static final String PUSH_LINK              = "Push_Link"; 
		public static final String REASON_FOR_STOP        = "Reason_For_Stop";
		public static final String REGISTERED             = "Registered";
		public static final String SCREEN_NAME            = "Screen_Name";
		public static final String SEARCH_STRING          = "Search_String";
		public static final String SERIES_NAME            = "Series_Name";
		public static final String SHARE_PLATFORM         = "Share_Platform";
		public static final String SHOW                   = "Show";
		public static final String SOURCE                 = "Source";
		public static final String STATION                = "Station";
		public static final String STATION_TYPE           = "Station_Type";
		public static final String STREAM_TYPE            = "Stream_Type";
		/**
		 * Holds the same key text as DURATION, so both write the same Bundle entry.
		 */
		public static final String STREAM_DURATION   	  = "Duration";
		public static final String STREAM_NAME			  = "stream_name";
		public static final String SUBSCRIBED             = "Subscribed";
		public static final String TIMER_DURATION         = "Timer_Duration";
		public static final String DURATION 			  = "Duration";

	}

	/**
	 * Event names passed to logAnalyticsEvent; the same name is used for Firebase and mParticle.
	 */
	public static class Event {
		
		public static final String APP_LAUNCH             = "App_Launch";
		public static final String APP_LAUNCH_FROM_PUSH	  = "App_Launch_From_Push";
		public static final String BANNER		          = "Press_Banner_Button";
		public static final String CONTACT                = "Contact_the_Show";
		public static final String DATA_USAGE             = "Data_Usage_Switched_Status";
		public static final String DIAL_CLOSE             = "Close_Dial";
		public static final String DIAL_OPEN              = "Open_Dial";
		public static final String DIAL_PLAY              = "Play_Station_From_Dial";
		public static final String DOWNLOAD               = "Download_Content";

		public static final String FAVOURITE_STATION      = "Fav_Station";
		
		public static final String LISTEN_BACK_ERROR      = "Listenback_Error";
		public static final String LISTEN_BACK_FINISH     = "Listenback_Finish";
		public static final String LISTEN_BACK_MORE       = "ListenBack_Player_More_Info";
		public static final String LISTEN_BACK_PAUSE      = "Listenback_Pause";
		public static final String LISTEN_BACK_PLAY       = "Listenback_Play";
		public static final String OPEN_PODCAST_SERIES    = "Open_Podcast_Series";
		public static final String PLAYER_EXPANDED        = "Player_Expanded";
		public static final String PODCAST_END            = "Podcast_End_of_File";
		public static final String PODCAST_ERROR          = "Error_Podcast_Playback";
		public static final String PODCAST_MORE           = "Podcast_More_Info_Page";
		public static final String PODCAST_PAUSE          = "Podcast_Paused_By_User";
		public static final String PODCAST_PLAY           = "Podcast_Starts_Playing";
		public static final String PODCAST_RESUME         = "Podcast_Play_Resumed";
		public static final String QUEUE_ADD              = "Add_To_Queue";
		public static final String QUEUE_REMOVE           = "Remove_Content_From_Queue";
		public static final String REGISTERED             = "Registered";
		public static final String SCHEDULE_OPEN          = "Station_Schedule_Opened";
		public static final String SCREEN_VIEW            = "Screen_View";
		public static final String SEARCH                 = "Search_Request";
		public static final String SHARE                  = "Share_Item";
		public static final String SLEEP_TIMER            = "Sleep_Timer_Activated";
		public static final String STATION_MENU_OPEN      = "Stations_Menu_Launched";
		public static final String STREAM_ERROR           = "Error_With_Stream";
		public static final String STREAM_START           = "Start_Stream";
		public static final String STREAM_STOP            = "Stream_Stops";
		public static final String SUBSCRIPTION_ACTION    = "Subscription_Action";
		public static final String USER_INTERESTS         = "Interest_Selection";
		public static final String USER_INTERESTS2        = "Interest_Selection2";
		public static final String USER_INTERESTS3		  = "Interest_Selection3";
		public static final String USER_INTERESTS4		  = "Interest_Selection4";
		public static final String USER_INTERESTS5		  = "Interest_Selection5";
		public static final String USER_INTERESTS6		  = "Interest_Selection6";

	}

	/**
	 * Screen names a caller hands to analyticsScreenViewOpen; NONE is the starting value of
	 * screenName.
	 */
	public static class Screen {

		public static final String NONE                               = "";
		public static final String SPLASH_PAGE                        = "Splash_Page";
		public static final String LOGIN_PAGE                         = "Login_Page";
		public static final String WEBVIEW_PAGE                       = "Webview_Page";
		public static final String ONBOARDING_INTRO_PAGE              = "Onboarding_Intro_Page";
		public static final String ONBOARDING_MARKET_PAGE             = "Onboarding_Market_Page";
		public static final String ONBOARDING_STATIONS_PAGE           = "Onboarding_Stations_Page";
		public static final String ONBOARDING_INTERESTS_PAGE          = "Onboarding_Interests_Page";
		public static final String STATIONS_PAGE                      = "Stations_Page";
		public static final String STATIONS_SHOW_PAGE                 = "Stations_Show_Page";
		public static final String STATIONS_SCHEDULE_PAGE             = "Stations_Schedule_Page";
		public static final String MUSIC_PAGE                         = "Music_Page";
		public static final String MUSIC_GENRE_PAGE                   = "Music_Genre_Page";
		public static final String PODCASTS_PAGE                      = "Podcasts_Page";
		public static final String PODCASTS_CATEGORY_PAGE             = "Podcast_Category_Page";
		public static final String PODCASTS_SERIES_PAGE               = "Podcast_Series_Page";
		public static final String PODCASTS_EPISODES_POPULAR_PAGE     = "Podcast_Episodes_Popular_Page";
		public static final String PODCASTS_EPISODES_YOURLATEST_PAGE  = "Podcast_Episodes_YourLatest_Page";
		public static final String DISCOVER_PAGE                      = "Discover_Page";
		public static final String DISCOVER_RECOMENDED_PAGE           = "Discover_Recommended_Page";
		public static final String ACCOUNT_PAGE                       = "Account_Page";
		public static final String ACCOUNT_STATIONS_PAGE              = "Account_Stations_Page";
		public static final String ACCOUNT_INTERESTS_PAGE             = "Account_Interests_Page";
		public static final String ACCOUNT_SUBSCRIPTIONS_MANAGE_PAGE  = "Account_Subscriptions_Manage_Page";
		public static final String ACCOUNT_SUBSCRIPTIONS_EDIT_PAGE    = "Account_Subscriptions_Edit_Page";
		public static final String DOWNLOADS_PAGE                     = "Downloads_Page";
		public static final String DOWNLOADS_PODCAST_SERIES_PAGE      = "Downloads_Podcast_Series_Page";
		public static final String DOWNLOADS_PODCAST_EPISODES_PAGE    = "Downloads_Podcast_Episodes_Page";
		public static final String DOWNLOADS_LISTENBACK_SERIES_PAGE   = "Downloads_ListenBack_Series_Page";
		public static final String DOWNLOADS_LISTENBACK_EPISODES_PAGE = "Downloads_ListenBack_Episodes_Page";
		public static final String COLLECTION_RECOMMENDED_PAGE        = "Collection_Recommended_Page";
		public static final String COLLECTION_SERIES_PAGE             = "Collection_Series_Page";
		public static final String COLLECTION_EPISODES_PAGE           = "Collection_Episodes_Page";
		public static final String PLAYER_EXPANDED_PAGE               = "Player_Expanded_Page";
		public static final String PLAYER_QUEUE_PAGE                  = "Player_Queue_Page";

		public static final String SEARCH_DISCOVER_PAGE               = "Search_Discover_Page";
		public static final String SEARCH_PODCAST_PAGE                = "Search_Podcast_Page";
		public static final String SEARCH_SHOW_PAGE                   = "Search_Show_Page";
		public static final String SEARCH_SCHEDULE_PAGE               = "Search_Schedule_Page";

		public static final String SIGNUP_EMAIL_PAGE                  = "Signup_Email_Page";
		public static final String SIGNUP_PASSWORD_PAGE               = "Signup_Password_Page";
		public static final String SIGNUP_FORGOT_PASSWORD_PAGE        = "Signup_ForgotPassword_Page";
		public static final String SIGNUP_FINALISE_PAGE               = "Signup_Finalise_Page";

	}

	/**
	 * Values for the launchType argument of analyticsAppLaunchEvent, sent as Source.
	 */
	public static class LaunchType {

		public static final String LAUNCH = "Launch";
		public static final String WEB    = "Web";
		public static final String PUSH   = "Push";

	}

	private String   appName             = null; // Hard Coded
	private String   network             = null; // network.getNetworkOperatorName()

	/**
	 * Last name passed to analyticsScreenViewOpen, copied into the Screen_Name parameter of many
	 * later events.
	 */
	private String screenName            = Screen.NONE;

	/**
	 * Set by analyticsDialOpenEvent and read by analyticsDialCloseEvent to compute the dwell time.
	 */
	private long     dialOpenTimeMillis = 0;
	
	protected ReportingManager() {
		// Exists only to defeat instantiation.
	}

	/**
	 * Replaces any earlier listener; pass null to stop receiving results for requests that
	 * complete later.
	 */
	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	/**
	 * Creates the instance on first use, wires it to the application and creates the Firebase
	 * client; audio events are not received until initAnalytics is called as well.
	 */
	public static ReportingManager getInstance() {
		if (instance == null) {
			instance = new ReportingManager();
			instance.shuffleApp = BaseApplication.getInstance();
			instance.init();
		}
		return instance;
	}

	/**
	 * Needs shuffleApp, which getInstance sets just before calling this.
	 */
	private void init() {
		firebaseAnalytics = FirebaseAnalytics.getInstance(shuffleApp.getApplicationContext());
	}

	/**
	 * Reads the Firebase switch from the global config feed and then registers for audio events;
	 * calling it twice registers this listener twice unless the add methods ignore duplicates.
	 */
	public void initAnalytics() {
		String string = shuffleApp.globalConfigFeed.getValue("analytics", "firebaseAnalyticsEnabled");
		// A "true" or "false" value sets enabled. Any other value or a missing key leaves the
		// current value, which starts as true.
		if (string != null) {
			if (string.equalsIgnoreCase("true"))
				enabled = true;
			else if (string.equalsIgnoreCase("false"))
				enabled = false;
		}

		// Registers with both the local player and the Chromecast player, so state changes from
		// either arrive in audioEventReceived and share the same dedupe fields.
		shuffleApp.addAudioEventListener(this);
		AimChromecast.getInstance().addAudioEventListener(this);
	}

	/**
	 * Posts a screen access record as JSON with screen_type and, when given, content_type.
	 */
	public void reportScreenView(String screenType, int contentType) {
		JSONObject object = new JSONObject();
		try {
			object.put("screen_type", screenType);
			// A negative contentType means none: the key is left out of the body entirely.
			if (contentType >= 0) {
				object.put("content_type", contentType);
			}
			post(ApiManager.getScreenAccessUrl(), object);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a share record for a show; same body as reportContact apart from the event text.
	 */
	public void reportShare(int contentId, String channel) {
		reportShareContact("share", contentId, channel);
	}

	/**
	 * Sends a contact record for a show through the same endpoint as reportShare.
	 */
	public void reportContact(int contentId, String channel) {
		reportShareContact("contact", contentId, channel);
	}

	/**
	 * Builds the JSON body with content_type fixed to show and posts it; a JSON failure is logged
	 * and nothing is sent, because post comes after the puts inside the try.
	 */
	public void reportShareContact(String event, int contentId, String channel) {
		JSONObject object = new JSONObject();
		try {
			object.put("event", event);
			object.put("content_type", "show");
			object.put("content_id", contentId);
			object.put("channel", channel);
			post(ApiManager.getShareContactUrl(), object);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Posts the device type, whether the network is Wi-Fi or cell, and the last known location
	 * when there is one.
	 */
	public void reportTransientInfo() {
		JSONObject object = new JSONObject();
		try {
			// Without a location the lat and lng keys are left out, not sent as empty; both are
			// sent as strings, not numbers.
			if (shuffleApp.currentLocation != null) {
				object.put("last_location_lat", String.valueOf(shuffleApp.currentLocation.getLatitude()));
				object.put("last_location_lng", String.valueOf(shuffleApp.currentLocation.getLongitude()));
			}
			object.put("device_type", "android");
			object.put("network_type", Utils.isNetworkWiFi(shuffleApp) ? "wifi" : "cell");
			
			post(ApiManager.getUpdateTransientInfoUrl(), object);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}		
	}
	
	/**
	 * Saving sends a PATCH whose body is a favourites array holding one element with the id and
	 * type; removing sends a body-less DELETE with the type and id in the URL instead.
	 */
	public void reportFavouriteInfo(Object objectURL, boolean save) {
		JSONObject object = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			JSONObject element = new JSONObject();
			element.put("content_id", getFavouriteObjectId(objectURL));
			element.put("content_type", getFavouriteObjectType(objectURL));
			array.put(element);
			object.put("favourites", array);
			// The JSON body is built in both cases but only the PATCH uses it; delete is called
			// with null parameters.
			if (save)
				patch(ApiManager.getSaveFavouriteUrl(), object);
			else
				delete(ApiManager.getDeleteFavouriteUrl(getFavouriteObjectType(objectURL), getFavouriteObjectId(objectURL)), null);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}		
	}
	
	/**
	 * Maps a station, category or series item to its API type name; any other object, including
	 * null, gives an empty string.
	 */
	private String getFavouriteObjectType(Object objectURL) {
		String ret = "";
		if (objectURL instanceof StationItem)
			ret = "station";
		else if (objectURL instanceof CategoryItem)
			ret = "category";
		else if (objectURL instanceof SeriesItem)
			ret = "series";
		return ret;
	}

	/**
	 * Reads the id from a station, category or series item; any other object gives -1, which is
	 * then sent as content_id.
	 */
	private int getFavouriteObjectId(Object objectURL) {
		int ret = -1;
		if (objectURL instanceof StationItem)
			ret = ((StationItem) objectURL).id;
		else if (objectURL instanceof CategoryItem)
			ret = ((CategoryItem) objectURL).id;
		else if (objectURL instanceof SeriesItem)
			ret = ((SeriesItem) objectURL).id;
		return ret;
	}

	/**
	 * Posts the push token; a null token is only logged and no request is made.
	 */
	public void reportDeviceInfo(String token) {
		if (token != null) {
			JSONObject object = new JSONObject();
			try {
				object.put("token", token);
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
			// Posted even if putting the token failed, in which case the body is an empty JSON
			// object.
			post(ApiManager.getSaveDeviceInfoUrl(), object);
		} else {
			Log.e(TAG, "token: " + token);
		}
	}

	/**
	 * PATCHes the live stream position; positionSeconds comes from progressSecs, so for a stream
	 * it counts seconds since playback started.
	 */
	public void reportNowListeningInfo(StreamItem streamItem, int positionSeconds) {
		JSONObject object = new JSONObject();
		try {
			object.put("content_type", "stream");
			object.put("content_id", streamItem.id);
			object.put("position_seconds", positionSeconds);
			patch(ApiManager.getSaveNowListeningInfoUrl(), object);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * PATCHes the on-demand position, using the id of the wrapped podcast item rather than of the
	 * queue item itself.
	 */
	public void reportNowListeningInfo(BaseOnDemandItem baseOnDemandItem, int positionSeconds) {
		JSONObject object = new JSONObject();
		try {
			object.put("content_type", "podcast");
			object.put("content_id", baseOnDemandItem.podcastItem.id);
			object.put("position_seconds", positionSeconds);
			patch(ApiManager.getSaveNowListeningInfoUrl(), object);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * PATCHes whether notifications are enabled for one series.
	 */
	public void reportNotificationPreference(SeriesItem series, boolean enable) {
		JSONObject object = new JSONObject();
		try {
			object.put("content_type", "series");
			object.put("content_id", series.id);
			object.put("enabled", enable);
			patch(ApiManager.getNotificationPreferenceUrl(), object);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}		
	}
	
	/**
	 * Fetches the notification preferences once through the feed; update removes this observer
	 * after the first notification, so each call adds it back first.
	 */
	public void updateNotificationPreferences() {
		// java.util.Observable ignores an observer that is already registered, so repeated calls
		// before an update do not cause duplicate notifications.
		notificationPreferenceFeed.addObserver(this);
		// Passes false to setCache and setBackgroundUpdate, one as the load error limit and -1 as
		// the interval before starting the fetch.
		notificationPreferenceFeed.setCache(shuffleApp,false);
		notificationPreferenceFeed.setMaxLoadErrors(1);
		notificationPreferenceFeed.setBackgroundUpdate(false);
		notificationPreferenceFeed.setUpdateInterval(-1);
		notificationPreferenceFeed.setUrl(ApiManager.getNotificationPreferenceUrl());
		notificationPreferenceFeed.startFeed();
	}

	public void reportAddQueueInfo() {
		new JSONObject();
	}

	public void reportRemoveQueueInfo() {
		new JSONObject();
	}

	/**
	 * Turns player state changes into analytics events, position reports and timer starts and
	 * stops; on-demand and live events keep separate state but share the progress timer,
	 * progressSecs and the onDemand flag.
	 */
	@Override
	public void audioEventReceived(final AudioEvent event) {

		try {
			if (event.type == AudioEvent.AudioType.ON_DEMAND) {
				// Repeated states are dropped, and a PAUSED to STOPPED transition only clears paused,
				// reports the final position and updates the stored state. A stop that follows a
				// pause therefore never reaches the switch, so no end event is sent for it.
				if (currentOnDemandState == event.state ||	
					(currentOnDemandState == StreamingApplication.PlayerState.PAUSED && event.state == StreamingApplication.PlayerState.STOPPED)) {
					// Reached only for the PAUSED to STOPPED transition, since the other case has
					// equal states; plain repeats fall straight through to the state store and
					// return.
					if (currentOnDemandState != event.state) {
						paused = false;
						reportNowListeningInfo(QueueManager.getInstance().getCurrent(), progressSecs);
					}
					currentOnDemandState = event.state;
					return;
				}
				// Stored before the switch, so a state the switch ignores, such as buffering,
				// still counts as the current state for the next comparison.
				currentOnDemandState = event.state;
				switch (event.state) {
				case PLAYING:
					// Example: PLAYING, PAUSED, PLAYING logs play, pause and then resume, because
					// analyticsOnDemandEvent runs while paused is still true and paused is cleared
					// only afterwards.
					if (!lastEventOnDemandStart) {
						lastEventOnDemandStart = true;
						onDemand           = true;
						progressSecs       = 0;
						// Kept for parity with live playback; on-demand elapsed time comes from
						// the player position, so startTime is not used while onDemand is true.
						startTime = (int) (System.currentTimeMillis() / 1000);
						startProgressTimer();
						analyticsOnDemandEvent(event.state);
						paused = false;
					}
					break;
				case PAUSED:
					// Only a pause after a reported start is logged; the timer stops, so no
					// position reports go out while paused.
					if (lastEventOnDemandStart) {
						lastEventOnDemandStart = false;
						stopProgressTimer();
						analyticsOnDemandEvent(event.state);
						paused = true;
					}
					break;
				case STOPPED:
					// Reports the final position before stopping the timer, since progressSecs
					// would otherwise hold only the last value reached on a 15 second boundary.
					if (lastEventOnDemandStart) {
						lastEventOnDemandStart = false;
						reportNowListeningInfo(QueueManager.getInstance().getCurrent(), progressSecs);
						stopProgressTimer();
						progressPercentage = 0;
						analyticsOnDemandEvent(event.state);
					}
					break;
				// Logged on each change into ERROR, regardless of the start flag.
				case ERROR:
					analyticsOnDemandEvent(event.state);
					break;
				default:
					break;
				}
			} else if (event.type == AudioEvent.AudioType.LIVE) {
				
				// Only real state changes pass; the same state twice in a row is ignored
				// completely.
				if (currentStreamingState == event.state)
					return;
				currentStreamingState = event.state;
				
				switch (event.state) {
				case PLAYING:
					// Resets progressSecs and startTime so elapsed time counts from this start;
					// onDemand set to false makes the shared timer report the live stream.
					if (!lastEventStreamStart) {
						lastEventStreamStart = true;
						onDemand           = false;
						startTime = (int) (System.currentTimeMillis() / 1000);
						progressSecs       = 0;
						startProgressTimer();
						analyticsStreamEvent(event.state);
					}
					break;
				case COMPLETE:
					break;
				case IDLE:
					break;
				case STOPPED:
					// A stop without a reported start does nothing beyond updating the stored
					// state.
					if (lastEventStreamStart) {
						lastEventStreamStart = false;
						reportNowListeningInfo(shuffleApp.currentStream, progressSecs);
						stopProgressTimer();
						analyticsStreamEvent(event.state);
					}
					break;
				// Like on-demand errors, logged on each change into ERROR without touching the
				// start flag or the timer.
				case ERROR:
					analyticsStreamEvent(event.state);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Called by the notification preference feed when it finishes; the observer is removed so the
	 * next updateNotificationPreferences starts clean.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (observable == notificationPreferenceFeed) {
			Log.e(TAG, "Notification preferences updated");
			notificationPreferenceFeed.deleteObserver(this);
		}
	}
	
	/**
	 * Removing first keeps at most one pending run of the task, even if playback starts again
	 * while the timer is already running.
	 */
	private void startProgressTimer() {
		shuffleApp.handler.removeCallbacks(onProgressTimerTask);
		shuffleApp.handler.postDelayed(onProgressTimerTask, PROGRESS_TIMER_INTERVAL);
	}

	/**
	 * Removing the callback also ends the self-rescheduling chain in onProgressTimerTask.
	 */
	private void stopProgressTimer() {
		shuffleApp.handler.removeCallbacks(onProgressTimerTask);
	}

	/**
	 * Runs about once a second while playback is active and posts itself again each time, so it
	 * keeps running until stopProgressTimer removes it.
	 */
	private Runnable onProgressTimerTask = new Runnable() {
		
		@Override
		public void run() {
			int elapsedSecs = getElapsedSeconds();
			// progressSecs changes only when the elapsed time moves and is positive; a failed read
			// returns 0 and leaves the previous value.
			if (elapsedSecs != progressSecs) {
				if (elapsedSecs > 0) {
					progressSecs = elapsedSecs;
					// Example: elapsed 29, 30, 31 reports once at 30. If one tick jumps from 29
					// straight to 31, the check never sees a multiple of 15 and that report is
					// skipped.
					if (progressSecs % DEFAULT_PROGRESS_TIMER_INTERVAL == 0) {
						if (onDemand)
							ReportingManager.getInstance().reportNowListeningInfo(QueueManager.getInstance().getCurrent(), progressSecs);
						else
							ReportingManager.getInstance().reportNowListeningInfo(shuffleApp.currentStream, progressSecs);
					}
				}
			}
			// Rescheduled even when nothing changed, so the one-second polling continues until
			// stopped.
			shuffleApp.handler.postDelayed(onProgressTimerTask, PROGRESS_TIMER_INTERVAL);
		}
	};

	/**
	 * Sends the same name and Bundle to Firebase and to mParticle; nothing is sent while analytics
	 * are disabled.
	 */
	public void logAnalyticsEvent(String name, Bundle bundle) {
		if (enabled) {
			firebaseAnalytics.logEvent(name, bundle);
			logMParticleAnalyticsEvent(name,bundle);
		}
	}

	/**
	 * Copies every non-null Bundle value into a string map for mParticle; numbers become their
	 * decimal text, for example a dwell of 12 becomes the string 12.
	 */
	public void logMParticleAnalyticsEvent(String name, Bundle bundle) {
		HashMap<String,String> eventValues = new HashMap<String,String>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			// A null bundle value is skipped and not sent to mParticle.
			if (value != null)
				eventValues.put(key,value.toString());
		}
		// Checked again here because this method is public and can be called on its own.
		if (enabled) {
			MPEvent.Builder mParticlebuilder = new MPEvent.Builder(name, MParticle.EventType.Other)
					.customAttributes(eventValues);
			MParticle.getInstance().logEvent(mParticlebuilder.build());
		}
	}
	
	/**
	 * Example: a 30 character name is cut to its first 24 characters before it is set; the value
	 * is passed unchanged.
	 */
	public void analyticsUserProperty(String name, String value) {
		if (enabled) {
			// Maximum user property name length is 24 characters
			name  = name.substring(0, Math.min(name.length(), 24)); 
			firebaseAnalytics.setUserProperty(name, value);
		}
	}

	/**
	 * Logs an add or remove queue event for a podcast; the flag chooses the event name, and both
	 * carry the same podcast and station parameters.
	 */
	public void analyticsQueueEvent(PodcastItem podcastItem, boolean queueStatus) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		addPodcastParams(bundle, podcastItem);
		
		if (queueStatus) {
			logAnalyticsEvent(Event.QUEUE_ADD, bundle);
		} else {
			logAnalyticsEvent(Event.QUEUE_REMOVE, bundle);
		}
	}
	
	/**
	 * Adds the launch source to the default parameters and logs the launch event.
	 */
	public void analyticsAppLaunchEvent(String launchType) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.SOURCE, launchType);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

        logAnalyticsEvent(Event.APP_LAUNCH, bundle);
	}
	
	/**
	 * Adds the push link that opened the app and logs the push launch event.
	 */
	public void analyticsAppLaunchFromPushEvent(String pushLink) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.PUSH_LINK, pushLink);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

        logAnalyticsEvent(Event.APP_LAUNCH_FROM_PUSH, bundle);
	}

	/**
	 * Sends the banner's clickthroughUrl under the BannerTitle key.
	 */
	public void analyticsBannerEvent(BannerItem banner) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.BANNER_TITLE,      banner.clickthroughUrl);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.BANNER, bundle);
	}
	
	/**
	 * Describes the show on air on the current stream, its publisher, login status, the current
	 * screen and the station; without an on-air show both show fields are sent empty.
	 */
	public void analyticsContactEvent() {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			ShowItem showItem = getOnAirShow();
			if (showItem != null) {
				bundle.putString(Param.ONAIR_SHOW, showItem.title);
				bundle.putString(Param.PUBLISHER,  getPublisher(showItem.publisherId));
			} else {
				bundle.putString(Param.ONAIR_SHOW, EMPTY_PARAM);     // String
				bundle.putString(Param.PUBLISHER,  EMPTY_PARAM);     // String
			}

			bundle.putString(Param.REGISTERED,       AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");     // String
			bundle.putString(Param.SCREEN_NAME,      screenName);
			addCurrentStationParams(bundle);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.CONTACT, bundle);
	}

	public void analyticsDataUsageEvent(boolean serviceStatus) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.DATA_USAGE_STATUS, serviceStatus ? "ON" : "OFF"); // String
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.DATA_USAGE, bundle);
	}

	/**
	 * Stores the open time for analyticsDialCloseEvent before logging, so the dwell counts from
	 * this call.
	 */
	public void analyticsDialOpenEvent() {
		dialOpenTimeMillis = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			if (shuffleApp.currentStream != null) {
				bundle.putString(Param.STATION, getStationName(shuffleApp.currentStream.stationId));
			} else {
				bundle.putString(Param.STATION, EMPTY_PARAM); // String
			}
			bundle.putString(Param.REGISTERED, AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");              // String
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.DIAL_OPEN, bundle);
	}

	/**
	 * Logs how long the dial stayed open and whether the user is logged in and verified.
	 */
	public void analyticsDialCloseEvent() {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			// Whole seconds, rounded down: 12999 ms gives a dwell of 12. Before any open event
			// dialOpenTimeMillis is 0, so the dwell counts from the epoch.
			bundle.putInt(Param.DWELL,      (int) ((System.currentTimeMillis() - dialOpenTimeMillis) / 1000)); // int
			bundle.putString(Param.REGISTERED, AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");            // String
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.DIAL_CLOSE, bundle);
	}

	/**
	 * Logs playback started from the dial with the on-air show, its presenters and the current
	 * station fields.
	 */
	public void analyticsDialPlayEvent() {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.REGISTERED, AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");           // String

			ShowItem showItem = getOnAirShow();
			if (showItem != null) {
				bundle.putString(Param.ONAIR_SHOW, showItem.title);
				bundle.putString(Param.PRESENTERS, showItem.getPresenters());
			} else {
				bundle.putString(Param.ONAIR_SHOW, EMPTY_PARAM);       // String
				bundle.putString(Param.PRESENTERS, EMPTY_PARAM);       // String
			}

			addCurrentStationParams(bundle);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.DIAL_PLAY, bundle);
	}

	/**
	 * Logs a download with the default and podcast parameters; a null podcast adds no podcast
	 * fields, since addPodcastParams skips it.
	 */
	public void analyticsDownloadEvent(PodcastItem podcastItem) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		addPodcastParams(bundle, podcastItem);
		
		logAnalyticsEvent(Event.DOWNLOAD, bundle);
	}
	
	/**
	 * Describes what the expanded player shows: a queued on-demand item wins over the live stream.
	 */
	public void analyticsPlayerExpandedEvent() {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.ONAIR_SHOW, getOnAirShowName());								 // String			
			bundle.putString(Param.REGISTERED, AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");         // String
			
			// With an on-demand item every field comes from the podcast and its lookups; otherwise
			// episode, series and show are empty and presenters, publisher and station come from
			// the live stream's on-air show.
			PodcastItem podcastItem = getCurrentPodcast();				
			if (podcastItem != null) {
				bundle.putString(Param.EPISODE,       podcastItem.title); 								     // String
				bundle.putString(Param.PRESENTERS,    podcastItem.getPresenters());                          // String
				bundle.putString(Param.PUBLISHER,     getPublisher(podcastItem.publisherId));                // String
				bundle.putString(Param.SERIES_NAME,   getSeries(podcastItem.seriesId));                      // String
				bundle.putString(Param.SHOW,          getShowName(podcastItem.showId));                      // String
				bundle.putString(Param.STATION,       getPodcastStationName(podcastItem.stationId));         // String
			} else {
				bundle.putString(Param.EPISODE,         EMPTY_PARAM);       // String
				ShowItem showItem = getOnAirShow();
				if (showItem != null) {
					bundle.putString(Param.PRESENTERS,      showItem.getPresenters());      // String
					bundle.putString(Param.PUBLISHER,       getPublisher(showItem.publisherId));       // String
				} else {
					bundle.putString(Param.PRESENTERS,      EMPTY_PARAM);   // String
					bundle.putString(Param.PUBLISHER,       EMPTY_PARAM);   // String
				}
				bundle.putString(Param.SERIES_NAME,     EMPTY_PARAM);       // String
				bundle.putString(Param.SHOW,            EMPTY_PARAM);       // String
				bundle.putString(Param.STATION,         shuffleApp.currentStream != null ? getStationName(shuffleApp.currentStream.stationId) : EMPTY_PARAM);    // String
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.PLAYER_EXPANDED, bundle);
	}

	/**
	 * Logs the opening of a podcast series with its publisher, show, station, the current screen
	 * and whether the user is subscribed to it; presenters are always empty here.
	 */
	public void analyticsOpenPodcastSeriesEvent(SeriesItem seriesItem) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.PRESENTERS, EMPTY_PARAM); 											// String
			bundle.putString(Param.PUBLISHER,  getPublisher(seriesItem.publisherId));                   	// String
			bundle.putString(Param.REGISTERED, AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO"); // String
			bundle.putString(Param.SCREEN_NAME, screenName);												// String
			bundle.putString(Param.SERIES_NAME, seriesItem.title);											// String
			bundle.putString(Param.SHOW,        getShowName(seriesItem.showId));                            // String
			bundle.putString(Param.STATION,     getPodcastStationName(seriesItem.stationId));             // String
			bundle.putString(Param.SUBSCRIBED,  shuffleApp.isSubscribed(seriesItem.id) ? "YES" : "NO");	// String
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
		
		logAnalyticsEvent(Event.OPEN_PODCAST_SERIES, bundle);
	}
	
	
	
	/**
	 * Logs a more-info view; podcastItem and its type must be non-null, since the type check sits
	 * outside the try and would throw to the caller.
	 */
	public void analyticsMoreEvent(PodcastItem podcastItem) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.PUBLISHER,  getPublisher(podcastItem.publisherId));                   // String
			bundle.putString(Param.REGISTERED, AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO"); // String
			bundle.putString(Param.SCREEN_NAME, screenName);											// String
			bundle.putString(Param.SHOW,       getShowName(podcastItem.showId));                 		// String
			bundle.putString(Param.STATION,    getPodcastStationName(podcastItem.stationId));            // String
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
		
		// Listenback items send only the shared fields; any other type adds episode, presenters,
		// date, series and subscription before logging the podcast event.
		if (podcastItem.type.equals("listen_back")) {
			logAnalyticsEvent(Event.LISTEN_BACK_MORE, bundle);
		} else {
			bundle.putString(Param.EPISODE,        podcastItem.title);               						// String
			bundle.putString(Param.PRESENTERS,     podcastItem.getPresenters());                             // String
			bundle.putString(Param.PUBLISHED_DATE, podcastItem.publishedAt);               					// String
			bundle.putString(Param.SERIES_NAME,    getSeries(podcastItem.seriesId));                          // String
			bundle.putString(Param.SUBSCRIBED,     shuffleApp.isSubscribed(podcastItem.seriesId) ? "YES" : "NO"); // String
			logAnalyticsEvent(Event.PODCAST_MORE, bundle);
		}
	}
		
	/**
	 * Builds one on-demand event for the given state from the item currently in the queue; with no
	 * current item nothing is logged at all.
	 */
	public void analyticsOnDemandEvent(StreamingApplication.PlayerState state) {

		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		// The event always describes the queue's current item, so it must still be current when
		// audioEventReceived calls this.
		BaseOnDemandItem baseOnDemandItem = QueueManager.getInstance().getCurrent();
		if (baseOnDemandItem != null) {
			try {
				PodcastItem podcastItem = baseOnDemandItem.podcastItem;
				bundle.putInt(Param.PODCAST_DURATION,   podcastItem.durationSeconds);                       // int
				bundle.putString(Param.PUBLISHER,       getPublisher(podcastItem.publisherId));             // String
				bundle.putString(Param.REGISTERED, AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");// String
				bundle.putString(Param.SCREEN_NAME,     screenName);						                // String
				bundle.putString(Param.SHOW,            getShowName(podcastItem.showId));                    // String
				bundle.putString(Param.STATION,         getPodcastStationName(podcastItem.stationId));       // String

				// Only the podcast type gets the episode fields and podcast event names; every
				// other type is reported with the listenback names and a Duration field.
				if (podcastItem.type.equals("podcast")) {
					bundle.putInt(Param.DURATION_PLAYED,    getDurationPlayed(podcastItem));                    // int
					bundle.putInt(Param.PODCAST_DURATION,   getDuration(podcastItem));                    		// int
					bundle.putString(Param.EPISODE,         podcastItem.title);                                 // String
					bundle.putString(Param.PRESENTERS,      podcastItem.getPresenters());                       // String
					bundle.putString(Param.PUBLISHED_DATE,  podcastItem.publishedAt);                           // String
					bundle.putString(Param.PUBLISHER,       getPublisher(podcastItem.publisherId));             // String
					bundle.putString(Param.SERIES_NAME,     getSeries(podcastItem.seriesId));                   // String
					bundle.putString(Param.SUBSCRIBED,      shuffleApp.isSubscribed(podcastItem.seriesId) ? "YES" : "NO"); // String

					// COMPLETE, IDLE and STOPPED all map to the end event; buffering and unlisted
					// states log nothing.
					switch (state) {
					case COMPLETE:
					case IDLE:
					case STOPPED:
						logAnalyticsEvent(Event.PODCAST_END, bundle);
						break;
					case PAUSED:
						logAnalyticsEvent(Event.PODCAST_PAUSE, bundle);
						break;
					// Relies on the caller still holding the previous paused value: true after a
					// pause gives resume, false gives play.
					case PLAYING:
						if (paused)
							logAnalyticsEvent(Event.PODCAST_RESUME, bundle);
						else
							logAnalyticsEvent(Event.PODCAST_PLAY, bundle);
						break;
						case BUFFERING:
							break;
						case ERROR:
							bundle.putString(Param.ERROR,           getAudioError());                   // String
							logAnalyticsEvent(Event.PODCAST_ERROR, bundle);
							break;
						default:
							break;
					}
				} else {
					// getDuration gives 0 for a null item, though the item here is already
					// dereferenced above.
					bundle.putInt(Param.DURATION,           getDuration(podcastItem));                    // int
					
					switch (state) {
					case COMPLETE:
					case IDLE:
					case STOPPED:
						logAnalyticsEvent(Event.LISTEN_BACK_FINISH, bundle);
						break;
					case PAUSED:
						logAnalyticsEvent(Event.LISTEN_BACK_PAUSE, bundle);
						break;
					case PLAYING:
						logAnalyticsEvent(Event.LISTEN_BACK_PLAY, bundle);
						break;
						case BUFFERING:
							break;
						case ERROR:
							bundle.putString(Param.ERROR,           getAudioError());                   // String
							logAnalyticsEvent(Event.LISTEN_BACK_ERROR, bundle);
							break;
						default:
							break;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Remembers the current screen name and the time it was opened.
	 *
	 * @param screenName
	 */
	public void analyticsScreenViewOpen(String screenName) {
		this.screenName = screenName;
		screenOpenTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Set by analyticsScreenViewOpen and read when the screen view event is logged.
	 */
	private long screenOpenTimeMillis = 0;
	
	/**
	 * Logs the screen last opened with its dwell time, the on-air show, the station of the current
	 * stream and whether any audio is playing.
	 */
	public void analyticsScreenViewEvent() {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.AUDIO_PLAYING,     getAudioPlaying());                             			  	// String
			// Whole seconds since analyticsScreenViewOpen; before any open call the start is 0, so
			// the value counts from the epoch.
			bundle.putInt   (Param.DWELL,             (int) ((System.currentTimeMillis() - screenOpenTimeMillis) / 1000)); // int
			bundle.putString(Param.ONAIR_SHOW, 		  getOnAirShowName());													// String
			bundle.putString(Param.REGISTERED,        AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");             // String
		    bundle.putString(Param.SCREEN_NAME,       screenName);
			if (shuffleApp.currentStream != null) {                                                                 		// Station item
				bundle.putString(Param.STATION,         getStationName(shuffleApp.currentStream.stationId));    		  	// String
			} else {
				bundle.putString(Param.STATION,         EMPTY_PARAM);   // String
			}
		} catch (Exception e) {
			Log.e(TAG, "FA Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.SCREEN_VIEW, bundle);
	}

	/**
	 * Logs the search text together with playback and on-air context.
	 */
	public void analyticsSearchEvent(String searchString) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.AUDIO_PLAYING,     getAudioPlaying());                                       // String
			bundle.putString(Param.ONAIR_SHOW, 		  getOnAirShowName());													// String
			bundle.putString(Param.REGISTERED,        AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");             // String
			bundle.putString(Param.SEARCH_STRING,     searchString); 														// String
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.SEARCH, bundle);
	}

	/**
	 * Logs a share with the platform and the content being played, taken from addContentParams.
	 */
	public void analyticsShareEvent(String sharePlatform) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.AUDIO_PLAYING,     getAudioPlaying());                                       // String
			bundle.putString(Param.ONAIR_SHOW, 		  getOnAirShowName());									// String
			addContentParams(bundle);
			bundle.putString(Param.SHARE_PLATFORM,    sharePlatform); 										// String
			bundle.putString(Param.REGISTERED,        AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");             // String
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
		
		logAnalyticsEvent(Event.SHARE, bundle);
	}
	
	/**
	 * Logs the sleep timer duration code with the content currently playing.
	 */
	public void analyticsSleepTimerEvent(String timerDuration) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			bundle.putString(Param.AUDIO_PLAYING,     getAudioPlaying());                                        // String
			bundle.putString(Param.ONAIR_SHOW, 		  getOnAirShowName());										 // String
			addContentParams(bundle);
			bundle.putString(Param.TIMER_DURATION,    timerDuration); 										     // String
			bundle.putString(Param.REGISTERED,        AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");              // String
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.SLEEP_TIMER, bundle);
	}

	/**
	 * Logs a schedule view for the given station with the show now on air there; the on-air show
	 * comes from the given station, not the one being played.
	 */
	public void analyticsScheduleOpenEvent(StationItem stationItem) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			// No schedule entry or no matching show both give an empty on-air show.
			ScheduleItem scheduleItem = shuffleApp.scheduleFeed.getOnNow(stationItem.id);
			if (scheduleItem != null) {
				ShowItem showItem = shuffleApp.showsFeed.getShow(scheduleItem.showId);
				if (showItem != null) {
					bundle.putString(Param.ONAIR_SHOW, showItem.title);    // String
				} else {
					bundle.putString(Param.ONAIR_SHOW, EMPTY_PARAM);      // String
				}
			} else {
				bundle.putString(Param.ONAIR_SHOW, EMPTY_PARAM);          // String
			}
			
			if (stationItem    != null) {
				bundle.putString(Param.STATION,    stationItem.title);    // String
			} else {
				bundle.putString(Param.STATION,    EMPTY_PARAM);          // String
				
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.SCHEDULE_OPEN, bundle);
	}

	/**
	 * Logs a live stream start, stop or error; eventValues mirrors the Bundle fields as strings.
	 */
	public void analyticsStreamEvent(StreamingApplication.PlayerState state) {
		Bundle bundle = new Bundle();
		Map<String,String> eventValues = new HashMap<String,String>();
		addDefaultAnalyticsParams(bundle);
		
		bundle.putString(Param.REGISTERED, AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");		// String
		bundle.putString(Param.SCREEN_NAME, screenName);   													// String

		eventValues.put(Param.REGISTERED, AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");
		eventValues.put(Param.SCREEN_NAME, screenName);

			// Show title and publisher come from the schedule when a show is on air, otherwise
			// from the stream's type and publisher, otherwise both are empty.
			ShowItem showInfo = getOnAirShow();
		if (showInfo != null) {                                                         // String
			bundle.putString(Param.ONAIR_SHOW, showInfo.title);                             // String
			bundle.putString(Param.PUBLISHER,  getPublisher(showInfo.publisherId));         // String
			eventValues.put(Param.ONAIR_SHOW, showInfo.title);
			eventValues.put(Param.PUBLISHER, getPublisher(showInfo.publisherId));
		} else if (shuffleApp.currentStream != null) {
			bundle.putString(Param.ONAIR_SHOW, shuffleApp.currentStream.streamType);        // String
			bundle.putString(Param.PUBLISHER,  getPublisher(shuffleApp.currentStream.publisherId));     // String
			eventValues.put(Param.ONAIR_SHOW, shuffleApp.currentStream.streamType);
			eventValues.put(Param.PUBLISHER,  getPublisher(shuffleApp.currentStream.publisherId));
		} else {
			bundle.putString(Param.ONAIR_SHOW, EMPTY_PARAM);                       // String
			bundle.putString(Param.PUBLISHER,  EMPTY_PARAM);                       // String
			eventValues.put(Param.ONAIR_SHOW, EMPTY_PARAM);
			eventValues.put(Param.PUBLISHER, EMPTY_PARAM);
		}
		
		// Adds station, station type and stream type of the current stream before the event name
		// is chosen.
		addCurrentStationParams(bundle);

		bundle.putString(Param.STREAM_NAME, shuffleApp.currentStream.title);
		eventValues.put(Param.STREAM_NAME, shuffleApp.currentStream.title);

		if (shuffleApp.currentStream != null) {
			try {
				// Switches on the raw PlayerState ordinal
				switch (state.ordinal()) {
				// This ordinal logs the start event with the fields gathered above.
				case 5:
					logAnalyticsEvent(Event.STREAM_START, bundle);
					break;
				// These ordinals log a stop with the seconds played so far and a reason from
				// getReasonForStop. audioEventReceived calls this before stopping the timer, so
				// progressSecs holds the last value the timer recorded.
				case 0:
				case 1:
				case 4:
					bundle.putInt   (Param.DURATION,      	        progressSecs);                          // int
					bundle.putString(Param.REASON_FOR_STOP,         getReasonForStop());                    // String

					eventValues.put(Param.DURATION,  ""+progressSecs);
					eventValues.put(Param.REASON_FOR_STOP, getReasonForStop());
					logAnalyticsEvent(Event.STREAM_STOP, bundle);
					break;
				// This ordinal adds the connected or no-network error text and logs the stream
				// error event; any ordinal not listed logs nothing.
				case 6:
					bundle.putString(Param.ERROR,                   getAudioError());                       // String
					eventValues.put(Param.ERROR, getAudioError());
					logAnalyticsEvent(Event.STREAM_ERROR, bundle);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Logs a subscribe or unsubscribe action for a series with its publisher, show, station and
	 * the current screen.
	 */
	public void analyticsSubscriptionEvent(int seriesId, String action) {
		Bundle bundle = new Bundle();
		addDefaultAnalyticsParams(bundle);
		
		try {
			// If the series is not found, the first field read from it throws; the exception is
			// logged and the event still goes out with the fields put before it.
			SeriesItem seriesItem = shuffleApp.seriesFeed.getSeries(seriesId);
			
			bundle.putString       (Param.ACTION,              action);                                       // String
			bundle.putString       (Param.PODCAST_DURATION,    "");
			bundle.putString       (Param.PRESENTERS,          "");                                           // String
			bundle.putString       (Param.PUBLISHER,           getPublisher(seriesItem.publisherId));         // String
			bundle.putString       (Param.REGISTERED,          AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");      // String
			bundle.putString       (Param.SCREEN_NAME,         screenName);               					   // String
			bundle.putString       (Param.SERIES_NAME,         seriesItem.title);      // String
			bundle.putString       (Param.SHOW,                getShowName(seriesItem.showId));                 // String
			bundle.putString       (Param.STATION,             getPodcastStationName(seriesItem.stationId));    // String
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

		logAnalyticsEvent(Event.SUBSCRIPTION_ACTION, bundle);
	}

	/**
	 * The podcast of the queue's current item, or null when the queue has none.
	 */
	private PodcastItem getCurrentPodcast() {
		BaseOnDemandItem baseOnDemandItem = QueueManager.getInstance().getCurrent();
		if (baseOnDemandItem != null) {
			return baseOnDemandItem.podcastItem;
		} 
		return null;
	}
	
	/**
	 * Title of the show on now at the current stream's station; with no stream or no schedule
	 * entry it is empty, and an unknown show id gives NO_SHOW_PARAM.
	 */
	private String getOnAirShowName() {
		if (shuffleApp.currentStream != null) {
			ScheduleItem scheduleItem = shuffleApp.scheduleFeed.getOnNow(shuffleApp.currentStream.stationId);
			if (scheduleItem != null) {
				return getShowName(scheduleItem.showId);
			}
		}
		return EMPTY_PARAM;
	}


	/**
	 * Title of a station by id, or an empty string when the stations feed does not have it.
	 */
	private String getStationName(int stationId){
		String stationName = EMPTY_PARAM;
		StationItem item = shuffleApp.stationsFeed.getStationById(stationId);
		if(item != null) {
			stationName = item.title;
		}
		return stationName;
	}

	/**
	 * Same lookup as getStationName but falls back to NO_STATION_PARAM instead of an empty string.
	 */
	private String getPodcastStationName(int stationId){
		String stationName = NO_STATION_PARAM;
		StationItem item = shuffleApp.stationsFeed.getStationById(stationId);
		if(item != null) {
			stationName = item.title;
		}
		return stationName;
	}

	/**
	 * Title of a show by id, or NO_SHOW_PARAM when the shows feed does not have it.
	 */
	private String getShowName(int showId){
		String showName =  NO_SHOW_PARAM;
		ShowItem showItem = shuffleApp.showsFeed.getShow(showId);
		if (showItem != null) {
			showName = showItem.title;
		}
		return showName;
	}

	/**
	 * The show object on now at the current stream's station, or null when there is no stream, no
	 * schedule entry or no matching show.
	 */
	private ShowItem getOnAirShow(){
		if (shuffleApp.currentStream != null) {
			ScheduleItem scheduleItem = shuffleApp.scheduleFeed.getOnNow(shuffleApp.currentStream.stationId);
			if(scheduleItem != null) {
				return getShow(scheduleItem.showId);
			}
		}
		return null;
	}

	private ShowItem getShow(int showId){
		return shuffleApp.showsFeed.getShow(showId);
	}

	/**
	 * Title of a series by id, or an empty string when the series feed does not have it.
	 */
	private String getSeries(int seriesId){
		String series = EMPTY_PARAM;
		SeriesItem seriesItem = shuffleApp.seriesFeed.getSeries(seriesId);
		if(seriesItem != null) {
			series = seriesItem.title;
		}
		return series;
	}

	/**
	 * Title of a publisher by id, or an empty string when the publishers feed does not have it.
	 */
	private String getPublisher(int publisherId){
		String publisher = EMPTY_PARAM;
		PublisherItem publisherItem = shuffleApp.publishersFeed.getPublisher(publisherId);
		if(publisherItem != null) {
			publisher = publisherItem.title;
		}
		return publisher;
	}
	
	/**
	 * Guesses the cause only from connectivity: connected gives UNKNOWN, disconnected gives
	 * NETWORK.
	 */
	private String getAudioError() {
		@SuppressWarnings("unused")
		String  error = AudioError.UNKNOWN;
		if (Utils.isNetworkConnected(shuffleApp)) {
			error = AudioError.UNKNOWN; 
		} else {
			error = AudioError.NETWORK;
		}
		return error;
	}
	
	/**
	 * YES when either the on-demand player or the live player reports playing.
	 */
	private String getAudioPlaying() {
		String  audioPlaying = "NO";
		if (shuffleApp.isOnDemandPlaying() || shuffleApp.isPlaying()) {
			audioPlaying = "YES";
		}
		return  audioPlaying;
	}

	/**
	 * Played time is the furthest position reached, not the current one, from the application's
	 * stored on-demand info for the item.
	 */
	private int getDurationPlayed(PodcastItem podcastItem) {
		int playedDuration = 0;
		if (podcastItem != null) {
			OnDemandInfo onDemandInfo = shuffleApp.getOnDemandInfo(String.valueOf(podcastItem.id));
			if (onDemandInfo != null) {
				// Milliseconds to whole seconds, rounded down: 90500 gives 90. No info or a null
				// item gives 0.
				playedDuration = onDemandInfo.furthestPosition / 1000;		
			}
		}
		return playedDuration;
	}

	/**
	 * The item's own duration in seconds, or 0 for a null item.
	 */
	private int getDuration(PodcastItem podcastItem) {
		return podcastItem != null ? podcastItem.durationSeconds : 0;  
	}
	
	/**
	 * NETWORK_LOST when the network is down at the moment of the call, otherwise STOP.
	 */
	private String getReasonForStop() {
		String ret = ReasonForStop.STOP;
		if (!Utils.isNetworkConnected(shuffleApp))
			ret = ReasonForStop.NETWORK_LOST;
		return  ret;
	}

	/**
	 * Category of the queued on-demand item if there is one, else of the current stream; any
	 * failure along the way, such as a category id the feed does not know, leaves the value null.
	 */
	private String getCategory() {
		String category = null;
		try {
	        BaseOnDemandItem baseOnDemandItem = QueueManager.getInstance().getCurrent();
			if (baseOnDemandItem != null) {
				category = shuffleApp.categoriesFeed.getCategoryById(baseOnDemandItem.podcastItem.getCategoryId()).title;
			} else if (shuffleApp.currentStream != null) {
				category = shuffleApp.categoriesFeed.getCategoryById(shuffleApp.currentStream.getCategoryId()).title;
			}
		} catch (Exception e) {
			// ignore
		}
		
		// Null from a missing category, a null title or a caught exception becomes an empty
		// string, so Category is always present.
		if (category == null) 
			category = EMPTY_PARAM; 
		
		return category;
	}
	
	/**
	 * Matches the exact package name against four fixed names; any other package, including a
	 * build variant with a suffix, gets GENERIC.
	 */
	private void setAppName() { 
		String packageName = shuffleApp.getPackageName();
		if (packageName.equals("com.renvolia.newstalk"))
			appName = AppName.NEWSTALK;
		else if (packageName.equals("com.renvolia.todayfm"))
			appName = AppName.TODAY_FM;
		else if (packageName.equals("ie.dalmetix.ie.spin1038.android"))
			appName = AppName.SPIN;
		else if (packageName.equals("com.c98fm.c98fm"))
			appName = AppName.DUBLINS_98_FM;
		else
			appName = AppName.GENERIC;
	}
	
	/**
	 * Reads the operator name once; the result is cached in network and reused for later events.
	 */
	private void setNetwork() {
		TelephonyManager networkManager = (TelephonyManager) shuffleApp.getSystemService(Context.TELEPHONY_SERVICE);
		network = networkManager.getNetworkOperatorName();
	}

	/**
	 * Adds app name, connection type, category, location and mobile network to every event Bundle;
	 * a null Bundle adds nothing, though the name and network are still cached.
	 */
	private void addDefaultAnalyticsParams (Bundle bundle) {
		// Both values are worked out on the first call only; later calls reuse the cached strings.
		if (appName == null) 
			setAppName();
		if (network == null)
			setNetwork();
		if (bundle != null) {
			bundle.putString(Param.APP_NAME,          appName);      // Hard coded
			bundle.putString(Param.CELL_WIFI,         Utils.isNetworkWiFi(shuffleApp) ? "WIFI" : "Cell"); // bool as String
			bundle.putString(Param.CATEGORY,          getCategory()); // String
			// Location is sent as latitude and longitude joined by a comma, for example 1.5,-2.25;
			// with no location it is empty.
			if (shuffleApp.currentLocation != null) {
				bundle.putString(Param.LOCATION,          shuffleApp.currentLocation.getLatitude()+","+shuffleApp.currentLocation.getLongitude()); // String
			} else {
				bundle.putString(Param.LOCATION,          EMPTY_PARAM); // String
			}
			bundle.putString(Param.MOBILE_NETWORK,    network);       // Telephony service
		}
	}
	
	/**
	 * Adds station, station type and stream type for the current live stream, or empty values for
	 * all three when nothing is streaming.
	 */
	private void addCurrentStationParams(Bundle bundle) {
		if (bundle != null) {
			if (shuffleApp.currentStream != null) {
				StationItem stationItem = shuffleApp.stationsFeed.getStationById(shuffleApp.currentStream.stationId);
				if (stationItem != null) {
					bundle.putString(Param.STATION_TYPE,      stationItem.type);     // String
					bundle.putString(Param.STATION,           stationItem.title);   // String
				} else {
					// A stream whose station id is unknown is reported as a mood playlist, and its
					// stream type stands in for the station name.
					bundle.putString(Param.STATION_TYPE,      MOOD_PLAYLIST_PARAM);  // String
					bundle.putString(Param.STATION,           shuffleApp.currentStream.streamType);   // String
				}
				bundle.putString(Param.STREAM_TYPE,           shuffleApp.currentStream.streamType);          // String
				
			} else {
				bundle.putString(Param.STREAM_TYPE,       EMPTY_PARAM); // String
				bundle.putString(Param.STATION_TYPE,      EMPTY_PARAM); // String
				bundle.putString(Param.STATION,           EMPTY_PARAM); // String
			}
		}
	}
	
	/**
	 * Adds the podcast's own details to an event; a null Bundle or podcast adds nothing and leaves
	 * the event with the default parameters only.
	 */
	private void addPodcastParams(Bundle bundle, PodcastItem podcastItem) {
		if (bundle != null && podcastItem != null) {
			try {
				bundle.putString(Param.CONTENT_TITLE,     podcastItem.title);                                               // String
				bundle.putString(Param.CONTENT_TYPE,      podcastItem.type);                                                // String
				bundle.putString(Param.EPISODE,           podcastItem.title);                                               // String
				bundle.putString(Param.ONAIR_SHOW, 		  getOnAirShowName());													    // String					
				bundle.putInt(Param.PODCAST_DURATION,     podcastItem.durationSeconds);                                     // int
				bundle.putString(Param.PRESENTERS,        podcastItem.getPresenters());                                     // String
				bundle.putString(Param.PUBLISHED_DATE,    podcastItem.publishedAt);                                         // String
				bundle.putString(Param.PUBLISHER,         getPublisher(podcastItem.publisherId));                           // String
				bundle.putString(Param.REGISTERED,        AFBAuth.getInstance().isLoggedInAndVerified() ? "YES" : "NO");              // String
				bundle.putString(Param.SERIES_NAME,       getSeries(podcastItem.seriesId));                                 // String
				bundle.putString(Param.SHOW,              getShowName(podcastItem.showId));                                 // String
				bundle.putString(Param.SUBSCRIBED,        shuffleApp.isSubscribed(podcastItem.seriesId) ? "YES" : "NO");              // String
				// The station fields describe the live stream being played, not the podcast's
				// station.
				addCurrentStationParams(bundle);
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
			
	/**
	 * Describes what is playing for share and sleep timer events; a current live stream takes
	 * priority over any queued on-demand item.
	 */
	private void addContentParams(Bundle bundle) {
		if (bundle != null) {
			try {
				if (shuffleApp.currentStream != null) {
					bundle.putString(Param.CONTENT_TITLE, shuffleApp.currentStream.title);						// String
					bundle.putString(Param.CONTENT_TYPE,  ContentType.STREAM);                                  // String
					ShowItem showItem = getOnAirShow();
					if (showItem != null) {
						bundle.putString(Param.PRESENTERS, showItem.getPresenters());                 // String
						bundle.putString(Param.PUBLISHER,  getPublisher(showItem.publisherId));       // String
						bundle.putString(Param.SHOW,       showItem.title);                           // String
					} else {
						bundle.putString(Param.PRESENTERS, EMPTY_PARAM);                 // String
						bundle.putString(Param.PUBLISHER,  EMPTY_PARAM);                 // String
						bundle.putString(Param.SHOW,       EMPTY_PARAM);                 // String
					}
					StationItem stationItem = shuffleApp.stationsFeed.getStationById(shuffleApp.currentStream.stationId);
					if (stationItem    != null) {                                           						// String
						bundle.putString(Param.STATION,    stationItem.title);                            			// String
					} else {
						bundle.putString(Param.STATION,    EMPTY_PARAM);        										// String
					}
				} else {
					// With no live stream, fields come from the queued item; with neither, all
					// five content fields are sent empty.
					BaseOnDemandItem baseOnDemandItem = QueueManager.getInstance().getCurrent();
					if (baseOnDemandItem != null) {
						bundle.putString(Param.CONTENT_TITLE, baseOnDemandItem.podcastItem.title);      // String
				
						if (baseOnDemandItem.podcastItem.type.equals("podcast")) {
							bundle.putString(Param.CONTENT_TYPE, ContentType.PODCAST);                  // String
						} else {
							bundle.putString(Param.CONTENT_TYPE, ContentType.LISTEN_BACK);              // String
						}
					
						bundle.putString  (Param.PRESENTERS,    baseOnDemandItem.podcastItem.getPresenters());              // String
						bundle.putString(Param.PUBLISHER,       getPublisher(baseOnDemandItem.podcastItem.publisherId));    // String
						bundle.putString(Param.SHOW,            getShowName(baseOnDemandItem.podcastItem.showId));          // String
					} else {
						bundle.putString(Param.CONTENT_TITLE,  EMPTY_PARAM);         // String
						bundle.putString(Param.CONTENT_TYPE,   EMPTY_PARAM);         // String
						bundle.putString(Param.PRESENTERS,     EMPTY_PARAM);         // String
						bundle.putString(Param.PUBLISHER,      EMPTY_PARAM);         // String
						bundle.putString(Param.SHOW,           EMPTY_PARAM);         // String
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a JSON PATCH with the bearer token; a null URL or null body sends nothing.
	 */
	private void patch(String urlString, JSONObject parameters) {
		if (urlString != null && parameters != null) {
			String urlWithParameter = addStationAppParam(urlString);
			RequestBody body = RequestBody.create(JSON, parameters.toString());
	        Request request = new Request.Builder()
	                .url(urlWithParameter)				
	                .addHeader("Authorization", "Bearer " + shuffleApp.getAuthorizationToken())
	                .addHeader("Content-Type", "application/json")			
	                .patch(body)
	                .build();

            sendRequest(request);
		}
	}
	
	/**
	 * Sends a DELETE with the bearer token; unlike post and patch it accepts null parameters and
	 * then sends no body.
	 */
	private void delete(String urlString, JSONObject parameters) {
		if (urlString != null) {
			String urlWithParameter = addStationAppParam(urlString);
			Request request = null;		
			// The two branches differ only in whether the DELETE carries a JSON body.
			if (parameters != null) {
				RequestBody body = RequestBody.create(JSON, parameters.toString());
		        request = new Request.Builder()
		                .url(urlWithParameter)				
		                .addHeader("Authorization", "Bearer " + shuffleApp.getAuthorizationToken())
		                .addHeader("Content-Type", "application/json")			
		                .delete(body)
		                .build();
			} else {
		        request = new Request.Builder()
		                .url(urlWithParameter)				
		                .addHeader("Authorization", "Bearer " + shuffleApp.getAuthorizationToken())
		                .addHeader("Content-Type", "application/json")			
		                .delete()
		                .build();
			}
	        sendRequest(request);
		}
	}

	/**
	 * Sends a JSON POST with the bearer token; a null URL or null body sends nothing.
	 */
	private void post(String urlString, JSONObject parameters) {
		if (urlString != null && parameters != null) {
			String urlWithParameter = addStationAppParam(urlString);
			RequestBody body = RequestBody.create(JSON, parameters.toString());
	        Request request = new Request.Builder()
	                .url(urlWithParameter)				
	                .addHeader("Authorization", "Bearer " + shuffleApp.getAuthorizationToken())
	                .addHeader("Content-Type", "application/json")		
	                .post(body)
	                .build();

            sendRequest(request);
		}
	}

    /**
     * Queues the request on the shared OkHttp client and returns at once; the callbacks run later
     * on an OkHttp worker thread, not the caller's thread.
     */
    public void sendRequest(final Request request) {
		Feed.getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(TAG, "onFailure()");
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response){
				try {
					// Any 2xx status counts as success; the listener gets the full request URL,
					// including the station_app parameter, as its data.
					if (response.isSuccessful()) {
						if (responseListener != null)
							responseListener.onSuccess(request.url().toString());
					} else {
						Log.e(TAG, "response: " + response.toString());
						if (responseListener != null)
							responseListener.onFailure(request.url().toString());
					}
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage());
				} finally {
					// Closing in finally releases the connection whether the status was good, bad
					// or the listener threw.
					response.close();
				}
			}
		});
    }

	/**
	 * On-demand time comes from the player position, live time from the wall clock since
	 * startTime; any exception gives 0, which the timer treats as no progress.
	 */
	protected int getElapsedSeconds() {
		int result = 0;
		try {
			if (onDemand) {
				// Player position in milliseconds to whole seconds: 61500 gives 61.
				result = shuffleApp.getOnDemandPosition() / 1000;
			} else {
				// Example: startTime 1000 and a clock of 1045 seconds gives 45, a multiple of 15,
				// so the timer reports that tick.
				result = (int) ((System.currentTimeMillis() / 1000) - startTime);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Package-private flag set by an on-demand pause and read by analyticsOnDemandEvent to choose
	 * resume over play.
	 */
	boolean   paused = false;

	/**
	 * Last elapsed second seen by the timer, reset to 0 at each start and sent as the position in
	 * progress reports and stream stop events.
	 */
	private int    progressSecs       = 0;
	private int    progressPercentage = 0;
    /**
     * Wall-clock start in seconds, used only for live elapsed time.
     */
    private int    startTime          = 0;

    /**
     * Chooses both the elapsed time source and which item the timer reports: the queued on-demand
     * item when true, the live stream when false.
     */
    private boolean   onDemand = false;

	/**
	 * Told of the outcome of each request that got an HTTP response, with the request URL as its
	 * argument.
	 */
	public interface ResponseListener {

		void onSuccess(String data);
		void onFailure(String data);

	}

	/**
	 * Example: a URL with no query gets ?station_app= plus the value; one that already has a=1
	 * gets &station_app= instead. With no station app value the URL is returned as it is.
	 */
	private String addStationAppParam(String urlString) { 
		String ret = null;		
		if (ApiManager.getStationAppParam() != null) {
			StringBuilder builder = new StringBuilder(urlString);
			if (urlString.contains("?")) { // Already contains at least one param
				builder.append('&');
			} else                         // No params so far
				builder.append('?');
			builder.append("station_app=").append(ApiManager.getStationAppParam());
			ret = builder.toString();
		} else
			ret = urlString;
		return ret;
	}

}
