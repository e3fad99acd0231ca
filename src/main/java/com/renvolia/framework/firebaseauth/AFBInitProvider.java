/*
 * Starts the auth framework from a content provider, which Android creates before the
 * Application's own onCreate runs, so the auth setup happens first. onCreate asks the application
 * context for its AFBAuthInit through AFBInitInterface and passes it, with the Application, to
 * AFBAuth's shared instance. The data methods below answer every request with null or zero.
 */
package com.renvolia.framework.firebaseauth;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.renvolia.framework.firebaseauth.model.AFBAuthInit;

/**
 * Content provider that starts AFBAuth before the application is created. The application supplies
 * the auth setup by implementing AFBInitInterface; it serves no content.
 */
public class AFBInitProvider extends ContentProvider {

    private static final String TAG = "AFBInitProvider";

    /**
     * Implemented by the Application to hand its auth setup to the provider.
     */
    public interface AFBInitInterface {
        AFBAuthInit getAuthInit();
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Without a context there is no application to take the setup from, so initialisation is
        // skipped.
        if (context == null) {
            return false;
        }

        Context app = context.getApplicationContext();
        // Both checks are needed because the init call takes the Application as well as the setup
        // from AFBInitInterface. An app that lacks either is only logged, and auth is left
        // uninitialised.
        if (app instanceof Application && app instanceof AFBInitInterface) {
            Log.d(TAG, "AFB:- init auth from provider");
            AFBAuth.getInstance().init(((AFBInitInterface) app).getAuthInit(), (Application) app);
        } else {
            Log.w(TAG, "AFB:- application does not implement AFBInitInterface, auth not initialised");
        }

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
