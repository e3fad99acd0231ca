/*
 * Builds the messaging service directly and feeds it a token and data-only messages. It reads the
 * results back from the app settings, the shadow notification manager and the requests the server
 * recorded. A new token must be stored under SettingsFCMToken at once, and a POST to
 * /users/devices with that token must have been recorded by the time the linked screen is open.
 * Each message must leave exactly one notification, and sending its content intent launches
 * MainActivity. The activity shows a SeriesFragment for series 1 when the url points to it, and
 * otherwise some other, non-series fragment.
 */
package ie.dalmetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import ie.dalmetix.JobsHost;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.controller.fragment.SeriesFragment;
import ie.dalmetix.model.SeriesItem;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages: a new token is kept and reaches the server once the app has its config; a message
 * shows a notification whose tap opens the app, on the linked screen when the message has a link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShuffleFirebaseMessagingServiceTest {

    private final JobsHost host = new JobsHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void tokenReachesServerAndMessagesOpenTheAppOrTheirLink() throws Exception {
        host.start();
        final BaseApplication app = BaseApplication.getInstance();
        JobsHost.returningUser(app);
        ShuffleFirebaseMessagingService service = Robolectric.buildService(ShuffleFirebaseMessagingService.class).create().get();

        // The token must be stored by the time onNewToken returns; the upload to the server is
        // checked only later.
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", app.settings.getString("SettingsFCMToken"));

        // Two messages arrive; the one with a link replaces the first, and its tap opens the linked series
        receive(service, "Live now", "The breakfast show is on air", null);
        // receive asserts one notification after each message, so this second call also shows that
        // the first notification was replaced rather than joined by another.
        Notification notification = receive(service, "New episode", "Best bits of the week", "golouddigicel://podcast/1");
        assertEquals("New episode", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Best bits of the week", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the PendingIntent acts as the user's tap.
        notification.contentIntent.send();
        // Waits until the top activity shows a SeriesFragment; the returned activity is kept so
        // the next launch can be told apart from it.
        final MainActivity linked = host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsHost.topFragment(host.top()) instanceof SeriesFragment;
            }
        }, 120000);
        // The fragment gets its series through the "series" argument; id 1 matches the podcast/1
        // link.
        assertEquals(1, ((SeriesItem) JobsHost.topFragment(linked).getArguments().getSerializable("series")).id);
        assertTrue(host.requests.toString(), host.requests.contains("POST /users/devices {\"token\":\"fcm-token-1\"}"));

        // A message without a link opens the app on its start page
        notification = receive(service, "Live now", "The breakfast show is on air", null);
        notification.contentIntent.send();
        MainActivity opened = host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A new activity must be on top with a fragment shown, so the screen left over
                // from the first tap cannot pass this check.
                return host.top() != linked && JobsHost.topFragment(host.top()) != null;
            }
        }, 60000);
        assertFalse(JobsHost.topFragment(opened) instanceof SeriesFragment);
    }

    /**
     * Builds a data-only RemoteMessage from a Bundle; when url is null the key is left out
     * entirely.
     */
    private static Notification receive(ShuffleFirebaseMessagingService service, String title, String message, String url) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        if (url != null)
            data.putString("url", url);
        // The count is read as soon as this call returns, so the notification must be posted by
        // then.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // After the size check, index 0 is the only notification.
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
