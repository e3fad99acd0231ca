package ie.dalmetix.controller.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.Constants;
import ie.dalmetix.JobsHost;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.utils.ApiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A brand app whose config names default stations: a new user's "Get started" signs in as a guest
 * and then offers those stations; the one chosen is stored as the app param, and the app, started
 * again with it, passes it on with its requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseDefaultStationTest {

    private final JobsHost host = new JobsHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void chosenDefaultStationIsStoredAndSentWithRequests() throws Exception {
        host.start();
        BaseApplication app = BaseApplication.getInstance();
        JobsHost.cachedGlobalConfig(app, "isBrandApp=\"false\"", "isBrandApp=\"true\" apiStationAppDefaultStationIds=\"1,2\"",
                "isInternationalApp=\"true\"", "isInternationalApp=\"false\"");
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        OnboardingActivity onboarding = host.runUntil(OnboardingActivity.class, null, 120000);
        onboarding.onGetStartedButtonListener(null);
        ChooseDefaultStationActivity choose = host.runUntil(ChooseDefaultStationActivity.class,
                () -> ((RecyclerView) host.top().findViewById(R.id.recItems)).getChildCount() == 2, 60000);
        RecyclerView rows = choose.findViewById(R.id.recItems);
        View second = rows.getChildAt(1);
        assertEquals(2, ((StationItem) second.getTag()).id);
        second.performClick();

        host.runUntil(MainActivity.class, () -> app.isAppInitialised(), 120000);
        assertEquals("2", app.settings.getString(Constants.SETTINGS_APP_PARAM));
        assertEquals("2", ApiManager.getStationAppParam());
    }
}
