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
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.escodro.viewpagify.ViewPagify;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.firebase.AFBFirebase;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.utils.Utils;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.fragment.Onboarding1Fragment;
import ie.dalmetix.controller.fragment.Onboarding2Fragment;
import ie.dalmetix.controller.fragment.Onboarding3Fragment;
import ie.dalmetix.controller.fragment.Onboarding4Fragment;
import ie.dalmetix.controller.fragment.OnboardingText1Fragment;
import ie.dalmetix.controller.fragment.OnboardingText2Fragment;
import ie.dalmetix.controller.fragment.OnboardingText3Fragment;
import ie.dalmetix.controller.fragment.OnboardingText4Fragment;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.ShuffleUser;

import java.lang.ref.WeakReference;

/**
 * Activity that handles onboarding flow: intro screens, login/sign-up, default station
 */
public class OnboardingActivity extends BaseActivity {

    private static final String TAG = OnboardingActivity.class.getSimpleName();

    /**
     * Only a weak reference is handed to the auth call. The loginSignUpCallback field keeps the
     * callback alive for as long as this activity lives.
     */
    private WeakReference<AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>> callbackWR;
    private AFBUserType user;

    private PagerAdapter pagerAdapter;
    private PagerAdapter pagerTextAdapter;
    private ViewPagify pgrOnboarding;
    private ViewPager pgrOnboardingText;

    /**
     * Four pages by default, three for the international app. Both adapters and the indicator dots
     * take their count from this value.
     */
    private int numPages = DEFAULT_NUM_PAGES;
    private static final int INT_NUM_PAGES = 3;
    private static final int DEFAULT_NUM_PAGES = 4;

    /**
     * Page positions run from 0 to 3 and are shared by both pagers and the page announcements.
     */
    private static final int PAGE_1 = 0;
    private static final int PAGE_2 = PAGE_1 + 1;
    private static final int PAGE_3 = PAGE_2 + 1;
    private static final int PAGE_4 = PAGE_3 + 1;

    private AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse> loginSignUpCallback = new AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>() {
        @Override
        public void onAsyncComplete(final AFBAuth.AFBLoginSignUpResponse response) {
            handleLoginSignUpResponse(response);
        }
    };

    protected void handleLoginSignUpResponse(AFBAuth.AFBLoginSignUpResponse result) {
        // A null response is ignored, so the flow stays on this screen.
        if (result != null) {
            // Success needs both no exception and a user. Anything else goes down the exception
            // path, even when e is null.
            if (result.e == null && result.user != null) {
                handleLoginSignUpComplete(result.user, result.type);
            } else {
                handleLoginSignUpException(result.e);
            }
        }
    }

    protected void handleLoginSignUpComplete(AFBUserType user, AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp loginOrSignUp) {
        if (user != null) {
            // The "firebase" provider marks a guest. A guest must be registered with the API as an
            // anonymous user before login can finish.
            if (Utils.safeStringCompare(user.getProvider(), "firebase")) {
                //Firebase guest user has just logged in/signed up, so we need to register them with API as an anonymous user
                registerGuestUserWithAPI(user);
            } else {
                finishLogin();
            }
        }
    }

    private void registerGuestUserWithAPI(final AFBUserType user) {
        final BaseApplication theApp = BaseApplication.getInstance();
        theApp.registerAnonymousUser((ShuffleUser)user, new AFBAsyncTaskCallback<Boolean>() {
            @Override
            public void onAsyncComplete(final Boolean result) {
                Log.i(TAG, "Anonymous user registered with API, success == " + (result == null ? false : result));
                handleShuffleGuestRegistrationResponse(result);
            }
        });
    }

    private void handleShuffleGuestRegistrationResponse(final Boolean success) {
        Log.i(TAG, "AFB:- " + "Anonymous user registered, get user token from API and handle guest sign up competition...");

        // This uses the user field, not a parameter. The token is requested whatever the
        // registration result, and the outcome is decided only after it returns.
        BaseApplication.getInstance().getUserToken(user.getUid(), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
            @Override
            public void onAsyncComplete(final Pair<Integer, String> pair) {
                // Switches to the main looper because the Toast, logout and activity start below
                // must run on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result counts as failure.
                        if (success != null && success) {
                            handleGuestSignUpComplete();
                        } else {
                            Toast.makeText(OnboardingActivity.this, "Error: There was a problem registering with API", Toast.LENGTH_SHORT).show();
                            //Couldn't register anonymous user with API, so log them out of Firebase so they can try again
                            AFBAuth.getInstance().logout();
                        }
                    }
                });

            }
        });
    }

    //Guest user so don't complete full sign-up yet, just finish login
    protected void handleGuestSignUpComplete() {
        //Store anonymous user in preferences, and complete field in response
        AFBAuth.getInstance().completeSignUpForAFBUser(user);
        finishLogin();
    }

    protected void handleLoginSignUpException(Exception e) {
        if (e != null) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        // The user stays on this screen and can tap 'Get Started' again.
    }

    protected void finishLogin() {
        // If default station IDs are configured, the user chooses a default station first;
        // otherwise they go straight to the main screen.
        if (shuffleApp.globalConfigFeed.getValue(shuffleApp.appId, "apiStationAppDefaultStationIds") != null) {
            startActivityOnUiThread(new Intent(this, ChooseDefaultStationActivity.class));
        } else {
            startActivityOnUiThread(new Intent(this, MainActivity.class));
        }

    }

    // --------- Methods ---------


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shuffleApp != null && shuffleApp.frameworkInitialised) {
            setContentView(R.layout.activity_onboarding);

            // The page count must be set before the adapters and dots are built, since both read
            // it.
            if (shuffleApp.isInternationalApp()) {
                numPages = INT_NUM_PAGES;
            }

            user = AFBAuth.getInstance().getAFBUser();
            // The callback is wrapped once here and reused for every login attempt.
            callbackWR = new WeakReference<>(loginSignUpCallback);

            // page view pager adapter
            pgrOnboarding = findViewById(R.id.pgrOnboarding);
            pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
            pgrOnboarding.setAdapter(pagerAdapter);
            pgrOnboarding.addOnPageChangeListener(onPageChangeListener);

            // page view text pager adapter
            pgrOnboardingText = findViewById(R.id.pgrOnboardingText);
            pagerTextAdapter = new OnboardingTextPagerAdapter(getSupportFragmentManager());
            pgrOnboardingText.setAdapter(pagerTextAdapter);
            pgrOnboardingText.addOnPageChangeListener(onPageTextChangeListener);

            // Each pager forwards its touches to the other, so swiping either one scrolls both.
            pgrOnboarding.getViewPager().setOnTouchListener(new SyncScrollOnTouchListener(pgrOnboardingText));
            pgrOnboardingText.setOnTouchListener(new SyncScrollOnTouchListener(pgrOnboarding.getViewPager()));

            // add scroll indicator circles
            LinearLayout lytScrollIndicator = (LinearLayout) findViewById(R.id.lytScrollIndicator);
            // Clears the dots first so exactly numPages of them exist; onPageSelected indexes them
            // by position.
            lytScrollIndicator.removeAllViews(); // clear any pre-existing circles
            for (int i = 0; i < numPages; i++) {
                // add circle
                View view = getLayoutInflater().inflate(R.layout.scroll_indicator_circle, lytScrollIndicator, false);
                // set correct resource
                if (i == 0) {
                    // this page
                    view.setBackgroundResource(R.drawable.dot_selected);
                } else {
                    // other pages
                    view.setBackgroundResource(R.drawable.dot_idle);
                }
                // add view
                lytScrollIndicator.addView(view);
            }

            // register broadcast receiver for clearing activity stack or floating user back to oldest loaded activity
            IntentFilter filter = new IntentFilter();
            filter.addAction("ie.dalmetix.ACTION_CLEAR_ACTIVITY_STACK");
            // Unregistered in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(clearActivityStackReceiver, filter);

            // play announcement for current page
            shuffleApp.sendAccessibilityEvent(R.string.talkback_onboarding_page1_info);
        }

    }

    /**
     * Analytics is logged before the super call.
     */
    @Override
    public void onPause() {
        // log analytics: SCREEN VIEW
        ReportingManager.getInstance().analyticsScreenViewEvent();

        super.onPause();
    }

    @Override
    public void onResume() {
        // log analytics: SCREEN VIEW
        ReportingManager.getInstance().analyticsScreenViewOpen("Onboarding_Intro_Page");

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister broadcast receiver
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(clearActivityStackReceiver);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Back is consumed and does nothing, so onboarding can't be left by going back.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Left empty so leaving this screen doesn't trigger the base exit handling.
     */
    @Override
    protected void handlePotentialAppExit() {
        // do nothing here
    }


    /**
     * When the 'Get Started' button is pressed, login
     */
    public void onGetStartedButtonListener(View view) {
        // A brand app wins over an international one: brand logs in anonymously, international
        // picks a market, and anything else goes to the login screen.
        if (shuffleApp.isBrandApp()) {
            //Brand app so log in automatically with Firebase anonymous login
            loginAnonymously();

        } else if (shuffleApp.isInternationalApp()) {
            startActivityOnUiThread(new Intent(OnboardingActivity.this, ChooseMarketActivity.class));
        } else {
            //Start login activity so user can log in/sign up
            BaseApplication.getInstance().startLoginProcess(true);
            // Closes onboarding so it isn't left underneath the login flow.
            finish();
        }
    }

    private void hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void showSystemUI() {
        // Shows the system bars by removing all the flags
        // except for the ones that make the content appear under the system bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void loginAnonymously() {

        // if user is already logged in using Firebase then just log them in with no callback handler
        if (AFBAuth.getInstance().isCurrentUserUsingProvider("firebase")) {
            handleLoginSignUpComplete(user, AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp.LOGGED_IN);
            return;
        } else {
            //Logout before logging in again anonymously
            AFBAuth.getInstance().logout();

            // set user provider to anonymous and update the user object
            user = AFBAuth.getInstance().getAFBUser();
            // Sets the provider before sign-up so the completion handler treats this user as a
            // guest.
            user.setProvider("firebase");

            // start the sign-up process
            AFBAuth.getInstance().loginSignUpUser(user, callbackWR);
        }
    }

    // start the activity on the UI thread, or directly if there is no handler
    private void startActivityOnUiThread(final Intent intent) {
        // Posting through the handler lets callers on background threads start activities; without
        // a handler the activity is started directly on the calling thread.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                }
            });
        } else {
            Log.e(TAG, "handler == null");
            startActivity(intent);
        }
    }

    // --------- Listeners and Handlers ---------

    // page view activity listener
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // synchronise page contents
            pgrOnboardingText.setCurrentItem(position, true);

            // play announcement for current page
            if (position == PAGE_1) {
                // page 1
                shuffleApp.sendAccessibilityEvent(R.string.talkback_onboarding_page1_info);
            } else if (position == PAGE_2) {
                // page 2
                shuffleApp.sendAccessibilityEvent(R.string.talkback_onboarding_page2_info);
            } else if (position == PAGE_3) {
                // page 3
                shuffleApp.sendAccessibilityEvent(R.string.talkback_onboarding_page3_info);
            } else {
                // page 4
                shuffleApp.sendAccessibilityEvent(R.string.talkback_onboarding_page4_info);
            }

            // update scroll indicator circles
            LinearLayout lytScrollIndicator = (LinearLayout) findViewById(R.id.lytScrollIndicator);
            // This relies on the indicator having exactly numPages children, as built in onCreate.
            for (int i = 0; i < numPages; i++) {
                View view = lytScrollIndicator.getChildAt(i);
                // set correct resource
                if (i == position) {
                    // this page
                    view.setBackgroundResource(R.drawable.dot_selected);
                } else {
                    // other pages
                    view.setBackgroundResource(R.drawable.dot_idle);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    // page view activity listener
    private ViewPager.OnPageChangeListener onPageTextChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // synchronise page contents
            pgrOnboarding.setCurrentItemPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * The Class onboarding pager for page view.
     */
    private class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Instantiates a new onboarding pager adapter.
         *
         * @param fm the fragment manager
         */
        public OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_1:
                    return new Onboarding1Fragment();
                case PAGE_2:
                    return new Onboarding2Fragment();
                case PAGE_3:
                    return new Onboarding3Fragment();
                // Any position past PAGE_3 gets page 4; with three pages it is never reached.
                default:
                    return new Onboarding4Fragment();
            }
        }

        @Override
        public int getCount() {
            return numPages;
        }
    }

    /**
     * The Class onboarding text pager for page contents view.
     */
    private class OnboardingTextPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Instantiates a new onboarding text pager adapter.
         *
         * @param fm the fragment manager
         */
        public OnboardingTextPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_1:
                    return new OnboardingText1Fragment();
                case PAGE_2:
                    return new OnboardingText2Fragment();
                case PAGE_3:
                    return new OnboardingText3Fragment();
                // Same mapping as the icon adapter, so both pagers show matching pages.
                default:
                    return new OnboardingText4Fragment();
            }
        }

        @Override
        public int getCount() {
            return numPages;
        }
    }

    /**
     * Synchronise two view pagers for content and icons.
     */
    private class SyncScrollOnTouchListener implements View.OnTouchListener {
        private final View syncedView;

        public SyncScrollOnTouchListener(@NonNull View syncedView) {
            this.syncedView = syncedView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            MotionEvent copiedEvent = MotionEvent.obtain(event);
            // Scales x between pagers of different widths. For example, a synced width of 1080 and
            // a source width of 540 give 2.0, so a touch at x=100 lands at syncedX+200. The y
            // value is passed through unchanged.
            float xProportion = syncedView.getWidth() / (float) v.getWidth();
            copiedEvent.setLocation(syncedView.getX() + (event.getX() * xProportion), event.getY());
            syncedView.onTouchEvent(copiedEvent);
            // Returning false lets the touched view still handle its own event.
            return false;
        }
    };



}
