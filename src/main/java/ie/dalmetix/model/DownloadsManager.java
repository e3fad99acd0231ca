/*
 * Combines the download records kept by the application's infoManager with the files handled by
 * GoLoudFileDownloadManager, behind one process-wide singleton. addDownload and deleteDownload
 * change both stores. The query methods read only the records from
 * infoManager.getDownloadedItems() and filter them in one linear pass. A download counts as played
 * when the application holds on-demand info for its id, and the unplayed counters use that rule.
 */
package ie.dalmetix.model;

import android.content.Context;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.utils.GoLoudFileDownloadManager;

import java.util.ArrayList;

public class DownloadsManager
{

    private static final String TAG = "DownloadsManager";
    private static DownloadsManager instance;
    /**
     * Assigned only in getInstance, right after the instance is created; every method reaches
     * infoManager through it.
     */
    private BaseApplication shuffleApp = null;

    protected DownloadsManager()
    {

    }

    public static DownloadsManager getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadsManager();
            instance.shuffleApp = BaseApplication.getInstance();
        }

        return instance;
    }

    public void addDownload(Context context, PodcastItem item)
    {
        // The record is added before the file download is queued, so isDownloaded reports the item
        // as downloaded straight away, whether or not its file has arrived.
        shuffleApp.infoManager.addDownload(item);
        // Add the download using the GoLoudFileDownloadManager
        GoLoudFileDownloadManager.getInstance(context).setPublicDownloadDir(false);
        GoLoudFileDownloadManager.getInstance(context).addDownload(item.audioUrl, item.getFilename(), item.title, true);
    }

    public void deleteDownload(Context context, PodcastItem item)
    {
        // The record is removed by id and the file by URL and filename, so the item must still
        // carry the same audioUrl and filename it was added with.
        shuffleApp.infoManager.deleteDownload(item.id);
        GoLoudFileDownloadManager.getInstance(context).deleteDownload(item.audioUrl, item.getFilename());
    }

    public boolean hasDownloads()
    {
        return shuffleApp.infoManager.hasDownloadedItems();
    }

    public ArrayList<PodcastItem> getDownloadsByShow(int showId)
    {
        // Example: downloads with showId 5, 7 and 5, asked for showId 5, give a new list of the
        // two matching items in stored order.
        ArrayList<PodcastItem> podcasts = shuffleApp.infoManager.getDownloadedItems();
        ArrayList<PodcastItem> downloadsByShow = new ArrayList<>();

        for (PodcastItem podcast : podcasts)
        {
            if (podcast.showId == showId)
            {
                downloadsByShow.add(podcast);
            }
        }

        return downloadsByShow;
    }

    public ArrayList<PodcastItem> getDownloads()
    {
        return shuffleApp.infoManager.getDownloadedItems();
    }

    public ArrayList<PodcastItem> getDownloadsBySeries(int seriesId)
    {
        ArrayList<PodcastItem> podcasts = shuffleApp.infoManager.getDownloadedItems();
        ArrayList<PodcastItem> downloadsBySeries = new ArrayList<>();

        for (PodcastItem podcast : podcasts)
        {
            if (podcast.seriesId == seriesId)
            {
                downloadsBySeries.add(podcast);
            }
        }

        return downloadsBySeries;
    }

    public int getUnplayedDownloads()
    {
        // Counts every download for which isPlayed is false; an empty record list gives 0.
        int count = 0;
        ArrayList<PodcastItem> downloadedPodcasts = shuffleApp.infoManager.getDownloadedItems();
        for (PodcastItem downloadedPodcast : downloadedPodcasts)
        {
            if (!isPlayed(downloadedPodcast)) count++;
        }
        return count;
    }

    public int getUnplayedDownloadsByType(String type)
    {
        int count = 0;
        ArrayList<PodcastItem> downloadedPodcasts = shuffleApp.infoManager.getDownloadedItems();
        for (PodcastItem downloadedPodcast : downloadedPodcasts)
        {
            // type is compared with equals on the download's side, so each stored download needs a
            // non-null type.
            if (downloadedPodcast.type.equals(type) && !isPlayed(downloadedPodcast)) count++;
        }
        return count;
    }

    public int getUnplayedDownloadsByShow(int showId)
    {
        int count = 0;
        ArrayList<PodcastItem> downloadedPodcasts = shuffleApp.infoManager.getDownloadedItems();
        for (PodcastItem downloadedPodcast : downloadedPodcasts)
        {
            if (downloadedPodcast.showId == showId && !isPlayed(downloadedPodcast)) count++;
        }
        return count;
    }

    public int getUnplayedDownloadsBySeries(int seriesId)
    {
        int count = 0;
        ArrayList<PodcastItem> downloadedPodcasts = shuffleApp.infoManager.getDownloadedItems();
        for (PodcastItem downloadedPodcast : downloadedPodcasts)
        {
            if (downloadedPodcast.seriesId == seriesId && !isPlayed(downloadedPodcast)) count++;
        }
        return count;
    }

    public boolean isPlayed(PodcastItem podcast)
    {
        // Played here means only that getOnDemandInfo returns non-null for the id written as a
        // decimal string.
        return(shuffleApp.getOnDemandInfo(String.valueOf(podcast.id)) != null); // on-demand info recorded
    }

    public boolean isDownloaded(PodcastItem podcast)
    {
        // Answers from infoManager's records, looked up by podcast id.
        return shuffleApp.infoManager.containsDownload(podcast.id);
    }

}
