package com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif;

import android.util.Log;

import androidx.core.util.Pair;

import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.AFBFragmentVM;

import java.lang.ref.WeakReference;

/**
 * Base ViewModel for AFBEmailVerifFragment.java
 */
public class AFBEmailVerifFragmentVM<T extends AFBEmailVerifFragmentVM.ViewInterface>
        extends AFBFragmentVM<T> {

   /* -------------------------------------------------------*\
|*-------------------------------------------------------*|
|* ----------------[ PUBLIC API ]----------------------- *|
|* -------------------------------------------------------*|
\* -------------------------------------------------------*/

    private static final String TAG = "AFBEmailVerifFragmentVM";

    /**
     * Stored before anything else in init so onEmailVerificationSent can pass it to
     * setEmailVerificationRequestSent.
     */
    protected AFBUserType user;

    /**
     * Initializer
     */
    public void init(AFBUserType user) {
        this.user = user;
        // A verification email goes out only once per request flag, so re-opening this screen does
        // not send another email while the flag is set.
        if (!AFBAuth.getInstance().emailVerificationRequestSent()) {
            Log.d(TAG, "AFB:- Email verification not sent, sending now...");
            sendEmail();
        }
        // Runs whether or not an email was sent, so the view binds even when sending fails.
        bindData();
    }

    /**
     * Check if need to do email verification check
     * If so, then check if email is verified
     * otherwise, complete the login process
     */
    public void checkVerified() {
        // Before the deadline the user may go home unverified; only after it expires is
        // verification required.
        if (AFBAuth.getInstance().emailVerificationDeadlineExpired()) {
            Log.d(TAG, "AFB:- Check if email verified");
            checkEmailIsVerified();
        } else {
            Log.d(TAG, "AFB:- no email verification check required, launch home");

            launchHome();
        }
    }

    /**
     * Trigger the sending of the email verification to the current user
     */
    public void sendEmail() {
        AFBAuth afbAuth = AFBAuth.getInstance();
        // The sent flag and the toast depend on this result; on failure nothing is recorded, so
        // the next init tries again.
        boolean success = afbAuth.sendEmailVerificationRequest();
        if (success) {
            onEmailVerificationSent();
        }
    }


    /* -------------------------------------------------------*\
   |*-------------------------------------------------------*|
   |* ----------------[ INTERNAL API ]--------------------- *|
   |* -------------------------------------------------------*|
   \* -------------------------------------------------------*/

    /**
     * Called when email verification is successfully sent
     */
    protected void onEmailVerificationSent() {
        // request has been sent out, set flag
        AFBAuth.getInstance().setEmailVerificationRequestSent(user);

        // notify user
        toast(getVerificationEmailSentMessage());
    }

    /**
     * Check if the email has been verified
     */
    protected void checkEmailIsVerified() {
        // async result handler
        AFBAsyncTaskCallback<Pair<Boolean, Exception>> callback = new AFBAsyncTaskCallback<Pair<Boolean, Exception>>() {
            @Override
            public void onAsyncComplete(Pair<Boolean, Exception> response) {
                // Cleared before handling the result so the progress state ends even if handling
                // leads away from this screen.
                inProgress(false);

                handleEmailVerificationCheckResponse(response);
            }
        };
        WeakReference<AFBAsyncTaskCallback<Pair<Boolean, Exception>>> emailVerifCheckCallback = new WeakReference<>(callback);

        // call is email verified
        inProgress(true);
        AFBAuth.getInstance().isCurrentUserEmailVerified(emailVerifCheckCallback);
    }

    /**
     * Handle result of email verification check request
     *
     * @param response - response
     */
    protected void handleEmailVerificationCheckResponse(Pair<Boolean, Exception> response) {
        // A null response is dropped silently, leaving the user on this screen with no message.
        if (response == null) {
            return;
        }
        // A null first is treated as not verified, as is false; any exception in second is not
        // shown to the user.
        if (response.first != null && response.first) {
            Log.d(TAG, "AFB:- email verified, launch home");
            // handler login flow
            launchHome();
        } else {
            Log.d(TAG, "AFB:- email not verified");
            // inform the user that they need to validate the email
            toast(getEmailCouldNotBeVerifiedMessage());
        }
    }

    /**
     * Launch the login flow with the built in home, or self managed
     */
    protected void launchHome() {
        // Both branches mark login complete first; they differ only in whether home is shown or
        // the task just finishes.
        if (AFBAuth.getInstance().isFinishByLaunchingHome()) {
            AFBAuth.getInstance().loginProcessComplete();

            // launch the home page
            showHomePage();
        } else {
            AFBAuth.getInstance().loginProcessComplete();

            // finish this task
            finishTask();
        }
    }

    @Override
    protected void showHomePage() {
        // The view may already be detached when an async result arrives; without a view there is
        // nothing to show.
        if (view == null) {
            return;
        }

        ((ViewInterface) view).showHome();
    }

    /**
     * Get the message to be displayed to user when the email could not be verified
     *
     * @return String - message
     */
    protected String getEmailCouldNotBeVerifiedMessage() {
        return "Your email address has not been verified, please follow the link from the email sent to your address";
    }

    /**
     * Get the message to display to the user when the verification email has been sent successfully
     * @return String - message
     */
    protected String getVerificationEmailSentMessage() {
        return "An email has been sent to you address, please follow the link to validate";
    }


    /* -------------------------------------------------------*\
    |*-------------------------------------------------------*|
    |* ----------------[ ViewInterface ]-------------------- *|
    |* -------------------------------------------------------*|
    \* -------------------------------------------------------*/

    public interface ViewInterface<Z extends AFBEmailVerifFragmentVM> extends AFBFragmentVM.ViewInterface<Z> {
    }

}
