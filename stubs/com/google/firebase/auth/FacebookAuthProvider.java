package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (not available here; see FirebaseAuth): credentials from a
 * Facebook login. The access token names the Facebook account.
 */
public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken, null);
    }
}
