package ie.dalmetix.controller;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.support.v4.media.session.PlaybackStateCompat;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.MediaSessionHandler;

import ie.dalmetix.PlayerHost;
import ie.dalmetix.model.PodcastItem;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An episode chosen in the app plays from the stand-in server through the on-demand service; the
 * notification shows it, pauses and resumes it and moves it 15 s back and forward, and the app
 * seeks in it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayEpisodeTest {

    private final PlayerHost host = new PlayerHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void episodePlaysAndTheNotificationPausesAndMovesIt() throws Exception {
        BaseApplication app = host.startApp();
        PodcastItem episode = host.longestEpisode();
        ArrayList<PodcastItem> list = new ArrayList<>();
        list.add(episode);

        app.playOnDemand(list, 0);
        // The player's set-up thread reports its idle player (not playing): the media session
        // hears of it only through the main looper, so it still shows the buffering.
        for (int ms = 0; app.onDemandServiceBinder.isPlaying() && ms < 10000; ms += 10)
            Thread.sleep(10);
        Thread.sleep(100);
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, MediaSessionHandler.getInstance(app).getController().getPlaybackState().getState());
        host.waitFor("episode PLAYING", () -> host.has(AudioEvent.AudioType.ON_DEMAND, PlayerState.PLAYING));
        assertEquals(PlayerState.BUFFERING, host.events.get(0).state);
        Notification shown = PlayerHost.notification(host.onDemand.get());
        assertEquals(episode.title, String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));

        host.tap(host.onDemand.get(), "Pause");
        host.waitFor("episode paused", () -> app.isOnDemandPaused());

        // Positions are exact while paused: the audio does not move on
        app.seekOnDemand(20000);
        host.waitFor("seek to 20 s", () -> app.getOnDemandPosition() == 20000);
        host.tap(host.onDemand.get(), "Rewind");
        host.waitFor("15 s back", () -> app.getOnDemandPosition() == 5000);
        host.tap(host.onDemand.get(), "Forward");
        host.tap(host.onDemand.get(), "Forward");
        host.waitFor("30 s forward", () -> app.getOnDemandPosition() == 35000);

        host.tap(host.onDemand.get(), "Play");
        host.waitFor("episode playing again", () -> app.isOnDemandPlaying());
    }
}
