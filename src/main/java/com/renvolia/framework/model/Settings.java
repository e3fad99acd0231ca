package com.renvolia.framework.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Key/value settings kept in the SharedPreferences file named by load. Changes made with set and
 * delete are seen at once by this object's getters and are written by save (at once) or saveAsync
 * (in the background). Other Settings objects loaded with the same name share the file, and only
 * the keys that were changed are written, so they do not overwrite each other's keys.
 */
public class Settings {

    private static final Object REMOVED = new Object();

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Changes not yet saved; REMOVED marks a deleted key.
     */
    private final HashMap<String, Object> pending = new HashMap<>();

    public void load(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();
        pending.clear();
    }

    public synchronized boolean contains(String key) {
        Object value = pending.get(key);
        if (value != null) return value != REMOVED;
        return prefs != null && prefs.contains(key);
    }

    private synchronized Object get(String key) {
        Object value = pending.get(key);
        if (value != null) return value == REMOVED ? null : value;
        return prefs == null ? null : prefs.getAll().get(key);
    }

    /**
     * Null when the key is absent; other types are given as text.
     */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 0 when the key is absent or does not hold a number.
     */
    public int getInt(String key) {
        return (int) getLong(key);
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    /**
     * False when the key is absent.
     */
    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) return (Boolean) value;
        return value instanceof String && Boolean.parseBoolean((String) value);
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            delete(key);
            return;
        }
        pending.put(key, value);
        editor.putString(key, value);
    }

    public synchronized void set(String key, int value) {
        pending.put(key, value);
        editor.putInt(key, value);
    }

    public synchronized void set(String key, long value) {
        pending.put(key, value);
        editor.putLong(key, value);
    }

    public synchronized void set(String key, boolean value) {
        pending.put(key, value);
        editor.putBoolean(key, value);
    }

    public synchronized void delete(String key) {
        pending.put(key, REMOVED);
        editor.remove(key);
    }

    public synchronized void save() {
        if (editor == null) return;
        editor.commit();
        pending.clear();
    }

    public synchronized void saveAsync() {
        if (editor == null) return;
        editor.apply();
        pending.clear();
    }
}
