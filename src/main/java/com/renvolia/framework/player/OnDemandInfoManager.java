package com.renvolia.framework.player;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists the progress of on-demand items, keyed by item id (or by its URL when it has no id).
 * The on-demand binder writes it every second while playing; the application reads it.
 */
public class OnDemandInfoManager {

    private static final String PREFS_NAME = "OnDemandInfo";

    private static OnDemandInfoManager instance;

    private final SharedPreferences prefs;

    private OnDemandInfoManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized OnDemandInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new OnDemandInfoManager(context);
        }
        return instance;
    }

    /**
     * Stores position and duration (ms) for the key; the furthest position only ever grows.
     */
    public synchronized void updateOnDemandInfo(String key, int positionMs, int durationMs) {
        if (key == null) return;

        OnDemandInfo old = getOnDemandInfo(key);
        int furthest = Math.max(positionMs, old != null ? old.furthestPosition : 0);

        prefs.edit().putString(key, positionMs + "," + durationMs + "," + furthest).apply();
    }

    /**
     * Returns null when nothing is stored for the key.
     */
    public synchronized OnDemandInfo getOnDemandInfo(String key) {
        if (key == null) return null;

        String value = prefs.getString(key, null);
        if (value == null) return null;

        try {
            String[] parts = value.split(",");
            return new OnDemandInfo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
