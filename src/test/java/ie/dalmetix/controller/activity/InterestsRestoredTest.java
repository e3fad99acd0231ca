package ie.dalmetix.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The interests screen, restored by Android into a new process before the app has set itself up,
 * closes and starts the app from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestsRestoredTest {

    @Test
    public void interestsRestoredInANewProcessRestartsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        InterestsActivity interests = Robolectric.buildActivity(InterestsActivity.class).create().get();
        assertTrue(interests.isFinishing());
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
    }
}
