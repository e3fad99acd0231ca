package ie.dalmetix.controller.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.renvolia.framework.chromecast.AimChromecast;

import ie.dalmetix.JobsHost;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.goloud.GoLoudOnDemandService;
import ie.dalmetix.goloud.GoLoudStreamingService;
import ie.dalmetix.view.mediarouter.ThemeableMediaRouteButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Now Playing screen, opened from the main screen's play bar, holds the Cast button. Here, as
 * on a device without Google Play services, no Cast device can be found: the screen opens with
 * the button offering no routes, and a tap on it leaves the screen as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingCastButtonTest {

    private final JobsHost host = new JobsHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void nowPlayingOpensWithTheCastButtonWithoutCast() throws Exception {
        host.start();
        final BaseApplication app = BaseApplication.getInstance();
        for (Class<? extends Service> cls : new Class[]{GoLoudStreamingService.class, GoLoudOnDemandService.class}) {
            Intent intent = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.buildService(cls).create().get().onBind(intent));
        }
        JobsHost.returningUser(app);
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity main = host.runUntil(MainActivity.class, app::isAppInitialised, 120000);

        main.findViewById(R.id.lytPlayBar).performClick();
        NowPlayingActivity nowPlaying = host.runUntil(NowPlayingActivity.class, null, 10000);

        assertFalse(AimChromecast.getInstance().isAvailable());
        ThemeableMediaRouteButton cast = nowPlaying.findViewById(R.id.mediaRouterButton);
        assertTrue(cast.isShown());
        assertTrue(cast.getRouteSelector().isEmpty());

        cast.performClick();
        host.pump();
        assertSame(nowPlaying, host.top());
        assertFalse(nowPlaying.isFinishing());
    }
}
