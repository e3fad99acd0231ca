/*
 * Builds a player service's notification and tracks whether it is showing. createNotification
 * posts it and puts the service in the foreground, updateNotification re-posts it only while it is
 * showing, and cancel takes it down. Each build creates the low-importance channel on Android O
 * and later, keeps the configured buttons that fit the play state, and attaches the media session
 * token when MainApplication provides one. The public methods are synchronized on the instance, so
 * a build never runs at the same time as a cancel.
 */
package com.renvolia.framework.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.utils.MediaSessionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The foreground notification of a player service: station or episode lines, large image, and
 * the buttons of the MediaButtonConfig as actions sent back to the service.
 */
class MediaNotification {

    private static final String CHANNEL_ID = "player";

    private final Service service;
    private MediaButtonConfig mediaButtons;
    /**
     * Set only after startForeground returns, so an update made before create or after cancel
     * posts nothing.
     */
    private volatile boolean showing = false;

    MediaNotification(Service service) {
        this.service = service;
    }

    void setMediaButtons(MediaButtonConfig mediaButtons) {
        this.mediaButtons = mediaButtons;
    }

    /**
     * Shows the notification and puts the service in the foreground.
     */
    synchronized void createNotification(int id, int smallIcon, Bitmap largeImage, String title, String line1, String line2, boolean playing, boolean paused) {
        service.startForeground(id, build(smallIcon, largeImage, title, line1, line2, playing, paused));
        showing = true;
    }

    /**
     * Replaces the notification when it is showing; does nothing otherwise.
     */
    synchronized void updateNotification(int id, int smallIcon, Bitmap largeImage, String title, String line1, String line2, boolean playing, boolean paused) {
        if (!showing) return;

        NotificationManagerCompat.from(service).notify(id, build(smallIcon, largeImage, title, line1, line2, playing, paused));
    }

    synchronized void cancel(int id) {
        // stopForeground(true) drops the notification tied to the foreground state. The extra
        // cancel also removes any notification posted under the same id.
        showing = false;
        service.stopForeground(true);
        NotificationManagerCompat.from(service).cancel(id);
    }

    /**
     * The application's media session, when the application is the framework's MainApplication.
     */
    static MediaSessionHandler getMediaSession(Context context) {
        // A null context, or an application of another class, gives null, and the notification
        // then has no media session.
        Context app = context != null ? context.getApplicationContext() : null;
        return app instanceof MainApplication ? MediaSessionHandler.getInstance((MainApplication) app) : null;
    }

    private Notification build(int smallIcon, Bitmap largeImage, String title, String line1, String line2, boolean playing, boolean paused) {
        // Creating a channel whose id already exists keeps that channel, so running this on every
        // build only creates it the first time. Low importance means it plays no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getApplicationInfo().loadLabel(service.getPackageManager()), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // With line1 and line2, the title is line1 and the text is line2. With only line1, the
        // title is line1 and the text is the station title. With neither, the title is shown
        // alone.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(smallIcon != 0 ? smallIcon : android.R.drawable.ic_media_play)
                .setLargeIcon(largeImage)
                .setContentTitle(line1 != null ? line1 : title)
                .setContentText(line2 != null ? line2 : (line1 != null ? title : null))
                .setTicker(title)
                .setOngoing(playing && !paused)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Null when the package has no launch activity, in which case tapping the notification
        // does nothing.
        Intent launch = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(service, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        // Pause is offered while playing and Play while paused or stopped; the compact view indexes
        // count the buttons that are shown.
        List<MediaButtonConfig.Button> shown = new ArrayList<>();
        if (mediaButtons != null) {
            for (MediaButtonConfig.Button button : mediaButtons.getButtons()) {
                if (AudioService.ACTION_PLAY.equals(button.action) && playing && !paused) continue;
                if (AudioService.ACTION_PAUSE_ONDEMAND.equals(button.action) && (!playing || paused)) continue;
                shown.add(button);
            }
        }

        // The action is the service class's package plus the button's suffix, and
        // AudioService.getActionSuffix cuts the suffix out again.
        String pkg = service.getClass().getPackage().getName();
        for (int i = 0; i < shown.size(); i++) {
            MediaButtonConfig.Button button = shown.get(i);
            Intent intent = new Intent(service, service.getClass()).setAction(pkg + button.action);
            // The request code follows the button's position among the shown buttons, starting at
            // 1.
            PendingIntent pendingIntent = PendingIntent.getService(service, i + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(button.drawableRes, button.title, pendingIntent);
        }

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        List<Integer> compact = new ArrayList<>();
        if (mediaButtons != null) {
            // With buttons Rewind, Play, Pause and Forward and compact indexes 1 and 2, a playing
            // notification shows Rewind, Pause and Forward, so the compact view gets Pause and
            // Forward. An index of 3 or more would be dropped.
            for (int idx : mediaButtons.getCompactViewButtonIndexes()) {
                if (idx >= 0 && idx < shown.size()) compact.add(idx);
            }
        }
        int[] compactIndexes = new int[compact.size()];
        for (int i = 0; i < compactIndexes.length; i++) compactIndexes[i] = compact.get(i);
        style.setShowActionsInCompactView(compactIndexes);

        MediaSessionHandler session = getMediaSession(service);
        MediaSessionCompat.Token token = session != null ? session.getSessionToken() : null;
        // Without a token the style still lays out the compact actions but is not tied to a
        // session.
        if (token != null) {
            style.setMediaSession(token);
        }
        builder.setStyle(style);

        return builder.build();
    }
}
