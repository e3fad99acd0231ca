package com.renvolia.framework.firebaseauth.model;

/**
 * Receives user records read from, or changed in, the user database.
 */
public interface AFBValueEventListener {

    void onDataChange(AFBUserType user);

    void onCancelled();
}
