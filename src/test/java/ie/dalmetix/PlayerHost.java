package ie.dalmetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.goloud.GoLoudOnDemandService;
import ie.dalmetix.goloud.GoLoudStreamingService;
import ie.dalmetix.model.PodcastItem;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part in the playback tests, on top of {@link JobsHost}: a device on Wi-Fi with a raw
 * audio "decoder" (the stand-in server's audio is PCM in WAV), the app started from its launcher as
 * a returning user, and Android's part for the player services: it creates the services the app
 * binds to, hands their binders over and delivers the intents sent to them (notification buttons,
 * the headset receiver). The audio events the app's players send are recorded.
 */
public class PlayerHost extends JobsHost {

    public final List<AudioEvent> events = new CopyOnWriteArrayList<>();
    public ServiceController<GoLoudStreamingService> live;
    public ServiceController<GoLoudOnDemandService> onDemand;
    public BaseApplication app;
    private int startId;

    /** The device with the app's process started: its services created and bound, the app not launched. */
    public BaseApplication startDevice() throws Exception {
        start();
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

        live = Robolectric.buildService(GoLoudStreamingService.class).create();
        onDemand = Robolectric.buildService(GoLoudOnDemandService.class).create();
        for (Service service : new Service[]{live.get(), onDemand.get()}) {
            Intent intent = new Intent(app, service.getClass());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
        return app;
    }

    public BaseApplication startApp() throws Exception {
        startDevice();
        returningUser(app);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        runUntil(MainActivity.class, () -> app.streamingServiceBinder != null && app.onDemandServiceBinder != null, 120000);
        app.addAudioEventListener(events::add);
        return app;
    }

    /**
     * Runs the main looper in 20 ms steps until the condition holds. The players' clock is the
     * looper's; each step leaves their loading threads some real time.
     */
    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long ms = 0; !condition.call(); ms += 20) {
            if (ms > 90000)
                throw new AssertionError("no " + what + "; events: " + events);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                ComponentName component = intent.getComponent();
                if (component == null) {
                    ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
                    component = resolved == null ? null : new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
                }
                if (component != null && component.getClassName().equals(GoLoudStreamingService.class.getName()))
                    live.withIntent(intent).startCommand(0, ++startId);
                else if (component != null && component.getClassName().equals(GoLoudOnDemandService.class.getName()))
                    onDemand.withIntent(intent).startCommand(0, ++startId);
            }
            Thread.sleep(5);
        }
    }

    public boolean has(AudioEvent.AudioType type, PlayerState state) {
        for (AudioEvent e : events)
            if (e.type == type && e.state == state)
                return true;
        return false;
    }

    /** The longest episode among the new releases the app fetched at its start, as the discover screen lists them. */
    public PodcastItem longestEpisode() throws Exception {
        waitFor("new releases", () -> {
            app.discoverPodcastsFeed.updatePodcasts();
            return !app.discoverPodcastsFeed.getPodcasts().isEmpty();
        });
        PodcastItem longest = null;
        for (PodcastItem p : app.discoverPodcastsFeed.getPodcasts())
            if (longest == null || p.durationSeconds > longest.durationSeconds)
                longest = p;
        return longest;
    }

    /** The service's notification as the status bar shows it now. */
    public static Notification notification(Service service) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(shadowOf(service).getLastForegroundNotificationId());
        return shown != null ? shown : shadowOf(service).getLastForegroundNotification();
    }

    public static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The user taps the notification's button with this title once it shows. */
    public void tap(Service service, String title) throws Exception {
        final Notification.Action[] button = {null};
        waitFor(title + " button", () -> {
            Notification shown = notification(service);
            if (shown != null && shown.actions != null)
                for (Notification.Action action : shown.actions)
                    if (title.contentEquals(action.title))
                        button[0] = action;
            return button[0] != null;
        });
        button[0].actionIntent.send();
        waitFor(title + " delivered", () -> shadowOf(app).peekNextStartedService() == null);
    }

    /**
     * The device's speaker: an AudioTrack that plays what it holds at the audio's own rate on the
     * looper's clock and takes no more than its buffer holds, as a real one does (Robolectric's
     * takes any amount at once and counts it as played).
     */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        @RealObject private AudioTrack track;
        private long written;
        private long played;
        private long playingSince = -1;

        private void advance() {
            if (playingSince >= 0) {
                long now = SystemClock.uptimeMillis();
                played = Math.min(written, played + (now - playingSince) * track.getSampleRate() / 1000);
                playingSince = now;
            }
        }

        private int frameBytes() {
            return track.getChannelCount() * (track.getAudioFormat() == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2);
        }

        private int room(int size) {
            advance();
            return (int) Math.min(size, Math.max(0, track.getBufferSizeInFrames() - (written - played)) * frameBytes());
        }

        private int took(int bytes) {
            if (bytes > 0)
                written += bytes / frameBytes();
            return bytes;
        }

        @Implementation
        @Override
        protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
            return took(super.native_write_byte(data, offset, room(size), format, blocking));
        }

        @Implementation
        @Override
        protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
            return took(super.native_write_native_bytes(data, position, room(size), format, blocking));
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            advance();
            return (int) played;
        }

        @Implementation
        @Override
        protected void play() {
            super.play();
            advance();
            if (playingSince < 0)
                playingSince = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void native_pause() {
            advance();
            playingSince = -1;
        }

        @Implementation
        protected void native_stop() {
            native_pause();
        }

        @Implementation
        @Override
        protected void flush() {
            super.flush();
            written = played = 0;
        }
    }
}
