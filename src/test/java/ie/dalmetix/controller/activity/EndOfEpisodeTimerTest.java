package ie.dalmetix.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;

import androidx.fragment.app.DialogFragment;

import com.renvolia.framework.player.StreamingApplication.PlayerState;

import ie.dalmetix.Constants.SleepTimer;
import ie.dalmetix.PlayerHost;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.QueueManager;
import ie.dalmetix.model.SleepManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * At an episode's end the play queue moves on to its next episode, unless Now Playing's sleep
 * timer is set to "End of episode": then nothing plays after it.
 */
@RunWith(RobolectricTestRunner.class)
public class EndOfEpisodeTimerTest {

    private final PlayerHost host = new PlayerHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void queueMovesOnAtAnEpisodesEndUnlessTheTimerEndsIt() throws Exception {
        BaseApplication app = host.startApp();
        host.longestEpisode();
        List<PodcastItem> episodes = app.discoverPodcastsFeed.getPodcasts();
        // What "Add to queue" of two episodes does, then the user plays a third
        QueueManager.getInstance().add(episodes.get(1));
        QueueManager.getInstance().add(episodes.get(2));
        app.playOnDemand(new ArrayList<>(episodes.subList(0, 1)), 0);
        toLastSecond(app);
        host.waitFor("first queued episode PLAYING", () -> app.getOnDemandPlaylistIdx() == 1 && app.getCurrentOnDemandState() == PlayerState.PLAYING);

        // Now Playing's sleep timer: "End of episode"
        host.top().findViewById(R.id.lytPlayBar).performClick();
        NowPlayingActivity nowPlaying = host.runUntil(NowPlayingActivity.class, null, 10000);
        nowPlaying.findViewById(R.id.btnNowPlayingTimer).performClick();
        host.pump();
        ((DialogFragment) nowPlaying.getSupportFragmentManager().findFragmentByTag("SleepDialog")).getDialog().findViewById(R.id.btnEnd).performClick();
        assertEquals(SleepTimer.END, SleepManager.getInstance().getSleepTime());
        toLastSecond(app);
        host.waitFor("timer off", () -> SleepManager.getInstance().getSleepTime() == SleepTimer.OFF);
        long until = SystemClock.uptimeMillis() + 3000;
        host.waitFor("3 s more", () -> SystemClock.uptimeMillis() > until);
        assertFalse(app.isOnDemandPlaying());
        assertEquals(PlayerState.STOPPED, host.events.get(host.events.size() - 1).state);
    }

    /** Once the episode plays, the user moves to its last second. */
    private void toLastSecond(BaseApplication app) throws Exception {
        host.waitFor("episode PLAYING", () -> app.getCurrentOnDemandState() == PlayerState.PLAYING);
        app.seekOnDemand(app.getOnDemandDuration() - 1000);
    }
}
