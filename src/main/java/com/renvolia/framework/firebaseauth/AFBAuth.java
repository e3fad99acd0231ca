package com.renvolia.framework.firebaseauth;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.util.Pair;
import androidx.databinding.ObservableField;

import com.google.firebase.auth.FirebaseUser;
import com.renvolia.framework.firebaseauth.database.AFBDatabaseManagerFactory;
import com.renvolia.framework.firebaseauth.database.AFBDatabaseManagerFactoryType;
import com.renvolia.framework.firebaseauth.firebase.AFBFirebase;
import com.renvolia.framework.firebaseauth.firebase.AFBFirebase.AFBFirebaseLoginSignUpResponse;
import com.renvolia.framework.firebaseauth.idp.AFBGoogle;
import com.renvolia.framework.firebaseauth.model.AFBAuthInit;
import com.renvolia.framework.firebaseauth.model.AFBLanguageStrings;
import com.renvolia.framework.firebaseauth.model.AFBUserFactory;
import com.renvolia.framework.firebaseauth.model.AFBUserFactoryType;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.user.AFBUserManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/***********************************************************************************************************************
 * Auth Factory singleton
 **********************************************************************************************************************/
public class AFBAuth implements Observer {

    private static final String TAG = AFBAuth.class.getSimpleName();

    /**
     * Held weakly so this singleton does not keep the Application alive; getApplication() returns
     * null before init or after the reference is cleared.
     */
    private static WeakReference<Application> application;

    /**
     * Created lazily in getInstance() without synchronization, so first access is expected from a
     * single thread.
     */
    private static AFBAuth instance;

    private AFBAuthInit authInit;
    /**
     * Defaults used when the AFBAuthInit supplies no factory of its own; init() only replaces them
     * with non-null values.
     */
    private AFBDatabaseManagerFactoryType dbManFactory = new AFBDatabaseManagerFactory();
    private AFBUserFactoryType userFactory = new AFBUserFactory();
    private boolean finishByLaunchingHome;
    private AFBLanguageStrings languageStrings;


    private AFBAuth() {
        super();
    }


    /**
     * Get the application
     *
     * @return the application
     */
    public static Application getApplication() {
        return application == null ? null : application.get();
    }


    /**
     * Get the instance
     *
     * @return the instance
     */
    public static AFBAuth getInstance() {
        if (instance == null) {
            instance = new AFBAuth();
        }

        return instance;
    }


    /**
     * Starts false and is refreshed by updateLoginState(); bound views see true only when the user
     * is logged in, signed up and not blocked by email verification.
     */
    private ObservableField<Boolean> loggedIn = new ObservableField<>(false);


    /**
     * AFB Auth init call
     *
     * @param auth the auth init
     * @param app  the application
     */
    public void init(AFBAuthInit auth, Application app) throws IllegalArgumentException {
        Log.d(TAG, "AFB:- Init");

        // check app
        if (app == null) {
            throw new IllegalArgumentException("Invalid auth init, app cannot be null");
        }
        // Stored before the auth argument is checked, so a null auth still leaves the application
        // reference set.
        application = new WeakReference<>(app);

        // check auth
        if (auth == null) {
            throw new IllegalArgumentException("Invalid auth init, init cannot be null");
        }
        this.authInit = auth;

        AFBDatabaseManagerFactoryType dmf = authInit.getDatabaseManagerFactory();
        if (dmf != null) {
            dbManFactory = dmf;
        }

        AFBUserFactoryType uft = authInit.getUserFactory();
        if (uft != null) {
            userFactory = uft;
        }

        // Language strings must be set before Firebase is initialised, because AFBFirebase.init
        // receives the languageStrings field.
        initLanguages(authInit, getApplication());

        // init firebase
        AFBFirebase.getInstance().init(getApplication(), languageStrings);

        // init the user manager
        AFBUserManager.getInstance().init(getApplication(), dbManFactory, userFactory);

        // assign a new user
        AFBUserManager.getInstance().assignNewUser();

        // setup firebase user
        AFBUserManager.getInstance().setupUser(getCurrentFirebaseUser(), null, this);

        // update the login state
        updateLoginState();
    }


    /**
     * Falls back to strings built from the application when the init supplies none; does nothing
     * if either argument is null.
     */
    private void initLanguages(AFBAuthInit init, Application app) {
        if (init == null || app == null) {
            return;
        }

        AFBLanguageStrings als = init.getLanguageStrings();
        if (als == null) {
            setLanguageStrings(new AFBLanguageStrings(app));
        } else {
            setLanguageStrings(als);
        }
    }


    /**
     * Update the languages strings for the app
     *
     * @param languageStrings the language strings to use
     */
    public void setLanguageStrings(AFBLanguageStrings languageStrings) {
        // Keeps AFBFirebase in step with this instance; null is stored and forwarded as is.
        Log.d(TAG, "AFB:- set languages strings " + (languageStrings != null ? languageStrings.toString() : null));

        this.languageStrings = languageStrings;

        // update firebase
        AFBFirebase.getInstance().setLanguageStrings(languageStrings);
    }


    /**
     * Get the current language strings
     *
     * @return the language strings
     */
    public AFBLanguageStrings getLanguageStrings() {
        return languageStrings;
    }


    /**
     * Get the authentication init
     *
     * @return the init or null
     */
    public AFBAuthInit getAuthInit() {
        return authInit;
    }


    /**
     * Get the login/sign up activity class
     *
     * @return the class
     */
    public Class getLoginSignUpActivityClass() {
        return authInit == null ? null : authInit.getLoginSignUpActivityClass();
    }


    /**
     * Get the email verification activity class
     *
     * @return the class
     */
    public Class getEmailVerificationActivityClass() {
        return authInit == null ? null : authInit.getEmailVerificationActivityClass();
    }


    /**
     * Get the home activity class
     *
     * @return the class
     */
    public Class getHomeActivityClass() {
        return authInit == null ? null : authInit.getHomeActivityClass();
    }


    /**
     * Get the deadline in days for verifying an email
     *
     * @return the email verification deadline in days (0 to always show deadline page and reminder)
     */
    private int getEmailVerificationDeadline() {
        // Without an init the deadline is 0, which emailVerificationDeadlineExpired() treats as
        // already expired.
        return authInit == null ? 0 : authInit.getEmailVerificationDeadline();
    }


    /**
     * Check if the calling activity should finish by launching the next activity
     *
     * @return true to finish by launching the next activity
     */
    public boolean isFinishByLaunchingHome() {
        return finishByLaunchingHome;
    }


    /**
     * Start the login process
     *
     * @param finishByLaunchingHome if true will launch the home page on successful completion
     */
    public void startLoginProcess(boolean finishByLaunchingHome) {
        startLoginProcess(finishByLaunchingHome, null);
    }


    public void startLoginProcess(boolean finishByLaunchingHome, Bundle extras) {
        Log.d(TAG, "AFB:- start login process...");

        Application app = getApplication();
        if (app == null) {
            return;
        }

        // Stored before any activity starts so the launched activity can read it through
        // isFinishByLaunchingHome().
        this.finishByLaunchingHome = finishByLaunchingHome;

        if (isLoggedInButNotVerified()) {
            // user is logged in but not verified so show the email verification page
            Log.d(TAG, "AFB:- logged in but not verified, show email start email verification page " + getEmailVerificationActivityClass());

            Intent intent = new Intent(app, getEmailVerificationActivityClass());
            // NEW_TASK is required because the activity is started from the Application context
            // rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) {
                intent.putExtras(extras);
            }
            app.startActivity(intent);

        } else {
            // user is not logged in so show the login/sign up page
            Log.d(TAG, "AFB:- not logged in start login start up activity " + getLoginSignUpActivityClass());

            // Also taken when the user is fully logged in and verified; only the unverified case
            // goes to the verification page.
            Intent intent = new Intent(app, getLoginSignUpActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) {
                intent.putExtras(extras);
            }
            app.startActivity(intent);
        }
    }


    /**
     * Login process completed
     *
     * Call this from the start up activity to finish the process
     *
     * Clears the finish by launching home flag
     */
    public void loginProcessComplete() {
        // Resets the flag so a later, unrelated login flow does not launch home by default.
        finishByLaunchingHome = false;
        updateLoginState();
    }


    /**
     * Check if the user is logged in
     *
     * @return true if there is a user and their sign up is complete and their email has been verified
     */
    public boolean isLoggedInAndVerified() {
        return getCurrentFirebaseUser() != null && isUserSignUpComplete() && !emailVerificationRequired();
    }


    /**
     * Check if the user is logged in
     *
     * @return true if there is a user and their sign up is complete and their email has not been verified
     */
    public boolean isLoggedInButNotVerified() {
        return getCurrentFirebaseUser() != null && isUserSignUpComplete() && emailVerificationRequired();
    }


    /**
     * Check if email verification is required
     *
     * @return true if email verification is required for the current user
     */
    public boolean emailVerificationRequired() {
        // Only password accounts need verification, and only once the deadline has passed, so
        // users inside the grace period count as logged in and verified.
        return isCurrentUserUsingProvider("password") && !isCurrentUserEmailVerified() && emailVerificationDeadlineExpired();
    }


    /**
     * Check if th deadline has expired. true by default
     *
     * @return true if the deadline has expired
     */
    public boolean emailVerificationDeadlineExpired() {

        int deadline = getEmailVerificationDeadline();
        // A deadline of 0 means verification is required at once.
        if (deadline == 0) {
            return true;
        }

        long now = System.currentTimeMillis();
        long start = getCurrentUserCreateDate();

        // now is in milliseconds and is converted to seconds, so getCurrentUserCreateDate() must
        // return seconds. For example, a user created 3 days and 1 hour ago gives 262800 s, so
        // days is 3, which meets a 3-day deadline.
        long secsDiff = now / 1000L - start;
        // Integer division truncates, so partial days do not count towards the deadline.
        int days = (int) (secsDiff / 86400L);

        return days >= deadline;
    }


    /**
     * Get the logged in observable
     *
     * @return the logged in observable
     */
    public ObservableField<Boolean> getLoginObservable() {
        // Refreshed on each read so a caller never gets a stale value, even without an observer
        // update.
        updateLoginState();
        return loggedIn;
    }


    private void updateLoginState() {
        if (loggedIn == null) {
            return;
        }

        loggedIn.set(isLoggedInAndVerified());
    }


    /**
     * Attempts to logout the current user (firebase and current idp)
     */
    public void logout() {
        Log.d(TAG, "AFB:- logout");

        AFBUserManager.getInstance().logout();
        AFBFirebase.getInstance().logout();
        AFBGoogle.getInstance().logout();

        updateLoginState();
    }


    private FirebaseUser getCurrentFirebaseUser() {
        return AFBFirebase.getInstance().getCurrentUser();
    }


    /**
     * Asynchronously gets all the email providers associated with the provided email address
     * and returns them in the supplied callback
     *
     * @param email    the email address
     * @param listener the task callback that will return the provider list
     */
    public void getProvidersForEmail(String email, WeakReference<AFBAsyncTaskCallback<Pair<List<String>, Exception>>> listener) {
        // The weak reference is resolved once, now; if the callback has already been collected,
        // null is passed on.
        AFBFirebase.getInstance().getProvidersForEmail(email, listener == null ? null : listener.get());
    }


    /**
     * Asynchronously checks if a user has an account and returns the result in the supplied callback
     *
     * @param email    the email address
     * @param listener the task callback that will return the result
     */
    public void isUserRegisteredByEmail(String email, WeakReference<AFBAsyncTaskCallback<Pair<Boolean, Exception>>> listener) {
        AFBFirebase.getInstance().isUserRegisteredByEmail(email, listener == null ? null : listener.get());
    }


    public boolean isCurrentUserUsingProvider(String provider) {
        return AFBFirebase.getInstance().isCurrentUserUsingProvider(provider);
    }


    /**
     * Check if the currently logged in firebase user has verified via email.
     *
     * @return the verified status
     */
    public boolean isCurrentUserEmailVerified() {
        return AFBFirebase.getInstance().isCurrentUserEmailVerified();
    }


    /**
     * Check if the currently logged in firebase user has verified via email.
     *
     * @param listener the task callback to use
     */
    public void isCurrentUserEmailVerified(WeakReference<AFBAsyncTaskCallback<Pair<Boolean, Exception>>> listener) {
        AFBFirebase.getInstance().isCurrentUserEmailVerified(listener == null ? null : listener.get());
    }


    /**
     * Attempts to send a password reset request to the supplied email address
     *
     * @param email the email address
     */
    public void sendPasswordReset(String email) {
        AFBFirebase.getInstance().sendPasswordReset(email);
    }


    /**
     * Login or sign up a user using the provided user
     *
     * @param user     the AFBUser to login or sign up
     * @param listener the callback listener to fire
     */
    public void loginSignUpUser(AFBUserType user, WeakReference<AFBAsyncTaskCallback<AFBLoginSignUpResponse>> listener) {
        loginSignUpUser(user, listener == null ? null : listener.get());
    }


    private void loginSignUpUser(AFBUserType user, AFBAsyncTaskCallback<AFBLoginSignUpResponse> listener) {
        Log.d(TAG, "AFB:- start login/sign up user " + (user != null ? user.toString() : null));

        AFBFirebase.getInstance().loginSignUp(user, new AFBAsyncTaskCallback<AFBFirebaseLoginSignUpResponse>() {

            @Override
            public void onAsyncComplete(AFBFirebaseLoginSignUpResponse response) {
                // The caller's listener is captured strongly here until Firebase completes, even
                // though the public overload took a weak reference.
                handleFirebaseLoginSignUpResponse(response, listener);
            }
        });
    }


    private void handleFirebaseLoginSignUpResponse(AFBFirebaseLoginSignUpResponse result, AFBAsyncTaskCallback<AFBLoginSignUpResponse> listener) {
        if (result == null) {
            // A null result gives no callback at all, so the listener is never notified.
            return;
        }

        // Both an exception and a missing user count as failure; the listener gets only the
        // exception, with no user and no type.
        if (result.e!=null || result.user == null) {
            // failed
            if (listener != null) {
                Log.e(TAG, "AFB:- firebase login/sign up failed");
                listener.onAsyncComplete(new AFBLoginSignUpResponse(null, null, result.e));
            }
            return;
        }

        // Only a non-anonymous user on a LOGGED_IN response is marked as fully signed up; sign-ups
        // and anonymous logins still need completeSignUpForAFBUser().
        boolean isSignUpComplete = !result.user.isAnonymous() && result.type == AFBFirebaseLoginSignUpResponse.LoginOrSignUp.LOGGED_IN;
        Log.d(TAG, "AFB:- firebase login/sign up success, setting up user");

        // setup the record and fire the listener
        AFBUserManager.getInstance().setupUser(result.user, new AFBAsyncTaskCallback<Boolean>() {

                                                   @Override
                                                   public void onAsyncComplete(Boolean bool) {
                                                       if (listener != null) {
                                                           // call back with the user and if it was a login or sign up
                                                           listener.onAsyncComplete(new AFBLoginSignUpResponse(
                                                                   AFBUserManager.getInstance().getUser(),
                                                                   result.type,
                                                                   null));
                                                       }
                                                   }
                                               }, this, isSignUpComplete
        );
    }


    /**
     * Call on an email provider
     *
     * @return true if successful
     */
    public boolean sendEmailVerificationRequest() {
        return AFBFirebase.getInstance().sendEmailVerificationRequest();
    }


    /**
     * Must be called from calling activity OnActivityResult method to handle IDP response
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the result data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AFBFirebase.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    //*************************************************************************
    //**   AFB USER
    //*************************************************************************

    public String getAFBUserUdid() {
        return AFBUserManager.getInstance().getAFBUserUdid();
    }


    public void completeSignUpForAFBUser(AFBUserType user) {
        AFBUserManager.getInstance().completeSignUpForUser(user);
    }


    public boolean isUserSignUpComplete() {
        return AFBUserManager.getInstance().isUserSignUpComplete();
    }


    public void setEmailVerificationRequestSent(AFBUserType user) {
        AFBUserManager.getInstance().setEmailVerificationRequestSent(user);
    }


    public boolean emailVerificationRequestSent() {
        return AFBUserManager.getInstance().emailVerificationRequestSent();
    }


    public long getCurrentUserCreateDate() {
        return AFBUserManager.getInstance().getCurrentUserCreateDate();
    }


    public AFBUserType getAFBUser() {
        return AFBUserManager.getInstance().getUser();
    }


    @Override
    public void update(Observable o, Object arg) {
        // Only changes coming from a user object refresh the login state; notifications from other
        // observables are ignored.
        if (o instanceof AFBUserType) {
            updateLoginState();
        }
    }


    /***********************************************************************************************************************
     * AFB Login Sign Up Response
     **********************************************************************************************************************/
    public static class AFBLoginSignUpResponse {

        public AFBUserType user;
        public AFBFirebaseLoginSignUpResponse.LoginOrSignUp type;
        public Exception e;


        public AFBLoginSignUpResponse(AFBUserType u, AFBFirebaseLoginSignUpResponse.LoginOrSignUp t, Exception er) {
            super();
            this.user = u;
            this.type = t;
            this.e = er;
        }

    }
}
