/*
 * One row of the interests page; type picks the row kind, and InterestsPageManager sets item to
 * the category only on ITEM_BUTTON rows.
 */
package ie.dalmetix.model;

import java.io.Serializable;

public class InterestsPageItem implements Serializable {
    public InterestsPageItemType type;
    public String title;
    public CategoryItem item;

    public InterestsPageItem(InterestsPageItemType type) {
        this.type = type;
    }

    public InterestsPageItem(InterestsPageItemType type, CategoryItem item) {
        this.type = type;
        this.item = item;
    }
}
