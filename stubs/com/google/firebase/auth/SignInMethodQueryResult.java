package com.google.firebase.auth;

import java.util.List;

/**
 * Stand-in for Firebase Authentication (not available here; see FirebaseAuth): the sign-in methods
 * ("password", "google.com", "facebook.com") of an email address.
 */
public interface SignInMethodQueryResult {

    List<String> getSignInMethods();
}
