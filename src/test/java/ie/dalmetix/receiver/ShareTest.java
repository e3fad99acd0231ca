/*
 * Gets the app to MainActivity and registers a chat app with the shadow package manager as a
 * handler of plain-text ACTION_SEND. It then shares series 1 through ShareManager and inspects the
 * chooser intent that was started. The chooser's inner intent must name the chat activity and
 * carry the series title and share URL. The test then fires the chooser's callback IntentSender
 * with the chat component, as the system does after a pick, and polls the recorded requests until
 * a share analytics event for that series and the chat channel shows up.
 */
package ie.dalmetix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import ie.dalmetix.JobsHost;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShareManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sharing: the share text goes to the apps that take shared text through a chooser, and the app the
 * user picks there is reported to the server with the shared content.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * One host per test instance; stopServer stops it after each test, even when the test fails.
     */
    private final JobsHost host = new JobsHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void shareOffersTheTextAndReportsTheChosenApp() throws Exception {
        host.start();
        BaseApplication app = BaseApplication.getInstance();
        JobsHost.returningUser(app);
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.runUntil(MainActivity.class, null, 120000);

        // A chat app on the device takes shared text
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");
        PackageInfo chatPackage = new PackageInfo();
        chatPackage.packageName = chat.getPackageName();
        chatPackage.applicationInfo = new ApplicationInfo();
        chatPackage.applicationInfo.packageName = chat.getPackageName();
        chatPackage.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chatPackage);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        // An implicitly started activity is only resolved if its filter declares CATEGORY_DEFAULT,
        // so without this line the chat activity would not be offered.
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, send);

        final SeriesItem series = app.seriesFeed.getSeries(1);
        ShareManager.getInstance().share(series);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The inner intent must already name the chat activity, which is the only handler
        // registered here.
        assertEquals(chat, target.getComponent());
        String text = target.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(series.title) && text.contains(series.shareUrl));

        // The chooser sends the user's pick to the sender it was given (Android 15 takes it under its result key)
        IntentSender chosen = chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        // Android releases differ in which chooser extra carries the callback sender, so the test
        // accepts either one; if neither is present, sendIntent fails with a NullPointerException.
        if (chosen == null)
            chosen = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Acts as the system reporting the pick: the sender receives an intent whose
        // EXTRA_CHOSEN_COMPONENT is the chat activity.
        chosen.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chat), null, null);
        host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Copying to an array first makes the loop work on a snapshot of the request list.
                // The comma after the id keeps series 1 from matching content_id 12.
                for (String request : host.requests.toArray(new String[0]))
                    if (request.startsWith("POST /analytics/events ") && request.contains("\"event\":\"share\"")
                            && request.contains("\"content_id\":" + series.id + ",") && request.contains("\"channel\":\"chat\""))
                        return true;
                return false;
            }
        }, 20000);
    }
}
