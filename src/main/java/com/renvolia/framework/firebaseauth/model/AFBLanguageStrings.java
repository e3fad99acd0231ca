/*
 * Holds the error texts shown to users as public mutable String fields, each preset to an English
 * default. A caller can overwrite any single field after construction to replace just that message
 * and keep the other defaults. toString reports every field by name with its current value.
 */
package com.renvolia.framework.firebaseauth.model;

import android.app.Application;

/**
 * User-facing error texts of the auth framework, shown as toasts. An app may build its own and hand
 * it over in AFBAuthInit; otherwise these English defaults are used.
 */
public class AFBLanguageStrings {

    /**
     * Shown when a request fails for lack of a network connection.
     */
    public String networkError = "A network error occurred, please check your connection and try again";

    /**
     * One message for each Firebase sign-in or sign-up error case, from malformed email to an
     * address already taken.
     */
    public String firebaseBadlyFormattedEmail = "The email address is badly formatted";
    public String firebaseInvalidPassword = "The password is invalid";
    public String firebaseInvalidCredential = "The supplied credentials are invalid or have expired";
    public String firebaseUserNotFound = "There is no account for this email address";
    public String firebaseAccountAlreadyExistsWithDifferentCredentials = "An account already exists with this email address using a different sign in method";
    /**
     * The text names a six-character minimum; nothing in this class checks password length, so
     * keep the text in line with what the auth service enforces.
     */
    public String firebaseWeakPassword = "The password must be 6 characters long or more";
    public String firebaseAccountDisabled = "This account has been disabled";
    public String firebaseEmailAddressIsAlreadyInUseByAnotherAccount = "The email address is already in use by another account";

    /**
     * A single message covers every Facebook login failure; there is no per-cause text for
     * Facebook.
     */
    public String facebookGenericError = "Facebook login failed, please try again";

    /**
     * One message for each Google sign-in outcome: required, invalid account, internal error,
     * general failure, cancelled, already in progress.
     */
    public String googleSignInRequired = "Please sign in to your Google account";
    public String googleSignInInvalidAccount = "The Google account is invalid";
    public String googleSignInInternalError = "Google sign in failed with an internal error, please try again";
    public String googleSignInFailed = "Google sign in failed, please try again";
    public String googleSignInCanceled = "Google sign in was cancelled";
    public String googleSignInCurrentlyInProgress = "Google sign in is already in progress";

    public AFBLanguageStrings(Application application) {
    }

    @Override
    public String toString() {
        // Lists all sixteen fields in declaration order as name='value', so a field set to null
        // prints as 'null'.
        return "AFBLanguageStrings{" +
                "networkError='" + networkError + '\'' +
                ", firebaseBadlyFormattedEmail='" + firebaseBadlyFormattedEmail + '\'' +
                ", firebaseInvalidPassword='" + firebaseInvalidPassword + '\'' +
                ", firebaseInvalidCredential='" + firebaseInvalidCredential + '\'' +
                ", firebaseUserNotFound='" + firebaseUserNotFound + '\'' +
                ", firebaseAccountAlreadyExistsWithDifferentCredentials='" + firebaseAccountAlreadyExistsWithDifferentCredentials + '\'' +
                ", firebaseWeakPassword='" + firebaseWeakPassword + '\'' +
                ", firebaseAccountDisabled='" + firebaseAccountDisabled + '\'' +
                ", firebaseEmailAddressIsAlreadyInUseByAnotherAccount='" + firebaseEmailAddressIsAlreadyInUseByAnotherAccount + '\'' +
                ", facebookGenericError='" + facebookGenericError + '\'' +
                ", googleSignInRequired='" + googleSignInRequired + '\'' +
                ", googleSignInInvalidAccount='" + googleSignInInvalidAccount + '\'' +
                ", googleSignInInternalError='" + googleSignInInternalError + '\'' +
                ", googleSignInFailed='" + googleSignInFailed + '\'' +
                ", googleSignInCanceled='" + googleSignInCanceled + '\'' +
                ", googleSignInCurrentlyInProgress='" + googleSignInCurrentlyInProgress + '\'' +
                '}';
    }
}
