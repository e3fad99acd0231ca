package ie.dalmetix.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.JobsHost;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.QueueManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The play queue: three of the server's episodes queued; on the queue screen the user drags the
 * first "next up" row by its handle below the second, then selects the third in edit mode and
 * deletes it. The list shows the new order, and the rows built again from the queue keep it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone whose screen shows the whole queue
public class QueueReorderTest {

    private final JobsHost host = new JobsHost();
    private RecyclerView list;

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void queueReordersByDragAndDeletesTheSelected() throws Exception {
        host.start();
        final BaseApplication app = BaseApplication.getInstance();
        JobsHost.returningUser(app);
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity main = host.runUntil(MainActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    return app.discoverPodcastsFeed.getPodcastsByType("podcast").size() >= 3;
                } catch (NullPointerException notLoadedYet) {
                    return false;
                }
            }
        }, 120000);

        // What "Add to queue" of each episode's menu does
        List<PodcastItem> episodes = app.discoverPodcastsFeed.getPodcastsByType("podcast").subList(0, 3);
        for (PodcastItem episode : episodes)
            QueueManager.getInstance().add(episode);
        String a = episodes.get(0).title, b = episodes.get(1).title, c = episodes.get(2).title;

        main.findViewById(R.id.btnQueue).performClick();
        final QueueActivity queue = host.runUntil(QueueActivity.class, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list = ((QueueActivity) host.top()).findViewById(R.id.recItems);
                return titles().size() == 3;
            }
        }, 30000);
        assertEquals(Arrays.asList(a, b, c), titles());

        // Hold the first episode's handle and drag it one and a half rows down
        View row = rowOf(a);
        View handle = row.findViewById(R.id.btnHandle);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 6; step++)
            touch(down, MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 4f);
        touch(down, MotionEvent.ACTION_UP, x, y + 6 * row.getHeight() / 4f);
        for (int i = 0; i < 10; i++)
            host.pump();
        assertEquals(Arrays.asList(b, a, c), titles());

        queue.findViewById(R.id.btnEditCancel).performClick();
        host.pump();
        rowOf(c).findViewById(R.id.lytEdit).performClick();
        host.pump();
        queue.findViewById(R.id.btnDelete).performClick();
        host.pump();

        // The rows are built again from the queue
        assertEquals(Arrays.asList(b, a), titles());
        assertEquals(2, QueueManager.getInstance().size());
        // and the deleted episode is not played after them
        assertFalse(QueueManager.getInstance().getPlaylist().contains(episodes.get(2).toOnDemandItem()));
    }

    private void touch(long downTime, int action, float x, float y) throws Exception {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        host.pump();
    }

    /** Titles of the next-up rows, top to bottom. */
    private List<String> titles() {
        List<View> rows = new ArrayList<>();
        if (list != null)
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).findViewById(R.id.btnHandle) != null)
                    rows.add(list.getChildAt(i));
        Collections.sort(rows, new Comparator<View>() {
            @Override
            public int compare(View one, View other) {
                return Float.compare(one.getY(), other.getY());
            }
        });
        List<String> titles = new ArrayList<>();
        for (View row : rows)
            titles.add(((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        return titles;
    }

    private View rowOf(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View handle = list.getChildAt(i).findViewById(R.id.btnHandle);
            TextView text = list.getChildAt(i).findViewById(R.id.txtTitle);
            if (handle != null && title.equals(text.getText().toString()))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + titles());
    }
}
