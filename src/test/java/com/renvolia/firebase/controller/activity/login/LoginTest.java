/*
 * Runs the full login journey under Robolectric and checks the auth singleton after each login. An
 * account is registered first, then the password screen for its email is opened and filled in. The
 * test waits for the verification screen and compares the uid. It then logs out and back in, taps
 * Continue, and ends once a new MainActivity is on top.
 */
package com.renvolia.firebase.controller.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvolia.firebase.controller.activity.login.emailverif.ATEmailVerifActivity;
import com.renvolia.firebase.controller.activity.login.loginsignup.ATLoginSignUpActivity;
import com.renvolia.firebase.controller.activity.login.password.ATPasswordActivity;
import com.renvolia.framework.firebaseauth.AFBAuth;

import ie.dalmetix.controller.activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A known email address is asked for its password and logs in; after "Log out" it logs in again
 * and "Continue" opens the app's home.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own screens
     * object, with its own host and account state.
     */
    private final LoginScreens screens = new LoginScreens();

    @After
    public void stopServer() {
        // Runs after the test whether it passed or failed, so the host's server is shut down
        // before the next test starts.
        screens.host.stop();
    }

    @Test
    public void knownEmailLogsInWithItsPassword() throws Exception {
        screens.startApp();
        // The account must exist before the flow starts so that its email leads to the password
        // screen rather than to account creation; the returned uid is what the login must yield.
        String uid = screens.knownAccount("known.listener@example.com", "secret1");
        screens.startLoginProcess();
        ATPasswordActivity password = screens.passwordScreen("known.listener@example.com");
        LoginScreens.enterPassword(password, "secret1");

        // The stand-in's accounts start unverified, so the verification page follows.
        screens.host.runUntil(ATEmailVerifActivity.class, null, LoginScreens.LIMIT_MS);
        assertEquals(uid, AFBAuth.getInstance().getAFBUserUdid());
        assertTrue(AFBAuth.getInstance().isLoggedInAndVerified());

        LoginScreens.click(screens.host.top(), "Log out");
        screens.host.runUntil(ATLoginSignUpActivity.class, null, LoginScreens.LIMIT_MS);
        // The second login goes through the same password screen, which is reached again from the
        // login/sign-up screen after logging out.
        LoginScreens.enterPassword(screens.passwordScreen("known.listener@example.com"), "secret1");
        LoginScreens.click(screens.host.runUntil(ATEmailVerifActivity.class, null, LoginScreens.LIMIT_MS), "Continue");
        // The condition rejects the MainActivity that was on top after startApp, so the wait ends
        // only on the instance that Continue opens.
        screens.host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screens.host.top() != screens.main;
            }
        }, LoginScreens.LIMIT_MS);
    }
}
