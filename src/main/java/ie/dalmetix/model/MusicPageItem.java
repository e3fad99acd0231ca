/*
 * One row of the music pages; each constructor sets type plus one payload. The shown managers use
 * the list form for the featured MUSIC row and the single-stream form for MUSIC rows on a mood
 * page, so code reading a MUSIC row must check which field is set.
 */
package ie.dalmetix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicPageItem implements Serializable {
    public MusicPageItemType type;
    public String title;
    public StreamItem stream;
    public ArrayList<StreamItem> musicStreams;
    public MoodItem mood;

    public MusicPageItem(MusicPageItemType type) {
        this.type = type;
    }

    public MusicPageItem(MusicPageItemType type, String title) {
        this.type = type;
        this.title = title;
    }

    public MusicPageItem(MusicPageItemType type, ArrayList<StreamItem> musicStreams) {
        this.type = type;
        this.musicStreams = musicStreams;
    }

    public MusicPageItem(MusicPageItemType type, MoodItem mood) {
        this.type = type;
        this.mood = mood;
    }

    public MusicPageItem(MusicPageItemType type, StreamItem stream) {
        this.type = type;
        this.stream = stream;
    }
}
