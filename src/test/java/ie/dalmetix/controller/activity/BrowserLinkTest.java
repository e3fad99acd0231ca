/*
 * Launches the app as a returning user through its launcher intent, opens the account page from
 * the main screen's nav button and clicks the terms button. The browser screen must show the terms
 * title and must have loaded termsUrl from the urls section of the global config. Its own nav
 * button then brings MainActivity back, and the app must still report itself initialised.
 */
package ie.dalmetix.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import ie.dalmetix.JobsHost;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.fragment.AccountFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A link of the account page (the terms) opens in the app's browser screen under its title; its
 * back button returns to the main screen with the app still running.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserLinkTest {

    private final JobsHost host = new JobsHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void termsOpenInTheBrowserScreenAndItsBackButtonReturns() throws Exception {
        host.start();
        BaseApplication app = BaseApplication.getInstance();
        JobsHost.returningUser(app);
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity main = host.runUntil(MainActivity.class, null, 120000);

        main.findViewById(R.id.btnNav).performClick();
        host.runUntil(MainActivity.class, () -> JobsHost.topFragment(host.top()) instanceof AccountFragment, 30000);
        JobsHost.topFragment(main).getView().findViewById(R.id.btnTerms).performClick();

        BrowserActivity browser = host.runUntil(BrowserActivity.class,
                () -> ((WebView) host.top().findViewById(R.id.webPage)) != null, 30000);
        assertEquals(browser.getString(R.string.terms_and_conditions), ((TextView) browser.findViewById(R.id.txtTitle)).getText().toString());
        WebView page = browser.findViewById(R.id.webPage);
        // The expected URL is read from the config feed rather than written out, so the check
        // holds for whatever terms URL the served config contains.
        assertEquals(app.globalConfigFeed.getValue("urls", "termsUrl"), shadowOf(page).getLastLoadedUrl());

        // The browser screen's own nav button is pressed here, not the system back key.
        browser.findViewById(R.id.btnNav).performClick();
        host.runUntil(MainActivity.class, null, 30000);
        assertTrue(app.isAppInitialised());
    }
}
