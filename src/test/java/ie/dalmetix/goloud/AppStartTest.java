/*
 * The test loop drives everything through pump(), which advances the main looper, serves queued
 * service starts and stops, denies permission prompts, launches queued activities and moves
 * ActivityControllers on a private back stack through pause, stop, restart, resume and destroy.
 * The resumed and stopped identity maps record each controller's lifecycle state so each callback
 * is sent once and in Android's order. HostContext, installed as the Context shadow, keeps created
 * services and bound connections in static maps, so starts and binds of one component reach one
 * service instance. The loop taps only once a screen has stayed unchanged for STABLE_MS, using
 * per-screen queues copied from TAPS.
 */
package ie.dalmetix.goloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ie.dalmetix.R;
import ie.dalmetix.standin.ApiServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host does: Robolectric creates the Application the manifest names, the
 * installer's part is played (install-time permissions, the manifest's content providers), the
 * manifest's launcher activity is launched, and this run plays Android's part for what the app asks
 * of it (activities it starts, services it starts or binds, permission prompts), while the main
 * looper and the app's own threads run. Each screen reached is printed with its visible texts. A
 * user's taps answer the first-start screens; the start must end on the main screen listing the
 * stations the stand-in API server serves for the chosen market.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.HostContext.class)
public class AppStartTest {

    /** What a first-time user taps, screen by screen, once the screen shows it. */
    private static final Map<String, String[]> TAPS = new HashMap<>();

    /**
     * Compared with the top activity's full class name, so isMain needs no reference to the class
     * itself.
     */
    private static final String MAIN_ACTIVITY = "ie.dalmetix.controller.activity.MainActivity";

    /**
     * Platform permissions that Android grants only at run time, written without their
     * "android.permission." prefix; consulted only when the package manager cannot describe a
     * requested permission.
     */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList("ACCESS_FINE_LOCATION",
            "ACCESS_COARSE_LOCATION", "ACCESS_BACKGROUND_LOCATION", "CAMERA", "RECORD_AUDIO", "READ_CONTACTS",
            "WRITE_CONTACTS", "GET_ACCOUNTS", "READ_PHONE_STATE", "CALL_PHONE", "READ_CALENDAR", "WRITE_CALENDAR",
            "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "POST_NOTIFICATIONS", "SEND_SMS", "READ_SMS",
            "RECEIVE_SMS", "BODY_SENSORS");

    /**
     * Upper bound in wall-clock time for the whole start loop, screens and taps included.
     */
    private static final long START_LIMIT_MS = 240000;
    /**
     * How long a screen's class and texts must stay unchanged before it is printed and tapped, so
     * taps land on settled screens rather than ones still loading.
     */
    private static final long STABLE_MS = 1500;

    /**
     * Set only when this test starts its own ApiServer; stays null when something already answers
     * on the configured port.
     */
    private static ApiServer server;
    /**
     * Parsed once before the test and used both for the taps and for the expected station lists.
     */
    private static JsonObject data;

    /**
     * Activities in launch order, oldest first; the last entry that is not finishing is the one on
     * top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * A controller present as a key is resumed (here) or stopped (in stopped); the values are
     * never read.
     */
    private final Map<Object, Boolean> resumed = new IdentityHashMap<>();
    private final Map<Object, Boolean> stopped = new IdentityHashMap<>();
    /**
     * Keyed by the PermissionsRequest object, because getLastRequestedPermission keeps returning
     * the same last request on every round and it must be answered only once.
     */
    private final Map<Object, Boolean> answeredPermissions = new IdentityHashMap<>();
    /**
     * Texts still to tap per activity simple name; the head is removed only after a matching
     * clickable view has been tapped.
     */
    private final Map<String, ArrayDeque<String>> tapsLeft = new HashMap<>();
    /**
     * Tag plus message of each error already printed, so a repeating error is printed once.
     */
    private final Set<String> loggedErrors = new HashSet<>();
    /**
     * Number of toasts already reported, compared with the shown count on each round.
     */
    private int toasts;
    /**
     * Index of the first log entry not yet examined.
     */
    private int logs;

    @BeforeClass
    public static void readServerData() throws Exception {
        // The first market in the data is the one the user picks, and its stations are the ones
        // expected at the end.
        data = readData();
        String market = data.getAsJsonArray("markets").get(0).getAsJsonObject().get("name").getAsString();
        TAPS.put("OnboardingActivity", new String[]{"Get started"});
        // The country list has to be opened before the market name is visible; each text is tapped
        // only once it is shown on a settled screen.
        TAPS.put("ChooseMarketActivity", new String[]{"Select your country", market, "Next"});
        TAPS.put("DigicelLoginActivity", new String[]{"Free trial"});
        TAPS.put("ChooseStationsActivity", new String[]{"Next"});
        TAPS.put("InterestsActivity", new String[]{"Start listening"});
        TAPS.put("MainActivity", new String[]{"Stations"});
    }

    @AfterClass
    public static void stopServer() {
        // Null when an already running server was used, which this test does not stop.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firstStartGoesThroughOnboardingToMainScreenListingTheServersStations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        // The app's bundled config fixes the API address; only its port is used, to choose between
        // a server already listening and a new ApiServer.
        URL baseUrl = configuredBaseUrl(app);
        if (answers(baseUrl.getPort())) {
            System.out.println("API server already answering at " + baseUrl);
        } else {
            server = new ApiServer(baseUrl.getPort());
            server.start();
            System.out.println("API server (stand-in) started at " + server.getBaseUrl());
        }

        // Both run before the launch, as Android grants install-time permissions and creates
        // providers before any activity starts.
        grantInstallPermissions(app);
        installProviders(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("manifest names no launcher activity", launcher);
        // Fresh queues for this run, so polling taps never changes TAPS.
        for (Map.Entry<String, String[]> e : TAPS.entrySet()) {
            tapsLeft.put(e.getKey(), new ArrayDeque<>(Arrays.asList(e.getValue())));
        }
        launch(launcher);

        List<String> expected = stationsOfMarket(data.getAsJsonArray("markets").get(0).getAsJsonObject().get("id").getAsInt());
        String shown = "";
        String screen = "";
        long changed = System.currentTimeMillis();
        long limit = changed + START_LIMIT_MS;
        boolean printed = false;
        // Each round pumps, then compares the top activity's class and visible texts with the
        // previous round; a change restarts the stability timer, and a screen unchanged for
        // STABLE_MS is printed and acted on once.
        while (System.currentTimeMillis() < limit) {
            pump();
            Activity top = top();
            String now = top == null ? "(no activity)" : top.getClass().getName() + "\n" + String.join(" | ", texts(top));
            if (!now.equals(screen)) {
                screen = now;
                changed = System.currentTimeMillis();
                printed = false;
            } else if (!printed && System.currentTimeMillis() - changed > STABLE_MS) {
                printed = true;
                shown = screen;
                System.out.println("\n== Screen: " + screen.replace("\n", "\n   "));
                // The start ends on the main screen only once every expected station title is
                // among its texts; with no activity left the loop also stops, and the assertion
                // below then fails.
                if (top == null || isMain(top) && texts(top).containsAll(expected)) {
                    break;
                }
                if (top != null) {
                    tapNext(top);
                }
            }
        }

        // If the limit runs out, shown names the last screen that settled, which may differ from
        // the current one.
        Activity top = top();
        assertTrue("the start ended on " + shown, isMain(top));
        List<String> mainTexts = texts(top);
        for (String station : expected) {
            assertTrue(station + " is not listed on the main screen", mainTexts.contains(station));
        }
        for (String station : stationsOfOtherMarkets(expected)) {
            assertFalse(station + " (another market) is listed", mainTexts.contains(station));
        }
    }

    // ---- the host's part ---------------------------------------------------------------------

    /** One round: the main looper runs 100 ms of its time, then whatever the app asked of Android. */
    private void pump() throws Exception {
        // idleFor advances the looper's clock by 100 ms and runs every task due by then, including
        // the connections bindService posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Application app = RuntimeEnvironment.getApplication();

        Intent service;
        // Drains the started-service queue; a component's first start creates its service, later
        // starts reuse it, and each start gets the next startId; intents without a component get
        // no controller and are skipped.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = HostContext.service(service);
            if (controller != null) {
                System.out.println("   (service started: " + service.getComponent().getShortClassName() + " " + service.getAction() + ")");
                controller.withIntent(service).startCommand(0, ++HostContext.startId);
            }
        }
        // A stop request destroys the service only when no connection is still bound to it.
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            HostContext.stop(service.getComponent());
        }

        // Over a copy of the stack; each new request is answered with PERMISSION_DENIED for every
        // permission it names, as if the user refused the prompt.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
            if (request != null && !answeredPermissions.containsKey(request)) {
                answeredPermissions.put(request, true);
                System.out.println("   (permission asked: " + Arrays.toString(request.requestedPermissions) + ": user denies)");
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                c.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }

        Intent next;
        // Activities the app started since the last round are launched in the order they were
        // started.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            launch(next);
        }
        // A finishing activity leaves the stack and gets the callbacks Android would still send:
        // pause if resumed, stop if not yet stopped, then destroy.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                stack.remove(c);
                if (resumed.remove(c) != null) {
                    c.pause();
                }
                if (stopped.remove(c) == null) {
                    c.stop();
                }
                c.destroy();
            }
        }
        // When the top controller is not resumed, for instance because the one above it just
        // finished, it is restarted if it had been stopped and then resumed; after launch()
        // stopped A to show B and B finishes, A gets restart then resume.
        if (!stack.isEmpty() && !resumed.containsKey(stack.get(stack.size() - 1))) {
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            if (stopped.remove(c) != null) {
                c.restart();
            }
            c.resume();
            resumed.put(c, true);
        }

        // Only the latest toast's text is printed, so several toasts within one round show as one
        // line.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   (toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (int i = logs; i < items.size(); i++) {
            ShadowLog.LogItem item = items.get(i);
            // Only entries at error level or above are printed, each tag and message once; a
            // throwable adds the app frames from where().
            if (item.type >= Log.ERROR && loggedErrors.add(item.tag + item.msg)) {
                System.out.println("   (log E/" + item.tag + ": " + item.msg + (item.throwable != null ? " " + where(item.throwable) : "") + ")");
            }
        }
        logs = items.size();

        // Gives the app's own background threads real time to run, since the looper's clock
        // advances only through idleFor.
        Thread.sleep(30);
    }

    /** Android grants the manifest's normal permissions when it installs the app; the dangerous
     * ones are asked for at run time. */
    private static void grantInstallPermissions(Application app) throws Exception {
        PackageManager pm = app.getPackageManager();
        // requestedPermissions is null when the manifest requests none, and is then replaced by an
        // empty array.
        String[] requested = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        List<String> granted = new ArrayList<>();
        for (String permission : requested == null ? new String[0] : requested) {
            try {
                // Permissions whose protection is not dangerous are granted; dangerous ones are
                // left for run-time prompts, which pump() denies.
                if (pm.getPermissionInfo(permission, 0).getProtection() != PermissionInfo.PROTECTION_DANGEROUS) {
                    granted.add(permission);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Robolectric does not know the platform's permissions: its run-time ones are these
                if (!RUNTIME_PERMISSIONS.contains(permission.replace("android.permission.", ""))) {
                    // E.g. "android.permission.CAMERA" becomes "CAMERA", is in RUNTIME_PERMISSIONS
                    // and is not granted, while "android.permission.INTERNET" is granted.
                    granted.add(permission);
                }
            }
        }
        shadowOf(app).grantPermissions(granted.toArray(new String[0]));
        System.out.println("   (granted at install: " + granted + ")");
    }

    /** Android creates the manifest's content providers when it starts the app; Robolectric leaves
     * that to the test. */
    @SuppressWarnings("unchecked")
    private static void installProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // Null when the manifest declares no providers.
        if (providers == null) {
            return;
        }
        for (ProviderInfo provider : providers) {
            System.out.println("   (provider created: " + provider.name + ")");
            // Each provider is created with its manifest ProviderInfo; provider.name must be a
            // loadable class name.
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return; // the permission prompt: answered in pump()
        }
        // Implicit intents are not resolved; they are only printed.
        if (component == null) {
            System.out.println("   (left to another app: " + intent + ")");
            return;
        }
        // FLAG_ACTIVITY_CLEAR_TASK finishes every activity already on the stack; pump() removes
        // and destroys them on its next round.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                c.get().finish();
            }
        }
        System.out.println("\n-> start " + component.getClassName());
        // Resumed activities are paused before the new one is created, as Android pauses the
        // current screen first.
        for (ActivityController<? extends Activity> c : stack) {
            if (resumed.remove(c) != null) {
                c.pause();
            }
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        // setup() takes the new activity through create, start and resume and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // Older activities are stopped only after the new one is set up, each only once; the new
        // controller is not in the stack yet, so it is left running.
        for (ActivityController<? extends Activity> c : stack) {
            if (!stopped.containsKey(c)) {
                stopped.put(c, true);
                c.stop();
            }
        }
        stack.add(controller);
        resumed.put(controller, true);
    }

    /** An exception with the first frames of the app's own code it passed through. */
    static String where(Throwable t) {
        // The text begins with the exception's own toString; each cause is appended after it.
        StringBuilder out = new StringBuilder(String.valueOf(t));
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c != t) {
                out.append(" / caused by ").append(c);
            }
            int n = 0;
            for (StackTraceElement e : c.getStackTrace()) {
                // At most four frames from the app's packages are listed per throwable in the
                // chain, since n restarts for each cause; other frames are skipped without being
                // counted.
                if ((e.getClassName().startsWith("ie.dalmetix") || e.getClassName().startsWith("com.renvolia")) && n++ < 4) {
                    out.append(" @ ").append(e.getClassName()).append('.').append(e.getMethodName()).append(':').append(e.getLineNumber());
                }
            }
        }
        return out.toString();
    }

    private static boolean isMain(Activity activity) {
        return activity != null && activity.getClass().getName().equals(MAIN_ACTIVITY);
    }

    /**
     * Scans from the newest entry down and returns the first activity not finishing, so one
     * finished but not yet removed by pump() is passed over; null when the stack is empty or every
     * activity is finishing.
     */
    private Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                return stack.get(i).get();
            }
        }
        return null;
    }

    /** The Context side of binding: Android creates the named service and hands its binder over. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class HostContext extends ShadowContextImpl {
        /**
         * Static, so every HostContext instance and pump() share them; keyed by component, the
         * first controller created serves all later starts and binds of that component.
         */
        static final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
        /**
         * Connection to bound component, compared by identity; a component counts as bound while
         * any connection maps to it.
         */
        static final Map<ServiceConnection, ComponentName> bound = new IdentityHashMap<>();
        /**
         * Start id for startCommand, incremented before each start so the first is 1.
         */
        static int startId;

        @SuppressWarnings("unchecked")
        static ServiceController<? extends Service> service(Intent intent) {
            ComponentName component = intent.getComponent();
            // Implicit intents name no service class, so they get no controller.
            if (component == null) {
                return null;
            }
            ServiceController<? extends Service> controller = services.get(component);
            if (controller == null) {
                try {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                    controller = Robolectric.buildService(cls, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("no service class " + component.getClassName(), e);
                } catch (RuntimeException e) {
                    System.out.println("   (service " + component.getShortClassName() + " failed to start: " + where(e) + ")");
                    e.printStackTrace(System.out);
                    throw e;
                }
                services.put(component, controller);
            }
            return controller;
        }

        static void stop(ComponentName component) {
            ServiceController<? extends Service> controller = services.get(component);
            // A service still bound stays alive, as Android keeps a bound service running after it
            // is asked to stop.
            if (controller != null && !bound.containsValue(component)) {
                services.remove(component);
                controller.destroy();
            }
        }

        @Implementation
        protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
            final ServiceController<? extends Service> controller = service(intent);
            // Without a component the bind returns false and no connection is recorded.
            if (controller == null) {
                return false;
            }
            System.out.println("   (service bound: " + intent.getComponent().getShortClassName() + ")");
            // onBind is called at bind time, but onServiceConnected is posted to the main looper,
            // so the connection arrives on a later looper run, as Android delivers it
            // asynchronously.
            final IBinder binder = controller.get().onBind(intent);
            bound.put(connection, intent.getComponent());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connection.onServiceConnected(intent.getComponent(), binder);
                }
            });
            return true;
        }

        @Implementation
        protected void unbindService(ServiceConnection connection) {
            // onUnbind reaches the service only when its last connection goes; the service is not
            // destroyed here, but a later stop request can then destroy it.
            ComponentName component = bound.remove(connection);
            if (component != null && !bound.containsValue(component) && services.containsKey(component)) {
                services.get(component).get().onUnbind(new Intent().setComponent(component));
            }
        }
    }

    // ---- the user's part -----------------------------------------------------------------------

    private void tapNext(Activity activity) {
        // Screens are matched by activity simple name; a screen with no queue or an emptied one
        // gets no tap.
        ArrayDeque<String> taps = tapsLeft.get(activity.getClass().getSimpleName());
        if (taps == null || taps.isEmpty()) {
            return;
        }
        View view = find(activity.getWindow().getDecorView(), taps.peek());
        // Climbs from the matched text to the nearest ancestor that is clickable or has a click
        // listener, since a label may sit inside a clickable container; with no such ancestor
        // there is no tap and the text stays queued.
        while (view != null && !view.isClickable() && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null) {
            System.out.println("   (user taps \"" + taps.poll() + "\")");
            view.performClick();
        }
    }

    private static View find(View view, String text) {
        // A subtree that is not shown is skipped whole, so no text under it is matched.
        if (!shown(view)) {
            return null;
        }
        // Matching ignores case and surrounding spaces, and the first match in depth-first child
        // order wins.
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees, in view order: shown TextViews and Buttons, and the names list rows
     * of images give (their content descriptions). */
    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!shown(view)) {
            return;
        }
        // TextViews, Buttons among them, give their text and other views their content
        // description; a TextView's own content description is not collected.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.toString().trim().length() > 0) {
            out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static boolean shown(View view) {
        // Shown means visible up the tree, not fully transparent and with some part inside the
        // visible window area, so views clipped out entirely are left out.
        return view.isShown() && view.getAlpha() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    // ---- the server and its data -----------------------------------------------------------------

    private static URL configuredBaseUrl(Application app) throws Exception {
        InputStream in = app.getResources().openRawResource(R.raw.goloudint_global_config_7_4_release);
        // The \A delimiter makes Scanner return the whole resource as one token.
        String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // Takes the first baseUrl attribute value found anywhere in the config text.
        Matcher m = Pattern.compile("baseUrl=\"([^\"]+)\"").matcher(xml);
        assertTrue("bundled config names no baseUrl", m.find());
        return new URL(m.group(1));
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            // A TCP connect on loopback with a 500 ms timeout; any failure, refused or timed out,
            // counts as no server.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject readData() throws Exception {
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        // Falls back to the source path relative to the working directory when the resource is not
        // on the classpath.
        if (in == null) {
            in = new FileInputStream("stubs/ie/dalmetix/standin/data.json");
        }
        try {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    private static List<String> stationsOfMarket(int marketId) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject station = e.getAsJsonObject();
            JsonArray markets = station.getAsJsonArray("market_ids");
            // A station's title is added once for each matching entry in its market_ids.
            for (JsonElement m : markets) {
                if (m.getAsInt() == marketId) {
                    names.add(station.get("title").getAsString());
                }
            }
        }
        return names;
    }

    private static List<String> stationsOfOtherMarkets(List<String> ofMarket) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stations")) {
            String title = e.getAsJsonObject().get("title").getAsString();
            // Titles are compared as text, so a station of another market that shares a title with
            // one of the chosen market is left out and not checked as absent.
            if (!ofMarket.contains(title)) {
                names.add(title);
            }
        }
        return names;
    }
}
