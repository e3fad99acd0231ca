/*
 * Builds the rows for one mood's page: a title taken from the mood, one MUSIC row for each stream
 * the streams feed lists under that mood's id, and a footer.
 */
package ie.dalmetix.model;

import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;

public class MusicMoodPageManager {
    private static final String TAG = "MusicMoodPageManager";
    private ArrayList<MusicPageItem> items = new ArrayList<>();
    private BaseApplication app;

    public MusicMoodPageManager() {
        app = BaseApplication.getInstance();
    }

    public ArrayList<MusicPageItem> getItems() {
        return items;
    }

    public void updateItems(MoodItem mood) {
        items.clear();
        items.add(new MusicPageItem(MusicPageItemType.TITLE, mood.title));
        ArrayList<StreamItem> streams = app.streamsFeed.getStreamsByMood(mood.id);
        // A null or empty stream list still yields the title and the footer, so the page always
        // has at least two rows.
        if (streams != null && streams.size() > 0) {
            for (StreamItem stream : streams) {
                items.add(new MusicPageItem(MusicPageItemType.MUSIC, stream));
            }
        }
        items.add(new MusicPageItem(MusicPageItemType.FOOTER));
    }
}
