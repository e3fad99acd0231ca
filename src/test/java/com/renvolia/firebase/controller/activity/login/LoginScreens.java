package com.renvolia.firebase.controller.activity.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.renvolia.firebase.controller.activity.login.loginsignup.ATLoginSignUpActivity;
import com.renvolia.firebase.controller.activity.login.password.ATPasswordActivity;
import com.renvolia.firebase.viewmodel.view.LoginEditText;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;

import ie.dalmetix.JobsHost;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.model.ShuffleUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The login tests' part: the app running against the stand-in server (the app starts the login
 * process only once initialised), an account made before the run, and a user's input on the login
 * screens, whose views are found by class and text.
 */
class LoginScreens {

    static final long LIMIT_MS = 60000;

    final JobsHost host = new JobsHost();
    BaseApplication app;
    MainActivity main;

    /** The app started from its launcher by a returning user, on the main screen. */
    void startApp() throws Exception {
        host.start();
        app = BaseApplication.getInstance();
        JobsHost.returningUser(app);
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        main = host.runUntil(MainActivity.class, null, 120000);
    }

    void startLoginProcess() throws Exception {
        app.startLoginProcess(true);
        host.runUntil(ATLoginSignUpActivity.class, null, LIMIT_MS);
    }

    /** An account known to the sign-in service and registered with the API; no one signed in. */
    String knownAccount(String email, String password) throws Exception {
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                .getResult().getUser().getUid();
        FirebaseAuth.getInstance().signOut();
        ShuffleUser user = new ShuffleUser();
        user.setUid(uid);
        user.setEmail(email);
        user.setProvider("password");
        final boolean[] registered = {false};
        app.registerUser(user, new AFBAsyncTaskCallback<Boolean>() {
            @Override
            public void onAsyncComplete(Boolean result) {
                registered[0] = result;
            }
        });
        waitFor(registered);
        return uid;
    }

    /** On the login screen: the email button shows the address field, whose "done" goes on. */
    void enterEmail(String email) throws Exception {
        Activity login = host.top();
        views(login, ViewGroup.class, "Email").get(0).performClick();
        host.pump();
        LoginEditText field = views(login, LoginEditText.class).get(0);
        field.setText(email);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    ATPasswordActivity passwordScreen(String email) throws Exception {
        enterEmail(email);
        return host.runUntil(ATPasswordActivity.class, null, LIMIT_MS);
    }

    static void enterPassword(ATPasswordActivity screen, String password) {
        EditText field = views(screen, EditText.class).get(0);
        field.setText(password);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static void click(Activity activity, String text) {
        for (TextView view : views(activity, TextView.class))
            if (text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        throw new AssertionError("no " + text + " on " + activity);
    }

    static <T extends View> List<T> views(Activity activity, Class<T> cls) {
        return views(activity, cls, null);
    }

    /** The shown views of the class (with the content description, if given), in layout order. */
    static <T extends View> List<T> views(Activity activity, Class<T> cls, String description) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), cls, description, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> cls, String description, List<T> found) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (cls.isInstance(view) && (description == null || description.contentEquals(String.valueOf(view.getContentDescription()))))
            found.add(cls.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), cls, description, found);
    }

    private void waitFor(boolean[] done) throws Exception {
        for (long limit = System.currentTimeMillis() + LIMIT_MS; !done[0]; host.pump())
            assertTrue("timed out", System.currentTimeMillis() < limit);
    }
}
