/*
 * Keeps the user's local state in one SQLite database: subscribed series, downloaded podcast
 * episodes, and recent searches with the podcasts attached to them. One shared instance holds a
 * writable handle, opened by getInstance and dropped by closeDb, which the query and write methods
 * use directly, so the handle must be open before any of them runs. Items are written with
 * ContentValues as insert-or-replace on their id, and read back by column position through
 * populateSeries and populatePodcast, so those readers depend on the column order in the CREATE
 * TABLE statements. Most public methods catch and log exceptions, returning false, -1, null or the
 * list built so far instead of throwing.
 */
package ie.dalmetix.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.utils.GoLoudFileDownloadManager;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android calls onCreate for a new database file and onUpgrade when the stored version is lower
 * than DATABASE_VERSION_1_1; both run inside the first getWritableDatabase call made by openDb.
 */
public class UserInfoManager extends SQLiteOpenHelper {
    private static final String TAG = UserInfoManager.class.getSimpleName();

    private static final String DATABASE_NAME = "shuffle";

    /**
     * A database stored at this version lacks the share_url columns, which onUpgrade adds in place
     * instead of rebuilding.
     */
    private static final int DATABASE_VERSION_1_0 = 9;
    /**
     * Current version passed to the helper; opening a file stored at any lower version runs
     * onUpgrade.
     */
    private static final int DATABASE_VERSION_1_1 = 10;

    private static final String TABLE_SUBSCRIBED_SERIES = "subscribed_series";
    private static final String TABLE_DOWNLOADED_PODCASTS = "downloaded_podcasts";
    private static final String TABLE_RECENT_SEARCHES = "recent_searches";
    private static final String TABLE_RECENT_SEARCHES_PODCASTS = "recent_searches_podcasts";

    /**
     * The column names are shared across tables: the same constant names that column in every
     * table that has it, and id is the primary key of all four.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_LOGO_URL = "logo_url";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_AUDIO_URL = "audio_url";
    public static final String KEY_TAGS = "tags";
    public static final String KEY_PRESENTERS = "presenters";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DURATION_SECONDS = "duration_seconds";
    public static final String KEY_PUBLISHED_AT = "published_at";
    public static final String KEY_SHOW_ID = "show_id";
    public static final String KEY_STATION_ID = "station_id";
    public static final String KEY_SERIES_ID = "series_id";
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_PUBLISHER_ID = "publisher_id";
    public static final String KEY_AUTO_DOWNLOAD = "auto_download";
    public static final String KEY_NOTIFICATIONS = "notifications";
    public static final String KEY_IS_EXPLICIT = "is_explicit";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_SHARE_URL = "share_url";

    /**
     * Process-wide instance, created by getInstance from the first Context it receives; contexts
     * passed on later calls are not used.
     */
    private static UserInfoManager instance = null;
    /**
     * Writable handle used by every data method; null until openDb and again after closeDb. The
     * data methods dereference it without a check, so they need an open handle.
     */
    private SQLiteDatabase db = null;

    public UserInfoManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION_1_1);
    }

    /**
     * Synchronized so two threads can't both create an instance. It also reopens the handle on
     * every call, so calling getInstance after closeDb gives a usable instance again.
     */
    public static synchronized UserInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoManager(context);
        }
        instance.openDb();
        return instance;
    }

    public void openDb() {
        // This first getWritableDatabase call is what runs onCreate or onUpgrade.
        if (db == null) db = getWritableDatabase();
    }

    public void closeDb() {
        if (db != null) {
            db.close();
            // Clearing the field lets the next openDb open a fresh handle instead of keeping a
            // closed one.
            db = null;
        }
    }

    /**
     * Both podcast tables come from createPodcastsTable, so downloads and recent-search podcasts
     * share one column layout and one writer and reader pair, populatePodcastRow and
     * populatePodcast.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createSubsTable(db);
        createPodcastsTable(db, TABLE_DOWNLOADED_PODCASTS);
        createRecentSearchesTable(db);
        createPodcastsTable(db, TABLE_RECENT_SEARCHES_PODCASTS);
    }

    /**
     * populateSeries reads this column order by index, 0 for id through 11 for share_url; adding
     * or moving a column means changing both.
     */
    private void createSubsTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + TABLE_SUBSCRIBED_SERIES + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + KEY_TITLE + " STRING,"
                        + KEY_DESCRIPTION + " STRING,"
                        + KEY_LOGO_URL + " STRING,"
                        + KEY_SHOW_ID + " INTEGER,"
                        + KEY_STATION_ID + " INTEGER,"
                        + KEY_CATEGORY_ID + " INTEGER,"
                        + KEY_PUBLISHER_ID + " INTEGER,"
                        + KEY_AUTO_DOWNLOAD + " INTEGER,"
                        + KEY_NOTIFICATIONS + " INTEGER,"
                        + KEY_TIMESTAMP + " INTEGER,"
                        + KEY_SHARE_URL + " STRING"
                        + ")");
    }

    /**
     * getRecentSearches reads index 0 as id and 1 as type; the timestamp only serves for ordering.
     */
    private void createRecentSearchesTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + TABLE_RECENT_SEARCHES + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + KEY_TYPE + " STRING,"
                        + KEY_TIMESTAMP + " INTEGER"
                        + ")");
    }

    /**
     * 19 columns in the order populatePodcast walks with its running index, from id at 0 to
     * share_url at 18; tags and presenters hold JSON text written by populatePodcastRow.
     */
    private void createPodcastsTable(SQLiteDatabase db, String tableName) {
        db.execSQL(
                "CREATE TABLE " + tableName + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + KEY_TITLE + " STRING,"
                        + KEY_SUMMARY + " STRING,"
                        + KEY_DESCRIPTION + " STRING,"
                        + KEY_IMAGE_URL + " STRING,"
                        + KEY_AUDIO_URL + " STRING,"
                        + KEY_TAGS + " STRING,"
                        + KEY_PRESENTERS + " STRING,"
                        + KEY_TYPE + " STRING,"
                        + KEY_DURATION_SECONDS + " INTEGER,"
                        + KEY_PUBLISHED_AT + " STRING,"
                        + KEY_SHOW_ID + " INTEGER,"
                        + KEY_STATION_ID + " INTEGER,"
                        + KEY_SERIES_ID + " INTEGER,"
                        + KEY_CATEGORY_ID + " INTEGER,"
                        + KEY_PUBLISHER_ID + " INTEGER,"
                        + KEY_IS_EXPLICIT + " INTEGER,"
                        + KEY_TIMESTAMP + " INTEGER,"
                        + KEY_SHARE_URL + " STRING"
                        + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // A version-9 database keeps its rows: share_url is appended to the three item tables, and
        // recent_searches never has that column. ADD COLUMN places it last, the same position the
        // CREATE statements give it.
        if (oldVer == DATABASE_VERSION_1_0) {
            db.execSQL("ALTER TABLE " + TABLE_SUBSCRIBED_SERIES + " ADD COLUMN " + KEY_SHARE_URL + " STRING");
            db.execSQL("ALTER TABLE " + TABLE_DOWNLOADED_PODCASTS + " ADD COLUMN " + KEY_SHARE_URL + " STRING");
            db.execSQL("ALTER TABLE " + TABLE_RECENT_SEARCHES_PODCASTS + " ADD COLUMN " + KEY_SHARE_URL + " STRING");
        } else {
            // Any other older version is not migrated: all four tables are dropped, losing
            // subscriptions, downloads and searches, then rebuilt empty by onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIBED_SERIES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADED_PODCASTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_SEARCHES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_SEARCHES_PODCASTS);
            onCreate(db);
        }
    }

    /**
     * Clears subscriptions and download records by dropping and recreating their tables; recent
     * searches and their podcasts survive. Downloaded files are not touched here.
     */
    public void logout() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIBED_SERIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADED_PODCASTS);
        createSubsTable(db);
        createPodcastsTable(db, TABLE_DOWNLOADED_PODCASTS);
    }

    public void subscribe(final SeriesItem item) {
        // A null item is ignored without logging.
        if (item != null) {
            try {
                final ContentValues cv = new ContentValues();
                cv.put(KEY_ID, item.id);
                cv.put(KEY_TITLE, item.title);
                cv.put(KEY_DESCRIPTION, item.description);
                cv.put(KEY_LOGO_URL, item.logoUrl);
                cv.put(KEY_SHOW_ID, item.showId);
                cv.put(KEY_STATION_ID, item.stationId);
                cv.put(KEY_CATEGORY_ID, item.categoryId);
                cv.put(KEY_PUBLISHER_ID, item.publisherId);
                // A new or replaced subscription starts with auto-download off and notifications
                // on, so resubscribing resets any settings changed through the update methods.
                cv.put(KEY_AUTO_DOWNLOAD, 0);
                cv.put(KEY_NOTIFICATIONS, 1);
                // Subscription time in ms; getSubscribedItems sorts on it ascending, so a replaced
                // row moves to the end of that list.
                cv.put(KEY_TIMESTAMP, new Date().getTime());
                cv.put(KEY_SHARE_URL, item.shareUrl);
                // CONFLICT_REPLACE on the id primary key: subscribing twice to the same series
                // leaves a single row holding the latest values.
                db.insertWithOnConflict(TABLE_SUBSCRIBED_SERIES, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Deleting an id that isn't subscribed matches no rows and raises nothing.
     */
    public void unsubscribe(final int id) {
        try {
            db.delete(TABLE_SUBSCRIBED_SERIES, KEY_ID + " = ?",
                    new String[]{Integer.toString(id)});
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * True when a row with that id exists; a query error is logged and reads as not subscribed.
     */
    public boolean isSubscribed(final int id) {
        boolean res = false;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_SUBSCRIBED_SERIES, null, KEY_ID + " = ?",
                    new String[]{Integer.toString(id)}, null, null, null, null);
            res = cursor.getCount() > 0;
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
            if (cursor != null) cursor.close();
        }
        return res;
    }

    /**
     * Returns the number of rows changed, 1 for a subscribed id and 0 otherwise, or -1 if the
     * update threw. populateSeries treats only the stored value 1 as true.
     */
    public int updateSubscribedItemAutoDownload(final int id, final boolean autoDownload) {
        int res = -1;
        try {
            final ContentValues cv = new ContentValues();
            cv.put(KEY_AUTO_DOWNLOAD, autoDownload);
            res = db.update(TABLE_SUBSCRIBED_SERIES, cv, KEY_ID + " = ?", new String[]{Integer.toString(id)});
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return res;
    }

    /**
     * Same contract as updateSubscribedItemAutoDownload: rows changed, 0 for an unknown id, -1 on
     * error.
     */
    public int updateSubscribedItemNotifications(final int id, final boolean notifications) {
        int res = -1;
        try {
            final ContentValues cv = new ContentValues();
            cv.put(KEY_NOTIFICATIONS, notifications);
            res = db.update(TABLE_SUBSCRIBED_SERIES, cv, KEY_ID + " = ?", new String[]{Integer.toString(id)});
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return res;
    }

    /**
     * Oldest subscription first. An empty table gives an empty list; if a row throws while being
     * read, the rows read before it are returned.
     */
    public ArrayList<SeriesItem> getSubscribedItems() {
        final ArrayList<SeriesItem> res = new ArrayList<SeriesItem>();
        Cursor cursor = null;
        try {
            final String selectQuery = "SELECT  * FROM " + TABLE_SUBSCRIBED_SERIES + " ORDER BY " + KEY_TIMESTAMP + " ASC";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    final SeriesItem item = new SeriesItem();
                    populateSeries(item, cursor);
                    res.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        // Closed outside the try so the cursor is released on both the success and the error path.
        if (cursor != null) cursor.close();
        return res;
    }

    /**
     * Returns null when the id has no row or the query fails.
     */
    public SeriesItem getSubscribedItem(final int id) {
        SeriesItem res = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_SUBSCRIBED_SERIES, null, KEY_ID + " = ?",
                    new String[]{Integer.toString(id)}, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                res = new SeriesItem();
                populateSeries(res, cursor);
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        if (cursor != null) cursor.close();
        return res;
    }

    /**
     * Reads by position, so it needs the full row in createSubsTable's column order, as SELECT *
     * and a query with null columns give. auto_download and notifications are true only for the
     * stored value 1.
     */
    private void populateSeries(final SeriesItem item, final Cursor cursor) {
        item.id = cursor.getInt(0);
        item.title = cursor.getString(1);
        item.description = cursor.getString(2);
        item.logoUrl = cursor.getString(3);
        item.showId = cursor.getInt(4);
        item.stationId = cursor.getInt(5);
        item.categoryId = cursor.getInt(6);
        item.publisherId = cursor.getInt(7);
        item.autoDownload = cursor.getInt(8) == 1;
        item.notifications = cursor.getInt(9) == 1;
        // column 10 is the timestamp, share_url follows it
        item.shareUrl = cursor.getString(11);
    }

    /**
     * Insert-or-replace on item.id, so downloading the same episode again refreshes its row and
     * its timestamp, which becomes downloadTime, rather than adding a second row.
     */
    public void addDownload(final PodcastItem item) {
        populatePodcastRow(item, TABLE_DOWNLOADED_PODCASTS);
    }

    /**
     * Removes only the record; the downloaded file is not deleted here.
     */
    public void deleteDownload(final int id) {
        try {
            db.delete(TABLE_DOWNLOADED_PODCASTS, KEY_ID + " = ?",
                    new String[]{Integer.toString(id)});
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * True when a record exists for the id, whether or not its file is still present;
     * getDownloadedItems, by contrast, checks the file. Errors read as false.
     */
    public boolean containsDownload(final int id) {
        boolean res = false;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_DOWNLOADED_PODCASTS, null, KEY_ID + " = ?",
                    new String[]{Integer.toString(id)}, null, null, null, null);
            res = cursor.getCount() > 0;
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
            if (cursor != null) cursor.close();
        }
        return res;
    }

    /**
     * Newest download first. A row whose file GoLoudFileDownloadManager no longer finds is left
     * out of the result but stays in the table.
     */
    public ArrayList<PodcastItem> getDownloadedItems() {
        ArrayList<PodcastItem> res = new ArrayList<PodcastItem>();
        Cursor cursor = null;
        try {
            final String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOADED_PODCASTS + " ORDER BY " + KEY_TIMESTAMP + " DESC";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    final PodcastItem item = new PodcastItem();
                    populatePodcast(item, cursor);
                    if (GoLoudFileDownloadManager.getInstance(BaseApplication.getInstance()).downloadExists(item.getFilename())) {
                        res.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        if (cursor != null) cursor.close();
        return res;
    }

    /**
     * Runs the full query plus a file check for every row, so a record whose file is missing
     * doesn't count, and the cost grows with the number of records.
     */
    public boolean hasDownloadedItems() {
        boolean res = false;
        res = getDownloadedItems().size() > 0;
        return res;
    }

    /**
     * Stored under the podcast's own id, which is the key getRecentSearchPodcast looks up.
     */
    private void addRecentSearchPodcast(final PodcastItem item) {
        populatePodcastRow(item, TABLE_RECENT_SEARCHES_PODCASTS);
    }

    /**
     * Returns null when no podcast row has that id or the query fails.
     */
    private PodcastItem getRecentSearchPodcast(final int id) {
        PodcastItem res = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_RECENT_SEARCHES_PODCASTS, null, KEY_ID + " = ?",
                    new String[]{Integer.toString(id)}, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                res = new PodcastItem();
                populatePodcast(res, cursor);
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        if (cursor != null) cursor.close();
        return res;
    }

    /**
     * Records a search hit keyed on id; repeating an id replaces the row and refreshes its
     * timestamp, moving it to the top of getRecentSearches. The podcast is stored under podcast.id
     * while getRecentSearches looks it up by the search id, so the two must be equal for it to be
     * found.
     */
    public void addAddRecentSearch(final int id, final String type, final PodcastItem podcast) {
        try {
            final ContentValues cv = new ContentValues();
            cv.put(KEY_ID, id);
            cv.put(KEY_TYPE, type);
            cv.put(KEY_TIMESTAMP, new Date().getTime());
            db.insertWithOnConflict(TABLE_RECENT_SEARCHES, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        // Runs even if the search-row insert failed, so a podcast row can exist without a matching
        // search row.
        if (podcast != null) addRecentSearchPodcast(podcast);
    }

    /**
     * Empties both search tables but keeps them, unlike reset, which drops and recreates them.
     */
    public void deleteRecentSearches() {
        try {
            db.execSQL("delete from " + TABLE_RECENT_SEARCHES);
            db.execSQL("delete from " + TABLE_RECENT_SEARCHES_PODCASTS);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Most recent first. Only rows whose type is exactly "podcast" get podcastItem filled, and it
     * can still be null when no podcast row shares the id.
     */
    public ArrayList<RecentSearchItem> getRecentSearches() {
        ArrayList<RecentSearchItem> res = new ArrayList<RecentSearchItem>();
        Cursor cursor = null;
        try {
            final String selectQuery = "SELECT  * FROM " + TABLE_RECENT_SEARCHES + " ORDER BY " + KEY_TIMESTAMP + " DESC";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    RecentSearchItem item = new RecentSearchItem();
                    item.id = cursor.getInt(0);
                    item.type = cursor.getString(1);
                    if (item.type.equals("podcast"))
                        item.podcastItem = getRecentSearchPodcast(item.id);
                    res.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        if (cursor != null) cursor.close();
        return res;
    }

    /**
     * Insert or replace keyed on item.id. is_explicit is written as 1 or 0, and timestamp is the
     * write time, which populatePodcast reads back as downloadTime.
     */
    private void populatePodcastRow(final PodcastItem item, final String table) {
        try {
            final ContentValues cv = new ContentValues();
            cv.put(KEY_ID, item.id);
            cv.put(KEY_TITLE, item.title);
            cv.put(KEY_SUMMARY, item.summary);
            cv.put(KEY_DESCRIPTION, item.description);
            cv.put(KEY_IMAGE_URL, item.imageUrl);
            cv.put(KEY_AUDIO_URL, item.audioUrl);
            // The same JSONObject is reused: tags gets only tagsArray, then presentersArray is
            // added, so the presenters column holds both arrays. For tags [a] and presenters [b],
            // tags is {"tagsArray":["a"]} and presenters carries tagsArray ["a"] and
            // presentersArray ["b"]; populatePodcast reads only presentersArray from it.
            JSONObject tags = new JSONObject();
            tags.put("tagsArray", new JSONArray(item.tags));
            cv.put(KEY_TAGS, tags.toString());
            tags.put("presentersArray", new JSONArray(item.presenters));
            cv.put(KEY_PRESENTERS, tags.toString());
            cv.put(KEY_TYPE, item.type);
            cv.put(KEY_DURATION_SECONDS, item.durationSeconds);
            cv.put(KEY_PUBLISHED_AT, item.publishedAt);
            cv.put(KEY_SHOW_ID, item.showId);
            cv.put(KEY_STATION_ID, item.stationId);
            cv.put(KEY_SERIES_ID, item.seriesId);
            cv.put(KEY_CATEGORY_ID, item.getCategoryId());
            cv.put(KEY_PUBLISHER_ID, item.publisherId);
            cv.put(KEY_IS_EXPLICIT, item.isExplicit ? 1 : 0);
            cv.put(KEY_TIMESTAMP, new Date().getTime());
            cv.put(KEY_SHARE_URL, item.shareUrl);
            db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Walks the row with a running index in createPodcastsTable's column order, so every read must
     * stay in that order; removing or moving one getX shifts every later field. Tags or presenters
     * text that doesn't parse as JSON gives an empty list for that field.
     */
    private void populatePodcast(final PodcastItem item, final Cursor cursor) {
        int idx = 0;
        item.id = cursor.getInt(idx++);
        item.title = cursor.getString(idx++);
        item.summary = cursor.getString(idx++);
        item.description = cursor.getString(idx++);
        item.imageUrl = cursor.getString(idx++);
        item.audioUrl = cursor.getString(idx++);
        try {
            // idx is advanced as the argument is read, before parsing, so a parse failure still
            // leaves the index on the next column.
            final JSONObject tags = new JSONObject(cursor.getString(idx++));
            JSONArray tagsArr = tags.optJSONArray("tagsArray");
            item.tags = new ArrayList<String>();
            for (int t = 0; t < tagsArr.length(); ++t) {
                item.tags.add(tagsArr.getString(t));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
            item.tags = new ArrayList<String>();
        }
        try {
            final JSONObject tags = new JSONObject(cursor.getString(idx++));
            JSONArray tagsArr = tags.optJSONArray("presentersArray");
            item.presenters = new ArrayList<String>();
            for (int t = 0; t < tagsArr.length(); ++t) {
                item.presenters.add(tagsArr.getString(t));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
            item.presenters = new ArrayList<String>();
        }
        item.type = cursor.getString(idx++);
        item.durationSeconds = cursor.getInt(idx++);
        item.publishedAt = cursor.getString(idx++);
        item.showId = cursor.getInt(idx++);
        item.stationId = cursor.getInt(idx++);
        item.seriesId = cursor.getInt(idx++);
        item.categoryId = cursor.getInt(idx++);
        item.publisherId = cursor.getInt(idx++);
        item.isExplicit = (cursor.getInt(idx++) == 1);
        // The row timestamp, set to the write time by populatePodcastRow, becomes downloadTime.
        item.downloadTime = cursor.getLong(idx++);
        item.shareUrl = cursor.getString(idx++);
    }

    /**
     * Drops and recreates all four tables, as the onUpgrade fallback does, leaving an empty
     * database; unlike logout it also clears recent searches.
     */
    public void reset() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIBED_SERIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADED_PODCASTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_SEARCHES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_SEARCHES_PODCASTS);
        onCreate(db);
    }

}
