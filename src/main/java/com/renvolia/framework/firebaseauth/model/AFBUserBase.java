/*
 * Abstract base for a user model that is also an Observable. Its field storage comes from the
 * AFBUserType getters and setters it calls, and this class supplies the logic that fills those
 * fields, either from another user object or from a signed-in FirebaseUser plus a provider id.
 * When onDataChange receives a fresh user, it merges those values in and then notifies every
 * registered observer with this instance.
 */
package com.renvolia.framework.firebaseauth.model;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.renvolia.framework.firebaseauth.utils.Utils;

import java.util.List;
import java.util.Observable;

public abstract class AFBUserBase extends Observable implements AFBUserType {

    private static final String TAG = AFBUserBase.class.getSimpleName();

    @Override
    public void initFromUser(AFBUserType user) {
        if (user == null) {
            return;
        }

        // Every field is copied as is, so null or default values in the source overwrite the
        // values held here.
        setCreateDate(user.getCreateDate());
        setProvider(user.getProvider());
        setName(user.getName());
        setEmail(user.getEmail());
        setPhotoUrl(user.getPhotoUrl());
        setGender(user.getGender());
        setDob(user.getDob());
        setMarketing(user.isMarketing());
        setUid(user.getUid());
        setPostcode(user.getPostcode());
        setSignUpComplete(user.isSignUpComplete());
        setEmailVerificationRequestSent(user.isEmailVerificationSent());
    }

    @Override
    public void initFromFBUser(FirebaseUser fbUser, String provider) {
        if (fbUser == null) {
            return;
        }

        setProvider(provider);
        // For the "password" provider the name and photo are not taken from Firebase, so whatever
        // this object already holds is kept.
        if (!Utils.safeStringCompare(provider, "password")) {
            setName(getDisplayName(fbUser));
            setPhotoUrlFromUri(getGetPhotoUrl(fbUser));
        }

        // Email and uid are always overwritten, even with null.
        setEmail(fbUser.getEmail());
        setUid(fbUser.getUid());
    }

    /**
     * Iterates through the providers to find a display name,
     * falling back to the current name if none is found.
     */
    private String getDisplayName(FirebaseUser fbUser) {
        if (fbUser == null) {
            return null;
        }
        String name = null;
        // Provider entries are scanned in list order, and the first one with a non-null display
        // name wins.
        List<? extends UserInfo> userInfoList = fbUser.getProviderData();
        for (UserInfo info : userInfoList) {
            if (info.getDisplayName() != null) {
                name = info.getDisplayName();
                break;
            }
        }
        if (name == null) {
            name = getName();
        }

        return name;
    }

    private Uri getGetPhotoUrl(FirebaseUser fbUser) {
        if (fbUser == null) {
            return null;
        }
        Uri photoUrl = null;
        List<? extends UserInfo> userInfoList = fbUser.getProviderData();
        // The photo is read from the first provider entry that has a display name, the same entry
        // getDisplayName picks. The result is null if no entry qualifies.
        for (UserInfo info : userInfoList) {
            if (info.getDisplayName() != null) {
                photoUrl = info.getPhotoUrl();
                break;
            }
        }

        return photoUrl;
    }

    @Override
    public void setPhotoUrlFromUri(Uri uri) {
        // A null uri leaves the current photo url unchanged rather than clearing it.
        if (uri == null) {
            return;
        }

        setPhotoUrl(uri.toString());
    }

    @Override
    public void onDataChange(AFBUserType user) {
        if (user == null) {
            return;
        }

        Log.d(TAG, "New user details: " + user.toString());
        initFromUser(user);

        // Observable only notifies when its changed flag is set, so setChanged must come first.
        // The updated object itself is passed as the notification argument.
        setChanged();
        notifyObservers(this);
    }

    @Override
    public void onCancelled() {
        // not used
    }

    @Override
    public String toString() {
        return "AFBUser{" +
                "createDate=" + getCreateDate() +
                ", provider='" + getProvider() + '\'' +
                ", uid='" + getUid() + '\'' +
                ", name='" + getName() + '\'' +
                ", email='" + getEmail() + '\'' +
                ", photoUrl='" + getPhotoUrl() + '\'' +
                ", dob='" + getDob() + '\'' +
                ", gender='" + getGender() + '\'' +
                ", postcode='" + getPostcode() + '\'' +
                ", marketing=" + isMarketing() +
                ", signUpComplete=" + isSignUpComplete() +
                ", emailVerificationSent=" + isEmailVerificationSent() +
                '}';
    }
}
