package com.renvolia.framework.firebaseauth.viewmodel.fragment.loginsignup;

import android.util.Log;

import androidx.core.util.Pair;
import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.firebase.AFBFirebase;
import com.renvolia.framework.firebaseauth.idp.AFBFacebook;
import com.renvolia.framework.firebaseauth.model.AFBLanguageStrings;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.utils.AFBEmailValidator;
import com.renvolia.framework.firebaseauth.utils.OnOkInSoftKeyboardListener;
import com.renvolia.framework.firebaseauth.utils.Utils;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.AFBFragmentVM;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base ViewModel for AFBLoginSignUpFragment.java
 */
public class AFBLoginSignUpFragmentVM<T extends AFBLoginSignUpFragmentVM.ViewInterface>
        extends AFBFragmentVM<T> implements OnOkInSoftKeyboardListener {

   /* -------------------------------------------------------*\
   |*-------------------------------------------------------*|
   |* ----------------[ PUBLIC API ]----------------------- *|
   |* -------------------------------------------------------*|
   \* -------------------------------------------------------*/

    private static final String TAG = "AFBLoginSignUpFragmentVM";

    /**
     * Replaced in loginAnonymously by the user from AFBAuth, so it need not stay the instance
     * passed to init.
     */
    protected AFBUserType user;

    /**
     * Held in a field so the callback stays strongly reachable for as long as this view model
     * lives, keeping callbackWR from being cleared.
     */
    private AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse> loginSignUpCallback = new AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>() {
        @Override
        public void onAsyncComplete(AFBAuth.AFBLoginSignUpResponse response) {
            inProgress(false);

            handleLoginSignUpResponse(response);
        }
    };

    private WeakReference<AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>> callbackWR = new WeakReference<>(loginSignUpCallback);

    /**
     * Handle response for login / sign up
     *
     * @param response - result
     */
    protected void handleLoginSignUpResponse(AFBAuth.AFBLoginSignUpResponse response) {
        if (response == null) {
            return;
        }
        // Success needs both no exception and a user; an exception-free response with a null user
        // falls to the error path and shows nothing.
        if (response.e == null && response.user != null) {
            handleLoginSignUpComplete(response.user, response.type);
        } else { // exception
            handleLoginSignUpException(response.e);
        }
    }

    /**
     * Called on successful login / sign up
     *
     * @param user - user details
     * @param loginSignUpResult - login / sign up status
     */
    protected void handleLoginSignUpComplete(AFBUserType user,
                                             AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp loginSignUpResult) {
        if (user == null) {
            return;
        }

        // Only non-guest accounts go to the almost-done page; a "firebase" provider skips it even
        // when sign up is not complete.
        if (!user.isSignUpComplete() && !Utils.safeStringCompare(user.getProvider(), "firebase")) {
            Log.d(TAG, "AFB:- sign in not complete show almost done page");
            showAlmostDone(user);
        } else if (Utils.safeStringCompare(user.getProvider(), "firebase")) {
            Log.d(TAG, "AFB:- Guest sign up complete, finish login");

            handleGuestSignUpComplete();
        } else {
            Log.d(TAG, "AFB:- sign in complete finish login");
            finishLogin();
        }
    }

    /**
     * Handle the completion of an anonymous sign up
     */
    protected void handleGuestSignUpComplete() {
        // Uses the field, not the user passed to handleLoginSignUpComplete; these differ when the
        // response carries another instance.
        AFBAuth.getInstance().completeSignUpForAFBUser(user);

        finishLogin();
    }

    /**
     * Finish the login process
     */
    protected void finishLogin() {
        if (AFBAuth.getInstance().isFinishByLaunchingHome()) {
            Log.d(TAG, "AFB:- Finish login buy launching home");
            AFBAuth.getInstance().loginProcessComplete();

            // launch the home page
            showHomePage();
        } else {
            Log.d(TAG, "AFB:- Finish login buy launching finishing task");
            AFBAuth.getInstance().loginProcessComplete();

            // finish this task
            finishTask();
        }
    }

    /**
     * Handle errors / exceptions during login / sign up process
     *
     * @param e - exception
     */
    protected void handleLoginSignUpException(Exception e) {
        // A null exception shows no toast, so the user gets no feedback.
        if (e != null) {
            toast(e.getLocalizedMessage());
        }
    }

    protected void init(AFBUserType user) {
        this.user = user;
        bindData();
    }

    /**
     * Call Facebook login
     */
    public void loginFacebook() {
        if (user == null) {
            return;
        }

        Log.d(TAG, "AFB:- Start facebook login/sign up");

        // Clears any earlier Facebook session before a new login starts.
        AFBFacebook.getInstance().logout();

        // The provider on the user picks which login AFBAuth.loginSignUpUser runs.
        user.setProvider("facebook");

        inProgress(true);
        AFBAuth.getInstance().loginSignUpUser(user, callbackWR);
    }

    /**
     * Call Google login
     */
    public void loginGoogle() {
        if (user == null) {
            return;
        }

        Log.d(TAG, "AFB:- Start Google login/sign up");

        user.setProvider("google");

        inProgress(true);
        AFBAuth.getInstance().loginSignUpUser(user, callbackWR);
    }

    /**
     * Logic for when login anonymously
     */
    public void loginAnonymously() {
        // An existing anonymous session is reused and no new sign up starts; the result is
        // reported as LOGGED_IN.
        if (AFBAuth.getInstance().isCurrentUserUsingProvider("firebase")) {
            // user already logged in anonymously, continue
            Log.d(TAG, "AFB:- login anonymously");

            handleLoginSignUpComplete(user, AFBFirebase.AFBFirebaseLoginSignUpResponse.LoginOrSignUp.LOGGED_IN);
        } else {
            // going to start anonymous sing up, make sure current user is logged out
            Log.d(TAG, "AFB:- begin anonymous user sign up");

            // Logs out first so the anonymous sign up does not run on top of a signed-in user.
            AFBAuth.getInstance().logout();

            // Fresh user taken from AFBAuth after logout; it must not be null or setProvider
            // throws.
            user = AFBAuth.getInstance().getAFBUser();

            user.setProvider("firebase");

            // beign anonymous sign up
            inProgress(true);
            AFBAuth.getInstance().loginSignUpUser(user, callbackWR);
        }
    }

    /* -------------------------------------------------------*\
    |* -------------[ PUBLIC MVVM PROPERTIES ]-------------- *|
    \* -------------------------------------------------------*/

    @Bindable
    public String email;
    @Bindable
    public String emailError;


    /**
     * Logic for when Next button pressed
     */
    public void onNext() {
        // Trimmed before validation, so spaces around an address do not fail the check or reach
        // the provider lookup.
        if (!Utils.isEmpty(email)) {
            email = email.trim();
        }
        validateAndShowEmailLoginOrSignUp();
    }

    /**
     * Check that the inputs are valid, and continue if so
     * otherwise, show the error
     */
    protected void validateAndShowEmailLoginOrSignUp() {
        // validate input
        Log.d(TAG, "AFB:- validate input");
        if (validateInput()) {
            Log.d(TAG, "AFB:- inputs valid check if should login or sing up via email");

            // valid, show next view
            showEmailLoginOrSignUp(email);
        }
    }

    /**
     * Check if the inputs are currently valid
     *
     * @return boolean - true = inputs are valid, false = not valid
     */
    protected boolean validateInput() {
        // email
        return validateEmail();
    }

    /**
     * Check format and content of the email
     */
    protected boolean validateEmail() {
        AFBEmailValidator emailValidator = new AFBEmailValidator();
        // Empty input fails with the same error message as a malformed address.
        if (!Utils.isEmpty(email) && emailValidator.validate(email)) {
            Log.d(TAG, "AFB:- email is valid");
            // valid, clear error
            emailError = null;
            notifyPropertyChanged(BR.emailError);

            return true;
        } else {
            Log.d(TAG, "AFB:- email is not valid");
            // not valid, highlight error
            emailError = getEmailValidationError();
            notifyPropertyChanged(BR.emailError);

            return false;
        }
    }

    /* -------------------------------------------------------*\
   |*-------------------------------------------------------*|
   |* ----------------[ INTERNAL API ]--------------------- *|
   |* -------------------------------------------------------*|
   \* -------------------------------------------------------*/

    /**
     * Once the email is known to be valid,
     * determine if login or sign up should be shown
     */
    private void showEmailLoginOrSignUp(String email) {
        // Without a view no request is made and no progress is shown.
        if (view == null) {
            return;
        }

        // async result handler
        AFBAsyncTaskCallback<Pair<List<String>, Exception>> callback = new AFBAsyncTaskCallback<Pair<List<String>, Exception>>() {
            @Override
            public void onAsyncComplete(Pair<List<String>, Exception> response) {
                inProgress(false);
                // Copies the trimmed email onto the user before the result picks the next page, so
                // sign up and login screens receive it.
                populateUser();
                handleIsRegisteredByEmailResult(response, email);
            }
        };
        WeakReference<AFBAsyncTaskCallback<Pair<List<String>, Exception>>> getProvidersFromEmailCallback = new WeakReference<>(callback);

        // do request
        inProgress(true);
        AFBAuth.getInstance().getProvidersForEmail(email, getProvidersFromEmailCallback);
    }

    /**
     * Add data to user for sign up processing
     */
    protected void populateUser() {
        if (user == null) {
            return;
        }

        user.setEmail(email);
    }

    /**
     * Called on completion of request to check if email address is registered
     *
     * @param result        - result
     * @param email         - email address used
     */
    protected void handleIsRegisteredByEmailResult(Pair<List<String>, Exception> result, String email) {
        // Assumes result is not null; an error takes priority over any provider list returned with
        // it.
        if (result.second != null) {
            // error
            final String message = result.second.getLocalizedMessage();
            Log.e(TAG, "AFB:- Error checking if email is registered, " + message);

            toast(message);
        } else if (Utils.isEmpty(result.first)) {
            // is not registered -> show sign up page
            Log.d(TAG, "AFB:- email is not registered show email sign up page");

            showEmailSignUp(email);
        } else {
            // "password" in the list means an email/password account exists; any other provider
            // only gives a message.
            if (result.first.contains("password")) {
                Log.d(TAG, "AFB:- email is registered show email login page");

                showEmailLogin(email);
            } else {
                // email is using some other login provider
                Log.d(TAG, "AFB:- Account already exists with the same email on another provider");
                AFBLanguageStrings languageStrings = AFBAuth.getInstance().getLanguageStrings();
                // With no language strings loaded the user gets no message here.
                if (languageStrings != null) {
                    toast(languageStrings.firebaseAccountAlreadyExistsWithDifferentCredentials);
                }
            }
        }
    }

    /**
     * Show the email login
     *
     * @param email - email addrdess used to login
     */
    protected void showEmailLogin(String email) {
        if (view == null) {
            return;
        }

        ((ViewInterface) view).showEmailLogin(email);
    }

    /**
     * Show the email sign up
     *
     * @param email - email address used to sign up
     */
    protected void showEmailSignUp(String email) {
        if (view == null) {
            return;
        }

        ((ViewInterface) view).showEmailSignUp(email);
    }

    /**
     * Show almost done page
     * @param user - user details
     */
    protected void showAlmostDone(AFBUserType user) {
        if (view == null) {
            return;
        }

        ((ViewInterface) view).showAlmostDone(user);
    }
    /* -------------------------------------------------------*\
   |*-------------------------------------------------------*|
   |* ----------------[ OnOkInSoftKeyboardListener ]------- *|
   |* -------------------------------------------------------*|
   \* -------------------------------------------------------*/

    @Override
    public void onOkInSoftKeyboard() {
        onNext();
    }

    /**
     * Get error message for invalid email
     */
    protected String getEmailValidationError() {
        return "Please enter a valid email address";
    }

    /* -------------------------------------------------------*\
    |*-------------------------------------------------------*|
    |* ----------------[ ViewInterface ]-------------------- *|
    |* -------------------------------------------------------*|
    \* -------------------------------------------------------*/

    public interface ViewInterface<Z extends AFBLoginSignUpFragmentVM> extends AFBFragmentVM.ViewInterface<Z> {

        /**
         * Show email login page
         *
         * @param email - email address
         */
        void showEmailLogin(String email);

        /**
         * Show email sign up page
         *
         * @param email - email address
         */
        void showEmailSignUp(String email);

        /**
         * Show the almost done view
         */
        void showAlmostDone(AFBUserType user);
    }
}
