/*
 * Extends the framework's media ID helper with fixed string IDs for the app's own browsable
 * categories: last played station, listen-back stations and shows, stations, series, latest
 * episodes, the user's series, music and music moods.
 */
package ie.dalmetix.androidauto;

import com.renvolia.framework.androidauto.MediaIDHelper;

public class SHMediaIDHelper extends MediaIDHelper {

    /**
     * Each value must stay distinct from the others, since each string names a separate category.
     */
    public static final String MEDIA_ID_LAST_PLAYED_STATION = "__LAST_PLAYED_STATION__";
    public static final String MEDIA_ID_LISTEN_BACK = "__LISTEN_BACK__";
    public static final String MEDIA_ID_LISTEN_BACK_STATIONS = "__LISTEN_BACK_STATIONS__";
    public static final String MEDIA_ID_LISTEN_BACK_STATION_SHOWS = "__MEDIA_ID_LISTEN_BACK_STATION_SHOWS__";
    public static final String MEDIA_ID_STATIONS = "__STATIONS__";
    public static final String MEDIA_ID_SERIES = "__SERIES__";
    public static final String MEDIA_ID_LATEST_EPISODES = "__LATEST_EPISODES__";
    public static final String MEDIA_ID_YOUR_SERIES = "__YOUR_SERIES__";
    public static final String MEDIA_ID_MUSIC = "__MUSIC__";
    public static final String MEDIA_ID_MUSIC_MOODS = "__MUSIC_MOODS__";

}
