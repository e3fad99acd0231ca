package com.google.firebase.appindexing;

/**
 * Stand-in for Firebase App Indexing's Indexable (the library is not served at any version): one
 * entry of the app's on-device index, a piece of content a search can point at by its URL. Built by
 * {@link com.google.firebase.appindexing.builders.Indexables}; two entries with the same URL are the
 * same entry.
 */
public interface Indexable {
}
