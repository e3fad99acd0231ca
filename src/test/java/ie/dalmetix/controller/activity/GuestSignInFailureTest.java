package ie.dalmetix.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.firebaseauth.AFBAuth;

import ie.dalmetix.JobsHost;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A guest sign-in that the login library reports as failed, on onboarding and on market choice,
 * shows its error and leaves the user on that screen to try again.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestSignInFailureTest {

    private final JobsHost host = new JobsHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void failedGuestSignInKeepsTheUserOnTheScreen() throws Exception {
        host.start();
        BaseApplication app = BaseApplication.getInstance();
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        OnboardingActivity onboarding = host.runUntil(OnboardingActivity.class, null, 120000);
        onboarding.handleLoginSignUpResponse(failure());
        stay(onboarding);

        onboarding.onGetStartedButtonListener(null);
        ChooseMarketActivity market = host.runUntil(ChooseMarketActivity.class,
                () -> ((RecyclerView) host.top().findViewById(R.id.recItems)).getAdapter() != null, 60000);
        market.findViewById(R.id.lytSelect).performClick();
        host.pump();
        ((RecyclerView) market.findViewById(R.id.recItems)).getChildAt(0).performClick();
        market.handleLoginSignUpResponse(failure());
        stay(market);
        assertEquals(View.GONE, market.findViewById(R.id.lytLoading).getVisibility());
    }

    /** What the login library hands back when the sign-in fails. */
    private static AFBAuth.AFBLoginSignUpResponse failure() {
        return new AFBAuth.AFBLoginSignUpResponse(null, null, new Exception("A network error has occurred."));
    }

    /** The app runs on for 3 s and the screen is still on top. */
    private void stay(BaseActivity screen) throws Exception {
        long until = SystemClock.uptimeMillis() + 3000;
        while (SystemClock.uptimeMillis() < until)
            host.pump();
        assertSame(screen, host.top());
    }
}
