/*
 * Starts the app as a returning user and opens the login flow. Then each provider button is
 * clicked by content description, and the test checks which activity the click launched and that
 * the manifest resolves it.
 */
package com.renvolia.firebase.controller.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login screen's Facebook and Google buttons start their sign-in screens, which the manifest
 * declares.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityProviderLoginTest {

    private final LoginScreens screens = new LoginScreens();

    @After
    public void stopServer() {
        // JUnit runs this after every test, even a failing one, so the host started in startApp is
        // always stopped.
        screens.host.stop();
    }

    @Test
    public void facebookAndGoogleStartTheirSignInScreens() throws Exception {
        screens.startApp();
        screens.startLoginProcess();
        assertStarts("Facebook", FacebookActivity.class);
        assertStarts("Google", SignInHubActivity.class);
    }

    private void assertStarts(String button, Class<? extends Activity> screen) {
        // Finds the first shown ViewGroup whose content description matches the button name.
        LoginScreens.views(screens.host.top(), ViewGroup.class, button).get(0).performClick();
        // If the click launched nothing, this is null and the next line throws.
        Intent started = shadowOf(screens.app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // A non-null result shows the manifest declares the launched activity.
        assertNotNull(screens.app.getPackageManager().resolveActivity(started, 0));
    }
}
