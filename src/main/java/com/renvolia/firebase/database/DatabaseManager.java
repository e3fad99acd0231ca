/*
 * Keeps a signed-in user object as a serialized file in app-private storage, keyed by uid, and
 * tells listeners when it changes. Public writes and reads hand the file work to a new background
 * thread, where one lock on the manager runs them one at a time. A successful write notifies every
 * listener registered through monitorUser, while a read answers only its own callback. When no
 * local copy can be read, readUser fetches a token and then the user feed, which writes the
 * fetched user back through writeUser and stores three settings values.
 */
package com.renvolia.firebase.database;

import android.content.Context;
import android.util.Pair;

import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.database.AFBDatabaseManagerType;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.model.AFBValueEventListener;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.ShuffleUser;
import ie.dalmetix.model.UserFeed;
import ie.dalmetix.utils.ApiManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseManager implements AFBDatabaseManagerType {

    /**
     * Set from the application singleton each time the feed returns a user, and read only inside
     * that observer.
     */
    private BaseApplication shuffleApp;

    private static final String DB_FILE_NAME = "shuffle_user_db_";
    /**
     * Listeners registered through monitorUser, shared by all uids; the copy-on-write list lets
     * the write thread iterate a snapshot while other threads add or remove without
     * ConcurrentModificationException.
     */
    private List<AFBValueEventListener> callbacks = new CopyOnWriteArrayList<>();

    public DatabaseManager() {

    }

    /**
     * Create unique local file id
     *
     * @param uid - user uid
     * @return local file name for the user
     */
    private String getDBFileName(String uid) {
        // For uid "abc" this gives "shuffle_user_db_abc"; a null uid becomes
        // "shuffle_user_db_null" by string concatenation.
        return DB_FILE_NAME + uid;
    }

    /**
     * Write user object to the local database
     *
     * @param user - current user
     */
    @Override
    public void writeUser(final AFBUserType user) {
        // A null user is dropped silently, with no file write and no listener call.
        if (user ==null){
            return;
        }

        Log.d("AFB:- write user to DB");

        // Returns at once; listeners learn the outcome later from the background thread through
        // onDataChange or onCancelled.
        writeToFile(getDBFileName(user.getUid()), user);
    }

    /**
     * Runs on the write thread, so listeners are called off the main thread and while the
     * manager's lock is held.
     */
    private void onDataChange(AFBUserType currentUser) {
        if (!Utils.isEmpty(callbacks)) {
            for (AFBValueEventListener listener : callbacks) {
                if (listener != null) {
                    listener.onDataChange(currentUser);
                }
            }
        }
    }

    private void onCancelled() {
        if (!Utils.isEmpty(callbacks)) {
            for (AFBValueEventListener listener : callbacks) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        }
    }

    /**
     * Monitor user updates
     *
     * @param uid      - user uid
     * @param listener - callback
     */
    @Override
    public void monitorUser(final String uid, final AFBValueEventListener listener) {
        // The uid is only checked for null; registration is not per user, so the listener hears
        // writes for any uid.
        if (uid == null) {
            return;
        }

        // Skips a listener already present so one write never calls it twice; a null listener can
        // still be added once and is skipped when notifying.
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    /**
     * Stop user monitoring
     *
     * @param uid      - user uid
     * @param listener - call back listener to be removed
     */
    @Override
    public void stopMonitoringUser(final String uid, final AFBValueEventListener listener) {
        if (uid == null) {
            return;
        }

        callbacks.remove(listener);
    }

    /**
     * Read user object from local database.
     * If object not found call to the refresh user details
     *
     * @param uid          - user uid
     * @param readCallback - asynchronous callback
     */
    @Override
    public void readUser(final String uid, final AFBValueEventListener readCallback) {
        Log.d("AFB:- read user from DB");

        // This wrapper runs on the read thread, and its onCancelled branch covers any failure to
        // open, deserialize or cast the file, not only a missing one.
        readFromFile(getDBFileName(uid), new AFBValueEventListener() {
            @Override
            public void onDataChange(AFBUserType currentUser) {
                Log.d("AFB:- user details retrieved from DB");

                if (readCallback != null)
                    readCallback.onDataChange(currentUser);
            }

            @Override
            public void onCancelled() {

                // The fallback starts on the read thread while the manager's lock is still held,
                // because _readFromFile calls this from inside readWriteToFile.
                Log.d("AFB:- could not find local copy attempting to fetch from API");
                final BaseApplication service = (BaseApplication) AFBAuth.getApplication();
                service.getUserToken(uid, new AFBAsyncTaskCallback<Pair<Integer, String>>() {
                    @Override
                    public void onAsyncComplete(Pair<Integer, String> result) {
                         // Only an empty second value of the token result counts as failure; the
                         // first value is not consulted.
                         if (Utils.isEmpty(result.second)) {
                            Log.d("AFB:- could not retrieve user details from API");

                            if (readCallback != null)
                                readCallback.onCancelled();
                        } else
                            refreshUserFromAPI(new AFBAsyncTaskCallback<ShuffleUser>() {
                                @Override
                                public void onAsyncComplete(ShuffleUser result) {
                                    // Null means the feed URL was empty or the feed delivered no
                                    // ShuffleUser; a non-null user has already gone to writeUser,
                                    // so monitor listeners also hear of it once the write
                                    // finishes.
                                    if (result == null) {
                                        if (readCallback != null)
                                            readCallback.onCancelled();
                                    }
                                    else{
                                        if (readCallback != null)
                                            readCallback.onDataChange(result);
                                    }
                                }
                            });
                    }
                });
            }

        });
    }

    /**
     * Loads the user feed once and completes the callback with the parsed user or null; an empty
     * feed URL completes it at once, on the caller's thread, with null.
     */
    public void refreshUserFromAPI(final AFBAsyncTaskCallback<ShuffleUser> callback) {
        String url = ApiManager.getUserFeedUrl();
        if (Utils.isEmpty(url)) {
            if (callback != null)
                callback.onAsyncComplete(null);
            return;
        }
        //create and run the feed
        UserFeed userFeed = new UserFeed();
        userFeed.setUrl(url);
        userFeed.setMaxLoadErrors(1);
        userFeed.setBackgroundUpdate(true);
        userFeed.setUpdateInterval(-1);//no periodic update required
        userFeed.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                ShuffleUser shuffleUser = null;
                // Any other argument, including null, leaves shuffleUser null, so nothing is
                // stored and the callback gets null.
                if (arg != null && arg instanceof ShuffleUser) {
                    shuffleUser = (ShuffleUser) arg;
                    // Persists the fetched user before the callback, so the file write also
                    // notifies the monitor listeners.
                    writeUser(shuffleUser);

                    //update shuffle user details in the local preference
                    shuffleApp = BaseApplication.getInstance();
                    shuffleApp.settings.set("digicel_id", shuffleUser.digicel_id);
                    shuffleApp.settings.set("digicel_identity_type", shuffleUser.digicel_identity_type);
                    shuffleApp.settings.set("digicel_has_valid_plan", shuffleUser.has_valid_plan.booleanValue());
                    shuffleApp.settings.save();

                }
                // Runs on every feed notification, so if the feed notifies more than once the
                // callback runs more than once.
                if (callback != null)
                    callback.onAsyncComplete(shuffleUser);
            }
        });
        userFeed.startFeed();
    }

    /**
     * Each write gets its own thread; the lock in readWriteToFile keeps writes from overlapping
     * but does not fix their order, so of two quick writes either may land last.
     */
    private void writeToFile(final String fileName, final AFBUserType user) {
        //perform i/o operations on background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                readWriteToFile(fileName, user, null, true);
            }
        }).start();
    }

    private void readFromFile(final String fileName, final AFBValueEventListener readCallback) {
        //perform i/o operations on background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                readWriteToFile(fileName, null, readCallback, false);
            }
        }).start();
    }

    /**
     * Synchronized read and write operation
     */
    private synchronized void readWriteToFile(final String fileName, final AFBUserType user, final AFBValueEventListener readCallback, boolean write) {
        // Synchronized on this manager, so a read never sees a file mid-write by another call on
        // the same manager; the write flag decides whether user or readCallback is used.
        if (write)
            _writeToFile(fileName, user);
        else
            _readFromFile(fileName, readCallback);
    }

    /**
     * Local database write operation
     */
    private void _writeToFile(final String fileName, final AFBUserType user) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file of this name, so each write keeps only the
            // latest user.
            fos = AFBAuth.getApplication().openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(user);
            oos.close();
            fos.close();

            // Listeners are told only after both streams close without error.
            onDataChange(user);
        } catch (FileNotFoundException e) {
            Log.w("AFB:- DB write Error" + android.util.Log.getStackTraceString(e));
            // A failed write reaches every monitor listener as onCancelled, since writes have no
            // caller-specific callback.
            onCancelled();

        } catch (IOException e) {
            Log.w("AFB:- DB write Error" + android.util.Log.getStackTraceString(e));
            onCancelled();
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * Local database read operation
     */
    private void _readFromFile(final String fileName, final AFBValueEventListener readCallback) {
        FileInputStream fis = null;
        try {
            fis = AFBAuth.getApplication().openFileInput(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // A stored object of another class raises ClassCastException, which is caught below
            // and reported as onCancelled.
            ShuffleUser user = (ShuffleUser) ois.readObject();

            // The callback runs before the streams close and still inside the lock.
            if (readCallback != null)
                readCallback.onDataChange(user);

            ois.close();
            fis.close();
        } catch (FileNotFoundException e) {
            // A missing file, as on first use for a uid, is what sends readUser to the API
            // fallback.
            Log.w("AFB:- DB read Error" + android.util.Log.getStackTraceString(e));

            if (readCallback != null)
                readCallback.onCancelled();
        } catch (IOException e) {
            Log.w("AFB:- DB read Error" + android.util.Log.getStackTraceString(e));

            if (readCallback != null)
                readCallback.onCancelled();
        } catch (ClassNotFoundException e) {
            Log.w("AFB:- DB read Error" + android.util.Log.getStackTraceString(e));

            if (readCallback != null)
                readCallback.onCancelled();
        } catch (ClassCastException e) {
            Log.w("AFB:- DB read Error" + android.util.Log.getStackTraceString(e));

            if (readCallback != null)
                readCallback.onCancelled();
        } finally {
            closeQuietly(fis);
        }

    }

    /**
     * Tolerates null and swallows close errors so the finally blocks work for streams that were
     * never opened or are already closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Delete user from the local database
     *
     * @param uid - user uid
     */
    public void deleteUser(final String uid  ) {
        // Runs on the caller's thread outside the read/write lock; a missing file just logs false.
        Log.d("AFB:- delete user from  DB");

        // the file lives in the app's private files directory (see openFileOutput)
        File file = new File(AFBAuth.getApplication().getFilesDir(), getDBFileName(uid));
        boolean deleted = false;
        if (file.exists())
            deleted = file.delete();

        Log.d("AFB:- delete user success = " + deleted);

    }


}
