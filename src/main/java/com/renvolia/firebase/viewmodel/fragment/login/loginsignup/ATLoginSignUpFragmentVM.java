/*
 * Extends the framework's login/sign-up view model so that account and guest logins pass through
 * the app's API before the framework finishes them. init decides whether the guest button shows,
 * from a launch count and config values. Each login entry point stores whether the current
 * Firebase user is anonymous and records a provider tag, then hands off to the superclass. The
 * superclass later calls back into handleLoginSignUpComplete or handleGuestSignUpComplete. Those
 * fetch an API token, and may register or refresh the user, before calling the superclass version.
 * The provider field, the anonymous-start flag in LoginUtils and the inProgress indicator are
 * shared across these asynchronous steps.
 */
package com.renvolia.firebase.viewmodel.fragment.login.loginsignup;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.databinding.Bindable;

import com.google.firebase.auth.FirebaseUser;
import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.database.DatabaseManagerFactory;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.firebase.AFBFirebase;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.loginsignup.AFBLoginSignUpFragmentVM;
import com.renvolia.framework.model.Settings;
import com.renvolia.framework.model.okhttp3.ConfigFeed;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import ie.dalmetix.BR;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.ShuffleUser;

import java.util.ArrayList;
import java.util.List;

public class ATLoginSignUpFragmentVM extends AFBLoginSignUpFragmentVM<ATLoginSignUpFragmentVM.ViewInterface> {

    @Bindable
    public
    String loginIntroText;
    /**
     * Set to true only by showEmailLogin; nothing in this class sets it back to false.
     */
    @Bindable
    public
    boolean emailVisible;
    @Bindable
    public
    boolean emailHasFocus = false;

    /**
     * Starts as an empty list, so bindings have something to read before init runs; init then
     * points it at the application's list object.
     */
    @Bindable
    public
    List<String> termsAndPrivacyPlaceholders = new ArrayList<>();
    @Bindable
    public
    List<String> termsAndPrivacyLinks = new ArrayList<>();
    /**
     * Computed once in init; it is not recalculated if the config or launch count changes later.
     */
    @Bindable
    public
    boolean enableGuestLogin;

    /**
     * Tag of the most recent login attempt ("password", "firebase" or another provider string);
     * null until a login method runs. handleLoginSignUpComplete reads it to pick the next screen
     * and to re-initialise the user.
     */
    private String provider;
    private Settings settings;

    public interface ViewInterface extends AFBLoginSignUpFragmentVM.ViewInterface<ATLoginSignUpFragmentVM> {
    }

    /**
     * The bindable fields are assigned before super.init(user), so they already hold their values
     * when the superclass sets up the view.
     */
    public void init(final AFBUserType user,
                     final ConfigFeed configFeed,
                     final Settings settings) {
        termsAndPrivacyPlaceholders = BaseApplication.getInstance().termsAndPrivacyPlaceholders;
        termsAndPrivacyLinks = BaseApplication.getInstance().termsAndPrivacyLinks;
        enableGuestLogin = shouldEnableTryAsGuest(configFeed, settings);
        this.settings = settings;
        super.init(user);
    }

    /**
     * Should we display the guest login button
     *
     * @param configFeed from config feed
     * @param settings   settings for app
     * @return true if the guest trial has not expired or guest login is always enabled
     */
    private boolean shouldEnableTryAsGuest(final ConfigFeed configFeed,
                                           final Settings settings) {
        // Example: with the default expiry of 3 and app_launches at 4, the trial has expired, so
        // the button shows only if misc/guestAlwaysEnabled parses as true.
        return !guestTrialExpired(settings, configFeed) || guestAlwaysEnabled(configFeed);
    }

    /**
     * Check if the guest option has expired
     *
     * @param settings   saved in SharedPrefs
     * @param configFeed from config feed
     * @return true if the app has been launched more times than the guest trial expiry allows
     */
    private boolean guestTrialExpired(final Settings settings,
                                      final ConfigFeed configFeed) {
        if (settings == null) {
            return false;
        }
        // The comparison is strict: 3 launches with an expiry of 3 is not expired, but 4 is. With
        // null settings the trial never expires.
        return settings.getInt("app_launches") > getGuestTrialExpiry(configFeed);
    }


    /**
     * Get app launches before disabling guest mode
     *
     * @param configFeed from config feed
     * @return configured number of launches, 3 if not set or invalid
     */
    private int getGuestTrialExpiry(final ConfigFeed configFeed) {
        // The fallback of 3 is used when the feed is null, the value is empty or the value fails
        // to parse. For example "5" gives 5, while "abc" throws NumberFormatException, is caught,
        // and leaves 3.
        int guestTrialExpiry = 3;
        if (configFeed == null) {
            return guestTrialExpiry;
        }
        final String guestTrialExpiryValue = configFeed.getValue("misc", "guestTrialExpiryPeriodLaunches");
        if (Utils.isEmpty(guestTrialExpiryValue)) {
            return guestTrialExpiry;
        }
        try {
            guestTrialExpiry = Integer.valueOf(guestTrialExpiryValue);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return guestTrialExpiry;
    }


    /**
     * Check if guest login is always enabled
     *
     * @param configFeed from config feed
     * @return value of misc/guestAlwaysEnabled, false if not set
     */
    private boolean guestAlwaysEnabled(final ConfigFeed configFeed) {
        boolean guestAlwaysEnabled = false;
        if (configFeed == null) {
            return guestAlwaysEnabled;
        }
        final String guestTrialExpiryValue = configFeed.getValue("misc", "guestAlwaysEnabled");
        if (Utils.isEmpty(guestTrialExpiryValue)) {
            return guestAlwaysEnabled;
        }
        try {
            // Boolean.valueOf gives true only for "true" in any letter case; every other text,
            // such as "yes" or "1", gives false.
            guestAlwaysEnabled = Boolean.valueOf(guestTrialExpiryValue);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return guestAlwaysEnabled;
    }

    /**
     * Notifies both properties so the bound views show the email form and move focus to it
     * together.
     */
    public void showEmailLogin() {
        emailVisible = true;
        emailHasFocus = true;
        notifyPropertyChanged(BR.emailVisible);
        notifyPropertyChanged(BR.emailHasFocus);
    }

    /**
     * Each sign-in entry point stores whether the current Firebase user is anonymous before the
     * attempt. This lets later callbacks tell that an existing guest is upgrading. It also clears
     * the stored API authorization token so a stale one is not reused.
     */
    @Override
    public void loginFacebook() {
        LoginUtils.setUserDidStartAsAnonymous(isUserAnonymous());
        BaseApplication.getInstance().clearUserAuthorizationToken();
        provider = "facebook";
        super.loginFacebook();
    }

    @Override
    public void loginGoogle() {
        LoginUtils.setUserDidStartAsAnonymous(isUserAnonymous());
        BaseApplication.getInstance().clearUserAuthorizationToken();
        provider = "google";
        super.loginGoogle();
    }

    @Override
    protected void validateAndShowEmailLoginOrSignUp() {
        LoginUtils.setUserDidStartAsAnonymous(isUserAnonymous());
        BaseApplication.getInstance().clearUserAuthorizationToken();
        provider = "password";
        super.validateAndShowEmailLoginOrSignUp();
    }

    /**
     * Unlike the other entry points, the API authorization token is kept here.
     */
    @Override
    public void loginAnonymously() {
        LoginUtils.setUserDidStartAsAnonymous(isUserAnonymous());
        provider = "firebase";
        super.loginAnonymously();
    }

    /**
     * Returns false when no Firebase user is signed in, so "no user" and "registered user" look
     * the same to callers.
     */
    private boolean isUserAnonymous() {
        final FirebaseUser currentUser = AFBFirebase.getInstance().getCurrentUser();
        if (currentUser == null) {
            return false;
        }

        return currentUser.isAnonymous();
    }

    /**
     * A guest who already existed is checked against the API by fetching its token. Only an empty
     * token with status 404 leads to registration. A fresh guest is registered straight away. Here
     * `user` is the field inherited from the superclass.
     */
    @Override
    protected void handleGuestSignUpComplete() {
        if (LoginUtils.didUserStartAsAnonymous()) {
            Log.i("AFB:- Guest login complete, user already existed in firebase");
            BaseApplication.getInstance().getUserToken(user.getUid(), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
                @Override
                public void onAsyncComplete(Pair<Integer, String> result) {
                    // Cases: (404, empty) registers the guest. (500, empty) or (null, empty)
                    // completes normally. Any non-empty token also completes normally.
                    if (Utils.isEmpty(result.second)) {
                        if (result.first != null && result.first == 404) {
                            Log.i("AFB:- API cannot find anonymous user, attempt to register");
                            registerGuestUserWithAPI(user);
                        } else {
                            ATLoginSignUpFragmentVM.super.handleGuestSignUpComplete();
                        }
                    } else {
                        ATLoginSignUpFragmentVM.super.handleGuestSignUpComplete();
                    }
                }
            });
        } else {
            Log.i("AFB:- Guest login complete, register anonymous user with API...");
            registerGuestUserWithAPI(user);
        }
    }

    /**
     * Turns the progress indicator on; handleShuffleGuestRegistrationResponse turns it off. The
     * cast needs the user to be a ShuffleUser, otherwise a ClassCastException is thrown.
     */
    private void registerGuestUserWithAPI(final AFBUserType user) {
        inProgress(true);
        BaseApplication.getInstance().registerAnonymousUser((ShuffleUser) user, new AFBAsyncTaskCallback<Boolean>() {
            @Override
            public void onAsyncComplete(Boolean result) {
                Log.i("Anonymous user registered with API, success == " + (result == null ? false : result));
                handleShuffleGuestRegistrationResponse(result);
            }
        });
    }

    /**
     * The token is fetched whether or not registration succeeded, and its result is not inspected.
     * The outcome depends only on `success`. The final step is posted to the main looper so the
     * superclass call, the toast and the logout run on the main thread.
     */
    private void handleShuffleGuestRegistrationResponse(final Boolean success) {
        Log.i("AFB:- Anonymous user registered, get user token from API and handle guest sign up competition...");
        BaseApplication.getInstance().getUserToken(this.user.getUid(), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
            @Override
            public void onAsyncComplete(Pair<Integer, String> result) {
                inProgress(false);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is treated as false, matching the logged value.
                        if (success != null && success) {
                            ATLoginSignUpFragmentVM.super.handleGuestSignUpComplete();
                        } else {
                            toast("Error: There was a problem registering with API");
                            // On failure the session is signed out instead of being left
                            // half-registered.
                            AFBAuth.getInstance().logout();
                        }
                    }
                });
            }
        });
    }

    /**
     * There are three paths. The first is a guest upgrade that is not finished, which leads to a
     * sign-up screen. The second covers anonymous users and fresh sign-ups, which complete
     * directly. The third is an account login, which first fetches an API token.
     */
    @Override
    protected void handleLoginSignUpComplete(final AFBUserType user,
                                             final AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp type) {
        if (user == null) return;
        // This matches a logged-in result whose Firebase user is no longer anonymous while the
        // model still carries the "firebase" provider. The model is rebuilt from the current
        // Firebase user with the recorded provider. Then the email sign-up form is shown for
        // "password", or the almost-done screen for other providers, and processing stops.
        if (type == AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp.LOGGED_IN && !isUserAnonymous()
                && Utils.safeStringCompare(user.getProvider(), "firebase")) {
            Log.i("AFB:- User is anonymous and sign up/link is not complete");
            LoginUtils.setUserDidStartAsAnonymous(true);
            user.initFromFBUser(AFBFirebase.getInstance().getCurrentUser(), provider);
            inProgress(false);
            if (Utils.safeStringCompare(provider, "password")) {
                super.showEmailSignUp(user.getEmail());
            } else {
                super.showAlmostDone(user);
            }
            return;
        }

        // Only account logins (not anonymous, not SIGNED_UP) go through the API token fetch below.
        if (Utils.safeStringCompare(user.getProvider(), "firebase")) {
            Log.i("AFB:- login sign up complete, user is anonymous");
            super.handleLoginSignUpComplete(user, type);
        } else {
            if (type == AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp.SIGNED_UP) {
                super.handleLoginSignUpComplete(user, type);
            } else {
                Log.i("AFB:- login complete, get user token from API...");
                inProgress(true);
                BaseApplication.getInstance().getUserToken(user.getUid(), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
                    @Override
                    public void onAsyncComplete(Pair<Integer, String> result) {
                        // Only the token string is passed on; the status code in result.first is
                        // ignored on this path.
                        handleGetUserTokenResponse(user, result.second, type);
                    }
                });
            }
        }
    }

    /**
     * With an empty token, login completes with the original user. Otherwise the user is refreshed
     * from the API, and completion continues in handleGetUserResponse.
     */
    private void handleGetUserTokenResponse(final AFBUserType user,
                                            final String token,
                                            final AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp type) {
        if (Utils.isEmpty(token)) {
            Log.i("AFB:- API User token is empty");
            inProgress(false);
            super.handleLoginSignUpComplete(user, type);
        } else {
            Log.i("AFB:- API User token is not empty updating user details from API");
            DatabaseManagerFactory.getInstance().getDatabase().refreshUserFromAPI(new AFBAsyncTaskCallback<ShuffleUser>() {
                @Override
                public void onAsyncComplete(ShuffleUser result) {
                    handleGetUserResponse(result, type);
                }
            });
        }
    }

    /**
     * Completes login with the refreshed user from the API rather than the one Firebase returned.
     * A null result only shows a toast, so login is not completed; progress has already been
     * turned off.
     */
    private void handleGetUserResponse(final ShuffleUser user,
                                       final AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp type) {
        inProgress(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    Log.e("AFB:- Error: could retrieve user information from API");
                    toast("Error: could retrieve user information");
                } else {
                    Log.i("AFB:- User information updated completing login");
                    ATLoginSignUpFragmentVM.super.handleLoginSignUpComplete(user, type);
                }
            }
        });
    }

}
