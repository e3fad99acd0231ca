package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Authentication (not available here; see FirebaseAuth): one account. An
 * anonymous account becomes a full one when a credential is linked to it; it keeps its uid.
 */
public class FirebaseUser {

    private final String uid;
    private String email;
    String password;
    private boolean anonymous;
    boolean emailVerified;
    boolean emailVerificationSent;
    /**
     * Linked sign-in providers ("password", "google.com", "facebook.com") and the account each
     * names (email or token).
     */
    final Map<String, String> providers = new LinkedHashMap<>();

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /**
     * @return one entry for Firebase itself, then one per linked provider
     */
    public List<? extends UserInfo> getProviderData() {
        List<ProviderInfo> data = new ArrayList<>();
        data.add(new ProviderInfo("firebase"));
        for (String providerId : providers.keySet()) {
            data.add(new ProviderInfo(providerId));
        }
        return data;
    }

    /**
     * Refresh the account; fails when it no longer exists.
     */
    public Task<Void> reload() {
        return FirebaseAuth.getInstance().reload(this);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.getInstance().sendEmailVerification(this);
    }

    void setEmail(String email) {
        this.email = email;
    }

    void setFull() {
        this.anonymous = false;
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid='" + uid + "', email='" + email + "', anonymous=" + anonymous + ", providers=" + providers.keySet() + "}";
    }

    /**
     * Details of the account at one provider; names and photos are not known here.
     */
    private static class ProviderInfo implements UserInfo {

        private final String providerId;

        ProviderInfo(String providerId) {
            this.providerId = providerId;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return null;
        }

        @Override
        public Uri getPhotoUrl() {
            return null;
        }
    }
}
