/*
 * Onboarding screen where the user picks a market, is signed in anonymously, is registered with
 * the backend for that market, and then moves on once the app restarts its setup. onCreate starts
 * the markets feed, and update() fills the list when data arrives, using a bundled list if the
 * download is empty. Tapping a row stores marketSelected and reveals the Next button. Next runs
 * this chain: loginAnonymously, the login callback, handleLoginSignUpComplete,
 * registerGuestUserWithAPI, the token request, handleGuestSignUpComplete, finishLogin and finally
 * onAppInitialised. The registration and onAppInitialised steps read marketSelected.
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.firebase.AFBFirebase;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.utils.Utils;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.adapter.MarketsAdapter;
import ie.dalmetix.model.MarketItem;
import ie.dalmetix.model.MarketsFeed;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.ShuffleUser;
import ie.dalmetix.utils.ApiManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Observable;

/**
 * Implements AppInitialisedListener because finishLogin passes this activity to initApp, which
 * leads to onAppInitialised when startup ends.
 */
public class ChooseMarketActivity extends BaseActivity implements BaseApplication.AppInitialisedListener {
    private static final String TAG = ChooseMarketActivity.class.getSimpleName();

    public static final String CAME_FROM_ACCOUNT_PAGE = "came_from_account_page";

    private boolean cameFromAccountPage;

    private AFBUserType user;

    /**
     * Created with the activity and observed by it; update() reacts only to notifications coming
     * from this instance.
     */
    private MarketsFeed marketsFeed = new MarketsFeed();

    /**
     * Stays null until a row is tapped; onNextButtonListener will not start the login chain while
     * it is null.
     */
    private MarketItem marketSelected = null;

    // ******************* RECYCLER VIEW ITEM AREA ******************************************

    private MarketsAdapter adapter;
    private RecyclerView recItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cameFromAccountPage = extras.getBoolean(CAME_FROM_ACCOUNT_PAGE,false);
        }

        // When the framework is not yet initialised no layout is set, so displayMarkets finds no
        // recItems and returns without binding anything.
        if (shuffleApp != null && shuffleApp.frameworkInitialised) {
            setContentView(R.layout.activity_choose_market);

            // ******************* TOOLBAR AREA ******************************************
            // --- TOOLBAR ---------------
            tlbMain = findViewById(R.id.tlbMain);
            // Init the toolbar as it is the first element on the view
            initToolbar();

            // The button bar starts hidden and appears only after a market is chosen. Posting the
            // call delays it until the newly set layout has been attached.
            findViewById(R.id.lytButton).post(new Runnable() {
                @Override
                public void run() {
                    hideBottomView(findViewById(R.id.lytButton));
                }});

        }

        user = AFBAuth.getInstance().getAFBUser();

        // The login call only gets this weak reference, so the callback is kept alive by the
        // loginSignUpCallback field for as long as this activity exists.
        callbackWR = new WeakReference<>(loginSignUpCallback);

        // listen for the intent that will be dispatched in order to close the application
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ie.dalmetix.ACTION_CLEAR_ACTIVITY_STACK");
        // Registered here and unregistered in onDestroy, so the two must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(clearActivityStackReceiver, intentFilter);

        startMarketFeed();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        ReportingManager.getInstance().analyticsScreenViewEvent();

        // call the super class onPause().
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        ReportingManager.getInstance().analyticsScreenViewOpen("Onboarding_Market_Page");

        super.onResume();
    }

    @Override
    public void onDestroy() {

        // unregister the BR so we don't get memory leaks
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(clearActivityStackReceiver);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // if the android:configChanges param in our AndroidManifest.xml mentions this configChange(s) then
        // this call will be made rather than the system destroying and recreating the activity
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    // ******************* TOOLBAR AREA ******************************************

    private void initToolbar() {
        tlbMain.setTitle("");
        setSupportActionBar(tlbMain);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // To make things simple and centralised let's just get rid of the existing menu structure
        menu.clear();
        // We start by calling the menu inflator to put some content in the menu
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    // ******************* KEY PRESS LISTENERS ******************************************

    // This is for a key press (like pressing the back button) NOT a menu press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and never reaches super, so the user cannot leave onboarding from this
        // screen with the back key.
        boolean eventConsumed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                eventConsumed = true;
                break;
        }

        if (eventConsumed) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles the market list open or closed on each press of the select button.
     */
    public void onSelectButtonListener(View v) {
        if(findViewById(R.id.lytItems).getVisibility()==View.VISIBLE) {
            findViewById(R.id.lytItems).setVisibility(View.GONE);

        }else {
            findViewById(R.id.lytItems).setVisibility(View.VISIBLE);
        }
    }

    public void onNextButtonListener(View v) {
        if(marketSelected!=null){
            // Shows the loading overlay. The failure paths (handleLoginSignUpException and a
            // failed API registration) hide it again so the user can retry.
            findViewById(R.id.lytLoading).setVisibility(View.VISIBLE);

            loginAnonymously();

        }else {
            Log.e(TAG, "Select a market");
        }
    }

    // ************************** FIREBASE LOGIN _ ****************************************************

    private WeakReference<AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>> callbackWR;

    /**
     * If the current user already uses the "firebase" provider, no new sign-in is made and the
     * existing user goes straight to completion. Otherwise the session is logged out, a fresh user
     * object is read, and that user is given the provider and signed in asynchronously.
     */
    public void loginAnonymously() {
        // check if current user is already using Anon, if not logout of current user just in case
        if ( !AFBAuth.getInstance().isCurrentUserUsingProvider( "firebase" ) ) {
            AFBAuth.getInstance().logout();
            user = AFBAuth.getInstance().getAFBUser();

            user.setProvider( "firebase" );
            AFBAuth.getInstance().loginSignUpUser( user, callbackWR );
        } else {
            // Passes the field user, which onCreate read from AFBAuth, as an already logged-in
            // result.
            handleLoginSignUpComplete( user, AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp.LOGGED_IN );
        }
    }

    private AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse> loginSignUpCallback = new AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>() {
        @Override
        public void onAsyncComplete( AFBAuth.AFBLoginSignUpResponse res ) {
            handleLoginSignUpResponse( res );
        }
    };

    // ************************** START AN ACTIVITY ON THE UI THREAD
    private void startActivityOnUiThread( final Intent newActivityToStart) {
        // The handler comes from the base class. Posting defers the start to the handler's thread,
        // and without a handler the activity is started directly.
        if ( handler != null ) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    startActivity( newActivityToStart );
                }
            });
        } else {
            Log.e( TAG, "handler == null" );
            startActivity( newActivityToStart );
        }
    }

    // ************************** MARKETS FEED ****************************************

    private void displayMarkets() {
        try {
            ArrayList<MarketItem> markets = marketsFeed.getMarkets();
            // A new adapter is built on each call, so the list always reflects the feed's current
            // markets.
            adapter = new MarketsAdapter(markets);

            adapter.setOnItemClickListener( onItemButtonListener );

            recItems = (RecyclerView) findViewById(R.id.recItems);
            if ( recItems == null )
                return;

            LinearLayoutManager layoutManager = new LinearLayoutManager(thisActivity, LinearLayoutManager.VERTICAL, false);

            recItems.setHasFixedSize(false);
            recItems.setLayoutManager(layoutManager);

            recItems.setAdapter(adapter);

        } catch (Exception e) {
            Log.d(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
        }
    }

    /**
     * Each row's tag holds its MarketItem. A tap records it, collapses the list, shows the market
     * name on the select button and reveals the Next button.
     */
    public View.OnClickListener onItemButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            marketSelected = (MarketItem) v.getTag();

            findViewById(R.id.lytItems).setVisibility(View.GONE);

            TextView txtSelect = findViewById(R.id.txtSelect);
            ImageView imgWorld = findViewById(R.id.imgWorld);

            txtSelect.setText(marketSelected.name);
            showBottomView(findViewById(R.id.lytButton));
        }
    };

    private void startMarketFeed() {
        String url = ApiManager.getMarketsUrl();
        marketsFeed.setUrl( url );
        marketsFeed.setMaxLoadErrors( 0 );
        marketsFeed.setUpdateInterval( -1 );
        // Registering as an observer is what routes feed results into update() below.
        marketsFeed.addObserver( this );
        marketsFeed.startFeed();
    }

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
        if ( observable == marketsFeed ) {
            // An empty feed falls back to the raw markets resource. The observer stays registered,
            // so any notification from that load arrives here again and can reach the display
            // branch.
            if ( ! marketsFeed.hasMarkets() ) {
                // fall back to the bundled markets list
                marketsFeed.loadFromResource(thisActivity, R.raw.markets);

            } else {
                // Removing the observer first stops later feed notifications from rebuilding the
                // list. The rebuild is posted to the UI thread because it touches views.
                marketsFeed.deleteObserver( this );
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        displayMarkets();
                    }
                } );
            }
        }
    }

    // ******************* AFB LOGIN ******************************************


    // login - guest sign up response
    protected void handleLoginSignUpResponse( AFBAuth.AFBLoginSignUpResponse response ) {
        // A null response is ignored entirely, which leaves the loading overlay showing.
        if ( response != null ) {
            if ( response.e == null && response.user != null ) {
                handleLoginSignUpComplete( response.user, response.type );
            } else {
                handleLoginSignUpException( response.e );
            }
        }
    }

    protected void handleLoginSignUpComplete( AFBUserType user, AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp type ) {
        if (user != null ) {
            // Only users whose provider is "firebase" are registered with the API; any other
            // provider goes straight to finishLogin.
            if ( Utils.safeStringCompare( user.getProvider(), "firebase" ) ) {
                registerGuestUserWithAPI( user );
            } else {
                finishLogin();
            }
        }
    }

    private void registerGuestUserWithAPI( AFBUserType user ) {
        // The anonymous uid is saved before the registration request is sent.
        shuffleApp.saveAnonFirebaseId( user.getUid() );
        // Registers the user for the chosen market, passing the market id as a string. This
        // requires marketSelected to be set and the user object to be a ShuffleUser.
        BaseApplication
                .getInstance()
                .registerAnonymousUser((ShuffleUser) user, String.valueOf(marketSelected.id),
                        new AFBAsyncTaskCallback<Boolean>() {

                            @Override
                            public void onAsyncComplete(Boolean success) {
                                // A null result is logged as false.
                                Log.i(TAG, "Anonymous user registered with API, success == " + (success == null ? false : success));
                                handleShuffleGuestRegistrationResponse(success);
                            }
                        });
    }

    private void handleShuffleGuestRegistrationResponse(final Boolean success) {

        Log.i(TAG, "AFB:- Anonymous user registered, get user token from API and handle guest sign up competition...");
        // The token is requested whether or not registration succeeded, and the token result
        // itself is not read. The outcome depends only on the earlier success flag. The request
        // uses the field user rather than the callback's user.
        BaseApplication.getInstance().getUserToken(user.getUid(), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
            @Override
            public void onAsyncComplete(Pair<Integer, String> res) {

                // the callback may not arrive on the UI thread, so finish the process on the main looper
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Boolean.TRUE.equals treats a null result as failure, so null ends in the
                        // logout branch.
                        if (Boolean.TRUE.equals(success)) {
                            handleGuestSignUpComplete();
                        } else {
                            // we failed to register the Anon user with the backend API so we have to log them out and they need to repeat the process
                            Toast.makeText(ChooseMarketActivity.this, "Error: There was a problem registering with API", Toast.LENGTH_SHORT).show();

                            // logout of AFB
                            AFBAuth.getInstance().logout();

                            // After the logout, hiding the overlay returns the user to the market
                            // picker so they can press Next again.
                            findViewById(R.id.lytLoading).setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
    }

    protected void handleGuestSignUpComplete() {
        // new AFB user has been created (and logged in), finish the sign up process
        AFBAuth.getInstance().completeSignUpForAFBUser(user);
        // Sign-up must be completed before finishLogin restarts the app setup.
        finishLogin();
    }

    // show the error to the user, who stays here to try again
    protected void handleLoginSignUpException( Exception e ) {
        // A null exception shows no toast, but the overlay is still hidden.
        if ( e != null ) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.lytLoading).setVisibility(View.GONE);
    }

    protected void finishLogin() {
        // Feeds are cleared before initApp so the restarted setup reloads them. Passing this makes
        // the activity the listener that gets onAppInitialised.
        shuffleApp.clearAppFeeds();
        shuffleApp.initApp( this );
    }

    // ************************************* APP INITIALISED ***************************************************************

    @Override
    public void onAppInitialised() {
        // Set the settings values for onboarding market selection complete
        shuffleApp.settings.set("OnboardingShown", true);
        // Saving persists the onboarding flag that was just set.
        shuffleApp.settings.save();

        // set the market user property now that startup has finished
        ReportingManager
                .getInstance()
                .analyticsUserProperty("Market", marketSelected.name);

        // Routed through the handler because this callback's thread is not shown to be the UI
        // thread.
        startActivityOnUiThread(new Intent(this, DigicelLoginActivity.class));

        // Finishing removes this screen from the back stack, so the next screen cannot return to
        // it.
        finish();
    }

    // ---- HELPER FUNCTIONS ----------------------

    @Override
    protected void handlePotentialAppExit() {
        // don't do anything here

    }
}
