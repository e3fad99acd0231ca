package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (not available here; see FirebaseAuth): proof of identity
 * from a sign-in provider. For "password" the subject is the email address; for the identity
 * providers it is the token they issued, which identifies the provider account here.
 */
public class AuthCredential {

    final String provider;
    final String subject;
    final String password;

    AuthCredential(String provider, String subject, String password) {
        this.provider = provider;
        this.subject = subject;
        this.password = password;
    }
}
