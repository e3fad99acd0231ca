package com.renvolia.framework.androidauto;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the media session's play queue from item metadata. Queue items keep the item key
 * ("<content id>|<type>") as their media id and their position as their queue id.
 */
public class QueueHelper {

    public static List<MediaSessionCompat.QueueItem> convertToQueue(List<MediaMetadataCompat> tracks) {
        final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        if (tracks == null) return queue;
        for (MediaMetadataCompat track : tracks) {
            if (track == null) continue;
            queue.add(new MediaSessionCompat.QueueItem(track.getDescription(), queue.size()));
        }
        return queue;
    }

    /**
     * Index on the queue of the item with this media id, or -1 when it is not there.
     */
    public static int getMusicIndexOnQueue(ArrayList<MediaSessionCompat.QueueItem> queue, String mediaId) {
        if (queue == null || mediaId == null) return -1;
        for (int i = 0; i < queue.size(); i++) {
            if (mediaId.equals(queue.get(i).getDescription().getMediaId())) return i;
        }
        return -1;
    }

    /**
     * The queue being played and the browse category it was built from.
     */
    public static class QueueWrapper {

        private ArrayList<MediaSessionCompat.QueueItem> playingQueue = new ArrayList<>();
        private String mediaId;

        public ArrayList<MediaSessionCompat.QueueItem> getPlayingQueue() {
            return playingQueue;
        }

        public void setPlayingQueue(List<MediaSessionCompat.QueueItem> playingQueue) {
            this.playingQueue = playingQueue == null ? new ArrayList<MediaSessionCompat.QueueItem>() : new ArrayList<>(playingQueue);
        }

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }
    }

}
