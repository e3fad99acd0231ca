package com.renvolia.framework.androidauto;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The media id split AndroidAutoService's play request rests on, where the id names no item: a
 * browse category alone gives one part (playFromMediaId then plays nothing), no id gives none.
 */
public class MediaIDHelperTest {

    @Test
    public void idWithoutAnItemGivesNoItemPart() {
        assertArrayEquals(new String[]{"__STATIONS__"}, MediaIDHelper.extractBrowseCategoryFromMediaID("__STATIONS__"));
        assertArrayEquals(new String[0], MediaIDHelper.extractBrowseCategoryFromMediaID(null));
    }
}
