/*
 * Parses the categories response into a list of CategoryItem plus an index by id, then hands the
 * list to observers. Selection state lives in each item's selected flag, which the count and clear
 * helpers read and write on the parsed list.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesFeed extends BaseFeed {

    private static final String TAG = CategoriesFeed.class.getSimpleName();
    
    private CategoriesDataItem categoriesDataItem;
    /**
     * Keyed by CategoryItem.id and rebuilt on each successful parse.
     */
    private HashMap<Integer, CategoryItem> categoriesMap = new HashMap<>();

    /*
     * parseData
     */
    @Override
    public synchronized void parseData(InputStream inputStream) {

        try {

            BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
            categoriesDataItem = gson.fromJson(bufReader, CategoriesDataItem.class);

            // index categories by id
            categoriesMap.clear();
            // The index is cleared only after fromJson returns, so a throwing parse leaves the old
            // index in place; a duplicate id keeps the later item.
            if (categoriesDataItem != null && categoriesDataItem.data!=null) {
                for (CategoryItem t : categoriesDataItem.data)
                    categoriesMap.put(t.id, t);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        // setChanged must precede notifyObservers, which sends the list, or null when nothing has
        // ever parsed.
        setChanged();
        if (categoriesDataItem != null) {
            notifyObservers(categoriesDataItem.data);
        } else {
            Log.e(TAG, "categoriesDataItem: null");
            notifyObservers(null);
        }

    }

    public ArrayList<CategoryItem> getCategories() {
        if (categoriesDataItem != null)
            return categoriesDataItem.data;
        else
            return null;
    }

    /**
     * Returns null for an unknown id or before the first successful parse.
     */
    public CategoryItem getCategoryById(int id) { return categoriesMap.get(id); }

    /**
     * Needs a successful parse with a non-null data list; otherwise the loop throws
     * NullPointerException.
     */
    public int getCategoriesSelectedCount() {
        int selectedStationsCount = 0;
        for (CategoryItem categoryItem : categoriesDataItem.data)
            if (categoryItem.selected)
                selectedStationsCount++;
        return selectedStationsCount;
    }

    /**
     * Null entries are skipped; the list itself must be non-null.
     */
    public void clearCategorySelections() {
        for (CategoryItem categoryItem : categoriesDataItem.data)
            if (categoryItem != null)
                categoryItem.selected = false;
    }

    private class CategoriesDataItem {
        ArrayList<CategoryItem> data;
    }
}
