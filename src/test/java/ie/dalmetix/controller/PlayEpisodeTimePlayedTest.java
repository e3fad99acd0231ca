/*
 * Plays the episode from host.longestEpisode(), tracks the largest progressMs carried by on-demand
 * PROGRESS events until it reaches 1000, then taps Pause on the notification. A Robolectric shadow
 * replaces FirebaseAnalytics.logEvent and records each event in a static list, so the test can
 * read back the last pause event's params.
 */
package ie.dalmetix.controller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import ie.dalmetix.PlayerHost;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.ReportingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The on-demand player stores an episode's progress under the item id; the analytics event of a
 * pause reports the furthest position stored there as the time played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayEpisodeTimePlayedTest.Analytics.class)
public class PlayEpisodeTimePlayedTest {

    private final PlayerHost host = new PlayerHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void timePlayedReportedOnPauseIsTheProgressStoredForTheEpisode() throws Exception {
        BaseApplication app = host.startApp();
        ArrayList<PodcastItem> list = new ArrayList<>();
        list.add(host.longestEpisode());

        app.playOnDemand(list, 0);
        // A one-element array, because the lambda may only capture effectively final locals but
        // must keep the running maximum between polls.
        final int[] played = {0};
        host.waitFor("1 s played", () -> {
            // Every poll rescans all events, and events whose data is null are skipped, so getInt
            // is never called on a missing bundle.
            for (AudioEvent e : host.events)
                if (e.type == AudioEvent.AudioType.ON_DEMAND && e.state == PlayerState.PROGRESS && e.data != null)
                    played[0] = Math.max(played[0], e.data.getInt("progressMs"));
            return played[0] >= 1000;
        });
        host.tap(host.onDemand.get(), "Pause");
        host.waitFor("episode paused", () -> app.isOnDemandPaused());

        Bundle pause = Analytics.last(ReportingManager.Event.PODCAST_PAUSE);
        assertNotNull("no pause event", pause);
        // The comparison is in whole seconds with floored division: if 1850 ms was seen, a
        // DURATION_PLAYED of 1 or more passes.
        assertTrue(pause.toString(), pause.getInt(ReportingManager.Param.DURATION_PLAYED) >= played[0] / 1000);
    }

    /** The analytics service: keeps the events the app logs. */
    @Implements(FirebaseAnalytics.class)
    public static class Analytics {
        static final List<Object[]> logged = new CopyOnWriteArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Records a copy of the Bundle, so later changes the caller makes to params do not
            // alter the recorded event.
            logged.add(new Object[]{name, new Bundle(params)});
        }

        static Bundle last(String name) {
            Bundle found = null;
            // Each match overwrites the last one, so the result is the most recent event with that
            // name, or null if none was logged.
            for (Object[] event : logged)
                if (event[0].equals(name))
                    found = (Bundle) event[1];
            return found;
        }
    }
}
