package com.google.firebase.appindexing;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase App Indexing's FirebaseAppIndex (the library is not served at any version,
 * and the on-device index it feeds lives in Google Play services). A plain index kept in memory for
 * the life of the process: update inserts each entry or replaces the one with the same URL,
 * removeAll empties it; each change is logged. Results come as completed play-services Tasks.
 */
public class FirebaseAppIndex {

    private static final String TAG = "FirebaseAppIndex";

    private static FirebaseAppIndex instance;

    private final Set<Indexable> index = new LinkedHashSet<>();

    private FirebaseAppIndex() {
    }

    public static synchronized FirebaseAppIndex getInstance() {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    public synchronized Task<Void> update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            index.remove(indexable);
            index.add(indexable);
            Log.i(TAG, "indexed " + indexable);
        }
        Log.i(TAG, index.size() + " entries in the index");
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> removeAll() {
        index.clear();
        Log.i(TAG, "index cleared");
        return Tasks.forResult(null);
    }
}
