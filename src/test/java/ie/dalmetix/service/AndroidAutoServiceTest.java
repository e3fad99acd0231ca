/*
 * Connects a car media browser through CarHost and walks the browse tree: the root, then the five
 * top-level categories in order, then the stations. It then follows Listen Back to a station, one
 * of its shows and an episode. Next it sends session commands as the car would and waits on the
 * app's state each time. A station must play from its media id, and onNext must move to the next
 * station in the browsed list. An episode must play with exactly the rewind and forward custom
 * actions, and forward while paused must move its position by 15 seconds.
 */
package ie.dalmetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.MediaSessionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Android Auto starts the app cold and connects to its browse service: the car browses the root,
 * the stations and, through a station and one of its shows, the episodes the stand-in server
 * serves; it plays a station from its media id and skips to the next one, then plays an episode,
 * pauses it and sends the app's Forward action. Playback runs in the app's own player services.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoServiceTest {

    /**
     * Created inside the test, so a failure in CarHost's constructor leaves it null and tearDown
     * then skips stop.
     */
    private CarHost host;

    @After
    public void tearDown() {
        if (host != null)
            host.stop();
    }

    @Test
    public void carBrowsesTheFeedsAndPlaysThroughTheAppsPlayer() throws Exception {
        host = new CarHost();
        MediaBrowserCompat car = host.connect();
        assertEquals("__ROOT__", car.getRoot());

        // The list is compared with equals, so the order of the top-level items is checked as
        // well.
        assertEquals(Arrays.asList("__STATIONS__", "__YOUR_SERIES__", "__LATEST_EPISODES__", "__LISTEN_BACK__", "__MUSIC__"),
                ids(host.children(car, car.getRoot())));
        List<MediaBrowserCompat.MediaItem> stations = host.children(car, "__STATIONS__");
        MediaBrowserCompat.MediaItem gold = item(stations, "Island FM Gold");
        assertTrue(gold.isPlayable());
        // Only checks that Harbour Talk is listed; item throws when a title is missing.
        item(stations, "Harbour Talk");

        MediaBrowserCompat.MediaItem islandFm = item(host.children(car, "__LISTEN_BACK__"), "Island FM");
        // Under Listen Back the children are stations, and a station's children are its shows.
        MediaBrowserCompat.MediaItem breakfast = item(host.children(car, islandFm.getMediaId()), "Island Breakfast");
        // The show's episodes are fetched when the car first opens it.
        MediaBrowserCompat.MediaItem episode = item(host.children(car, breakfast.getMediaId()), "Island Breakfast - 16 Dec");
        assertTrue(episode.isPlayable());

        host.send("onPlayFromMediaId", gold.getMediaId(), new Bundle());
        host.waitFor("live PLAYING", () -> host.has(AudioEvent.AudioType.LIVE, PlayerState.PLAYING));
        assertEquals("Island FM Gold Live", host.app.currentStream.title);
        // The expected title is the title of the station listed right after Island FM Gold, plus "
        // Live". gold came from this same list, so indexOf finds it; if it were last, get would
        // throw.
        final String next = stations.get(stations.indexOf(gold) + 1).getDescription().getTitle() + " Live";
        host.send("onNext");
        // isPlaying is also required, so a title set before playback starts does not end the wait.
        host.waitFor(next + " after skip", () -> next.equals(host.app.currentStream.title) && host.app.isPlaying());

        host.send("onPlayFromMediaId", episode.getMediaId(), new Bundle());
        host.waitFor("episode PLAYING", () -> host.has(AudioEvent.AudioType.ON_DEMAND, PlayerState.PLAYING));
        assertEquals("Island Breakfast - 16 Dec", host.app.currentOnDemand.description);
        List<String> actions = new ArrayList<>();
        // Reads the session's playback state through its controller, which is the state the car
        // sees.
        for (PlaybackStateCompat.CustomAction a : MediaSessionHandler.getInstance(host.app).getController().getPlaybackState().getCustomActions())
            actions.add(a.getAction());
        assertEquals(Arrays.asList(".action.REWIND", ".action.FORWARD"), actions);

        host.send("onPause");
        host.waitFor("episode paused", () -> host.app.isOnDemandPaused());
        // The position is read after the pause, so it stays fixed and the target is exact: at
        // 42000 ms, forward must reach 57000.
        final int at = host.app.getOnDemandPosition();
        host.send("onCustomAction", ".action.FORWARD", new Bundle());
        host.waitFor("15 s forward from " + at, () -> host.app.getOnDemandPosition() == at + 15000);
    }

    /**
     * Keeps the children's order, so callers can compare the ids with an ordered list.
     */
    private static List<String> ids(List<MediaBrowserCompat.MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem i : items)
            ids.add(i.getMediaId());
        return ids;
    }

    /**
     * contentEquals compares the String with the CharSequence title even when the title is not a
     * String; a null title throws.
     */
    private static MediaBrowserCompat.MediaItem item(List<MediaBrowserCompat.MediaItem> items, String title) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem i : items) {
            if (title.contentEquals(i.getDescription().getTitle()))
                return i;
            // The titles are collected only for the failure message; String.valueOf turns a null
            // title into "null".
            titles.add(String.valueOf(i.getDescription().getTitle()));
        }
        throw new AssertionError("no " + title + " in " + titles);
    }
}
