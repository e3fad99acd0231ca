/*
 * Opens the app as a returning user through the test host, switches to Discover and keeps
 * scrolling its page to the last item until a shown RecyclerView backed by PodcastAdapter has laid
 * out at least two children. The expected titles come straight from the data.json resource beside
 * ApiServer's class, filtered to episodes and sorted newest first, and each laid-out tile is
 * matched to that list by its adapter position.
 */
package ie.dalmetix.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ie.dalmetix.JobsHost;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.controller.adapter.PodcastAdapter;
import ie.dalmetix.standin.ApiServer;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Discover lists the server's episodes, newest first, as PodcastAdapter tiles in its new releases
 * row.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeListTest {

    private final JobsHost host = new JobsHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void discoverListsTheServersNewestEpisodes() throws Exception {
        host.start();
        BaseApplication app = BaseApplication.getInstance();
        JobsHost.returningUser(app);
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        final MainActivity main = host.runUntil(MainActivity.class, null, 120000);

        // The user opens Discover and scrolls down to its last rows
        ((View) main.findViewById(R.id.imgMenuDiscover).getParent()).performClick();
        // A one-element array lets the anonymous Callable hand the found row back, since a local
        // it captures must be final.
        final RecyclerView[] row = new RecyclerView[1];
        host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scroll is repeated on every check because the page's item count can still
                // grow as feeds arrive; scrolling to the last item gets the rows near the end laid
                // out so the search can find them.
                RecyclerView page = main.findViewById(R.id.recItems);
                if (page != null && page.getAdapter() != null)
                    page.scrollToPosition(page.getAdapter().getItemCount() - 1);
                row[0] = episodeRow(main.getWindow().getDecorView());
                // Waits until the row has laid out at least two children, so the checks below have
                // tiles to compare.
                return row[0] != null && row[0].getChildCount() > 1;
            }
        }, 30000);

        List<String> episodes = newestEpisodes();
        // One tile per episode, then the closing spacing
        assertEquals(episodes.size() + 1, row[0].getAdapter().getItemCount());
        // Only the children currently laid out are checked, each by its adapter position; the
        // position equal to episodes.size() is the closing spacing and is skipped.
        for (int i = 0; i < row[0].getChildCount(); i++) {
            View tile = row[0].getChildAt(i);
            int position = row[0].getChildAdapterPosition(tile);
            if (position < episodes.size()) {
                TextView title = tile.findViewById(R.id.txtTitle);
                assertNotNull(title);
                assertEquals(episodes.get(position), title.getText().toString());
            }
        }
    }

    /**
     * Depth-first search in child order that returns the first shown RecyclerView whose adapter is
     * a PodcastAdapter, or null while none is shown yet.
     */
    private static RecyclerView episodeRow(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof PodcastAdapter && view.isShown())
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = episodeRow(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Titles of the stand-in's episodes (not listen-backs), newest first. */
    private static List<String> newestEpisodes() throws Exception {
        List<JsonObject> episodes = new ArrayList<>();
        // Expectations are read from the same data.json resource beside ApiServer's class, so they
        // follow whatever data that resource holds.
        try (InputStreamReader in = new InputStreamReader(ApiServer.class.getResourceAsStream("data.json"), "UTF-8")) {
            for (JsonElement e : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("podcasts"))
                if ("podcast".equals(e.getAsJsonObject().get("type").getAsString()))
                    episodes.add(e.getAsJsonObject());
        }
        // Sorts in descending order by comparing the published_at strings as text, b against a, so
        // the larger string comes first; this matches time order only while every value uses one
        // fixed-width, year-first form.
        Collections.sort(episodes, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("published_at").getAsString().compareTo(a.get("published_at").getAsString());
            }
        });
        List<String> titles = new ArrayList<>();
        for (JsonObject episode : episodes)
            titles.add(episode.get("title").getAsString());
        return titles;
    }
}
