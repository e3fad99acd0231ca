/*
 * Builds the row list for the choose-stations screen from a list of stations. updateItems yields a
 * title or header row, one button row per station, and a footer only when at least one station is
 * selected. updateDefaultItems yields only large button rows. Both rebuild the same list in place,
 * so getItems and getDefaultItems return the same object.
 */
package ie.dalmetix.model;

import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;

public class ChooseStationsPageManager {

    @SuppressWarnings("unused")
    private static final String TAG = ChooseStationsPageManager.class.getSimpleName();

    private BaseApplication app;

    /**
     * Returned by reference, so a holder of this list sees each rebuild.
     */
    private ArrayList<ChooseStationsPageItem> items = new ArrayList<>();
    private boolean includeTitle = true;

    public ChooseStationsPageManager() {
        app = BaseApplication.getInstance();
    }

    public void setIncludeTitle(boolean includeTitle) {
        this.includeTitle = includeTitle;
    }

    public ArrayList<ChooseStationsPageItem> getItems() {
        return items;
    }

    public void updateItems(ArrayList<StationItem> favItems) {

        items.clear();

        if (includeTitle) {
            // add title
            items.add(new ChooseStationsPageItem(ChooseStationsPageItemType.TITLE));
        }
        else {
            // add header
            items.add(new ChooseStationsPageItem(ChooseStationsPageItemType.HEADER));
        }

        boolean hasSelections = false;

        // Example: three stations with only the second selected give TITLE, three ITEM_BUTTON rows
        // and FOOTER, five rows in all; favItems must not be null.
        for (StationItem favItem : favItems) {
            // add item
            items.add(new ChooseStationsPageItem(ChooseStationsPageItemType.ITEM_BUTTON, favItem));
            if (favItem.selected)
                hasSelections = true;
        }

        if (hasSelections) {
            // add footer
            items.add(new ChooseStationsPageItem(ChooseStationsPageItemType.FOOTER));
        }

    }

    public ArrayList<ChooseStationsPageItem> getDefaultItems() {
        return items;
    }

    /**
     * No title, header or footer row is added, and the selected flags are not read.
     */
    public void updateDefaultItems(ArrayList<StationItem> favItems) {

        items.clear();

            for (StationItem favItem : favItems) {
                // add item
                items.add(new ChooseStationsPageItem(ChooseStationsPageItemType.LARGE_ITEM_BUTTON, favItem));
            }

    }


}
