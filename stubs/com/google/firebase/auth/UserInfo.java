package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for Firebase Authentication (not available here; see FirebaseAuth): a user's details
 * as known to one sign-in provider.
 */
public interface UserInfo {

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();
}
