/*
 * Covers links that reach the app at start-up and while it is running. An https link, resolved
 * through the package manager, must go to GoLoudIntroActivity, and once MainActivity is up the app
 * must be playing station 3. Later links are launched at GoLoudIntroActivity over the running app
 * by launcher. launcher returns the previous top activity, so that opens can wait for a different
 * MainActivity and then check its top fragment. A push message carrying a url is fed to
 * ShuffleFirebaseMessagingService, and firing the posted notification's content intent must open
 * the show screen.
 */
package ie.dalmetix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import ie.dalmetix.JobsHost;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.controller.fragment.PodcastsFragment;
import ie.dalmetix.controller.fragment.SeriesFragment;
import ie.dalmetix.controller.fragment.ShowFragment;
import ie.dalmetix.goloud.controller.activity.GoLoudIntroActivity;
import ie.dalmetix.service.ShuffleFirebaseMessagingService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The app starts from an app-index (https) link, which the manifest hands to the launcher and
 * which plays its station; then links and pushes tapped while the app runs open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningAppLinkTest {

    /**
     * JUnit builds a new instance for each test method, so start in the test and stop in
     * stopServer pair up per test.
     */
    private final JobsHost host = new JobsHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void indexLinkStartsTheAppAndLinksReachItWhileRunning() throws Exception {
        host.start();
        final BaseApplication app = BaseApplication.getInstance();
        JobsHost.returningUser(app);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/stations/3"));
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        // The manifest must route this https link to the intro activity, not directly to
        // MainActivity.
        assertEquals(GoLoudIntroActivity.class.getName(), handler.activityInfo.name);
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        host.launch(view);
        // The wait ends as soon as any stream is current. The next assertion then requires that
        // stream to be station 3's.
        host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.currentStream != null;
            }
        }, 120000);
        assertEquals(app.streamsFeed.getStreamByStationId(3), app.currentStream);

        // The podcast/2 link must open the series detail for id 2 over the running app.
        Fragment series = opens(launcher(app, "golouddigicel://podcast/2"), SeriesFragment.class);
        assertEquals(2, ((SeriesItem) series.getArguments().getSerializable("series")).id);

        Bundle data = new Bundle();
        data.putString("title", "New show");
        data.putString("message", "Listen now");
        data.putString("url", "golouddigicel://show/5");
        // Building the service through Robolectric gives it a context for posting its
        // notification.
        ShuffleFirebaseMessagingService service = Robolectric.buildService(ShuffleFirebaseMessagingService.class).create().get();
        // The message holds only data fields: the title, the text and the deep link under url.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Recorded before firing the notification, so that opens can tell the activity it starts
        // from the current one.
        Activity before = host.top();
        // Only the notification titled New show is fired, and its content intent carries the link
        // to show 5.
        for (Notification notification : Shadows.shadowOf(manager).getAllNotifications())
            if ("New show".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE))))
                notification.contentIntent.send();
        Fragment show = opens(before, ShowFragment.class);
        assertEquals(5, ((ShowItem) show.getArguments().getSerializable("show")).id);

        // A link with a bad id opens its page and nothing more
        opens(launcher(app, "golouddigicel://podcast/abc"), PodcastsFragment.class);
    }

    /** Launches the launcher activity with the link over the running app, as Android does for a tap. */
    private Activity launcher(BaseApplication app, String link) throws Exception {
        Activity before = host.top();
        // The class is set explicitly, so the link always goes to the intro activity, as the
        // manifest's filter does for a tap.
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app, GoLoudIntroActivity.class.getName()));
        return before;
    }

    private Fragment opens(final Activity before, Class<? extends Fragment> screen) throws Exception {
        // The wait is satisfied once the top activity differs from before and has a top fragment.
        // runUntil is given MainActivity as the activity class to return.
        MainActivity main = host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.top() != before && JobsHost.topFragment(host.top()) != null;
            }
        }, 60000);
        Fragment top = JobsHost.topFragment(main);
        // The failure message shows the fragment that actually opened when it is not the expected
        // screen.
        assertTrue(String.valueOf(top), screen.isInstance(top));
        return top;
    }
}
