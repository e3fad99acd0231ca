package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (not available here; see FirebaseAuth): credentials from a
 * Google sign in. The id token (or, without one, the access token) names the Google account.
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken, null);
    }
}
