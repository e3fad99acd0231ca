/*
 * Supplies the default user store. getDatabase creates one AFBMemoryDatabaseManager and returns
 * that same instance on later calls, so all callers share its records and listeners. The store
 * keeps users and listener lists in two maps keyed by uid. writeUser replaces a record and pushes
 * it to that uid's listeners, and readUser answers once from what is stored. Nothing outlives the
 * process.
 */
package com.renvolia.framework.firebaseauth.database;

import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.model.AFBValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default database factory, used when the AFBAuthInit supplies none: one database that keeps the
 * user records in memory for the life of the process.
 */
public class AFBDatabaseManagerFactory implements AFBDatabaseManagerFactoryType {

    private AFBDatabaseManagerType database;

    public AFBDatabaseManagerFactory() {
    }

    @Override
    public AFBDatabaseManagerType getDatabase() {
        // The store is created on the first request, so a factory that is never asked holds none.
        if (database == null) {
            database = new AFBMemoryDatabaseManager();
        }
        return database;
    }

    /**
     * User records held in a map; writers notify the listeners monitoring that user.
     */
    private static class AFBMemoryDatabaseManager implements AFBDatabaseManagerType {

        private final Map<String, AFBUserType> users = new HashMap<>();
        private final Map<String, List<AFBValueEventListener>> listeners = new HashMap<>();

        @Override
        public void writeUser(AFBUserType user) {
            // Records without a uid cannot be keyed, so they are dropped silently and no listener
            // hears of them.
            if (user == null || user.getUid() == null) {
                return;
            }

            users.put(user.getUid(), user);

            List<AFBValueEventListener> monitors = listeners.get(user.getUid());
            if (monitors != null) {
                // Iterating a copy means a listener that starts or stops monitoring inside
                // onDataChange does not cause a ConcurrentModificationException.
                for (AFBValueEventListener listener : new ArrayList<>(monitors)) {
                    listener.onDataChange(user);
                }
            }
        }

        @Override
        public void monitorUser(String uid, AFBValueEventListener listener) {
            if (uid == null || listener == null) {
                return;
            }

            List<AFBValueEventListener> monitors = listeners.get(uid);
            if (monitors == null) {
                monitors = new ArrayList<>();
                listeners.put(uid, monitors);
            }
            // Adding the same listener twice is ignored, so one write reaches it once.
            if (!monitors.contains(listener)) {
                monitors.add(listener);
            }
        }

        @Override
        public void stopMonitoringUser(String uid, AFBValueEventListener listener) {
            List<AFBValueEventListener> monitors = uid == null ? null : listeners.get(uid);
            if (monitors != null) {
                monitors.remove(listener);
            }
        }

        @Override
        public void readUser(String uid, AFBValueEventListener listener) {
            if (listener == null) {
                return;
            }

            // A null uid and an unknown uid both end in onCancelled. monitorUser does not replay
            // the current record, so readUser is how a caller gets it now.
            AFBUserType user = uid == null ? null : users.get(uid);
            if (user == null) {
                listener.onCancelled();
            } else {
                listener.onDataChange(user);
            }
        }
    }
}
