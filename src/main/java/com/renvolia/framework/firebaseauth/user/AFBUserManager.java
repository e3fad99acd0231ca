/*
 * Process-wide singleton that owns the current user object, the database manager and the user
 * factory. init must run first to supply these, and assignNewUser must create a user before
 * setupUser, because each setup step skips a null user. setupUser fills the user from the Firebase
 * account, asks the database to monitor it and attaches the caller's observer. For a full account
 * it also reads stored details before reporting a Boolean through the callback. Sign-up and
 * verification changes update the live user and then write a copy of it to the database, and
 * logout detaches everything and swaps in a fresh user.
 */
package com.renvolia.framework.firebaseauth.user;

import android.app.Application;
import android.util.Log;

import com.google.firebase.auth.FirebaseUser;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.database.AFBDatabaseManagerFactoryType;
import com.renvolia.framework.firebaseauth.database.AFBDatabaseManagerType;
import com.renvolia.framework.firebaseauth.firebase.AFBFirebase;
import com.renvolia.framework.firebaseauth.model.AFBUserFactoryType;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.model.AFBValueEventListener;
import com.renvolia.framework.firebaseauth.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Observer;

/**
 * Keep all user operations here for full user or anonymous user
 */
public class AFBUserManager {

    private static final String TAG = AFBUserManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and never cleared, so the same manager and its state live for
     * the whole process.
     */
    private static AFBUserManager instance;
    /**
     * The live user that observers attach to. It is replaced by assignNewUser, setUser and logout.
     */
    private AFBUserType user;
    private AFBDatabaseManagerType dbManager;
    private AFBUserFactoryType userFactoryType;
    private static WeakReference<Application> application;

    private AFBUserManager() {
        // can't make from outside
    }

    public static AFBUserManager getInstance() {
        if (instance == null) {
            instance = new AFBUserManager();
        }

        return instance;
    }

    public void init(final Application app,
                     final AFBDatabaseManagerFactoryType dbFactory,
                     final AFBUserFactoryType userFactoryType) {
        application = new WeakReference<>(app);
        // A null factory leaves dbManager as it was. While dbManager is null, every database step
        // below returns early.
        if (dbFactory != null) {
            this.dbManager = dbFactory.getDatabase();
        }
        this.userFactoryType = userFactoryType;
    }

    public void assignNewUser() {
        // Requires init to have set a non-null user factory. Observers and database monitoring on
        // the previous user stay attached to that old object.
        this.user = userFactoryType.newInstance();
    }

    /**
     * Set up a full user or an anonymous user
     */
    public void setupUser(final FirebaseUser firebaseUser,
                          final AFBAsyncTaskCallback<Boolean> callback,
                          final Observer onDataChangeObserver) {
        setupUser(firebaseUser, callback, onDataChangeObserver, true);
    }

    public void setupUser(final FirebaseUser firebaseUser,
                          final AFBAsyncTaskCallback<Boolean> callback,
                          final Observer onDataChangeObserver,
                          final boolean readDetailsFromDB) {

        Log.d(TAG, "AFB:- Setup user");

        // set up local user from firebase user (the user details are from the end point google or fb)
        populateLocalUserFromFBUser(firebaseUser, user);
        // Get details for the user from the DB - this read should be async
        registerUserForDBUpdates(getUser());
        startObservingUser(getUser(), onDataChangeObserver);
        // The steps above run before any branch, even when firebaseUser is null. The branches only
        // decide what reaches the callback: false for no user, true for anonymous or when the read
        // is skipped, and the read's result otherwise.
        if (firebaseUser == null) {
            Log.d(TAG, "AFB:- Setup user, user == null");
            // return false in callback meaning no user to be added to app
            AFBUserManager.this.setupUserComplete(false, callback);

        } else if (firebaseUser.isAnonymous()) {
            Log.d(TAG, "AFB:- Setup user, user is anonymous");
            // No more setup here
            AFBUserManager.this.setupUserComplete(true, callback);

        } else if (readDetailsFromDB) {
            Log.d(TAG, "AFB:- Populate user from DB");
            // try to get the user from database in order to populate rest of user details
            populateUserFromDB(user, new AFBAsyncTaskCallback<Boolean>() {
                @Override
                public void onAsyncComplete(final Boolean result) {
                    // The outer callback fires only when the read's listener responds, so for full
                    // accounts completion follows the database read.
                    AFBUserManager.this.setupUserComplete(result, callback);
                }
            });

        } else {
            // details are assumed to be set already
            AFBUserManager.this.setupUserComplete(true, callback);
        }
    }

    private void setupUserComplete(Boolean r, final AFBAsyncTaskCallback<Boolean> callback) {
        // A null callback is allowed, and the result is then dropped.
        if (callback == null) {
            return;
        }

        Log.d(TAG, "AFB:- Setup user complete");
        callback.onAsyncComplete(r);
    }

    public void startObservingUser(final AFBUserType user,
                                   final Observer updatesReceiver) {
        // Both arguments are optional, and either being null makes this a no-op.
        if (user == null || updatesReceiver == null) {
            return;
        }

        Log.d(TAG, "AFB:- Start observing user");
        user.addObserver(updatesReceiver);
    }

    public void stopObservingUser(final AFBUserType user,
                                  final Observer updatesReceiver) {
        if (user == null || updatesReceiver == null) {
            return;
        }

        Log.d(TAG, "AFB:- Stop observing user " + user.toString());
        user.deleteObserver(updatesReceiver);
    }

    public void completeSignUpForUser(AFBUserType user) {
        if (user == null) {
            return;
        }

        // A provider of "firebase" is treated as the anonymous case: it gets a create date, but
        // signUpComplete is left unchanged.
        if (Utils.safeStringCompare(user.getProvider(), "firebase")) {
            completeSignUpForAnonymousUser(user);

        } else {
            completeSignUpForFullUser(user);
        }
    }

    private void completeSignUpForFullUser(final AFBUserType user) {
        Log.d(TAG, "AFB:- Complete sign up for full user");
        user.setSignUpComplete(true);
        // Stored in whole seconds. Integer division truncates, so 5,999 ms becomes 5.
        user.setCreateDate(System.currentTimeMillis() / 1000);
        writeUserToDB(user);
    }

    private void completeSignUpForAnonymousUser(final AFBUserType user) {
        Log.d(TAG, "AFB:- Complete sign up for anonymous user");
        user.setCreateDate(System.currentTimeMillis() / 1000);
        writeUserToDB(user);
    }

    public void setEmailVerificationRequestSent(AFBUserType fullUser) {
        if (fullUser == null) {
            return;
        }

        Log.d(TAG, "AFB:- Set email verification sent");
        // The flag is set on the live user before the copy is written, so the getters here return
        // true even when no database manager is configured and nothing is stored.
        fullUser.setEmailVerificationRequestSent(true);
        writeUserToDB(fullUser);
    }

    public AFBUserType getUser() {
        return user;
    }

    /**
     * @return raw unique user ID from firebase
     */
    public String getAFBUserUdid() {
        final AFBUserType user = getUser();
        return user == null ? null : user.getUid();
    }

    public boolean emailVerificationRequestSent() {
        return user != null && user.isEmailVerificationSent();
    }

    public boolean isUserSignUpComplete() {
        return user != null && user.isSignUpComplete();
    }

    public long getCurrentUserCreateDate() {
        return user == null ? 0 : user.getCreateDate();
    }

    /**
     * Populates the local user with data from the firebase user
     */
    private void populateLocalUserFromFBUser(final FirebaseUser firebaseUser,
                                             final AFBUserType user) {
        if (user == null) {
            return;
        }

        Log.d(TAG, "AFB:- Populate local user from firebase user");
        // The provider id comes from the AFBFirebase singleton, not from firebaseUser itself.
        user.initFromFBUser(firebaseUser, AFBFirebase.getInstance().getCurrentUserProvider());
    }

    /**
     * Populates the local user with the details stored in the database
     */
    private void populateUserFromDB(final AFBUserType localUser,
                                    final AFBAsyncTaskCallback<Boolean> callback) {
        if (localUser == null || dbManager == null) {
            // With no user or no database there is nothing to read. The callback then reports true
            // only if a user exists, so setup still succeeds when no database is configured.
            if (callback != null) {
                callback.onAsyncComplete(localUser != null);
            }
            return;
        }

        Log.d(TAG, "AFB:- Reading user from database...");
        dbManager.readUser(localUser.getUid(), new AFBValueEventListener() {
            @Override
            public void onDataChange(AFBUserType newUser) {
                // A null result still reports true, because the read finished with no stored
                // record. A non-null result is merged into the live user, which for an AFBUserBase
                // also notifies its observers.
                if (newUser != null) {
                    localUser.onDataChange(newUser);
                }

                if (callback != null) {
                    callback.onAsyncComplete(true);
                }
            }

            @Override
            public void onCancelled() {
                if (callback != null) {
                    // A cancelled read reports false, which setupUser passes straight to its
                    // caller.
                    callback.onAsyncComplete(false);
                }
            }
        });
    }

    private void writeUserToDB(final AFBUserType user) {
        if (user == null || dbManager == null) {
            return;
        }

        Log.d(TAG, "AFB:- Writing user to database " + user.toString());
        // A separate instance built by the factory is written, so the database receives a copy
        // rather than the observed live user.
        AFBUserType dbUser = userFactoryType.newInstance();
        dbUser.initFromUser(user);
        dbManager.writeUser(dbUser);
    }

    private void registerUserForDBUpdates(final AFBUserType user) {
        if (user == null || dbManager == null) {
            return;
        }

        Log.d(TAG, "AFB:- Register user for DB");
        // The user object is passed along with its uid, and stopDBUpdatesForUser passes the same
        // pair to end the monitoring.
        dbManager.monitorUser(user.getUid(), user);
    }

    private void stopDBUpdatesForUser(final AFBUserType user) {
        if (user == null || dbManager == null) {
            return;
        }

        Log.d(TAG, "AFB:- stop DB updates for user");
        dbManager.stopMonitoringUser(user.getUid(), user);
    }

    private void removeObservers(final AFBUserType user) {
        if (user == null) {
            return;
        }

        // remove all observers
        user.deleteObservers();
    }

    public void logout() {
        Log.d(TAG, "AFB:- logout");
        // Observers are removed and monitoring is stopped on the old user before assignNewUser
        // replaces it. Without this, the old object would keep receiving updates and notifying its
        // observers after logout.
        removeObservers(getUser());
        stopDBUpdatesForUser(getUser());
        assignNewUser();
    }

    public void setUser(AFBUserType user) {
        // Swaps the live user without touching the observers or database monitoring of the
        // previous one.
        this.user = user;
    }
}
