/*
 * Starts the app against the player host and takes the first stream from the feed. It then stops
 * the host before playing, so fetching the stream fails. The test waits for a LIVE ERROR event and
 * for the latest toast to match error_audio, and checks that nothing plays.
 */
package ie.dalmetix.controller;

import static org.junit.Assert.assertFalse;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import ie.dalmetix.PlayerHost;
import ie.dalmetix.R;
import ie.dalmetix.model.StreamItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A stream whose server no longer answers: after the player's retries the app gets an error
 * event, tells the user and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayStreamErrorTest {

    private final PlayerHost host = new PlayerHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void streamThatCannotBeFetchedReachesTheAppAsAnError() throws Exception {
        BaseApplication app = host.startApp();
        StreamItem stream = app.streamsFeed.getStreams().get(0);
        // Stopping the host only after start-up keeps the feeds loaded, so only the stream fetch
        // fails.
        host.stop();

        app.playStream(stream);
        host.waitFor("live ERROR", () -> host.has(AudioEvent.AudioType.LIVE, PlayerState.ERROR));
        host.waitFor("error shown", () -> app.getString(R.string.error_audio).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(app.isPlaying());
    }
}
