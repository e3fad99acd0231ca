package com.renvolia.firebase.controller.activity.login;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.utils.Log;

/**
 * Shared state and navigation of the login screens.
 */
public class LoginUtils {

    /**
     * True when the login was opened from the account area, where the user may go back out of it.
     */
    public static boolean startedFromAccount = false;

    /**
     * Whether the Firebase user was anonymous (guest) before this login or sign up began; decides
     * between registering a new API user and updating the guest's.
     */
    private static boolean userDidStartAsAnonymous = false;

    /**
     * Start the home screen as a new task and close the login screens.
     *
     * @param activity the current login screen, may be null
     */
    public static void launchHome(Activity activity) {
        if (activity == null) {
            return;
        }

        Class homeActivityClass = AFBAuth.getInstance().getHomeActivityClass();
        if (homeActivityClass == null) {
            Log.w("AFB:- no home activity class, cannot launch home");
            return;
        }

        Intent intent = new Intent(activity, homeActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        ActivityCompat.finishAffinity(activity);
    }

    public static void setUserDidStartAsAnonymous(boolean didStartAsAnonymous) {
        userDidStartAsAnonymous = didStartAsAnonymous;
    }

    public static boolean didUserStartAsAnonymous() {
        return userDidStartAsAnonymous;
    }
}
