package com.renvolia.framework.androidauto;

/**
 * Media ids of the Android Auto browse tree. A playable item's id is its browse category followed
 * by the item's own key, "<category>|<content id>|<type>", so a play request tells both the list it
 * came from and the item.
 */
public class MediaIDHelper {

    public static final String MEDIA_ID_ROOT = "__ROOT__";
    public static final String LEAF_SEPARATOR = "|";

    /**
     * Joins a browse category and an item key ("<content id>|<type>") into a playable media id.
     */
    public static String createMediaID(String category, String itemKey) {
        return category + LEAF_SEPARATOR + itemKey;
    }

    /**
     * Splits a media id into its browse category and the whole id: a playable id gives
     * [category, "<category>|<content id>|<type>"]; an id without a separator gives [id] alone,
     * and null gives an empty array.
     */
    public static String[] extractBrowseCategoryFromMediaID(String mediaID) {
        if (mediaID == null) return new String[0];
        final int index = mediaID.indexOf(LEAF_SEPARATOR);
        if (index < 0) return new String[]{mediaID};
        return new String[]{mediaID.substring(0, index), mediaID};
    }

}
