package ie.dalmetix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ie.dalmetix.JobsHost;
import ie.dalmetix.R;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.goloud.GoLoudStreamingService;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.view.fab.AllAngleExpandableButton;
import ie.dalmetix.view.fab.DalmetixExpanadbleButton;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The station dial on the main screen: a tap opens it on the first-tier stations; a station with
 * second-tier stations opens those, and the main button goes back; a second-tier station is played
 * through BaseApplication.playStream, and the live player fetches its stream from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StationDialTest {

    private final JobsHost host = new JobsHost();
    private BaseApplication app;
    private MainActivity main;
    private DalmetixExpanadbleButton dial;

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void dialPlaysTheSecondTierStationChosen() throws Exception {
        startMainScreen();
        StationItem parent = openSecondTier();

        // The second tier's main button goes back to the first tier; the station opens it again
        tapButton(0);
        host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dial.isSecondLevel() && mask() != null && dial.isEnabled();
            }
        }, 30000);
        assertNull(app.currentStream);
        tapStation(parent);

        // Slot 0 is the arrow; slot 2 is the first station after the parent
        StreamItem expected = app.streamsFeed.getStreamByStationId(app.getSecondTierStations(parent.id).get(1).id);
        final String fetch = "GET " + Uri.parse(expected.streamUrls.getHqUrl()).getPath() + " ";
        tapButton(2);
        host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.requests.toString().contains(fetch) && mask() == null && dial.isEnabled();
            }
        }, 60000);

        // The live player was handed the station's stream and fetches it from the server
        assertEquals(expected, app.currentStream);
        assertTrue(app.isLive());
        // Closed again on the first tier; its buttons are see-through so the station logos show
        assertFalse(dial.isSecondLevel());
        assertEquals(main.getResources().getColor(R.color.transparent), dial.getMainButtonData().getBackgroundColor());
    }

    /**
     * A returning user starts the app from its launcher. The dial belongs to the apps that are not
     * international (MainActivity turns it off for the international app, as the bundled global
     * config marks this one): here the remote global config, unreachable now, was kept by an
     * earlier run in the feed cache the app falls back to, and marks the app not international.
     * Android binds the live player's service.
     */
    private void startMainScreen() throws Exception {
        host.start();
        app = BaseApplication.getInstance();
        JobsHost.returningUser(app);

        JobsHost.cachedGlobalConfig(app, "isInternationalApp=\"true\"", "isInternationalApp=\"false\"");

        GoLoudStreamingService service = Robolectric.buildService(GoLoudStreamingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GoLoudStreamingService.class),
                new ComponentName(app, GoLoudStreamingService.class), service.onBind(new Intent()));
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        main = host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainActivity.getInstance() != null && MainActivity.getInstance().findViewById(R.id.button_expandable).getWidth() > 0;
            }
        }, 120000);
        assertFalse(app.isInternationalApp());
        dial = main.findViewById(R.id.button_expandable);
    }

    /** Opens the dial and taps the first first-tier station that has second-tier stations. */
    private StationItem openSecondTier() throws Exception {
        tap(dial, dial.getWidth() / 2f, dial.getHeight() / 2f);
        host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mask() != null && dial.isEnabled();
            }
        }, 30000);

        for (StationItem station : app.getFirstTierStations())
            if (!app.getSecondTierStations(station.id).isEmpty()) {
                tapStation(station);
                return station;
            }
        throw new AssertionError("no station with second-tier stations");
    }

    /** On the open first tier, taps the station (slot 0 is the arrow) and waits for its tier. */
    private void tapStation(StationItem station) throws Exception {
        tapButton(app.getFirstTierStations().indexOf(station) + 1);
        host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dial.isSecondLevel() && mask() != null && dial.isEnabled();
            }
        }, 30000);
    }

    /** The layer the open dial draws its buttons on, over the window. */
    private AllAngleExpandableButton.MaskView mask() {
        ViewGroup root = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof AllAngleExpandableButton.MaskView)
                return (AllAngleExpandableButton.MaskView) root.getChildAt(i);
        return null;
    }

    /** Taps the open dial's button of the index (0 = main button) where the mask shows it. */
    @SuppressWarnings("unchecked")
    private void tapButton(int index) throws Exception {
        AllAngleExpandableButton.MaskView mask = mask();
        mask.initButtonRect();
        Field rects = AllAngleExpandableButton.MaskView.class.getDeclaredField("buttonRects");
        rects.setAccessible(true);
        RectF button = ((List<RectF>) rects.get(mask)).get(index);
        tap(mask, button.centerX(), button.centerY());
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
