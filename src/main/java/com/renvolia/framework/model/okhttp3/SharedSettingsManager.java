package com.renvolia.framework.model.okhttp3;

/**
 * Supplies the credentials the app sends to its config server (see
 * ConfigFeed.setHTTPAuthorization). This build's config server needs none, so both are null,
 * which sends no authorisation.
 */
public class SharedSettingsManager {

    private static SharedSettingsManager instance;

    public static synchronized SharedSettingsManager getInstance() {
        if (instance == null)
            instance = new SharedSettingsManager();
        return instance;
    }

    public String getConfigUsername() {
        return null;
    }

    public String getConfigPassword() {
        return null;
    }
}
