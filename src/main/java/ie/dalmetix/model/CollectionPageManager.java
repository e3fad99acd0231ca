/*
 * Turns a mixed list of feed objects into collection page rows: a title row first, a footer last,
 * and rows between chosen by each element's runtime class. Podcasts are separated by dividers, and
 * recommendation entries become series, show or stream items according to their type string. The
 * list is rebuilt in place on every call, and isEmpty reports whether the last input had no
 * elements.
 */
package ie.dalmetix.model;

import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;

import static ie.dalmetix.model.CollectionPageItemType.DIVIDER;
import static ie.dalmetix.model.CollectionPageItemType.FOOTER;
import static ie.dalmetix.model.CollectionPageItemType.PODCAST;
import static ie.dalmetix.model.CollectionPageItemType.SERIES;
import static ie.dalmetix.model.CollectionPageItemType.SHOW;
import static ie.dalmetix.model.CollectionPageItemType.STREAM;
import static ie.dalmetix.model.CollectionPageItemType.TITLE;

public class CollectionPageManager {

    @SuppressWarnings("unused")
    private static final String TAG = CollectionPageManager.class.getSimpleName();

    private BaseApplication app;

    private ArrayList<CollectionPageItem> items = new ArrayList<>();
    private boolean empty = true;

    public CollectionPageManager() {
        app = BaseApplication.getInstance();
    }

    public ArrayList<CollectionPageItem> getItems() {
        return items;
    }

    public void updateItems(ArrayList<?> feedItems, String title, String titleImageUrl, boolean hideSortBy) {

        // Taken from the input rather than the rows, because the rows always hold at least the
        // title and footer.
        empty = (feedItems == null || feedItems.size()==0);

        items.clear();

        // add items
        items.add(new CollectionPageItem(TITLE, title, titleImageUrl, hideSortBy));

        if (feedItems != null) {

            for (int i = 0; i < feedItems.size(); i++) {

                Object item = feedItems.get(i);
                // Elements of any class not tested below add no row.
                if (item instanceof SeriesItem) {

                    items.add(new CollectionPageItem(SERIES, (SeriesItem) item));

                } else if (item instanceof PodcastItem){

                    items.add(new CollectionPageItem(PODCAST, (PodcastItem) item));
                    // Only the index is checked: [podcast, podcast] gives TITLE, PODCAST, DIVIDER,
                    // PODCAST, FOOTER, and a podcast followed by a series still gets a divider.
                    if (i < feedItems.size() - 1) {
                        items.add(new CollectionPageItem(DIVIDER));
                    }
                }  else if (item instanceof ShowItem){

                    items.add(new CollectionPageItem(SHOW, (ShowItem) item));
                }   else if (item instanceof RecommendationsItem){

                    RecommendationsItem recommendationsItem = (RecommendationsItem) item;

                    // Any other type string adds no row; type must be non-null or equals throws.
                    if (recommendationsItem.type.equals("series")) {
                        items.add(new CollectionPageItem(SERIES, recommendationsItem.toSeriesItem()));
                    } else  if (recommendationsItem.type.equals("show")) {
                        items.add(new CollectionPageItem(SHOW, recommendationsItem.toShowItem()));
                    } else  if (recommendationsItem.type.equals("stream")) {
                        items.add(new CollectionPageItem(STREAM, recommendationsItem.toStreamItem()));
                    }

                }


            }

        }

        // add footer
        items.add(new CollectionPageItem(FOOTER));


    }

    public boolean isEmpty() {
        return empty;
    }




}
