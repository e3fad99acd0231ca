/*
 * Runs one background auto-download pass for subscribed series whose autoDownload flag is set.
 * doWork seeds the last-run time if it is absent, starts checkSubscriptions on a new thread, and
 * blocks on workCompletedLatch until the pass ends. Series are handled one at a time:
 * startPodcastsFeed takes the next series from seriesItemsToDownload and loads its podcasts feed.
 * update, called back by that feed, downloads episodes published after the last-run time, then
 * either starts the next series or finishes. Finishing saves the current time as the last-run time
 * and releases the latch.
 */
package ie.dalmetix.model;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renvolia.framework.model.Settings;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.utils.ApiManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;

public class DownloadWorker extends Worker implements Observer
{
    private static final String TAG = "DownloadWorker";

    /**
     * Parses each episode's publishedAt text in downloadNewEpisodes; text in any other form
     * throws, and that episode is skipped.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    private UserInfoManager infoManager;
    private Settings settings;
    /**
     * Queue of series still to load, filled in checkSubscriptions and drained from the front by
     * startPodcastsFeed.
     */
    private ArrayList<SeriesItem> seriesItemsToDownload = new ArrayList<>();
    private PodcastsFeed podcastsFeed = new PodcastsFeed();
    /**
     * Has a count of one; doWork waits until one of the finishing paths counts it down.
     */
    private CountDownLatch workCompletedLatch = new CountDownLatch(1);
    /**
     * Set while a chain of series loads is running, so the thread in checkSubscriptions leaves
     * finishing to update.
     */
    private boolean updating = false;

    public DownloadWorker(@NonNull Context context, @NonNull WorkerParameters params)
    {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        infoManager = UserInfoManager.getInstance(BaseApplication.getInstance());
        settings = new Settings();
        settings.load(getApplicationContext(), getApplicationContext().getString(R.string.app_name));        // If time since last auto download is not set, default to now
        // On the very first run the last-run time is seeded to now, so only episodes published
        // after this moment are downloaded, not a subscription's back catalogue.
        if ( ! settings.contains("SettingsLastAutoDownloadTime"))
        {
            settings.set("SettingsLastAutoDownloadTime", System.currentTimeMillis());
            settings.save();
        }

        checkSubscriptions();

        try
        {
            // Blocks the worker thread until the pass finishes. An interrupt ends the wait early,
            // and the work is still reported as a success.
            workCompletedLatch.await();
        }
        catch (InterruptedException ignored) {}

        return Result.success();
    }

    public void checkSubscriptions()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Check if the ApiManager has a base URL. This might not
                // be set if we haven't previously run the app on direct boot
                if (ApiManager.getBaseUrl() != null)
                {
                    // Only subscribed series with autoDownload set are queued. The queue is
                    // cleared first, so nothing from an earlier call remains.
                    ArrayList<SeriesItem> series = infoManager.getSubscribedItems();
                    seriesItemsToDownload.clear();

                    for (SeriesItem seriesItem : series)
                    {
                        if (seriesItem.autoDownload)
                        {
                            seriesItemsToDownload.add(seriesItem);
                        }
                    }

                    if (seriesItemsToDownload.size() > 0)
                    {
                        updating = true;
                        podcastsFeed.setAuthorizationHeader();
                        startPodcastsFeed();
                    }
                }

                // With no feed started the run ends here; otherwise update ends it after the last series.
                if ( ! updating)
                {
                    settings.set("SettingsLastAutoDownloadTime", System.currentTimeMillis());
                    settings.save();
                    workCompletedLatch.countDown();
                }
            }
        }).start();
    }

    private void startPodcastsFeed()
    {
        try
        {
            // Takes the first queued series; callers only reach this when the queue is non-empty.
            // Any exception thrown while starting the load is ignored.
            SeriesItem nextSeries = seriesItemsToDownload.remove(0);

            if (nextSeries != null)
            {
                // The same feed is stopped and reused for each series. This worker is re-added as
                // observer because update removes it after each notification.
                podcastsFeed.stopFeed();
                podcastsFeed.addObserver(this);
                podcastsFeed.setUpdateInterval(-1);
                podcastsFeed.setMaxLoadErrors(0);
                podcastsFeed.setUrl(ApiManager.getSeriesPodcastsUrl(nextSeries.id, Constants.AUTO_DOWNLOAD_MAX_PODCASTS));
                podcastsFeed.load();
            }
        }
        catch (Exception ignored) {}
    }

    private void downloadNewEpisodes(ArrayList<PodcastItem> podcasts)
    {
        // Episodes are compared with the time saved at the end of the previous pass, or seeded in
        // doWork.
        Date lastAutoDownloadTime = new Date(settings.getLong("SettingsLastAutoDownloadTime"));

        for (PodcastItem itemToDownload : podcasts)
        {
            try
            {
                Date publishedAt = sdf.parse(itemToDownload.publishedAt);
                // Example: if the last run was at 10:00, an episode published at 11:00 and not yet
                // downloaded is queued. One published at 09:00, or one already downloaded, is
                // skipped. A parse failure is logged and the loop goes on.
                if (publishedAt.after(lastAutoDownloadTime) && !DownloadsManager.getInstance().isDownloaded(itemToDownload))
                    DownloadsManager.getInstance().addDownload(getApplicationContext(), itemToDownload);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void deleteOldestEpisodes()
    {
        ArrayList<PodcastItem> currentDownloads = DownloadsManager.getInstance().getDownloads();
        long now = System.currentTimeMillis();

        for (PodcastItem downloadedPodcast : currentDownloads)
        {
            // Delete downloads older than 30 days
            if (downloadedPodcast.downloadTime > 0 && downloadedPodcast.downloadTime < (now - 30L * 24 * 60 * 60 * 1000))
            {
                DownloadsManager.getInstance().deleteDownload(BaseApplication.getInstance(), downloadedPodcast);
            }
        }
    }

    @Override
    public void update(Observable observable, Object arg)
    {
        if (observable == podcastsFeed)
        {
            // Removing the observer first means a later notification from this feed does not
            // repeat the step; startPodcastsFeed re-adds it for the next series.
            podcastsFeed.deleteObserver(this);
            podcastsFeed.updatePodcasts();
            downloadNewEpisodes(podcastsFeed.getPodcasts());

            // If more series are queued, chain to the next load; otherwise this was the last
            // series and the pass finishes.
            if (seriesItemsToDownload.size() > 0)
            {
                startPodcastsFeed();
            }
            else
            {
                // Old downloads are pruned only when SettingsDownloadAutoDelete is true, and
                // before the new last-run time is saved.
                if (settings.getBoolean("SettingsDownloadAutoDelete")) deleteOldestEpisodes();
                settings.set("SettingsLastAutoDownloadTime", System.currentTimeMillis());
                settings.save();
                updating = false;
                workCompletedLatch.countDown();
            }
        }
    }

    public void stopFeed()
    {

    }
}
