/*
 * Builds the main music page from the featured streams and the mood list held by the application's
 * feeds.
 */
package ie.dalmetix.model;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;

public class MusicPageManager {
    private static final String TAG = "MusicPageManager";
    private ArrayList<MusicPageItem> items = new ArrayList<>();
    private BaseApplication app;

    public MusicPageManager() {
        app = BaseApplication.getInstance();
    }

    public ArrayList<MusicPageItem> getItems() {
        return items;
    }

    public void updateItems() {
        items.clear();

        ArrayList<StreamItem> musicStreams = app.streamsFeed.getStreamsByFeatured();
        // Each section, its title included, appears only when its source list is non-null and
        // non-empty, and the footer always comes last. Four featured streams and three moods give
        // a title, one MUSIC row holding all four, a title, three MOOD rows and the footer, seven
        // rows in all.
        if (musicStreams != null && musicStreams.size() > 0) {
            items.add(new MusicPageItem(MusicPageItemType.TITLE, app.getString(R.string.music_music_title)));
            items.add(new MusicPageItem(MusicPageItemType.MUSIC, musicStreams));
        }

        ArrayList<MoodItem> moods = app.moodsFeed.getMoods();
        if (moods != null && moods.size() > 0) {
            items.add(new MusicPageItem(MusicPageItemType.TITLE, app.getString(R.string.music_vibes_title)));
            for (MoodItem mood : moods) {
                items.add(new MusicPageItem(MusicPageItemType.MOOD, mood));
            }
        }

        items.add(new MusicPageItem(MusicPageItemType.FOOTER));
    }
}
