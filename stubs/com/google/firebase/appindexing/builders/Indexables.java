package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

/**
 * Stand-in for Firebase App Indexing's Indexables (the library is not served at any version):
 * builds a simple index entry from a name and the URL that opens it.
 */
public final class Indexables {

    private Indexables() {
    }

    public static Indexable newSimple(String name, String url) {
        return new Simple(name, url);
    }

    private static final class Simple implements Indexable {
        private final String name;
        private final String url;

        Simple(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Simple && String.valueOf(url).equals(String.valueOf(((Simple) o).url));
        }

        @Override
        public int hashCode() {
            return String.valueOf(url).hashCode();
        }

        @Override
        public String toString() {
            return name + " <" + url + ">";
        }
    }
}
