package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (not available here; see FirebaseAuth): the result of a
 * successful sign in, sign up or link.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
