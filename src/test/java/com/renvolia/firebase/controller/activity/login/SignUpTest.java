/*
 * Signs up a new email through each screen in turn and then checks what reached the API and the
 * device. The account form, the almost-done form and the verification screen are each awaited
 * before they are filled. After Continue, the test reads the serialized user back from the app's
 * private file for the logged-in uid and checks the name, email, date of birth and sign-up flag.
 */
package com.renvolia.firebase.controller.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renvolia.firebase.controller.activity.login.account.ATAccountCreateActivity;
import com.renvolia.firebase.controller.activity.login.almostdone.ATAlmostDoneActivity;
import com.renvolia.firebase.controller.activity.login.emailverif.ATEmailVerifActivity;
import com.renvolia.firebase.viewmodel.view.LoginSpinner;
import com.renvolia.framework.firebaseauth.AFBAuth;

import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.model.ShuffleUser;

import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new email address signs up: the account is created, registered with the API, the almost-done
 * and verification screens lead to the app's home, and the user is logged in and kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final LoginScreens screens = new LoginScreens();

    @After
    public void stopServer() {
        screens.host.stop();
    }

    @Test
    public void newEmailSignsUpAndIsStored() throws Exception {
        screens.startApp();
        screens.startLoginProcess();
        // An email with no account behind it leads to the account-creation screen awaited next.
        screens.enterEmail("new.listener@example.com");

        ATAccountCreateActivity create = screens.host.runUntil(ATAccountCreateActivity.class, null, LoginScreens.LIMIT_MS);
        // Indices 0 to 3 are filled as first name, last name, password and its repeat, so the test
        // depends on the form keeping that field order.
        List<EditText> fields = LoginScreens.views(create, EditText.class);
        fields.get(0).setText("Ann");
        fields.get(1).setText("Lee");
        fields.get(2).setText("secret1");
        fields.get(3).setText("secret1");
        // The form is submitted by the Done action on the last field, not by a button click.
        fields.get(3).onEditorAction(EditorInfo.IME_ACTION_DONE);

        ATAlmostDoneActivity almostDone = screens.host.runUntil(ATAlmostDoneActivity.class, null, LoginScreens.LIMIT_MS);
        LoginScreens.views(almostDone, EditText.class).get(0).setText("01/02/1990");
        LoginScreens.views(almostDone, LoginSpinner.class).get(0).setSelection(1);
        LoginScreens.click(almostDone, "Finish");

        ATEmailVerifActivity verification = screens.host.runUntil(ATEmailVerifActivity.class, null, LoginScreens.LIMIT_MS);
        // By the time the verification screen shows, the sign-up request has already been
        // recorded, so a single check is enough.
        assertTrue("registered with the API", registered("new.listener@example.com"));
        assertTrue(AFBAuth.getInstance().emailVerificationRequestSent());
        LoginScreens.click(verification, "Continue");

        // The returning user's home is the main screen, opened anew
        screens.host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screens.host.top() != screens.main;
            }
        }, LoginScreens.LIMIT_MS);
        assertTrue(AFBAuth.getInstance().isLoggedInAndVerified());
        ShuffleUser stored = storedUser(AFBAuth.getInstance().getAFBUserUdid());
        assertEquals("new.listener@example.com", stored.getEmail());
        assertEquals("Ann Lee", stored.getName());
        // The date typed as "01/02/1990" is stored as "1990-02-01", so the app reads the typed
        // date day first.
        assertEquals("1990-02-01", stored.getDob());
        assertTrue(stored.isSignUpComplete());
    }

    /**
     * Each recorded request begins with the method and path followed by a space. The trailing
     * space in "POST /users " keeps longer paths such as "/users/1" from matching, and the email
     * is then looked for anywhere in the line.
     */
    private boolean registered(String email) {
        // The list's lock is held while iterating because the server's thread may append requests
        // at the same time.
        synchronized (screens.host.requests) {
            for (String request : screens.host.requests)
                if (request.startsWith("POST /users ") && request.contains(email))
                    return true;
        }
        return false;
    }

    /** The user the app's DatabaseManager keeps in its private file for the uid. */
    private ShuffleUser storedUser(String uid) throws Exception {
        // The user is read back with Java serialization from a file whose name ends in the uid, so
        // the wrong uid gives FileNotFoundException.
        ObjectInputStream in = new ObjectInputStream(screens.app.openFileInput("shuffle_user_db_" + uid));
        try {
            return (ShuffleUser) in.readObject();
        } finally {
            // The stream is closed in finally, which also covers a failed read or cast.
            in.close();
        }
    }
}
