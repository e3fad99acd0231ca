package ie.dalmetix.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.renvolia.framework.utils.MediaSessionHandler;

import ie.dalmetix.PlayerHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

/**
 * Android's and the car's part in the Android Auto tests: the app's process starts (its content
 * providers, the stand-in server, Wi-Fi, the raw audio decoder and the player services the app
 * binds to, through PlayerHost), the car's media browser connects to the app's
 * browse service, and the car's media controller commands reach the app's media session as the
 * system's session service hands them over.
 */
class CarHost extends PlayerHost {

    private static final String CAR = "com.google.android.projection.gearhead";

    CarHost() throws Exception {
        startDevice();
        app.addAudioEventListener(events::add);
    }

    @Override
    public void stop() {
        app.stopStreaming();
        app.stopOnDemand();
        super.stop();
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
}
