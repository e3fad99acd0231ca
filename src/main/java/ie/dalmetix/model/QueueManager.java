/*
 * Keeps a process-wide next-up queue and the playlist handed to the player. The queue is spliced
 * into the playlist just after the item at the player index held by the application. Each queue
 * change through add, remove or updateQueue calls updateQueueInPlaylist to re-splice, and
 * addPlaylist rebuilds the playlist with the queue placed after the starting item. updateItems
 * turns the current item and the queue into page rows, which the select and unselect methods work
 * on. next and previous compute a resume position, then leave the playback step to the
 * application.
 */
package ie.dalmetix.model;

import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;

public class QueueManager
{
    private static final String TAG = "QueueManager";

    private static QueueManager instance;

    private ArrayList<OnDemandItem> playlist = new ArrayList<>(); // playlist used by the player
    private ArrayList<OnDemandItem> queue = new ArrayList<>(); // "next up" queue (independent of current/playing items)

    private ArrayList<QueuePageItem> queuePageItems = new ArrayList<>();

    /**
     * Assigned in getInstance right after construction; the playback and row-building methods read
     * the player index and strings from it.
     */
    private BaseApplication shuffleApp;

    private QueueManager()
    {
    }

    public static QueueManager getInstance()
    {
        if (instance == null)
        {
            instance = new QueueManager();
            instance.shuffleApp = BaseApplication.getInstance();
        }

        return instance;
    }

    /* queue */

    public boolean add(PodcastItem podcastItem)
    {
        return add(podcastItem.toOnDemandItem());
    }


    public boolean add(BaseOnDemandItem onDemandItem)
    {
        // A duplicate, judged by equals, returns false and changes neither list nor sends an
        // analytics event.
        if (!queue.contains(onDemandItem))
        {
            queue.add(onDemandItem);
            updateQueueInPlaylist();
            ReportingManager.getInstance().analyticsQueueEvent(onDemandItem.podcastItem, true);
            return true;
        }

        return false;
    }

    public boolean remove(PodcastItem podcastItem)
    {
        return remove(podcastItem.toOnDemandItem());
    }

    public boolean remove(BaseOnDemandItem onDemandItem)
    {
        if (queue.contains(onDemandItem))
        {
            // The playing item stays in the playlist; any other leaves it with the queue.
            if (!onDemandItem.equals(getCurrent())) playlist.removeAll(queue);
            // Removed from the queue before re-splicing, so a playing item, left in the playlist
            // above, is no longer among the entries moved and stays in place.
            queue.remove(onDemandItem);
            updateQueueInPlaylist();
            ReportingManager.getInstance().analyticsQueueEvent(onDemandItem.podcastItem, false);
            return true;
        }

        return false;
    }

    public boolean contains(PodcastItem podcastItem)
    {
        return contains(podcastItem.toOnDemandItem());
    }

    public boolean contains(BaseOnDemandItem onDemandItem)
    {
        return queue.contains(onDemandItem);
    }

    public boolean isEmpty()
    {
        return queue.size() == 0;
    }

    public int size()
    {
        return queue.size();
    }

    /* queue page items */

    public ArrayList<QueuePageItem> getItems()
    {
        return queuePageItems;
    }

    public void updateItems()
    {
        queuePageItems.clear();

        // now playing
        BaseOnDemandItem onDemandItem = getCurrent();
        // With no item at the player index, the now-playing block is omitted and the page starts
        // at the next-up title.
        if (onDemandItem != null)
        {
            queuePageItems.add(new QueuePageItem(QueuePageItemType.HEADER, shuffleApp.getString(R.string.queue_now_playing)));
            queuePageItems.add(new QueuePageItem(QueuePageItemType.NOW_PLAYING_BUTTON, onDemandItem));
            queuePageItems.add(new QueuePageItem(QueuePageItemType.DIVIDER));
        }

        // next up
        queuePageItems.add(new QueuePageItem(QueuePageItemType.TITLE, shuffleApp.getString(R.string.queue_next_up)));

        // Every queued entry is a BaseOnDemandItem, since add and updateQueue only insert that
        // type.
        for (OnDemandItem item : queue) queuePageItems.add(new QueuePageItem(QueuePageItemType.NEXT_UP_BUTTON, (BaseOnDemandItem) item));
        queuePageItems.add(new QueuePageItem(QueuePageItemType.FOOTER));
        queuePageItems.add(new QueuePageItem(QueuePageItemType.FOOTER));
    }

    public void selectAllNextUp()
    {
        for (QueuePageItem queuePageItem : queuePageItems)
        {
            // Sets the flag on the podcast object shared with the queue entry, which is how
            // deleteSelectedNextUp later finds it.
            if (queuePageItem.type == QueuePageItemType.NEXT_UP_BUTTON) queuePageItem.onDemandItem.podcastItem.selected = true;
        }
    }

    public void unselectAllNextUp()
    {
        for (QueuePageItem queuePageItem : queuePageItems)
        {
            if (queuePageItem.type == QueuePageItemType.NEXT_UP_BUTTON) queuePageItem.onDemandItem.podcastItem.selected = false;
        }
    }

    /**
     * Selection is read from the queue, and only queued items are actually removed, because
     * remove() ignores anything not queued.
     */
    public void deleteSelectedNextUp()
    {
        // Collecting first keeps remove from changing the queue while it is being iterated, which
        // would throw a ConcurrentModificationException.
        ArrayList<OnDemandItem> tmpQueue = new ArrayList<>();

        // pick all the things to delete
        for (OnDemandItem item : queue) if (((BaseOnDemandItem) item).podcastItem.selected) tmpQueue.add(item);

        // delete everything
        for (OnDemandItem item : tmpQueue) remove((BaseOnDemandItem) item);
    }

    public void updateQueue(ArrayList<QueuePageItem> newQueue)
    {
        queue.clear();

        for (QueuePageItem queuePageItem : newQueue)
        {
            // Only next-up rows are kept, in the order given, so the row order becomes the queue
            // order.
            if (queuePageItem.type == QueuePageItemType.NEXT_UP_BUTTON) queue.add(queuePageItem.onDemandItem);
        }

        updateQueueInPlaylist();
    }

    /* playlist */

    public void addPlaylist(ArrayList<PodcastItem> list, int startId)
    {
        playlist.clear(); // remove all existing (then add back)

        // Example: list A, B, C with startId 1 and queue Q gives A, B, Q, C; a startId outside the
        // list leaves the queue out.
        for (int i = 0; i < list.size(); i++)
        {
            PodcastItem item = list.get(i);
            playlist.add(item.toOnDemandItem());

            // inject queue after the on demand item playing
            if (startId == i) for (OnDemandItem q : queue) playlist.add(q);
        }
    }

    public void addPlaylist(BaseOnDemandItem item)
    {
        playlist.clear(); // remove all existing (then add back)

        // current item
        playlist.add(item);

        // queue
        for (OnDemandItem queueItem : queue) playlist.add(queueItem);
    }

    public void updateQueueInPlaylist()
    {
        // Example: playlist A, Q, B with Q queued and index 0 becomes A, B after removal, then A,
        // Q, B again; with an index past the end, the queue is appended.
        playlist.removeAll(queue);

        int idx = shuffleApp.getOnDemandPlaylistIdx();
        if (playlist.size() > 0 && idx < playlist.size()) playlist.addAll(idx + 1, queue);
        else playlist.addAll(queue);
    }

    public void next()
    {
        int nextIdx = shuffleApp.getOnDemandPlaylistIdx() + 1;
        // At the last entry nothing happens; otherwise the resume position is read before playback
        // is stopped and advanced.
        if (nextIdx < playlist.size())
        {
            int startPos = getStartPosition(playlist.get(nextIdx));
            shuffleApp.stopOnDemand();
            shuffleApp.nextOnDemand(startPos);
        }
    }

    public void previous()
    {
        int idx = shuffleApp.getOnDemandPlaylistIdx();
        // At the first entry there is nothing earlier, so the current item restarts from zero
        // instead.
        if (idx > 0)
        {
            int startPos = getStartPosition(playlist.get(idx - 1));
            shuffleApp.stopOnDemand();
            shuffleApp.previousOnDemand(startPos);
        }
        else
        {
            shuffleApp.seekOnDemand(0);
        }
    }

    public BaseOnDemandItem getCurrent()
    {
        int playlistIdx = shuffleApp.getOnDemandPlaylistIdx();
        if (playlistIdx < playlist.size()) return (BaseOnDemandItem) playlist.get(playlistIdx);
        return null;
    }

    public void clearPlaylist()
    {
        playlist.clear();
    }

    public ArrayList<OnDemandItem> getPlaylist()
    {
        return playlist;
    }

    public boolean isPlaylistEmpty()
    {
        return playlist.size() == 0;
    }

    private int getStartPosition(OnDemandItem onDemandItem)
    {
        try
        {
            OnDemandInfo onDemandInfo = shuffleApp.getOnDemandInfo(onDemandItem.id);
            if (onDemandInfo == null) return 0;

            // resume 15 seconds earlier, or from the beginning if barely started
            int newPos = onDemandInfo.position;
            // Example with rewind R: a position of R or less restarts at 0; a position of 10 min
            // resumes at 10 min minus R, unless that lands within the end marker of the duration.
            if (newPos <= Constants.AUDIO_REWIND_INTERVAL_MSECS) return 0;
            newPos -= Constants.AUDIO_REWIND_INTERVAL_MSECS;

            // back to the beginning if too close to the end
            if (newPos > onDemandInfo.duration - Constants.AUDIO_END_MARKER_MSECS) return 0;

            return newPos;
        }
        catch (Exception e)
        {
            // Any failure while reading the stored info falls back to playing from the start.
            return 0;
        }
    }
}
