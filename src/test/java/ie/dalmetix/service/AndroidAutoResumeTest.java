package ie.dalmetix.service;

import static org.junit.Assert.assertEquals;

import android.support.v4.media.session.PlaybackStateCompat;

import com.renvolia.framework.androidauto.MediaIDHelper;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.MediaSessionHandler;

import ie.dalmetix.model.StreamItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When the car connects while nothing plays, the station the user last played is put back on the
 * app's media session, ready but not started (paused), also once the player shows the station;
 * the car's Play button starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoResumeTest {

    private CarHost host;

    @After
    public void tearDown() {
        if (host != null)
            host.stop();
    }

    @Test
    public void carFindsTheStationLastPlayedReadyAndPlayStartsIt() throws Exception {
        host = new CarHost();
        StreamItem last = new StreamItem();
        last.id = 103;
        host.app.storeLastPlayedStream(last);

        host.connect();
        host.waitFor("station restored and shown", () -> host.app.currentStream != null
                && host.app.streamingServiceBinder.notificationLine1 != null);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, MediaSessionHandler.getInstance(host.app).getController().getPlaybackState().getState());

        host.send("onPlay");
        host.waitFor("live PLAYING", () -> host.has(AudioEvent.AudioType.LIVE, PlayerState.PLAYING));
        assertEquals("Harbour Talk Live", host.app.currentStream.title);

        // The car connects again while the station plays, and shows it playing
        host.children(host.connect(), MediaIDHelper.MEDIA_ID_ROOT);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, MediaSessionHandler.getInstance(host.app).getController().getPlaybackState().getState());
    }
}
