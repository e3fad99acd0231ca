package com.renvolia.framework.firebaseauth.firebase;

import static com.renvolia.framework.firebaseauth.utils.Utils.isEmpty;
import static com.renvolia.framework.firebaseauth.utils.Utils.safeStringCompare;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.auth.UserInfo;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.idp.AFBFacebook;
import com.renvolia.framework.firebaseauth.idp.AFBGoogle;
import com.renvolia.framework.firebaseauth.model.AFBLanguageStrings;
import com.renvolia.framework.firebaseauth.model.AFBUserType;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Firebase interface for all requests to firebase and firebase idp's. This class is a singleton.
 */
public class AFBFirebase {

    /**
     * Result of a login or sign-up. On success user and type are set and e is null. On failure
     * only e is set.
     */
    public static class AFBFirebaseLoginSignUpResponse {
        public enum LoginOrSignUp {
            LOGGED_IN,
            SIGNED_UP
        }

        public FirebaseUser user;
        public LoginOrSignUp type;
        public Exception e;

        public AFBFirebaseLoginSignUpResponse(FirebaseUser user, LoginOrSignUp type, Exception e) {
            this.user = user;
            this.type = type;
            this.e = e;
        }
    }
	
	// Debug
	private static final String TAG = "AFBFirebase";
	
	// Vars
	private static AFBFirebase instance = null;
    // Firebase
    private FirebaseAuth mAuth;
    // Application
    private static WeakReference<Application> application;
    // Language strings
    private AFBLanguageStrings languageStrings;

    // Singleton
	private AFBFirebase() { }
	
	/**
	 * Singleton to return only one instance
	 * @return instance
	 */
	public static AFBFirebase getInstance() {
		// Created lazily on the first call. Later calls return the same object.
		if (instance == null) {
			instance = new AFBFirebase();
		}
		return instance;
	}

	/**
	 * Initialise
    *
	 * @param application
	 * @param languageStrings
	 */
	public void init(final Application application, final AFBLanguageStrings languageStrings) {
        Log.d(TAG, "AFB:- Init");
        // Every method that checks mAuth for null is a no-op until this runs.
        mAuth = FirebaseAuth.getInstance();

        // Held weakly and statically. The get() calls below still return it, because the caller's
        // parameter keeps it reachable during init.
        AFBFirebase.application = new WeakReference<>(application);
        // Set custom language strings inc any overrides
        setLanguageStrings(languageStrings);
        // Initialise idp's
        if (!isEmpty(AFBFacebook.getFacebookId(application))) {
            AFBFacebook.getInstance().init(AFBFirebase.application.get(), languageStrings);
        } else {
            Log.d(TAG, "AFB:- Firebase Facebook id not set so wont initialise it");
        }
        if (!isEmpty(AFBGoogle.getWebClientId(application))) {
            AFBGoogle.getInstance().init(AFBFirebase.application.get(), languageStrings);
        } else {
            Log.d(TAG, "AFB:- Firebase Google web client id not set so wont initialise it");
        }
	}

	/**
	 * Set custom language strings inc any overrides
    *
	 * @param languageStrings
	 */
	public void setLanguageStrings(final AFBLanguageStrings languageStrings) {
        Log.v(TAG, "AFB:- setting language strings " + (languageStrings != null ? languageStrings.toString() : null));
		// May be null. Error messages then resolve to null rather than a localised text.
		this.languageStrings = languageStrings;

        // Update idp's
        AFBGoogle.getInstance().setLanguageStrings(languageStrings);
        AFBFacebook.getInstance().setLanguageStrings(languageStrings);
	}

    /**
     * @return firebase.FirebaseUser - currently logged in user, if logged in or null if not
     */
    public FirebaseUser getCurrentUser() {
        // Null before init, as well as when nobody is signed in.
        return mAuth != null ? mAuth.getCurrentUser() : null;
    }
	
	/**
	 * @return current user id if signed in or null if not
	 */
	public String getCurrentUserId() {
		return getUserId(getCurrentUser());
	}

    /**
     * @param user
     * @return current user id if signed in or null if not
     */
    private String getUserId(final FirebaseUser user) {
        return user != null ? user.getUid() : null;
    }
	
	/**
	 * Check whether the user is authenticated by the specified provider
    *
	 * @param provider
	 * @return
	 */
	public boolean isCurrentUserUsingProvider(final String provider) {
		if (getCurrentUser() == null) {
			return false;
		}
		
		// Compares against the short names from getProvider ("password", "google", "facebook",
		// "firebase"), not the ".com" provider ids.
		return safeStringCompare(getCurrentUserProvider(), provider);
	}

	/**
	 * @return current users provider
	 */
	public String getCurrentUserProvider() {
		return getProvider(getCurrentUser());
	}

    /**
     * @return users provider
     */
    public String getProvider(final FirebaseUser user) {
        if (user == null) {
            return null;
        }

        // Starts as "password" and is overwritten by each later provider entry whose id contains
        // "facebook" or "google", so the last matching entry wins. For example, provider ids
        // ["firebase", "google.com"] give "google". Ids containing neither word leave the value
        // unchanged.
        String currentProvider = "password";
        // Loop through user providers and get up-to-date provider
        for (UserInfo user_info : user.getProviderData()) {
            final String provider_id = user_info.getProviderId();
            if (provider_id.contains("facebook")) {
                currentProvider = "facebook";
            } else if (provider_id.contains("google")) {
                currentProvider = "google";
            }
        }

        // Anonymous users use the firebase provider
        currentProvider = user.isAnonymous() ? "firebase" : currentProvider;

        return currentProvider;
    }

	/**
     * Firebase:- send password reset to user
    *
	 * @param email address user
	 */
	public void sendPasswordReset(final String email) {
        if (mAuth == null) {
            return;
        }

        Log.d(TAG, "AFB:- Firebase Sending password reset...");
	    mAuth.sendPasswordResetEmail(email);
	}

    /**
     * Is current user's email verified?
     *
     * @param callback pair (index 0 verified flag, false if there is no user) and (index 1 exception, always null)
     */
    public void isCurrentUserEmailVerified(final AFBAsyncTaskCallback<Pair<Boolean, Exception>> callback) {
        isUserEmailVerified(getCurrentUser(), callback);
    }

    /**
     * Is the user's email verified? Reloads the user first.
     *
     * @param callback pair (index 0 verified flag, false if there is no user) and (index 1 exception, always null)
     */
    public void isUserEmailVerified(final FirebaseUser user, final AFBAsyncTaskCallback<Pair<Boolean, Exception>> callback) {
        if (user == null) {
            if (callback != null) {
                // With no user the async form reports false. The synchronous isUserEmailVerified
                // reports true in the same case.
                callback.onAsyncComplete(new Pair<Boolean, Exception>(false, null));
            }
            return;
        }

        // The user is reloaded first, so a verification done elsewhere shows up. The task outcome
        // is not checked: if the reload fails, the cached flag is reported.
        user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (callback != null) {
                    callback.onAsyncComplete(new Pair<Boolean, Exception>(isUserEmailVerified(user), null));
                }
            }
        });
    }

    /**
     * Is current user's email verified?
     *
     * @return true if the email address is verified or there is no user
     */
    public boolean isCurrentUserEmailVerified() {
        return isUserEmailVerified(getCurrentUser());
    }

    /**
     * Is the user's email verified?
     *
     * @return true if the email address is verified or there is no user
     */
    public boolean isUserEmailVerified(final FirebaseUser user) {
        // True when there is no user, so a caller cannot tell "verified" from "signed out".
        return user == null || user.isEmailVerified();
    }

    /**
     * @param email
     * @param callback pair (index 0 boolean, null if error) and (index 1 exception, null if no error)
     */
    public void isUserRegisteredByEmail(final String email, final AFBAsyncTaskCallback<Pair<Boolean, Exception>> callback) {
        // "password" is the sign-in method name for email accounts, so it needs no mapping.
        isUserRegisteredWithEmailByProvider(email, "password", callback);
    }

    /**
     * @param email
     * @param callback pair (index 0 boolean, null if error) and (index 1 exception, null if no error)
     */
    public void isUserRegisteredByGoogle(final String email, final AFBAsyncTaskCallback<Pair<Boolean, Exception>> callback) {
        isUserRegisteredWithEmailByProvider(email, "google", callback);
    }

    /**
     * @param email
     * @param callback pair (index 0 boolean, null if error) and (index 1 exception, null if no error)
     */
    public void isUserRegisteredByFacebook(final String email, final AFBAsyncTaskCallback<Pair<Boolean, Exception>> callback) {
        isUserRegisteredWithEmailByProvider(email, "facebook", callback);
    }

    /**
     * @param email
     * @param provider
     * @param callback pair (index 0 boolean, null if error) and (index 1 exception, null if no error)
     */
    private void isUserRegisteredWithEmailByProvider(final String email, final String provider, final AFBAsyncTaskCallback<Pair<Boolean, Exception>> callback) {
        // An empty provider reports false together with an exception, so callers must read both
        // values of the pair.
        if (isEmpty(provider)) {
            Log.w(TAG, "provider is empty");

            if (callback != null) {
                callback.onAsyncComplete(new Pair<Boolean, Exception>(false, new Exception("provider is empty")));
            }

            return;
        }

        getProvidersForEmail(email, new AFBAsyncTaskCallback<Pair<List<String>, Exception>>() {
            @Override
            public void onAsyncComplete(final Pair<List<String>, Exception> result) {
                // The sign-in methods list holds "google.com" and "facebook.com", while callers
                // pass the short names "google" and "facebook", so those two are mapped.
                // "password" already matches the list entry and is left as is.
                String matchingProviderName = provider;
                if (safeStringCompare(provider, "google")) {
                    matchingProviderName = "google.com";
                }
                if (safeStringCompare(provider, "facebook")) {
                    matchingProviderName = "facebook.com";
                }

                if (result.second != null) {
                    if (callback != null) {
                        callback.onAsyncComplete(new Pair<Boolean, Exception>(false, new Exception(resolveAndLocaliseException(result.second, languageStrings))));
                    }
                    return;
                }

                try {
                    if (callback != null) {
                        // An empty or null methods list means not registered. The match is an
                        // exact list entry, not a substring.
                        callback.onAsyncComplete(new Pair<Boolean, Exception>(!isEmpty(result.first) && result.first.contains(matchingProviderName), null));
                    }
                } catch (final Exception e) {
                    Log.w(TAG, e.getMessage());

                    if (callback != null) {
                        callback.onAsyncComplete(new Pair<Boolean, Exception>(false, new Exception(resolveAndLocaliseException(e.getCause(), languageStrings))));
                    }
                }
            }
        });
    }

    /**
     * @param email
     * @param callback pair (index 0 list, null if error) and (index 1 exception, null if no error)
     */
    public void getProvidersForEmail(final String email, final AFBAsyncTaskCallback<Pair<List<String>, Exception>> callback) {
        if (mAuth == null) {
            return;
        }

        // An empty email is rejected before any network call, with an IllegalArgumentException.
        if (isEmpty(email)) {
            Log.w(TAG, "email is empty");

            if (callback != null) {
                callback.onAsyncComplete(new Pair<List<String>, Exception>(null, new IllegalArgumentException("email is empty")));
            }

            return;
        }

        mAuth.fetchSignInMethodsForEmail(email).addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
            @Override
            public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {
                try {
                    // getResult throws when the task failed. The catch passes that exception to
                    // the callback as the error, with a null list.
                    List<String> providers = task.getResult().getSignInMethods();

                    if (callback != null) {
                        callback.onAsyncComplete(new Pair<List<String>, Exception>(providers, null));
                    }
                } catch (final Exception e) {
                    Log.w(TAG, e.getMessage());

                    if (callback != null) {
                        callback.onAsyncComplete(new Pair<List<String>, Exception>(null, task.getException() != null ? task.getException() : e));
                    }
                }
            }
        });
    }

    /**
     * For the given user type login sign up with firebase using chosen idp if specified
     *
     * @param user
     * @param callback
     */
    public void loginSignUp(final AFBUserType user, final AFBAsyncTaskCallback<AFBFirebaseLoginSignUpResponse> callback) {
        if (user == null) {
            return;
        }

        // Dispatches on the short provider names used by getProvider. An unknown provider does
        // nothing and never calls the callback.
        switch (user.getProvider()) {
            case "firebase":
                // Anonymous login/sign up
                loginSignUpAnonymous(user, callback);

                break;

            case "password":
                // Email login/sign up
                this.loginSignUpEmail(user, user.getEmail(), user.getPassword(), callback);

                break;

            case "facebook":
                // Facebook login/sign up
                this.loginSignUpFacebook(user, callback);

                break;

            case "google":
                // Google login/sign up
                this.loginSignUpGoogle(user, callback);

                break;

            default:
                break;
        }
    }

    /**
     * Login/Sign Up as an anonymous user
     *
     * @param callback
     */
    private void loginSignUpAnonymous(final AFBUserType user, final AFBAsyncTaskCallback<AFBFirebaseLoginSignUpResponse> callback) {
        Log.d(TAG, "AFB:- Firebase login/sign up anonymous...");

        mAuth.signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(final @NonNull Task<AuthResult> task) {
                        // Anonymous sign-in is always reported as SIGNED_UP.
                        AFBFirebase.this.handleLoginSignUpComplete(user, task, callback, AFBFirebaseLoginSignUpResponse.LoginOrSignUp.SIGNED_UP);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The complete listener reports the failure to the callback.
                        Log.e(TAG, "AFB:- Firebase login/sign up anonymous failed");
                    }
                });
    }

	/**
     * Login/Sign Up with Google Account
    *
	 * @param callback
	 */
	private void loginSignUpGoogle(final AFBUserType user, final AFBAsyncTaskCallback<AFBFirebaseLoginSignUpResponse> callback) {
        Log.d(TAG, "AFB:- Firebase login/sign up Google...");

        AFBGoogle.getInstance().loginSignUp(new AFBAsyncTaskCallback<Pair<GoogleSignInAccount, Exception>>() {
            @Override
            public void onAsyncComplete(final Pair<GoogleSignInAccount, Exception> result) {
                // A null account with no exception also ends here. The response then has user,
                // type and e all null.
                if (result.second != null || result.first == null) {
                    if (callback != null) {
                        callback.onAsyncComplete(new AFBFirebaseLoginSignUpResponse(null, null, result.second));
                    }

                    return;
                }

                final GoogleSignInAccount googleSignInAccount = result.first;
                final AuthCredential credential = AFBGoogle.getInstance().getCredential(googleSignInAccount);
                AFBFirebase.this.loginSignUpWithCredential(credential, user, callback, googleSignInAccount.getEmail(), "google");
            }
        });
	}

    /**
     * Login/Sign Up with Facebook Account
    *
     * @param user
     * @param callback
     */
    private void loginSignUpFacebook(final AFBUserType user, final AFBAsyncTaskCallback<AFBFirebaseLoginSignUpResponse> callback) {
        Log.d(TAG, "AFB:- Firebase login/sign up Facebook...");

        AFBFacebook.getInstance().loginSignUp(new AFBAsyncTaskCallback<Pair<LoginResult, Exception>>() {
            @Override
            public void onAsyncComplete(final Pair<LoginResult, Exception> result) {
                if (result.second != null || result.first == null) {
                    if (callback != null) {
                        callback.onAsyncComplete(new AFBFirebaseLoginSignUpResponse(null, null, result.second));
                    }
                    return;
                }

                Log.d(TAG, "AFB:- Firebase Get Facebook users email address...");

                // Go get the Facebook users email address
                AFBFacebook.getInstance().getUserEmailAddress(result.first, new AFBAsyncTaskCallback<String>() {
                    @Override
                    public void onAsyncComplete(final String email) {
                        // The credential is built once the email lookup finishes, because the
                        // registration check in loginSignUpWithCredential needs that email.
                        final AuthCredential credential = AFBFacebook.getInstance().getCredential(result.first.getAccessToken());
                        AFBFirebase.this.loginSignUpWithCredential(credential, user, callback, email, "facebook");
                    }
                });
            }
        });
    }

    /**
     * Login/Sign Up with valid credential
     *
     * @param credential
     * @param callback
     */
    private void loginSignUpWithCredential(final AuthCredential credential, final AFBUserType user, final AFBAsyncTaskCallback<AFBFirebaseLoginSignUpResponse> callback, final String email, final String provider) {
        Log.d(TAG, "AFB:- Firebase login/sign up firebase with credential...");

        Log.d(TAG, "AFB:- Firebase Check to see if provider " + provider +" is registered");

        // Check to see if user is already registered with that provider
        isUserRegisteredWithEmailByProvider(email, provider, new AFBAsyncTaskCallback<Pair<Boolean, Exception>>() {
            @Override
            public void onAsyncComplete(final Pair<Boolean, Exception> result) {
                // A failed registration check leaves result.first null, and it counts as not
                // registered here instead of stopping the flow. An anonymous current user is then
                // linked rather than signed in.
                boolean isUserRegistered = false;
                if (result.first != null) {
                    isUserRegistered = result.first;
                }

                Log.d(TAG, "AFB:- Firebase User registered == " + isUserRegistered);

                final FirebaseUser currentUser = getCurrentUser();
                // If user exists and is anonymous and is not registered then we link such user with credential
                if (currentUser != null && currentUser.isAnonymous() && !isUserRegistered) {
                    Log.d(TAG, "AFB:- Firebase User is anonymous and not registered so we attempt to link accounts...");

                    currentUser.linkWithCredential(credential)
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(final @NonNull Task<AuthResult> task) {
                                    AFBFirebase.this.handleLoginSignUpComplete(user, task, callback, AFBFirebaseLoginSignUpResponse.LoginOrSignUp.SIGNED_UP);
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.e(TAG, "AFB:- Firebase link with credential failed");
                                }
                            });
                } else {
                    mAuth.signInWithCredential(credential)
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(final @NonNull Task<AuthResult> task) {
                                    AFBFirebase.this.handleLoginSignUpComplete(user, task, callback, AFBFirebaseLoginSignUpResponse.LoginOrSignUp.LOGGED_IN);
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.e(TAG, "AFB:- Firebase sign in with credential failed");
                                }
                            });
                }
            }
        });
    }

	/**
     * Login/Sign Up with Email Account
	 * 
	 * @param email
	 * @param password
	 * @param callback
	 */
	private void loginSignUpEmail(final AFBUserType user, final String email, final String password, final AFBAsyncTaskCallback<AFBFirebaseLoginSignUpResponse> callback) {
        Log.d(TAG, "AFB:- Firebase login/sign up firebase with email...");

        if (isEmpty(email) || isEmpty(password)) {
			if (callback != null) {
                Log.e(TAG, "AFB:- Firebase login/sign up firebase with email error, email or password is empty");
                callback.onAsyncComplete(new AFBFirebaseLoginSignUpResponse(null, null, new IllegalArgumentException("email or user is empty")));
            }
			return;
		}

        Log.d(TAG, "AFB:- Firebase Check to see if email " + email + " is registered");

        // Check to see if email is registered
		isUserRegisteredByEmail(user.getEmail(), new AFBAsyncTaskCallback<Pair<Boolean, Exception>>() {
			@Override
			public void onAsyncComplete(final Pair<Boolean, Exception> result) {
                // Unlike the credential flow, a failed registration check aborts here with a
                // localised error, so no login or sign-up is tried.
                if (result.second != null || result.first == null) {
                    if (callback != null) {
                        final String error = resolveAndLocaliseException(result.second, languageStrings);
                        Log.e(TAG, "AFB:- Firebase Error checking if email " + email + " is registered " + error);
                        callback.onAsyncComplete(new AFBFirebaseLoginSignUpResponse(null, null, new Exception(error)));
                    }
                    return;
                }

                // The outcome of the registration check decides the call. If the email is
                // registered, sign in with the password. If not, create the account, or link it to
                // an anonymous session.
                if (result.first) {
                    // User is already registered so attempt a login
                    Log.d(TAG, "AFB:- Firebase Email is registered so attempt login");
                    AFBFirebase.this.loginEmail(user, email, password, callback);
                } else {
                    // User isn't registered so register
                    Log.d(TAG, "AFB:- Firebase Email is not registered so register");
                    AFBFirebase.this.signUpEmail(user, email, password, callback);
                }
			}
		});
	}

    /**
     * Login using email address
     */
    private void loginEmail(final AFBUserType user, final String email, final String password, final AFBAsyncTaskCallback<AFBFirebaseLoginSignUpResponse> callback) {
        if (mAuth == null) {
            return;
        }

        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        AFBFirebase.this.handleLoginSignUpComplete(user, task, callback, AFBFirebaseLoginSignUpResponse.LoginOrSignUp.LOGGED_IN);
                    }
                });
    }

    /**
     * Sign up using email address
     */
    private void signUpEmail(final AFBUserType user, final String email, final String password, final AFBAsyncTaskCallback<AFBFirebaseLoginSignUpResponse> callback) {
        if (mAuth == null) {
            return;
        }

        final FirebaseUser currentUser = getCurrentUser();
        // If user exists and is anonymous we link such user with email credential
        if (currentUser != null && currentUser.isAnonymous()) {
            currentUser.linkWithCredential(EmailAuthProvider.getCredential(email, password))
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(final @NonNull Task<AuthResult> task) {
                            AFBFirebase.this.handleLoginSignUpComplete(user, task, callback, AFBFirebaseLoginSignUpResponse.LoginOrSignUp.SIGNED_UP);
                        }
                    });
        } else {
            mAuth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            AFBFirebase.this.handleLoginSignUpComplete(user, task, callback, AFBFirebaseLoginSignUpResponse.LoginOrSignUp.SIGNED_UP);
                        }
                    });
        }
    }

    /**
     * Handles response back from login/sign up attempt
     *
     * @param task
     */
    private void handleLoginSignUpComplete(final AFBUserType user, final Task<AuthResult> task, final AFBAsyncTaskCallback<AFBFirebaseLoginSignUpResponse> callback, final AFBFirebaseLoginSignUpResponse.LoginOrSignUp type) {
        // With a null task, or before init, this returns without invoking the callback.
        if (task == null || mAuth == null) {
            return;
        }

        if (task.isSuccessful()) {
            if (callback != null) {
                // On success the response carries the user and the type chosen by the caller, with
                // a null exception.
                callback.onAsyncComplete(new AFBFirebaseLoginSignUpResponse(task.getResult().getUser(), type, null));
            }
        } else {
            if (callback != null) {
                // On failure the exception is replaced by a new Exception holding only the
                // localised message, so the original type and error code are not passed on.
                final String error = resolveAndLocaliseException(task.getException(), languageStrings);
                Log.e(TAG, "AFB:- Firebase Error during login/sign up with firebase, " + error);
                callback.onAsyncComplete(new AFBFirebaseLoginSignUpResponse(null, null, new Exception(error)));
            }
        }
    }

    /**
	 * Ask user to send an email verification request
	 */
	public boolean sendEmailVerificationRequest() {
        if (mAuth == null) {
            return false;
        }

		final FirebaseUser currentUser = getCurrentUser();
		if (currentUser != null) {
			currentUser.sendEmailVerification();
		}

		// True only means init has run. It does not mean an email was sent, since with no
		// signed-in user nothing is sent.
		return true;
	}

    /**
     * A method to route onActivityResult calls to methods in idp's
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Call facebook activity result
        AFBFacebook.getInstance().onActivityResult(requestCode, resultCode, data);

        // Call google activity result
        AFBGoogle.getInstance().onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Resolve the exception and return a string
	 * 
	 * @param e
	 * @param languageStrings
	 * @return
	 */
	private String resolveAndLocaliseException(final Throwable e, final AFBLanguageStrings languageStrings) {
		// FirebaseAuthException is mapped through its error code to a localised string. A
		// FirebaseNetworkException gets the generic network message. Any other exception gives its
		// own localised message, and null gives null.
		if (e instanceof FirebaseAuthException) {
			return resolveAndLocaliseException(((FirebaseAuthException) e).getErrorCode(), languageStrings);
		} else if (e instanceof FirebaseNetworkException) {
            return languageStrings != null ? languageStrings.networkError : null;
        } else if (e != null) {
			return e.getLocalizedMessage();
		}

        return null;
	}

	/**
	 * Resolve the exception and return a string
	 * 
	 * @param errorCode
	 * @param languageStrings
	 * @return
	 */
	private String resolveAndLocaliseException(final String errorCode, final AFBLanguageStrings languageStrings) {
		String localisedError = null;
		
		// Returns null when no language strings are set. Codes not listed below also give null, so
		// callers can end up wrapping a null message.
		if (languageStrings == null || errorCode == null) {
			return localisedError;
		}

        switch (errorCode)
        {
            case "ERROR_INVALID_EMAIL":
                localisedError = languageStrings.firebaseBadlyFormattedEmail;
                break;
            case "ERROR_WRONG_PASSWORD":
                localisedError = languageStrings.firebaseInvalidPassword;
                break;
            case "ERROR_INVALID_CREDENTIAL":
                localisedError = languageStrings.firebaseInvalidCredential;
                break;
            case "ERROR_USER_NOT_FOUND":
                localisedError = languageStrings.firebaseUserNotFound;
                break;
            case "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL":
                localisedError = languageStrings.firebaseAccountAlreadyExistsWithDifferentCredentials;
                break;
            case "ERROR_WEAK_PASSWORD":
                localisedError = languageStrings.firebaseWeakPassword;
                break;
            case "ERROR_USER_DISABLED":
                localisedError = languageStrings.firebaseAccountDisabled;
                break;
            case "ERROR_EMAIL_ALREADY_IN_USE":
                localisedError = languageStrings.firebaseEmailAddressIsAlreadyInUseByAnotherAccount;
                break;
        }

		return localisedError;
	}

	/**
	 * Sign out of the current session
	 */
	public void logout() {
        if (mAuth == null) {
            return;
        }

		mAuth.signOut();
	}

}
