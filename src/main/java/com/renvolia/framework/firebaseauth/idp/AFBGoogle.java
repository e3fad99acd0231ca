/*
 * Wraps Google Sign-In through a GoogleApiClient for Firebase, as a lazily created singleton. init
 * stores the Application weakly, builds sign-in options requesting email and an ID token for the
 * web client ID, stores the language strings, builds and connects the client, and registers
 * lifecycle callbacks that track the latest activity. loginSignUp stores the caller's callback and
 * starts the sign-in intent from the tracked activity with RC_SIGN_IN. The host forwards activity
 * results to onActivityResult, which reports a Pair of account or exception with a localised
 * message. getCredential turns the account's ID token into a Firebase credential, and logout signs
 * out only over a connected client.
 */
package com.renvolia.framework.firebaseauth.idp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.R;
import com.renvolia.framework.firebaseauth.model.AFBLanguageStrings;

import java.lang.ref.WeakReference;

public class AFBGoogle
        implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient
        .ConnectionCallbacks
{

    private static final String TAG = "AFBGoogle";

    /**
     * Built in init before connect, because getGoogleApiClient adds the sign-in API with these
     * options.
     */
    private GoogleSignInOptions gso;
    /**
     * Built lazily by connect; loginSignUp and logout return early while it is null.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; results with
     * any other code are ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Held weakly; the getters return null before init or once the referent has been collected.
     */
    private WeakReference<Application> application;
    private WeakReference<Activity> activity;

    private Application getApplication()
    {
        if (application == null) return(null);
        return(application.get());
    }

    /**
     * Reads the same web_client_id resource that init passes to requestIdToken.
     */
    public static String getWebClientId(Application application)
    {
        if (application == null) return(null);
        return(application.getString(R.string.web_client_id));
    }

    /**
     * Each lifecycle callback replaces the reference, so the activity most recently created,
     * started, resumed or paused is the one that starts sign-in.
     */
    private void setCurrentActivity(Activity activity)
    {
        this.activity = new WeakReference<>(activity);
    }


    private Activity getActivity()
    {
        if (activity == null) return(null);
        return(activity.get());
    }

    //--------------------------------------
    // singleton
    //--------------------------------------

    private static AFBGoogle instance;

    private AFBGoogle()
    {
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static AFBGoogle getInstance()
    {
        if (instance == null)
        {
            instance = new AFBGoogle();
        }

        return(instance);
    }

    //--------------------------------------
    // helpers
    //--------------------------------------

    public void init(Application application, AFBLanguageStrings languageStrings)
    {
        Log.d(TAG, "AFB:- Init");

        // Must be stored first: getString used for requestIdToken returns null without an
        // Application, and registerForActivityCallbacks returns early.
        this.application = new WeakReference<>(application);

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.web_client_id))
                .build();

        setLanguageStrings(languageStrings);

        // Connects only after gso and the Application are set, since the client is built from
        // both.
        connect();
        registerForActivityCallbacks();
    }

    //--------------------------------------
    // language strings
    //--------------------------------------

    private AFBLanguageStrings languageStrings;

    public void setLanguageStrings(AFBLanguageStrings languageStrings)
    {
        this.languageStrings = languageStrings;
    }

    //--------------------------------------
    // activity callbacks
    //--------------------------------------

    private void registerForActivityCallbacks()
    {
        // Without an Application no activity is tracked, and loginSignUp and logout then return
        // silently.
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
    // google api client
    //--------------------------------------

    private void connect()
    {
        // An existing client is reused, so a repeated init connects the client built with the
        // first options rather than the newly built gso.
        if (googleApiClient == null)
        {
            googleApiClient = getGoogleApiClient();
        }
        Log.d(TAG, "AFB:- Google connect");
        googleApiClient.connect();
    }

    private void disconnect()
    {
        // Does nothing when no client was ever built.
        if (googleApiClient == null) return;
        Log.d(TAG, "AFB:- Google disconnect");
        googleApiClient.disconnect();
    }

    /**
     * Builds the client on the Application context with this object as both connection and failure
     * listener; returns null once the Application is gone.
     */
    private GoogleApiClient getGoogleApiClient()
    {
        if (getApplication() == null) return(null);

        return new GoogleApiClient.Builder(getApplication())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();
    }

    //--------------------------------------
    // credentials
    //--------------------------------------

    public AuthCredential getCredential(GoogleSignInAccount googleSignInAccount)
    {
        // A null account yields a null credential.
        if (googleSignInAccount == null) return(null);
        // Only the ID token is passed; the access token argument is null.
        return(GoogleAuthProvider.getCredential(googleSignInAccount.getIdToken(), null));
    }

    //--------------------------------------
    // Utils
    //--------------------------------------

    private String getString(int resource)
    {
        // Returns null instead of reading the resource when the Application is unavailable.
        if (getApplication() == null) return(null);
        return(getApplication().getString(resource));
    }

    //--------------------------------------
    // Google api connection callbacks
    //--------------------------------------

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // Only logs; sign-in does not wait for this, it checks only that the client exists.
        Log.d(TAG, "AFB:- Google onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.d(TAG, "AFB:- Google onConnectionSuspended: " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        // Besides logging, a short toast shows the connection error to the user whenever the
        // Application is still reachable and the result has a message.
        Log.e(TAG, "AFB:- Google connection failed" + connectionResult.getErrorMessage());
        if (getApplication() != null && connectionResult.getErrorMessage() != null)
        {
            Toast.makeText(getApplication(), connectionResult.getErrorMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    //--------------------------------------
    // login sign up callback
    //--------------------------------------

    private AFBAsyncTaskCallback<Pair<GoogleSignInAccount, Exception>> loginSignUpCallback;

    //--------------------------------------
    // log in and sign up
    //--------------------------------------

    public void loginSignUp(AFBAsyncTaskCallback<Pair<GoogleSignInAccount, Exception>> callback)
    {
        // Returns without invoking the callback when there is no tracked activity, it is not a
        // FragmentActivity, or no client was built.
        Activity activity = getActivity();
        if (activity == null) return;
        if (!(activity instanceof FragmentActivity)) return;
        if (googleApiClient == null) return;

        // store the callback
        loginSignUpCallback = callback;

        // start google login
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result comes back to the host activity, which must forward it to onActivityResult
        // for the stored callback to fire.
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void logout()
    {
        Log.d(TAG, "AFB:- Google logout");

        // Returns silently under the same activity checks as loginSignUp.
        Activity activity = getActivity();
        if (activity == null) return;
        if (!(activity instanceof FragmentActivity)) return;
        // signOut throws on a client that is not connected (e.g. no Play services)
        if (googleApiClient == null || !googleApiClient.isConnected()) return;
        Auth.GoogleSignInApi.signOut(googleApiClient);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes are ignored, so the host can forward every activity result here.
        if (requestCode == RC_SIGN_IN)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try
            {
                // This is logged before getResult, so it also appears when sign-in then fails.
                Log.d(TAG, "AFB:- Google Sign In was successful");
                // Throws ApiException with a status code when the intent carries no signed-in
                // account.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                if (loginSignUpCallback != null)
                {
                    loginSignUpCallback.onAsyncComplete(new Pair<>(account, null));
                }
            } catch (ApiException e)
            {
                Log.e(TAG, "AFB:- Google sign in failed", e);
                if (loginSignUpCallback != null)
                {
                    // The status code is turned into a localised message; unmapped codes or
                    // missing strings give an exception with a null message.
                    loginSignUpCallback.onAsyncComplete(new Pair<>(null, new Exception
                            (resolveAndLocaliseException(e.getStatusCode(), languageStrings))));
                }
            }
        }
    }

    //--------------------------------------
    // error handling
    //--------------------------------------

    private String resolveAndLocaliseException(int exceptionCode, AFBLanguageStrings languageStrings)
    {
        // Without language strings every code resolves to null.
        if (languageStrings == null) return null;

        String message = null;

        // Each listed status code selects one language string, for example 12501 selects
        // googleSignInCanceled and 7 selects networkError; any other code, such as 10, leaves
        // message null.
        switch (exceptionCode)
        {
            case 4:
                message = languageStrings.googleSignInRequired;
                break;

            case 5:
                message = languageStrings.googleSignInInvalidAccount;
                break;

            case 7:
                message = languageStrings.networkError;
                break;

            case 8:
                message = languageStrings.googleSignInInternalError;
                break;

            case 12500:
                message = languageStrings.googleSignInFailed;
                break;

            case 12501:
                message = languageStrings.googleSignInCanceled;
                break;

            case 12502:
                message = languageStrings.googleSignInCurrentlyInProgress;
                break;
        }

        return message;
    }

}
