package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (not available here; see FirebaseAuth): email and password
 * credentials.
 */
public class EmailAuthProvider {

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential("password", email, password);
    }
}
