package com.renvolia.framework.firebaseauth.database;

import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.model.AFBValueEventListener;

/**
 * Store of user records, keyed by user id.
 */
public interface AFBDatabaseManagerType {

    void writeUser(AFBUserType user);

    /**
     * Tell the listener about every later change to the user's record.
     */
    void monitorUser(String uid, AFBValueEventListener listener);

    void stopMonitoringUser(String uid, AFBValueEventListener listener);

    /**
     * Read the user's record once: onDataChange with it, or onCancelled when there is none.
     */
    void readUser(String uid, AFBValueEventListener listener);
}
