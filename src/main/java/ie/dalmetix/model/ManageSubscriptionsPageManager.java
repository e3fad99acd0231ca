/*
 * Builds the row list for the manage-subscriptions page from the subscribed series, taking its
 * fixed texts from string resources on the application instance.
 */
package ie.dalmetix.model;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;

public class ManageSubscriptionsPageManager {
    private static final String TAG = "ManageSubscriptionsPageManager";
    private ArrayList<ManageSubscriptionsPageItem> items = new ArrayList<>();
    private BaseApplication app;

    public ManageSubscriptionsPageManager() {
        app = BaseApplication.getInstance();
    }

    public ArrayList<ManageSubscriptionsPageItem> getItems() {
        return items;
    }

    /**
     * Three fixed rows come first: a notifications title, a switch row with its label and info
     * text, and a subscriptions title. Each series then gets a SERIES row, and one FOOTER closes
     * the list, so two series give 3 + 2 + 1 = 6 rows and an empty list gives 4. seriesArray must
     * be non-null.
     */
    public void updateItems(ArrayList<SeriesItem> seriesArray) {
        items.clear();
        items.add(new ManageSubscriptionsPageItem(ManageSubscriptionsPageItemType.TITLE, app.getString(R.string.manage_subscriptions_notifications_title)));
        items.add(new ManageSubscriptionsPageItem(ManageSubscriptionsPageItemType.SWITCH, app.getString(R.string.manage_subscriptions_notifications_subtitle), app.getString(R.string.manage_subscriptions_notifications_info)));
        items.add(new ManageSubscriptionsPageItem(ManageSubscriptionsPageItemType.TITLE, app.getString(R.string.manage_subscriptions_subscriptions_title)));

        for (SeriesItem series : seriesArray) {
            items.add(new ManageSubscriptionsPageItem(ManageSubscriptionsPageItemType.SERIES, series));
        }

        items.add(new ManageSubscriptionsPageItem(ManageSubscriptionsPageItemType.FOOTER));
    }
}
