/*
 * Checks that each kind of deep link reaches its screen in the running app. The test first
 * resolves a VIEW intent through the package manager, starts whatever activity takes it, and waits
 * for MainActivity to show a ShowFragment. Every later link goes through open on that same
 * MainActivity: open sets the link on DeepLinkManager and passes it to handleDeepLink, and
 * assertOpens then inspects the top fragment. The last links start playback rather than open a
 * screen, so for them the test checks the application's current stream instead.
 */
package ie.dalmetix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import ie.dalmetix.JobsHost;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.controller.fragment.BrowserFragment;
import ie.dalmetix.controller.fragment.DiscoverFragment;
import ie.dalmetix.controller.fragment.MusicFragment;
import ie.dalmetix.controller.fragment.PodcastsFragment;
import ie.dalmetix.controller.fragment.SeriesFragment;
import ie.dalmetix.controller.fragment.ShowFragment;
import ie.dalmetix.controller.fragment.StationsFragment;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A link opens the app on its screen: the app starts from a link (the launcher activity's VIEW
 * filter), then each kind of link the running app is handed (banners, index links) opens its page,
 * detail screen, browser page or playback.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own host, started in
     * the test and stopped in stopServer.
     */
    private final JobsHost host = new JobsHost();

    @After
    public void stopServer() {
        // This runs even after a failed assertion, so a failing test does not leave the host
        // running.
        host.stop();
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() throws Exception {
        host.start();
        final BaseApplication app = BaseApplication.getInstance();
        JobsHost.returningUser(app);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("golouddigicel://show/1"));
        // Resolving through the package manager, and then pinning the intent to the resolved
        // class, tests the manifest's intent filter as well as the handling.
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("no activity takes the app's links", handler);
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        host.launch(view);
        // Waits through the host until the top activity shows a ShowFragment, which shows the
        // launch link was routed once start-up finished.
        final MainActivity main = host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsHost.topFragment(host.top()) instanceof ShowFragment;
            }
        }, 120000);
        // The id comes from the link's path, so show/1 gives a ShowItem with id 1 in the
        // fragment's show argument.
        assertEquals(1, ((ShowItem) JobsHost.topFragment(main).getArguments().getSerializable("show")).id);

        // Bare section links open their tab screens, and pick also lands on DiscoverFragment.
        assertOpens(main, "golouddigicel://discover", DiscoverFragment.class);
        assertOpens(main, "golouddigicel://stations", StationsFragment.class);
        assertOpens(main, "golouddigicel://podcast", PodcastsFragment.class);
        assertOpens(main, "golouddigicel://music", MusicFragment.class);
        assertOpens(main, "golouddigicel://pick", DiscoverFragment.class);
        // A podcast link with an id opens the series detail instead of the podcasts list, and
        // carries the id as a SeriesItem.
        Fragment series = assertOpens(main, "golouddigicel://podcast/2", SeriesFragment.class);
        assertEquals(2, ((SeriesItem) series.getArguments().getSerializable("series")).id);
        // A link of the app's web host (app config misc/indexBaseUrl) is read as the app link it names
        series = assertOpens(main, "https://" + app.getFirebaseIdxUriHost() + "/podcast/3", SeriesFragment.class);
        assertEquals(3, ((SeriesItem) series.getArguments().getSerializable("series")).id);
        // The url query parameter is percent-encoded, and the fragment receives it decoded, so the
        // check compares against the plain form.
        Fragment page = assertOpens(main, "golouddigicel://web?url=http%3A%2F%2F127.0.0.1%3A8765%2Fpages%2Fterms.html", BrowserFragment.class);
        assertEquals("http://127.0.0.1:8765/pages/terms.html", page.getArguments().getString("url"));
        // A plain http link goes to the in-app browser with its URL unchanged.
        page = assertOpens(main, "http://127.0.0.1:8765/pages/privacy.html", BrowserFragment.class);
        assertEquals("http://127.0.0.1:8765/pages/privacy.html", page.getArguments().getString("url"));
        // The full listing URL is not fixed here, so only its id=<package name> ending is checked.
        page = assertOpens(main, "golouddigicel://applisting", BrowserFragment.class);
        assertTrue(page.getArguments().getString("url").endsWith("?id=" + app.getPackageName()));

        // Station and music links with an id start playback. The stream is matched by station id
        // for stations and by stream id for music.
        open(main, "golouddigicel://stations/2");
        assertEquals(app.streamsFeed.getStreamByStationId(2), app.currentStream);
        open(main, "golouddigicel://music/201");
        assertEquals(201, app.currentStream.id);
    }

    /**
     * Acts as a link arriving at an app that is already running. handleDeepLink must return true,
     * and pump runs before the caller looks at the result.
     */
    private void open(MainActivity main, String link) throws Exception {
        DeepLinkManager.getInstance().setLink(Uri.parse(link));
        assertTrue(main.handleDeepLink(DeepLinkManager.getInstance().getDeepLink()));
        host.pump();
    }

    /**
     * The failure message names the link and the fragment it actually opened. The fragment is
     * returned so that callers can check its arguments.
     */
    private Fragment assertOpens(MainActivity main, String link, Class<? extends Fragment> screen) throws Exception {
        open(main, link);
        Fragment top = JobsHost.topFragment(main);
        assertTrue(link + " opened " + top, screen.isInstance(top));
        return top;
    }
}
