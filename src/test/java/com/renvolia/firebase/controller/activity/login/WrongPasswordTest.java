/*
 * Enters a wrong password for an existing account and waits for the error toast. It then checks
 * that the password screen stays open and that neither FirebaseAuth nor AFBAuth reports a
 * logged-in user.
 */
package com.renvolia.firebase.controller.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.firebase.auth.FirebaseAuth;
import com.renvolia.firebase.controller.activity.login.password.ATPasswordActivity;
import com.renvolia.framework.firebaseauth.AFBAuth;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A wrong password for a known email address is refused with the sign-in error, and no one is
 * logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {

    private final LoginScreens screens = new LoginScreens();

    @After
    public void stopServer() {
        screens.host.stop();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        screens.startApp();
        screens.knownAccount("refused.listener@example.com", "secret1");
        screens.startLoginProcess();
        ATPasswordActivity password = screens.passwordScreen("refused.listener@example.com");
        // Clears toasts recorded so far, so that only a toast shown after this password can
        // satisfy the wait below.
        ShadowToast.reset();
        LoginScreens.enterPassword(password, "wrong12");

        screens.host.runUntil(ATPasswordActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, LoginScreens.LIMIT_MS);
        assertEquals("The password is invalid", ShadowToast.getTextOfLatestToast());
        // The screen is not finishing, so the user stays on it to try again.
        assertFalse(password.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(AFBAuth.getInstance().isLoggedInAndVerified());
    }
}
