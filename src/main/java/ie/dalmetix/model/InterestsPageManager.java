/*
 * Builds the flat row list the interests page shows from a list of categories; updateItems
 * rebuilds it, and getItems hands out that same list object.
 */
package ie.dalmetix.model;

import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;

public class InterestsPageManager {
    private static final String TAG = "InterestsPageManager";
    private ArrayList<InterestsPageItem> items = new ArrayList<>();
    /**
     * Chooses the first row: TITLE when true, which is the default, or HEADER when false; it takes
     * effect on the next updateItems.
     */
    private boolean includeTitle;
    private BaseApplication app;

    public InterestsPageManager() {
        includeTitle = true;
        app = BaseApplication.getInstance();
    }

    public void setIncludeTitle(boolean includeTitle) {
        this.includeTitle = includeTitle;
    }

    public ArrayList<InterestsPageItem> getItems() {
        return items;
    }

    public void updateItems(ArrayList<CategoryItem> interestsArray) {
        // Clearing in place instead of replacing the list keeps any holder of the getItems list
        // looking at the current rows. interestsArray must be non-null for the loop below.
        items.clear();

        if (includeTitle) {
            items.add(new InterestsPageItem(InterestsPageItemType.TITLE));
        } else {
            items.add(new InterestsPageItem(InterestsPageItemType.HEADER));
        }
        boolean hasSelectedItem = false;
        for (CategoryItem interest : interestsArray) {
            items.add(new InterestsPageItem(InterestsPageItemType.ITEM_BUTTON, interest));
            if(interest.selected) {
                hasSelectedItem = true;
            }
        }

        // The two FOOTER rows are added only when at least one interest is selected; three
        // interests with one selected give 1 + 3 + 2 = 6 rows, and with none selected they give 4.
        if (hasSelectedItem) {
            items.add(new InterestsPageItem(InterestsPageItemType.FOOTER));
            items.add(new InterestsPageItem(InterestsPageItemType.FOOTER));
        }
    }
}
