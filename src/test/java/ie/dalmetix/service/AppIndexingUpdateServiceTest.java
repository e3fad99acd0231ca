package ie.dalmetix.service;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
 * App indexing: the service puts every first- and second-tier station into the on-device index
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

        Robolectric.buildService(AppIndexingUpdateService.class).create().get().onHandleWork(new Intent());

        List<String> indexed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAppIndex"))
            indexed.add(item.msg);
        List<StationItem> stations = new ArrayList<>(app.getFirstTierStations());
        for (StationItem station : app.getFirstTierStations())
            stations.addAll(app.getSecondTierStations(station.id));
        assertTrue(stations.size() > 1);
        for (StationItem station : stations) {
            String entry = "indexed " + station.title + " <https://" + app.getFirebaseIdxUriHost() + "/stations/" + station.id + ">";
            assertTrue(entry + " in " + indexed, indexed.contains(entry));
        }
    }
}
