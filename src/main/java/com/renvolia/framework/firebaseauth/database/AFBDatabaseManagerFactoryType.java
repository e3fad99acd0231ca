package com.renvolia.framework.firebaseauth.database;

/**
 * Gives the user database the auth framework reads and writes.
 */
public interface AFBDatabaseManagerFactoryType {
    AFBDatabaseManagerType getDatabase();
}
