package com.renvolia.framework.controller.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.utils.Log;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the app's screens: gives them the application, a main-thread handler and the back-press
 * hook, and the start-up dialogs for a missing connection and an available update.
 */
public class FrameworkActivity extends AppCompatActivity implements Observer {

    protected MainApplication app;
    protected Handler handler;
    protected Activity thisActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = MainApplication.getInstance();
        handler = new Handler(Looper.getMainLooper());
        thisActivity = this;
    }

    /**
     * Subclasses return true when they have handled the back press themselves.
     */
    protected boolean handleBackPress() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPress())
            super.onBackPressed();
    }

    /**
     * Results of the feeds this screen observes; nothing by default.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Downloads the new version named by the update's "url" through the system download manager,
     * whose notification installs it, and closes the screen.
     */
    public void downloadUpdatedApk(final JSONObject update) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = update != null ? update.optString("url", null) : null;
                if (url != null) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType("application/vnd.android.package-archive");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                } else {
                    Log.e("Update without a url: " + update);
                }

                new AlertDialog.Builder(FrameworkActivity.this)
                        .setMessage(R.string.update_downloading)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Offers to retry start-up, by creating this screen again, or to leave.
     */
    public void showNetworkErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(FrameworkActivity.this)
                        .setMessage(R.string.network_error_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.network_error_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                recreate();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }
}
