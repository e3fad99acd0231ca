package com.renvolia.framework.androidauto;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the metadata of Android Auto items. Item keys take the form "<content id>|<type>", the
 * type being MUSIC_TYPE_LIVE or MUSIC_TYPE_OD.
 */
public class MetaDataHelper {

    public static final String MUSIC_TYPE_LIVE = "live";
    public static final String MUSIC_TYPE_OD = "ondemand";

    public static MediaMetadataCompat createMediaMetaData(String mediaId, long duration, String subtitle, String artUrl, String title) {
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        if (subtitle != null) builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle);
        return builder.build();
    }

    /**
     * Turns a map of item key to metadata into playable items, in the map's order, whose media ids
     * carry the browse category (see MediaIDHelper).
     */
    public static List<MediaBrowserCompat.MediaItem> createPlayableItemsList(Map<String, MediaMetadataCompat> metadataById, String category) {
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        if (metadataById == null) return mediaItems;
        for (Map.Entry<String, MediaMetadataCompat> entry : metadataById.entrySet()) {
            if (entry.getValue() == null) continue;
            final MediaDescriptionCompat description = entry.getValue().getDescription();
            mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(MediaIDHelper.createMediaID(category, entry.getKey()))
                    .setTitle(description.getTitle())
                    .setSubtitle(description.getSubtitle())
                    .setIconUri(description.getIconUri())
                    .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return mediaItems;
    }

}
