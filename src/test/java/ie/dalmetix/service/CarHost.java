package ie.dalmetix.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.MediaSessionHandler;

import ie.dalmetix.JobsHost;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.goloud.GoLoudOnDemandService;
import ie.dalmetix.goloud.GoLoudStreamingService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Android's and the car's part in the Android Auto tests: the app's process starts (its content
 * providers and the stand-in server through JobsHost, Wi-Fi, the device's raw audio decoder),
 * Android creates the services the app binds to, the car's media browser connects to the app's
 * browse service, and the car's media controller commands reach the app's media session as the
 * system's session service hands them over.
 */
class CarHost {

    private static final String CAR = "com.google.android.projection.gearhead";

    final List<AudioEvent> events = new CopyOnWriteArrayList<>();
    final JobsHost host = new JobsHost();
    final BaseApplication app;
    private final List<ServiceController<? extends Service>> players = new ArrayList<>();
    private int startId;

    CarHost() throws Exception {
        host.start();
        app = BaseApplication.getInstance();
        MediaFormat raw = new MediaFormat();
        raw.setString(MediaFormat.KEY_MIME, "audio/raw");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.google.raw.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(raw).build()).build());
        ShadowMediaCodec.addDecoder("OMX.google.raw.decoder", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

        players.add(Robolectric.buildService(GoLoudStreamingService.class).create());
        players.add(Robolectric.buildService(GoLoudOnDemandService.class).create());
        for (ServiceController<? extends Service> player : players) {
            Intent intent = new Intent(app, player.get().getClass());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), player.get().onBind(intent));
        }
        app.addAudioEventListener(events::add);
    }

    void stop() {
        app.stopStreaming();
        app.stopOnDemand();
        host.stop();
    }

    /** The car's media browser connects to the app's browse service; the app is not started yet. */
    MediaBrowserCompat connect() throws Exception {
        ComponentName browse = new ComponentName(app, AndroidAutoService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(browse);
        Service service = Robolectric.buildService(AndroidAutoService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, browse, service.onBind(bind));
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());

        MediaBrowserCompat car = new MediaBrowserCompat(app, browse, new MediaBrowserCompat.ConnectionCallback(), null);
        car.connect();
        waitFor("connection", car::isConnected);
        return car;
    }

    List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat car, String parentId) throws Exception {
        final List<List<MediaBrowserCompat.MediaItem>> loaded = new CopyOnWriteArrayList<>();
        MediaBrowserCompat.SubscriptionCallback callback = new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> children) {
                loaded.add(children);
            }
        };
        car.subscribe(parentId, callback);
        waitFor("children of " + parentId, () -> !loaded.isEmpty());
        car.unsubscribe(parentId, callback);
        return loaded.get(0);
    }

    /** A command of the car's media controller (caller package, pid and uid come first). */
    void send(String command, Object... args) throws Exception {
        Field session = MediaSessionHandler.class.getDeclaredField("mSession");
        session.setAccessible(true);
        MediaSession fwk = (MediaSession) ((MediaSessionCompat) session.get(MediaSessionHandler.getInstance(app))).getMediaSession();
        Field stub = MediaSession.class.getDeclaredField("mCbStub");
        stub.setAccessible(true);
        Object callback = stub.get(fwk);
        Object[] all = new Object[args.length + 3];
        all[0] = CAR;
        all[1] = 0;
        all[2] = Process.myUid();
        System.arraycopy(args, 0, all, 3, args.length);
        for (Method m : callback.getClass().getMethods()) {
            if (m.getName().equals(command) && m.getParameterTypes().length == all.length) {
                m.invoke(callback, all);
                return;
            }
        }
        throw new AssertionError("no session command " + command);
    }

    /** Runs the main looper in 20 ms steps, delivering the intents the app sends its player services. */
    void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long ms = 0; !condition.call(); ms += 20) {
            if (ms > 90000)
                throw new AssertionError("no " + what + "; events: " + events);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null)
                for (ServiceController<? extends Service> player : players)
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(player.get().getClass().getName()))
                        player.withIntent(intent).startCommand(0, ++startId);
            Thread.sleep(5);
        }
    }

    boolean has(AudioEvent.AudioType type, PlayerState state) {
        for (AudioEvent e : events)
            if (e.type == type && e.state == state)
                return true;
        return false;
    }
}
