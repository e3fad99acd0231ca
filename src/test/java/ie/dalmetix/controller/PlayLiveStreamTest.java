package ie.dalmetix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.MediaSessionHandler;

import ie.dalmetix.PlayerHost;
import ie.dalmetix.goloud.receiver.StreamingIntentReceiver;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.model.StreamItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A live stream chosen in the app plays from the stand-in server through the streaming service;
 * the notification shows its station, and the headset's pause key or its single button stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLiveStreamTest {

    private final PlayerHost host = new PlayerHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void liveStreamPlaysWithItsStationShownAndTheHeadsetStopsIt() throws Exception {
        BaseApplication app = host.startApp();
        StreamItem stream = app.streamsFeed.getStreams().get(0);
        StationItem station = app.stationsFeed.getStationById(stream.stationId);

        // What the media session tells other apps when the player reports PLAYING
        final int[] session = {-1};
        app.addAudioEventListener(e -> {
            if (e.state == PlayerState.PLAYING && session[0] < 0)
                session[0] = MediaSessionHandler.getInstance(app).getController().getPlaybackState().getState();
        });

        app.playStream(stream);
        host.waitFor("live PLAYING", () -> host.has(AudioEvent.AudioType.LIVE, PlayerState.PLAYING));
        assertEquals(PlayerState.BUFFERING, host.events.get(0).state);
        assertTrue(app.isStreamPlaying(stream));
        host.waitFor("notification showing " + station.getTitle(), () -> {
            Notification shown = PlayerHost.notification(host.live.get());
            return shown != null && PlayerHost.text(shown).contains(station.getTitle());
        });
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session[0]);

        // The headset's pause key, as Android hands it to the app's media-button receiver
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        new StreamingIntentReceiver().onReceive(app, key);
        host.waitFor("live STOPPED", () -> host.has(AudioEvent.AudioType.LIVE, PlayerState.STOPPED));
        assertFalse(app.isPlaying());

        // Played again, the single button of a wired headset stops it too
        host.events.clear();
        app.playStream(stream);
        host.waitFor("live PLAYING again", () -> host.has(AudioEvent.AudioType.LIVE, PlayerState.PLAYING));
        new StreamingIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        host.waitFor("live STOPPED by the headset hook", () -> host.has(AudioEvent.AudioType.LIVE, PlayerState.STOPPED));
        assertFalse(app.isPlaying());
    }
}
