/*
 * Wraps Facebook login for Firebase sign-in behind a lazily created singleton. init stores the
 * Application weakly, creates the CallbackManager, initialises the SDK, registers a LoginManager
 * callback and lifecycle callbacks that track the latest activity, and stores the language
 * strings. loginSignUp saves the caller's callback and starts login from the tracked activity. The
 * host must forward activity results to onActivityResult so the CallbackManager can reach the
 * registered callback, which reports a Pair of result or exception. getCredential turns the
 * resulting access token into a Firebase credential, and getUserEmailAddress fetches the email
 * through a Graph request.
 */
package com.renvolia.framework.firebaseauth.idp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.util.Pair;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.R;
import com.renvolia.framework.firebaseauth.model.AFBLanguageStrings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AFBFacebook
{

    private static final String TAG = "AFBFacebook";

    /**
     * Created in init; onActivityResult dereferences it, so init must run before any activity
     * result is forwarded.
     */
    private CallbackManager mCallbackManager;

    /**
     * Both references are held weakly; the getters return null before they are set or once the
     * referent has been collected.
     */
    private WeakReference<Application> application;
    private WeakReference<Activity> activity;

    private Application getApplication()
    {
        if (application == null) return null;
        return application.get();
    }

    /**
     * Reads the facebook_app_id string resource, or returns null when no Application is given.
     */
    public static String getFacebookId(Application application)
    {
        if (application == null) return null;
        return application.getString(R.string.facebook_app_id);
    }

    /**
     * Each lifecycle callback replaces the reference, so the activity most recently created,
     * started, resumed or paused is the one used for login.
     */
    private void setCurrentActivity(Activity activity)
    {
        this.activity = new WeakReference<>(activity);
    }


    private Activity getActivity()
    {
        if (activity == null) return null;
        return activity.get();
    }

    //--------------------------------------
    // singleton
    //--------------------------------------

    private static AFBFacebook instance;

    private AFBFacebook()
    {

    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static AFBFacebook getInstance()
    {
        if (instance == null)
        {
            instance = new AFBFacebook();
        }
        return instance;
    }

    //--------------------------------------
    // helpers
    //--------------------------------------

    public void init(Application application, AFBLanguageStrings languageStrings)
    {
        Log.d(TAG, "AFB:- Facebook Init");
        // Must be stored before registerForActivityCallbacks, which returns early without an
        // Application, and then no activity is ever tracked.
        this.application = new WeakReference<>(application);
        // The CallbackManager has to exist before registerForLoginCallback hands it to
        // LoginManager.
        mCallbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(application);
        registerForLoginCallback();
        registerForActivityCallbacks();
        setLanguageStrings(languageStrings);
    }

    //--------------------------------------
    // language strings
    //--------------------------------------

    private AFBLanguageStrings languageStrings;

    /**
     * Replaces the strings used for messages built from later errors, since they are read only
     * when an error is resolved.
     */
    public void setLanguageStrings(AFBLanguageStrings languageStrings)
    {
        this.languageStrings = languageStrings;
    }

    //--------------------------------------
    // login sign up details callback
    //--------------------------------------

    private AFBAsyncTaskCallback<Pair<LoginResult, Exception>> loginCallback;

    /**
     * The callback reads loginCallback when a result arrives, so results go to whichever callback
     * the latest loginSignUp stored: success gives (result, null), cancel gives (null, null),
     * error gives (null, exception).
     */
    private void registerForLoginCallback()
    {
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        Log.d(TAG, "AFB:- Facebook Success - Login");
                        if (loginCallback != null)
                        {
                            loginCallback.onAsyncComplete(new Pair<>(loginResult, null));
                        }
                    }

                    @Override
                    public void onCancel()
                    {
                        Log.d(TAG, "AFB:- Facebook Login - Cancel");
                        if (loginCallback != null)
                        {
                            // A cancel is told apart from an error only by both Pair members being
                            // null.
                            loginCallback.onAsyncComplete(new Pair<>(null, null));
                        }
                    }

                    @Override
                    public void onError(FacebookException error)
                    {
                        Log.e(TAG, "AFB- Facebook Login - Error");
                        Log.w(TAG, String.valueOf(error.getMessage()));
                        if (loginCallback != null)
                        {
                            // The exception carries the generic Facebook error string, or a null
                            // message when no language strings were set; the SDK message is only
                            // logged.
                            loginCallback.onAsyncComplete(new Pair<>(null,
                                    new Exception(resolveAndLocaliseException(languageStrings))));
                        }
                    }
                });
    }

    /**
     * Queries the Graph "me" node with the login's access token, asynchronously; the callback
     * receives the email, or null when the response has no "email" field and getString throws
     * JSONException.
     */
    public void getUserEmailAddress(LoginResult loginResult, final AFBAsyncTaskCallback<String> callback)
    {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback()
                {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response)
                    {
                        String emailAddress = null;

                        try
                        {
                            Log.i(TAG, response.toString());
                            emailAddress = response.getJSONObject().getString("email");
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        if (callback != null)
                        {
                            callback.onAsyncComplete(emailAddress);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Asks only for id and email; parameters must be set before executeAsync sends the
        // request.
        parameters.putString("fields", "id,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    //--------------------------------------
    // error handling
    //--------------------------------------

    private String resolveAndLocaliseException(AFBLanguageStrings languageStrings)
    {
        // Without language strings no message can be resolved, so null is returned.
        if (languageStrings == null) return null;

        String message = null;

        message = languageStrings.facebookGenericError;

        return message;
    }

    //--------------------------------------
    // activity callbacks
    //--------------------------------------

    private void registerForActivityCallbacks()
    {
        if (getApplication() == null) return;
        getApplication().registerActivityLifecycleCallbacks(new Application
                .ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle)
            {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity)
            {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
            {

            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {

            }
        });
    }

    //--------------------------------------
    // Login/signup
    //--------------------------------------

    public void loginSignUp(AFBAsyncTaskCallback<Pair<LoginResult, Exception>> callback)
    {
        // Without a tracked activity the call returns without ever invoking the callback.
        Activity activity = getActivity();
        if (activity == null) return;

        // Stored before login starts so the registered LoginManager callback can find it; this
        // replaces any earlier caller.
        loginCallback = callback;

        // The email permission is requested alongside public_profile so the email field asked for
        // in getUserEmailAddress can be returned.
        String[] permissions = {"public_profile", "email"};
        List<String> permissionsList = new ArrayList<String>(Arrays.asList(permissions));
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionsList);
    }

    public AuthCredential getCredential(AccessToken accessToken)
    {
        // A null token yields a null credential instead of calling FacebookAuthProvider.
        if (accessToken == null) return null;

        return FacebookAuthProvider.getCredential(accessToken.getToken());
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returns whether the CallbackManager handled the result; the host activity must forward
        // its results here for the login callback to fire.
        return mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logout()
    {
        Log.d(TAG, "AFB- Facebook logout");
        if (LoginManager.getInstance() != null)
        {
            LoginManager.getInstance().logOut();
        }
    }

}
