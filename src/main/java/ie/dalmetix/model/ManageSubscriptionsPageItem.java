/*
 * One row of the manage-subscriptions page; the constructors cover a bare row, a titled row, a
 * title-plus-subtitle row and a series row, and each leaves the fields it does not take null.
 */
package ie.dalmetix.model;

import java.io.Serializable;

public class ManageSubscriptionsPageItem implements Serializable {
    public ManageSubscriptionsPageItemType type;
    public String title;
    public String subtitle;
    public SeriesItem series;

    public ManageSubscriptionsPageItem(ManageSubscriptionsPageItemType type) {
        this.type = type;
    }

    public ManageSubscriptionsPageItem(ManageSubscriptionsPageItemType type, String title) {
        this.type = type;
        this.title = title;
    }

    public ManageSubscriptionsPageItem(ManageSubscriptionsPageItemType type, String title, String subtitle) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
    }

    public ManageSubscriptionsPageItem(ManageSubscriptionsPageItemType type, SeriesItem series) {
        this.type = type;
        this.series = series;
    }

    /**
     * Prints type by its int value, so type must be non-null here; title, subtitle and series
     * print as null when unset.
     */
    @Override
    public String toString() {
        return "ManageSubscriptionsPageItem{" +
                "type=" + type.getValue() +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", series=" + series +
                '}';
    }
}
