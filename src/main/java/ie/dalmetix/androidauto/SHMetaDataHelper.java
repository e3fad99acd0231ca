/*
 * Builds media session metadata for a live stream or an on-demand item through the inherited
 * builder; both overloads return null for null input.
 */
package ie.dalmetix.androidauto;

import android.support.v4.media.MediaMetadataCompat;

import com.renvolia.framework.androidauto.MetaDataHelper;

import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.StreamItem;

public class SHMetaDataHelper extends MetaDataHelper {

    public static MediaMetadataCompat createMediaMetaData(StreamItem streamItem) {
        if (streamItem == null) {
            return null;
        }

        // The media ID is the item id, a pipe, then the live type marker; for example, id 5 gives
        // "5|" followed by MUSIC_TYPE_LIVE. The zero and null arguments are passed to the
        // inherited builder unchanged.
        return createMediaMetaData(streamItem.id + "|" + MUSIC_TYPE_LIVE, 0, null, streamItem.logoUrl, streamItem.title);
    }

    public static MediaMetadataCompat createMediaMetaData(BaseOnDemandItem onDemandItem) {
        if (onDemandItem == null) {
            return null;
        }
        // Same layout with the on-demand marker, so the part after the pipe tells live and
        // on-demand IDs apart.
        return createMediaMetaData(onDemandItem.id + "|" + MUSIC_TYPE_OD, 0, null, onDemandItem.imageUrl, onDemandItem.title);
    }

}
