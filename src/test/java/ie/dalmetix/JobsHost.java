package ie.dalmetix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpExchange;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.standin.ApiServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part in the jobs tests: the app's content providers, the stand-in API server at the address the bundled config
 * names (each request it answers is recorded as "METHOD /path body"), and Android's part while the
 * app runs: activities the app starts are launched, finished ones destroyed, the top one resumed,
 * a location prompt is answered "deny", while the main looper and the app's own threads run.
 */
public class JobsHost {

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    private final Map<Object, Boolean> stopped = new IdentityHashMap<>();
    private ApiServer server;
    private int logs;

    /**
     * Android creates the content providers the manifest declares when the app's process starts
     * (WorkManager's initialiser, the login library's); Robolectric's runner does not, so this does.
     * Then the stand-in server starts.
     */
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null)
            for (ProviderInfo provider : info.providers)
                Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        InputStream in = app.getResources().openRawResource(R.raw.goloudint_global_config_7_4_release);
        String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        Matcher m = Pattern.compile("baseUrl=\"([^\"]+)\"").matcher(xml);
        assertTrue("bundled config names no baseUrl", m.find());
        server = new ApiServer(new URL(m.group(1)).getPort()) {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; )
                        body.write(buffer, 0, n);
                    exchange.setStreams(new ByteArrayInputStream(body.toByteArray()), null);
                    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                super.handle(exchange);
            }
        };
        for (long limit = System.currentTimeMillis() + 300000; ; Thread.sleep(1000)) {
            try {
                server.start();
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > limit)
                    throw e;
                // another run on this machine serves the port now; wait until it is free
            }
        }
    }

    public void stop() {
        if (server != null)
            server.stop();
    }

    /** What earlier runs left: onboarding and preferences seen, an operator account with a plan. */
    public static void returningUser(BaseApplication app) {
        app.settings.set("OnboardingShown", true);
        app.settings.set("PreferencesShown", true);
        app.settings.set("digicel_id", "1001");
        app.settings.set("digicel_identity_type", "DIGICEL");
        app.settings.set("digicel_has_valid_plan", true);
        app.settings.save();
    }

    /** Starts the activity the intent names, as Android does for the app or for a user's tap. */
    @SuppressWarnings("unchecked")
    public void launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null)
            return;
        // As on Android, only the activity at the bottom of the task is its root (Robolectric takes
        // every activity for one): one started over others is not, nor one whose task the new one
        // clears. BaseActivity exits the app when its root is destroyed.
        boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean below = false;
        for (ActivityController<? extends Activity> c : stack) {
            if (clear) {
                shadowOf(c.get()).setIsTaskRoot(false);
                c.get().finish();
            }
            below |= !c.get().isFinishing();
        }
        for (ActivityController<? extends Activity> c : stack)
            if (stopped.put(c, true) == null)
                c.pause().stop();
        System.out.println("-> start " + component.getClassName() + " " + intent);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent);
        shadowOf(started.get()).setIsTaskRoot(!below);
        stack.add(started.setup());
    }

    /**
     * The remote global config, unreachable now, as an earlier run kept it in the feed cache the
     * app falls back to: the bundled one with each pair's first text replaced by its second.
     */
    public static void cachedGlobalConfig(BaseApplication app, String... replacements) throws Exception {
        InputStream in = app.getResources().openRawResource(R.raw.goloudint_global_config_7_4_release);
        String config = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        for (int i = 0; i < replacements.length; i += 2)
            config = config.replace(replacements[i], replacements[i + 1]);
        Field url = BaseApplication.class.getDeclaredField("INT_GLOBAL_CONFIG_URL_RELEASE");
        url.setAccessible(true);
        File cache = new File(app.getCacheDir(), "feeds");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, Integer.toHexString(url.get(null).hashCode())))) {
            out.write(config.getBytes("UTF-8"));
        }
    }

    /** Runs the app until the top activity is of the class and condition holds (or the time is up). */
    public <T extends Activity> T runUntil(Class<T> cls, Callable<Boolean> condition, long limitMs) throws Exception {
        long limit = System.currentTimeMillis() + limitMs;
        while (System.currentTimeMillis() < limit) {
            pump();
            Activity top = top();
            if (cls.isInstance(top) && (condition == null || condition.call()))
                return cls.cast(top);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " as wanted; top: " + top() + ", fragment: " + topFragment(top()));
    }

    /** One round: the main looper runs 100 ms of its time, then what the app asked of Android. */
    public void pump() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Application app = RuntimeEnvironment.getApplication();
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
            if (request != null && !answered.containsKey(request)) {
                answered.put(request, true);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                c.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null)
            launch(next);
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                stack.remove(c);
                if (stopped.remove(c) == null)
                    c.pause().stop();
                c.destroy();
            }
        }
        if (!stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1)) != null)
            stack.get(stack.size() - 1).restart().resume();
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (int i = logs; i < items.size(); i++)
            if (items.get(i).type >= Log.WARN)
                System.out.println("   (log " + items.get(i).tag + ": " + items.get(i).msg + (items.get(i).throwable != null ? " " + items.get(i).throwable : "") + ")");
        logs = items.size();
        Thread.sleep(30);
    }

    /** Recreates the top activity with its saved state, as Android does when the screen turns. */
    public void recreateTop() {
        stack.get(stack.size() - 1).recreate();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The fragment the user sees on top of the activity's content. */
    public static Fragment topFragment(Activity activity) {
        if (!(activity instanceof FragmentActivity))
            return null;
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (fragments.get(i).isAdded() && !fragments.get(i).isHidden() && fragments.get(i).getView() != null)
                return fragments.get(i);
        return null;
    }
}
