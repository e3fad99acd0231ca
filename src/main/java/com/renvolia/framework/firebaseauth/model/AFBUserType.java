package com.renvolia.framework.firebaseauth.model;

import android.net.Uri;

import com.google.firebase.auth.FirebaseUser;

import java.util.Observer;

/**
 * A signed-in (or signing-up) user as the auth framework sees it. Implementations are observable
 * (java.util.Observable) and listen to their own database record.
 */
public interface AFBUserType extends AFBValueEventListener {

    String getProvider();

    void setProvider(String provider);

    String getUid();

    void setUid(String uid);

    String getName();

    void setName(String name);

    String getEmail();

    void setEmail(String email);

    String getPhotoUrl();

    void setPhotoUrl(String photoUrl);

    void setPhotoUrlFromUri(Uri uri);

    String getDob();

    void setDob(String dob);

    String getGender();

    void setGender(String gender);

    Boolean isMarketing();

    void setMarketing(Boolean marketing);

    String getPostcode();

    void setPostcode(String postcode);

    String getPassword();

    void setPassword(String password);

    boolean isSignUpComplete();

    void setSignUpComplete(boolean complete);

    void setEmailVerificationRequestSent(boolean sent);

    boolean isEmailVerificationSent();

    /**
     * @return the creation date in seconds since the epoch
     */
    long getCreateDate();

    void setCreateDate(long date);

    void initFromUser(AFBUserType user);

    void initFromFBUser(FirebaseUser fbUser, String provider);

    // java.util.Observable
    void addObserver(Observer observer);

    void deleteObserver(Observer observer);

    void deleteObservers();
}
