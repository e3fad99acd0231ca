/*
 * Runs the splash screen. It stores any incoming deep link and starts framework initialisation
 * when that has not yet run, then checks location and waits for app initialisation before routing
 * to the next screen. The flags locationChecked and appInitialised are set by separate callbacks,
 * in either order. startIfInitialised goes on only when both are true, and the ready flag limits
 * its routing to one run. The location check goes through the permission request and a Play
 * services client, then takes either a last known fix or a single update, with a five second timer
 * as fallback; every path ends in onLocationUpdate. When the framework is already running,
 * startMainActivity routes at once based on onboarding, login and account state.
 */
package ie.dalmetix.controller.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.controller.activity.FrameworkActivity;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.firebase.AFBFirebase;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.utils.Utils;
import com.renvolia.framework.view.TypefaceManager;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.DeepLinkManager;
import ie.dalmetix.model.ReportingManager;

import java.lang.ref.WeakReference;
import java.util.Observer;

import org.json.JSONObject;

public class BaseIntroActivity extends FrameworkActivity implements BaseApplication.AppInitialisedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, Observer {
    private static final String TAG = BaseIntroActivity.class.getSimpleName();

    /**
     * Copied to the application object right after initConfig runs, so a subclass must set it
     * there; otherwise it stays null.
     */
    protected String appId = null;
    protected String appName = "";

    /**
     * Remote URL and raw resource ID for the app config, handed as a pair to setConfigLocation;
     * the base initConfig does not set them.
     */
    protected String configUrl;
    protected int configResId;

    protected String stationsUrl;
    protected int stationsResId;

    /**
     * Makes startIfInitialised route and send the launch analytics event only once, even if it is
     * reached again after both flags are true.
     */
    private boolean ready = false;

    protected static final String STATIONS_URL = "https://config.example/start/radio/stations/radio_stations.xml";
    protected static final int STATIONS_RESOURCE_ID = R.raw.dalmetix_stations_v7_0;

    // TODO:: Test Deeplinks
    private static final Uri TEST_DEEP_LINK_BASE = Uri.parse("shuffle://");
    private static final Uri TEST_DEEP_LINK_STATION = Uri.parse("shuffle://stations/5");
    private static final Uri TEST_DEEP_LINK_DISCOVER = Uri.parse("shuffle://discover");
    private static final Uri TEST_DEEP_LINK_STATIONS = Uri.parse("shuffle://stations");
    private static final Uri TEST_DEEP_LINK_PODCASTS = Uri.parse("shuffle://podcast");
    private static final Uri TEST_DEEP_LINK_MUSIC = Uri.parse("shuffle://music");
    private static final Uri TEST_DEEP_LINK_PODCAST_SERIES = Uri.parse("shuffle://podcast/1");
    private static final Uri TEST_DEEP_LINK_PODCAST_EPISODE = Uri.parse("shuffle://podcast/1/12");
    private static final Uri TEST_DEEP_LINK_SHOW = Uri.parse("shuffle://show/1");
    private static final Uri TEST_DEEP_LINK_SHOW_LISTEN_BACK = Uri.parse("shuffle://show/1/51");
    private static final Uri TEST_DEEP_LINK_APP_LISTING = Uri.parse("shuffle://applisting");
    private static final Uri TEST_DEEP_LINK_PICK = Uri.parse("shuffle://pick");
    private static final Uri TEST_DEEP_LINK_WEB = Uri.parse("shuffle://web?url=https%3A%2F%2Fgoogle.com");
    private static final Uri TEST_DEEP_LINK_URL = Uri.parse("https://google.com");

    private static final Uri TEST_BRANCH_LINK = Uri.parse("http://test-links.example/stations");

    /**
     * The application singleton typed as BaseApplication; it is assigned in onCreate and read
     * again in startMainActivity.
     */
    public BaseApplication shuffleApp;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Both flags must become true, in either order, before startIfInitialised routes onward;
     * neither flag is ever reset.
     */
    private boolean locationChecked = false;
    private boolean appInitialised = false;
    /**
     * The current auth user, read in onCreate and replaced in loginAnonymously;
     * handleGuestSignUpComplete completes sign-up for this field.
     */
    private AFBUserType user;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1000;

    /**
     * Weak reference handed to the auth layer; the strong loginSignUpCallback field below keeps
     * the callback reachable while the activity lives.
     */
    private WeakReference<AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>> callbackWR;

    private AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse> loginSignUpCallback = new AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>() {
        @Override
        public void onAsyncComplete(AFBAuth.AFBLoginSignUpResponse result) {
            handleLoginSignUpResponse(result);
        }
    };

    /**
     * A null response is ignored. Success needs both no exception and a user; anything else takes
     * the exception path, which still finishes login.
     */
    protected void handleLoginSignUpResponse(AFBAuth.AFBLoginSignUpResponse response) {
        if (response != null) {
            if (response.e == null && response.user != null) {
                handleLoginSignUpComplete(response.user, response.type);
            } else {
                handleLoginSignUpException(response.e);
            }
        }
    }

    /**
     * The provider "firebase" is the anonymous login set in loginAnonymously and needs its sign-up
     * completed; any other provider goes straight to MainActivity. A null user does nothing and
     * leaves the splash in place.
     */
    protected void handleLoginSignUpComplete(AFBUserType user, AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp loginOrSignUp) {
        if (user != null) {
            if (Utils.safeStringCompare(user.getProvider(), "firebase")) {
                handleGuestSignUpComplete();
            } else {
                finishLogin();
            }
        }
    }

    protected void handleGuestSignUpComplete() {
        AFBAuth.getInstance().completeSignUpForAFBUser(user);
        finishLogin();
    }

    /**
     * Login still proceeds to MainActivity after a failure; the toast appears only when an
     * exception is present.
     */
    protected void handleLoginSignUpException(Exception e) {
        if (e != null) {
            Toast.makeText(BaseIntroActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        finishLogin();
    }

    /**
     * Opens MainActivity without finishing the splash.
     */
    protected void finishLogin() {
        startActivityOnUiThread(new Intent(BaseIntroActivity.this, MainActivity.class), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check Same App
        if (getIntent().getBooleanExtra("Exit", false)) {
            // An intent carrying Exit set to true closes the splash at once, before the layout,
            // deep link handling, initialisation or receiver registration.
            finish();
            return;
        }

        setContentView(R.layout.activity_intro);

        shuffleApp = BaseApplication.getInstance();

        // TODO:: Auth Settings
        user = AFBAuth.getInstance().getAFBUser();

        callbackWR = new WeakReference<>(loginSignUpCallback);

        TextView txtVersion = (TextView) findViewById(R.id.txtVersion); // TODO:: Show Live Build

        // Deep Links
        final Intent intent = getIntent();

        // Intent data takes priority. Otherwise the url extra is used, then app_url, and the
        // result is stored in DeepLinkManager for later screens. With neither present, no link is
        // set.
        if (getIntent().getData() != null) {
            DeepLinkManager.getInstance().setLink(getIntent().getData());
        } else if (intent.hasExtra("url") || intent.hasExtra("app_url")) {
            String url = intent.getStringExtra("url");
            // app_url is read only when url is missing.
            if (url == null) {
                url = intent.getStringExtra("app_url");
            }
            DeepLinkManager.getInstance().setLink(Uri.parse(url));
        }

        // When the framework is already running, this path skips config, fonts and framework
        // start, and routes directly.
        if (shuffleApp.frameworkInitialised) {

            // Check coming from branch link and set settings accordingly
            Uri data = getIntent().getData();
            // A link on the branch host marks the session as coming from a branch link. The flag
            // is saved, so the reset on a fresh start below is skipped and free_trial_session is
            // kept.
            if(data != null && "deeplink.example".equals(data.getHost())){
                shuffleApp.settings.set("coming_from_branch", true);
                shuffleApp.settings.save();
            }

            txtVersion.setText(null); // TODO:: Hide Live Build
            onFrameworkAlreadyInitialised();

        } else {
            // initConfig must run before appId is copied and before the config and stations
            // locations are passed to the framework.
            initConfig();
            shuffleApp.appId = appId;

            TypefaceManager.addTypeface(getApplicationContext(), getString(R.string.font_bold));
            TypefaceManager.addTypeface(getApplicationContext(), getString(R.string.font_extra_bold));
            TypefaceManager.addTypeface(getApplicationContext(), getString(R.string.font_light));
            TypefaceManager.addTypeface(getApplicationContext(), getString(R.string.font_regular));
            TypefaceManager.addTypeface(getApplicationContext(), getString(R.string.font_semi_bold));

            // Shows "v" plus the version name; for example, version name 3.2 shows "v3.2".
            txtVersion.setText("v" + Utils.getVersionName(getApplicationContext(), getClass()));

            ProgressBar prgLoading = (ProgressBar) findViewById(R.id.prgLoading);

            // Tints the spinner with the primary colour using MULTIPLY.
            prgLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), android.graphics.PorterDuff.Mode.MULTIPLY);

            BaseApplication.getInstance().setNetworkRequired(false);

            Log.d(TAG, "fcmToken: " + app.settings.getString("SettingsFCMToken"));
            if(getIntent().getExtras() != null){
                Log.d(TAG, "getIntent().getExtras() != null");

                for(String key : getIntent().getExtras().keySet()){
                    try {
                        // A null extra value makes toString throw, and the empty catch skips that
                        // key so logging continues.
                        Log.d(TAG, "Key: " + key + " Value: " + getIntent().getExtras().get(key).toString());
                    } catch (Exception e) {
                    }
                }

            }

            // Unless this start came from a branch link, the free trial flag is cleared, the
            // branch flag is written as false, and both are saved.
            if(!shuffleApp.settings.getBoolean("coming_from_branch")){
                shuffleApp.settings.set("free_trial_session", false);
                shuffleApp.settings.set("coming_from_branch", false);
                shuffleApp.settings.save();
            }
            // Both locations must be set before initFramework runs; its result arrives later in
            // frameworkInitialisedListener.
            app.setConfigLocation(configUrl, configResId);
            app.setStationsLocation(stationsUrl, stationsResId);
            app.initFramework(frameworkInitialisedListener);
        }

        // TODO:: Set Default For Download Over Mobile
        if (!shuffleApp.settings.contains("SettingsDownloadOnMobileDefault")) {
            shuffleApp.settings.set("SettingsDownloadOnMobile", true);
            shuffleApp.settings.set("SettingsDownloadOnMobileDefault", true);
        }

        // -------- Clear Activity Stack -------- //
        IntentFilter clearActivityStackIntentFilter = new IntentFilter();

        clearActivityStackIntentFilter.addAction("ie.dalmetix.ACTION_CLEAR_ACTIVITY_STACK");

        // Any local broadcast of this action finishes the splash; the receiver is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(clearActivityStackReceiver, clearActivityStackIntentFilter);
    }

    @Override
    public void onDestroy() {
        // A failure here is logged and does not stop the rest of teardown.
        try {
            LocalBroadcastManager.getInstance(BaseIntroActivity.this).unregisterReceiver(clearActivityStackReceiver);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            // Location updates are removed only while connected; the client is then disconnected
            // and the client and request are dropped.
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    stopLocationUpdates();
                }
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
                mLocationRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mLocationRequest = null;

        frameworkInitialisedListener = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The Splash_Page screen view is opened in onResume and closed here in onPause.
        ReportingManager.getInstance().analyticsScreenViewEvent();
        super.onPause();
    }

    @Override
    public void onResume() {
        ReportingManager.getInstance().analyticsScreenViewOpen("Splash_Page");
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocation();
                } else {
                    onLocationUpdate();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Subclasses may override this. The default routes immediately, without the location check.
     */
    protected void onFrameworkAlreadyInitialised() {
        startMainActivity(true);
    }

    private MainApplication.FrameworkInitialisedListener frameworkInitialisedListener = new MainApplication.FrameworkInitialisedListener() {
        @Override
        public void onFrameworkInitialised(MainApplication.InitStatus status, Object data) {

            switch (status) {
                case STATUS_INITIALISED:
                    // Set again now that the app config names the index host, so its links convert
                    if (DeepLinkManager.getInstance().hasLink()) {
                        DeepLinkManager.getInstance().setLink(Uri.parse(DeepLinkManager.getInstance().getDeepLink().url));
                    }
                    startMainActivity(false);
                    break;

                case STATUS_OTA_UPDATE_AVAILABLE:
                    // data is cast to JSONObject, so this status must carry one.
                    downloadUpdatedApk((JSONObject) data);
                    break;

                case STATUS_NO_NETWORK:
                    showNetworkErrorDialog();
                    break;

                case STATUS_UNEXPECTED_ERROR:
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(BaseIntroActivity.this, R.string.error_during_startup, Toast.LENGTH_SHORT).show();
                                } catch (Exception e1) {
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                    // finish runs whatever happens to the toast, so an unexpected startup error
                    // always closes the splash.
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The base class sets only the stations locations. An override that skips them leaves
     * stationsUrl null and stationsResId 0.
     */
    protected void initConfig() {
        stationsUrl = STATIONS_URL;
        stationsResId = STATIONS_RESOURCE_ID;
    }

    protected void startMainActivity(boolean alreadyInitialised) {
        shuffleApp = BaseApplication.getInstance();

        shuffleApp.isDefaultToken();

        // On the already-initialised path, routing happens now. With no OnboardingShown key,
        // MainActivity opens and the splash stays. Otherwise a logged-in and verified user, or any
        // user of the international app, goes on by account state; anyone else starts the login
        // process.
        if (alreadyInitialised) {
            if (!shuffleApp.settings.contains("OnboardingShown")) {
                startActivityOnUiThread(new Intent(BaseIntroActivity.this, MainActivity.class), false);
            } else {
                Intent intent;

                if (AFBAuth.getInstance().isLoggedInAndVerified() || shuffleApp.isInternationalApp()) {
                    // A digicel_id or an active free trial session opens MainActivity; otherwise
                    // DigicelLoginActivity opens. Both clear the task and finish the splash.
                    if (shuffleApp.getUser_2().digicel_id != null || app.settings.getBoolean("free_trial_session")) {
                        intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivityOnUiThread(intent, true);
                        // Requests no transition animation.
                        overridePendingTransition(0, 0);
                    } else {
                        intent = new Intent(this, DigicelLoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivityOnUiThread(intent, true);
                    }
                } else {
                    BaseApplication.getInstance().startLoginProcess(true);
                    finish();
                }
            }
        } else {
            // Starts app initialisation and the location check side by side; startIfInitialised
            // waits for both onAppInitialised and the end of the location check.
            shuffleApp.initApp(BaseIntroActivity.this);
            checkLocation();
        }
    }

    // Proceeds once both the location check and the app initialisation have completed
    private void startIfInitialised() {
        boolean checked = locationChecked;
        boolean initialised = appInitialised;
        if (checked && initialised && !ready) {
            ready = true;
            ReportingManager.getInstance().analyticsAppLaunchEvent("Launch");

            // The auth layer's home screen is MainActivity once PreferencesShown exists, and
            // ChooseStationsActivity before that.
            if (shuffleApp.settings.contains("PreferencesShown")) {
                AFBAuth.getInstance().getAuthInit().setHomeActivityClass(MainActivity.class);
            } else {
                AFBAuth.getInstance().getAuthInit().setHomeActivityClass(ChooseStationsActivity.class);
            }

            incrementAppLaunches();

            Intent nextStartActivityIntent;

            // Unlike the already-initialised path, no login check happens here. The account-based
            // branches finish the splash, while onboarding keeps it in the back stack.
            if (shuffleApp.settings.contains("OnboardingShown")) {
                if (shuffleApp.getUser_2().digicel_id != null || shuffleApp.settings.getBoolean("free_trial_session")) {
                    nextStartActivityIntent = new Intent(this, MainActivity.class);
                    startActivityOnUiThread(nextStartActivityIntent, true);
                } else {
                    nextStartActivityIntent = new Intent(this, DigicelLoginActivity.class);
                    startActivityOnUiThread(nextStartActivityIntent, true);
                }
            } else {
                nextStartActivityIntent = new Intent(BaseIntroActivity.this, OnboardingActivity.class);
                startActivityOnUiThread(nextStartActivityIntent, false);
            }
        }
    }

    /**
     * With the firebase provider already active, this completes as a login using the stored user.
     * Otherwise it logs out, takes the fresh user, marks it firebase and signs it up; the result
     * arrives in loginSignUpCallback.
     */
    public void loginAnonymously() {
        if (AFBAuth.getInstance().isCurrentUserUsingProvider("firebase")) {
            handleLoginSignUpComplete(user, AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp.LOGGED_IN);
        } else {
            AFBAuth.getInstance().logout();
            user = AFBAuth.getInstance().getAFBUser();
            user.setProvider("firebase");
            AFBAuth.getInstance().loginSignUpUser(user, callbackWR);
        }
    }

    /**
     * Finishes the splash on the clear-stack broadcast; it is registered in onCreate.
     */
    BroadcastReceiver clearActivityStackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * A negative stored count, including the -1 from getAppLaunches, is treated as 0 before one is
     * added; for example, a stored 3 becomes 4. The new count is saved asynchronously.
     */
    private void incrementAppLaunches() {
        if (app == null || app.settings == null) {
            return;
        }
        int appLaunches = getAppLaunches();
        if (appLaunches < 0) {
            appLaunches = 0;
        }

        appLaunches++;
        app.settings.set("app_launches", appLaunches);
        app.settings.saveAsync();
    }

    /**
     * Returns -1 when no settings are available; otherwise it returns whatever the settings hold
     * for the key.
     */
    private int getAppLaunches() {
        if (app == null || app.settings == null) {
            return -1;
        }
        return app.settings.getInt("app_launches");
    }

    /**
     * Prefixes the given path with the app's custom scheme and stores the result as the pending
     * deep link; for example, "stations" becomes that scheme plus "stations". A null path is
     * ignored.
     */
    public void getBranchDeepLink(String deepLink) {
        if (deepLink != null) {
            DeepLinkManager.getInstance().setLink(Uri.parse("golouddigicel://" + deepLink));
        }
    }

    /**
     * If permission is granted and location is on, a Play services client connects and the flow
     * continues in onConnected or onConnectionFailed. If location is off, or permission is missing
     * before Android M, the check ends at once without a location. Otherwise permission is
     * requested and onRequestPermissionsResult resumes the flow.
     */
    public void checkLocation() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (isLocationEnabled(this)) {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();

                mGoogleApiClient.connect();
            } else {
                onLocationUpdate();
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            } else {
                onLocationUpdate();
            }
        }
    }

    /**
     * From KitKat on, this reads LOCATION_MODE. A missing setting leaves mode at 0, which equals
     * LOCATION_MODE_OFF, so it reports disabled. Older versions count location as on when the
     * allowed providers string is non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Low-power updates every 10 seconds, with the fastest interval also 10 seconds; this is used
     * only when there is no last known fix.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    protected void stopLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (app != null) {
            createLocationRequest();
            try {
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (lastLocation != null) {
                    app.currentLocation = lastLocation;
                    onLocationUpdate();
                } else {
                    setLocationCheckTimer();
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                }
            } catch (SecurityException e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();

                onLocationUpdate();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "onConnectionSuspended(" + i + ")");

        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        onLocationUpdate();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed(" + connectionResult.toString() + ")");
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        onLocationUpdate();
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        app.currentLocation = location;

        onLocationUpdate();
    }

    /**
     * Common end of every location path. It cancels any pending timeout first, then marks the
     * check done only once, passing any location to the analytics tracker when that tracker is
     * enabled. Later calls do nothing.
     */
    protected void onLocationUpdate() {
        handler.removeCallbacks(cancelLocationCheckTask);
        if (!locationChecked) {
            if (app.currentLocation != null) {
                if (app.analytics.useAimAnalytics) {
                    app.analytics.aimAnalytics.locationUpdate(app.currentLocation);
                }

                locationChecked = true;

                startIfInitialised();
            } else {
                locationChecked = true;

                startIfInitialised();
            }
        }
    }

    /**
     * Runs when no fix arrived within the timeout and ends the check without a location.
     */
    private Runnable cancelLocationCheckTask = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                handler.removeCallbacks(cancelLocationCheckTask);
            }
            locationChecked = true;
            startIfInitialised();
        }
    };

    /**
     * Five seconds, in milliseconds, used by setLocationCheckTimer.
     */
    private final static int LOCATION_CHECK_TIMEOUT_MSEC = 5000;

    /**
     * Removes any earlier timeout before posting, so only one is ever pending; with no handler, no
     * timeout is set.
     */
    protected void setLocationCheckTimer() {
        if (handler != null) {
            handler.removeCallbacks(cancelLocationCheckTask);
            handler.postDelayed(cancelLocationCheckTask, LOCATION_CHECK_TIMEOUT_MSEC);
        }
    }

    /**
     * Posts the start and the optional finish through the handler so they run after the calling
     * callback returns. With no handler, this logs the fact and runs them directly.
     */
    private void startActivityOnUiThread(final Intent nextStartActivityIntent, final Boolean finish) {
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    startActivity(nextStartActivityIntent);
                    if (finish) {
                        finish();
                    }
                }
            });
        } else {
            Log.e(TAG, "handler == null");
            startActivity(nextStartActivityIntent);
            if (finish) {
                finish();
            }
        }
    }

    @Override
    public void onAppInitialised() {
        appInitialised = true;
        startIfInitialised();
    }

}
