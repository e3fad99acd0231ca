/*
 * Launches the app, broadcasts the Play services update-index action to the app's package and
 * idles the main looper so the app can schedule its job. It checks that a pending job targets
 * AppIndexingUpdateService. Instead of letting the scheduler run that job, the test builds the
 * service and calls onHandleWork directly. It then compares the FirebaseAppIndex log lines with
 * one expected line per first-tier station and per second-tier station of each.
 */
package ie.dalmetix.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ie.dalmetix.JobsHost;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.model.StationItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * App indexing: Play services' request to update the index schedules the service's job; the
 * service puts every first- and second-tier station into the on-device index
 * under the app's web host, where a link opens that station.
 */
@RunWith(RobolectricTestRunner.class)
public class AppIndexingUpdateServiceTest {

    private final JobsHost host = new JobsHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void indexesEveryStationUnderTheAppsWebHost() throws Exception {
        host.start();
        BaseApplication app = BaseApplication.getInstance();
        JobsHost.returningUser(app);
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.runUntil(MainActivity.class, null, 120000);

        // Play services asks for an update; the job the app schedules for it is run
        app.sendBroadcast(new Intent("com.google.firebase.appindexing.UPDATE_INDEX").setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper, and idling it runs the receiver before the
        // job list is read.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<String> scheduled = new ArrayList<>();
        for (JobInfo job : jobs.getAllPendingJobs())
            scheduled.add(job.getService().getClassName());
        assertTrue(scheduled.toString(), scheduled.contains(AppIndexingUpdateService.class.getName()));
        // Runs the work on the test thread, so the log is complete by the time the lines below
        // read it.
        Robolectric.buildService(AppIndexingUpdateService.class).create().get().onHandleWork(new Intent());

        List<String> indexed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAppIndex"))
            indexed.add(item.msg);
        // Expected stations: all first-tier stations, followed by the second-tier stations looked
        // up by each first-tier id.
        List<StationItem> stations = new ArrayList<>(app.getFirstTierStations());
        for (StationItem station : app.getFirstTierStations())
            stations.addAll(app.getSecondTierStations(station.id));
        // With fewer than two stations the loop below would prove little.
        assertTrue(stations.size() > 1);
        for (StationItem station : stations) {
            String entry = "indexed " + station.title + " <https://" + app.getFirebaseIdxUriHost() + "/stations/" + station.id + ">";
            assertTrue(entry + " in " + indexed, indexed.contains(entry));
        }
    }
}
