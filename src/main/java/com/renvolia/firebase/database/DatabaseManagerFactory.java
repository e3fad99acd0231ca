/*
 * Gives the auth framework one shared DatabaseManager, created on first request.
 */
package com.renvolia.firebase.database;

import com.renvolia.framework.firebaseauth.database.AFBDatabaseManagerFactoryType;

public class DatabaseManagerFactory implements AFBDatabaseManagerFactoryType {

    private static DatabaseManager dbInstance = null;
    private static DatabaseManagerFactory instance = null;

    /**
     * dbInstance is static, so every factory instance returns the same manager.
     */
    @Override
    public DatabaseManager getDatabase() {
        // Synchronized on the class so that two threads that both arrive first share one manager.
        synchronized (DatabaseManagerFactory.class) {
            if (dbInstance == null)
                dbInstance = new DatabaseManager();
            return dbInstance;
        }
    }

    /**
     * Lazily creates the factory on the first call and returns that same object afterwards.
     */
    public static DatabaseManagerFactory getInstance() {
        if (instance == null)
            instance = new DatabaseManagerFactory();
        return instance;
    }

}
