/*
 * Runs the offline-download path end to end against a PlayerHost server. Starting the app must
 * leave exactly one enqueued unique work named Download Data. The test then subscribes to series 1
 * with auto-download, stores a last-run time and runs DownloadWorker directly with
 * WorkerParameters built by hand. completeDownloads plays the part of the system download service:
 * it writes each queued request to its destination and broadcasts completion, and after that
 * DownloadsManager lists the episode. The server is stopped before playback, so the episode can
 * only play from its local file. The test also checks that deleteDownload removes both the file
 * and the listing.
 */
package ie.dalmetix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication;

import ie.dalmetix.PlayerHost;
import ie.dalmetix.controller.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Downloads for offline listening: the app schedules the periodic auto-download; a run of it queues
 * the episodes a subscribed series published since the last run; once the system's download
 * service has fetched them they are in the app's files, listed among the downloads and played from
 * the file with the server gone; deleting one removes file and listing.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Serves the feeds and the episode audio. The test stops it itself before offline playback,
     * and stopServer stops it again afterwards.
     */
    private final PlayerHost host = new PlayerHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void autoDownloadKeepsNewEpisodesOfSubscribedSeriesForOfflinePlayUntilDeleted() throws Exception {
        BaseApplication app = host.startApp();

        // startApp must have scheduled exactly one unique work under this name, and that work must
        // still be waiting to run.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("Download Data").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        // Subscribed to series 1 with auto-download; the last run was between its two newest episodes
        SeriesItem series = app.seriesFeed.getSeries(1);
        app.infoManager.subscribe(series);
        app.infoManager.updateSubscribedItemAutoDownload(series.id, true);
        // The time is stored as epoch milliseconds. XXX in the pattern parses the explicit offset,
        // so the value does not depend on the JVM's default time zone.
        app.settings.set("SettingsLastAutoDownloadTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse("2026-12-12T00:00:00+00:00").getTime());
        app.settings.save();

        // The nulls are the task executor, worker factory, progress updater and foreground
        // updater. With empty input, no tags and run attempt 0, doWork runs synchronously in the
        // test instead of through WorkManager's scheduler.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new DownloadWorker(app, params).doWork());
        // Exactly one URL must have been queued: the single episode published after the stored
        // last-run time.
        List<String> fetched = completeDownloads(app);
        assertEquals(1, fetched.size());

        List<PodcastItem> downloads = DownloadsManager.getInstance().getDownloadsBySeries(series.id);
        assertEquals(1, downloads.size());
        PodcastItem episode = downloads.get(0);
        assertEquals(episode.audioUrl, fetched.get(0));
        // Publish dates are ISO-style strings, so comparing them as text compares them in time
        // order.
        assertTrue(episode.publishedAt.compareTo("2026-12-12") > 0);
        // After the download, the on-demand item's hqUrl points to the local file instead of the
        // remote audio.
        Uri offline = Uri.parse(episode.toOnDemandItem().hqUrl);
        assertEquals("file", offline.getScheme());
        File file = new File(offline.getPath());
        // The file must lie under the app's external files directory, which is where the download
        // request placed it.
        assertTrue(file.getPath(), file.isFile() && file.getPath().startsWith(app.getExternalFilesDir(null).getPath()));
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(head));
        }
        // When read as ASCII, the first four bytes must be the RIFF header, which shows that audio
        // content was copied and the file is not empty.
        assertEquals("RIFF", new String(head, "US-ASCII"));

        // Offline (the server is gone) the episode plays from its file
        host.stop();
        ArrayList<PodcastItem> list = new ArrayList<>();
        list.add(episode);
        app.playOnDemand(list, 0);
        // The condition is met once an ON_DEMAND audio event reports PLAYING.
        host.waitFor("the downloaded episode playing", () -> host.has(AudioEvent.AudioType.ON_DEMAND, StreamingApplication.PlayerState.PLAYING));
        app.stopOnDemand();

        app.deleteDownload(episode);
        assertFalse(file.exists());
        assertTrue(DownloadsManager.getInstance().getDownloads().isEmpty());
        // After deletion, hqUrl falls back to the episode's remote audioUrl.
        assertEquals(episode.audioUrl, episode.toOnDemandItem().hqUrl);
    }

    /**
     * The system's download service: fetches each queued request into its destination, marks it
     * done and broadcasts its completion. Returns the URLs fetched.
     */
    private static List<String> completeDownloads(Context context) throws Exception {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        List<String> fetched = new ArrayList<>();
        // A query with no filter returns every request the download manager holds, so every queued
        // request is fetched here.
        Cursor cursor = dm.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            // The Robolectric shadow gives back the original request, with its source URI and its
            // destination file.
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
            File destination = new File(request.getDestination().getPath());
            // Creates the parent directories, so opening the output stream does not fail on a
            // missing folder.
            destination.getParentFile().mkdirs();
            long size = 0;
            try (InputStream in = new URL(request.getUri().toString()).openStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[65536];
                // Copies in 64 KiB chunks and sums the bytes for the reported size. The loop stops
                // when read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; size += n)
                    out.write(buffer, 0, n);
            }
            // Size, progress and successful status are all set before the broadcast, so a receiver
            // that queries this id sees a finished download.
            request.setTotalSize(size);
            request.setBytesSoFar(size);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            fetched.add(request.getUri().toString());
        }
        cursor.close();
        // Idling the main looper delivers the completion broadcasts before the caller checks the
        // downloads listing.
        shadowOf(Looper.getMainLooper()).idle();
        return fetched;
    }
}
