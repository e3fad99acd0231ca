package ie.dalmetix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import ie.dalmetix.standin.ApiServer;
import ie.dalmetix.utils.ApiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Start-up of the Application named in the manifest: the global config (its remote host is not
 * reachable here, so the bundled copy is read) points the API at the local stand-in server, and
 * the start-up feeds are fetched from it; with the server down, the bundled raw copies stand in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartupTest {

    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private BaseApplication initApp() throws InterruptedException {
        BaseApplication app = BaseApplication.getInstance();
        app.appId = app.getAppId();
        // The library's start-up provider is not run here; the config schedules DownloadWorker.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException e) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }

        final CountDownLatch initialised = new CountDownLatch(1);
        app.initApp(new BaseApplication.AppInitialisedListener() {
            @Override
            public void onAppInitialised() {
                initialised.countDown();
            }
        });
        // Feed results arrive on background threads; the main looper runs what they post.
        for (int i = 0; i < 300 && !initialised.await(100, TimeUnit.MILLISECONDS); i++)
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals("start-up did not finish", 0, initialised.getCount());
        return app;
    }

    @Test
    public void startupFetchesFeedsFromTheLocalServer() throws Exception {
        server = new ApiServer(ApiServer.DEFAULT_PORT);
        server.start();

        BaseApplication app = initApp();

        assertEquals("http://127.0.0.1:8765/", ApiManager.getBaseUrl());
        assertFalse(app.stationsFeed.getStations().isEmpty());
        // Shows have no bundled copy, so they can only have come from the server.
        assertFalse(app.showsFeed.getShows().isEmpty());
    }

    @Test
    public void startupFallsBackToBundledFeedsWhenTheServerIsDown() throws Exception {
        BaseApplication app = initApp();

        assertEquals("http://127.0.0.1:8765/", ApiManager.getBaseUrl());
        assertFalse(app.stationsFeed.getStations().isEmpty());
        assertFalse(app.streamsFeed.getStreams().isEmpty());
        assertTrue(app.showsFeed.getShows() == null || app.showsFeed.getShows().isEmpty());
    }
}
