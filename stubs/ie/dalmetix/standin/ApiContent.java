package ie.dalmetix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the content side of the app's REST API server (which can't be had): markets,
 * stations, streams, categories, moods, publishers, banners, shows, schedules, series, episodes and
 * listen-backs, read from the stand-in's data file (data.json), with the filtering, sorting,
 * search, recommendations and now-playing information the endpoints imply. Used by ApiServer.
 */
class ApiContent {

    static final String[] DAY_NAMES = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    private static final String[] DAY_KEYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private static final String[] DAY_LABELS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    /** Schedule times are wall-clock times of this zone, as the app reads them. */
    static final TimeZone SCHEDULE_ZONE = TimeZone.getTimeZone("Europe/London");

    /** Keys of the data file that only the server reads; they are never sent. */
    private static final Set<String> INTERNAL_KEYS = new HashSet<>(java.util.Arrays.asList(
            "market_ids", "plays", "tracks", "track_seconds"));

    final String baseUrl;
    final List<JsonObject> markets, stations, streams, categories, moods, publishers, shows, series, podcasts, banners;

    /** Station id to its weekly schedule slots. */
    private final Map<Integer, List<Slot>> slots = new HashMap<>();
    /** Plays reported through now_listening, on top of the counts in the data, by "type:id". */
    private final Map<String, Integer> reportedPlays = new HashMap<>();

    private static class Slot {
        final boolean[] days;
        final int start, end; // minutes of the day, end may be 1440
        final String startText, endText;
        final int showId;

        Slot(boolean[] days, String start, String end, int showId) {
            this.days = days;
            this.startText = start;
            this.endText = end;
            this.start = minutes(start);
            this.end = minutes(end);
            this.showId = showId;
        }
    }

    ApiContent(String dataText, String baseUrl) {
        this.baseUrl = baseUrl;
        JsonObject root = JsonParser.parseString(dataText.replace("{base}", baseUrl)).getAsJsonObject();
        markets = list(root, "markets");
        stations = list(root, "stations");
        streams = list(root, "streams");
        categories = list(root, "categories");
        moods = list(root, "moods");
        publishers = list(root, "publishers");
        shows = list(root, "shows");
        series = list(root, "series");
        podcasts = list(root, "podcasts");
        banners = list(root, "banners");
        for (JsonElement e : root.getAsJsonArray("schedules")) {
            JsonObject schedule = e.getAsJsonObject();
            List<Slot> stationSlots = new ArrayList<>();
            for (JsonElement s : schedule.getAsJsonArray("slots")) {
                JsonArray slot = s.getAsJsonArray();
                stationSlots.add(new Slot(days(slot.get(0).getAsString()), slot.get(1).getAsString(),
                        slot.get(2).getAsString(), slot.get(3).getAsInt()));
            }
            slots.put(intOf(schedule, "station_id"), stationSlots);
        }
        for (JsonObject show : shows)
            describeShowTimes(show);
    }

    // ---------------------------------------------------------------------------------------------
    // Output
    // ---------------------------------------------------------------------------------------------

    /** A copy of a data record without the server's own keys. */
    static JsonObject out(JsonObject record) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : record.entrySet()) {
            if (!INTERNAL_KEYS.contains(entry.getKey()))
                copy.add(entry.getKey(), entry.getValue().deepCopy());
        }
        return copy;
    }

    static JsonArray outList(Collection<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records)
            array.add(out(record));
        return array;
    }

    JsonArray streamsOut(Collection<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records)
            array.add(streamOut(record));
        return array;
    }

    /** A stream with what is on now: the current track and, for a station, the show on air. */
    JsonObject streamOut(JsonObject stream) {
        JsonObject copy = out(stream);
        long now = System.currentTimeMillis();
        JsonObject track = currentTrack(stream, now);
        if (track != null)
            copy.add("now_playing", track);
        JsonObject onAir = onAir(intOf(stream, "station_id"), now);
        if (onAir != null)
            copy.add("schedule_info", onAir);
        return copy;
    }

    // ---------------------------------------------------------------------------------------------
    // Lookups
    // ---------------------------------------------------------------------------------------------

    static JsonObject find(List<JsonObject> records, int id) {
        for (JsonObject record : records) {
            if (intOf(record, "id") == id)
                return record;
        }
        return null;
    }

    /** Whether a station is offered in a market; every station is offered when no market is known. */
    boolean stationInMarket(JsonObject station, String marketId) {
        if (marketId == null || !station.has("market_ids"))
            return true;
        for (JsonElement e : station.getAsJsonArray("market_ids")) {
            if (e.getAsString().equals(marketId))
                return true;
        }
        return false;
    }

    List<JsonObject> stations(String marketId, String type) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject station : stations) {
            if (stationInMarket(station, marketId) && (type == null || type.equals(str(station, "type"))))
                result.add(station);
        }
        return result;
    }

    /** Streams of stations offered in the market, plus the streams that belong to no station. */
    List<JsonObject> streams(String marketId, Integer stationId, Integer moodId, String streamType) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject stream : streams) {
            int streamStation = intOf(stream, "station_id");
            if (streamStation != 0) {
                JsonObject station = find(stations, streamStation);
                if (station != null && !stationInMarket(station, marketId))
                    continue;
            }
            if (stationId != null && streamStation != stationId)
                continue;
            if (moodId != null && intOf(stream, "mood_id") != moodId)
                continue;
            if (streamType != null && !streamType.equals(str(stream, "stream_type")))
                continue;
            result.add(stream);
        }
        return result;
    }

    List<JsonObject> banners(String targetSection) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject banner : banners) {
            if (targetSection == null || targetSection.equals(str(banner, "target_section")))
                result.add(banner);
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // Episodes, series, shows
    // ---------------------------------------------------------------------------------------------

    /**
     * Episodes and listen-backs filtered by the given fields (null = any) and the search words,
     * then sorted: "latest" (default), "oldest", "popular", or "user_latest" (latest episodes of
     * the given subscribed series).
     */
    List<JsonObject> podcasts(String type, Integer showId, Integer seriesId, Integer stationId, Integer categoryId,
                              Integer publisherId, String search, String sort, Collection<Integer> userSeries) {
        String[] words = words(search);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject podcast : podcasts) {
            if (type != null && !type.equals(str(podcast, "type"))) continue;
            if (showId != null && intOf(podcast, "show_id") != showId) continue;
            if (seriesId != null && intOf(podcast, "series_id") != seriesId) continue;
            if (stationId != null && intOf(podcast, "station_id") != stationId) continue;
            if (categoryId != null && !inCategory(podcast, categoryId)) continue;
            if (publisherId != null && intOf(podcast, "publisher_id") != publisherId) continue;
            if ("user_latest".equals(sort) && (userSeries == null || !userSeries.contains(intOf(podcast, "series_id"))))
                continue;
            if (matches(podcast, words))
                result.add(podcast);
        }
        if ("popular".equals(sort)) {
            Collections.sort(result, byPlays("podcast"));
        } else if ("oldest".equals(sort)) {
            Collections.sort(result, Collections.reverseOrder(BY_PUBLISHED));
        } else {
            Collections.sort(result, BY_PUBLISHED);
        }
        return result;
    }

    /** Series filtered as podcasts(); sorted "latest" (newest episode first), "popular" or by id. */
    List<JsonObject> series(Integer showId, Integer stationId, Integer categoryId, Integer publisherId,
                            String search, String sort) {
        String[] words = words(search);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : series) {
            if (showId != null && intOf(item, "show_id") != showId) continue;
            if (stationId != null && intOf(item, "station_id") != stationId) continue;
            if (categoryId != null && !inCategory(item, categoryId)) continue;
            if (publisherId != null && intOf(item, "publisher_id") != publisherId) continue;
            if (matches(item, words))
                result.add(item);
        }
        if ("popular".equals(sort)) {
            Collections.sort(result, byPlays("series"));
        } else if ("latest".equals(sort)) {
            Collections.sort(result, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return latestEpisode(intOf(b, "id")).compareTo(latestEpisode(intOf(a, "id")));
                }
            });
        }
        return result;
    }

    List<JsonObject> shows(Integer stationId, Integer categoryId, String search) {
        String[] words = words(search);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject show : shows) {
            if (stationId != null && intOf(show, "station_id") != stationId) continue;
            if (categoryId != null && !inCategory(show, categoryId)) continue;
            if (matches(show, words))
                result.add(show);
        }
        return result;
    }

    private String latestEpisode(int seriesId) {
        String latest = "";
        for (JsonObject podcast : podcasts) {
            if (intOf(podcast, "series_id") == seriesId && str(podcast, "published_at").compareTo(latest) > 0)
                latest = str(podcast, "published_at");
        }
        return latest;
    }

    private static final Comparator<JsonObject> BY_PUBLISHED = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            // ISO times with the same offset sort as text; newest first
            return str(b, "published_at").compareTo(str(a, "published_at"));
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Plays and recommendations
    // ---------------------------------------------------------------------------------------------

    synchronized void addPlay(String contentType, int id) {
        String key = contentType + ":" + id;
        Integer count = reportedPlays.get(key);
        reportedPlays.put(key, count == null ? 1 : count + 1);
    }

    /** Plays of an item: its count in the data plus plays reported since the start. */
    synchronized int plays(String contentType, int id) {
        if (contentType.equals("series") || contentType.equals("show")) {
            // a series or show is as popular as its episodes together
            String field = contentType + "_id";
            int total = 0;
            for (JsonObject podcast : podcasts) {
                if (intOf(podcast, field) == id)
                    total += plays("podcast", intOf(podcast, "id"));
            }
            return total;
        }
        List<JsonObject> records = contentType.equals("stream") ? streams : podcasts;
        JsonObject record = find(records, id);
        Integer reported = reportedPlays.get(contentType + ":" + id);
        return (record == null ? 0 : intOf(record, "plays")) + (reported == null ? 0 : reported);
    }

    private Comparator<JsonObject> byPlays(final String contentType) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return plays(contentType, intOf(b, "id")) - plays(contentType, intOf(a, "id"));
            }
        };
    }

    /**
     * Series, shows and streams ranked for a listener: those in the listener's favourite
     * categories and stations first, then by popularity. Subscribed series are left out.
     */
    List<JsonObject> recommendations(String type, Set<Integer> favCategories, Set<Integer> favStations,
                                     Set<Integer> favSeries, String marketId) {
        final Map<JsonObject, Integer> scores = new HashMap<>();
        if (type == null || type.equals("series")) {
            for (JsonObject item : series) {
                if (!favSeries.contains(intOf(item, "id")))
                    scores.put(recommendation(item, "series"), score(item, "series", favCategories, favStations));
            }
        }
        if (type == null || type.equals("show")) {
            for (JsonObject item : shows(null, null, null)) {
                JsonObject station = find(stations, intOf(item, "station_id"));
                if (station == null || stationInMarket(station, marketId))
                    scores.put(recommendation(item, "show"), score(item, "show", favCategories, favStations));
            }
        }
        if (type == null || type.equals("stream")) {
            for (JsonObject item : streams(marketId, null, null, null)) {
                JsonObject recommendation = recommendation(streamOut(item), "stream");
                scores.put(recommendation, score(item, "stream", favCategories, favStations));
            }
        }
        if (type != null && type.equals("podcast")) {
            for (JsonObject item : podcasts("podcast", null, null, null, null, null, null, null, null)) {
                if (!favSeries.contains(intOf(item, "series_id")))
                    scores.put(recommendation(item, "podcast"), score(item, "podcast", favCategories, favStations));
            }
        }
        List<JsonObject> result = new ArrayList<>(scores.keySet());
        Collections.sort(result, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int diff = scores.get(b) - scores.get(a);
                return diff != 0 ? diff : intOf(a, "id") - intOf(b, "id");
            }
        });
        return result;
    }

    private JsonObject recommendation(JsonObject record, String type) {
        JsonObject item = out(record);
        if (type.equals("stream") && !item.has("stream_type"))
            item.addProperty("stream_type", "live");
        item.addProperty("type", type);
        return item;
    }

    private int score(JsonObject item, String type, Set<Integer> favCategories, Set<Integer> favStations) {
        int score = plays(type, intOf(item, "id"));
        for (Integer category : favCategories) {
            if (inCategory(item, category))
                score += 100000;
        }
        if (favStations.contains(intOf(item, "station_id")))
            score += 50000;
        return score;
    }

    // ---------------------------------------------------------------------------------------------
    // Search
    // ---------------------------------------------------------------------------------------------

    /** The "search" endpoint: every requested kind of content that holds all words of the query. */
    JsonObject search(String query, List<String> types, String podcastType, String marketId) {
        String[] words = words(query);
        JsonObject data = new JsonObject();
        if (words.length == 0) {
            for (String type : types)
                data.add(type, new JsonArray());
            return data;
        }
        for (String type : types) {
            if (type.equals("podcast")) {
                data.add(type, outList(podcasts(podcastType, null, null, null, null, null, query, null, null)));
            } else if (type.equals("series")) {
                data.add(type, outList(series(null, null, null, null, query, null)));
            } else if (type.equals("show")) {
                data.add(type, outList(shows(null, null, query)));
            } else if (type.equals("stream")) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject stream : streams(marketId, null, null, null)) {
                    if (matches(stream, words))
                        found.add(stream);
                }
                data.add(type, streamsOut(found));
            } else if (type.equals("station")) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject station : stations(marketId, null)) {
                    if (matches(station, words))
                        found.add(station);
                }
                data.add(type, outList(found));
            }
        }
        return data;
    }

    static String[] words(String query) {
        if (query == null || query.trim().isEmpty())
            return new String[0];
        return query.trim().toLowerCase(Locale.ROOT).split("\\s+");
    }

    /** Whether every word occurs in the record's title, texts, presenters or tags. */
    static boolean matches(JsonObject record, String[] words) {
        if (words.length == 0)
            return true;
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "name", "summary", "description"})
            text.append(' ').append(str(record, key));
        for (String key : new String[]{"presenters", "tags"}) {
            if (record.has(key) && record.get(key).isJsonArray()) {
                for (JsonElement e : record.getAsJsonArray(key))
                    text.append(' ').append(e.getAsString());
            }
        }
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!haystack.contains(word))
                return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Schedules and now playing
    // ---------------------------------------------------------------------------------------------

    /** The "schedules" feed: for each station offered, its shows day by day. */
    JsonArray schedules(String marketId, Integer stationId) {
        JsonArray result = new JsonArray();
        for (JsonObject station : stations(marketId, null)) {
            int id = intOf(station, "id");
            List<Slot> stationSlots = slots.get(id);
            if (stationSlots == null || (stationId != null && id != stationId))
                continue;
            JsonObject item = new JsonObject();
            item.add("station", out(station));
            for (int day = 0; day < 7; day++) {
                List<Slot> daySlots = new ArrayList<>();
                for (Slot slot : stationSlots) {
                    if (slot.days[day])
                        daySlots.add(slot);
                }
                Collections.sort(daySlots, new Comparator<Slot>() {
                    @Override
                    public int compare(Slot a, Slot b) {
                        return a.start - b.start;
                    }
                });
                JsonArray entries = new JsonArray();
                for (Slot slot : daySlots) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("start_time", slot.startText);
                    entry.addProperty("end_time", slot.endText);
                    entry.addProperty("show_id", slot.showId);
                    entries.add(entry);
                }
                item.add(DAY_NAMES[day], entries);
            }
            result.add(item);
        }
        return result;
    }

    /** The show on air on a station at the given time, as a now-playing item; null when none. */
    JsonObject onAir(int stationId, long now) {
        List<Slot> stationSlots = slots.get(stationId);
        if (stationSlots == null)
            return null;
        Calendar calendar = Calendar.getInstance(SCHEDULE_ZONE, Locale.UK);
        calendar.setTimeInMillis(now);
        int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday = 0
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        for (Slot slot : stationSlots) {
            if (slot.days[day] && minute >= slot.start && minute < slot.end) {
                JsonObject show = find(shows, slot.showId);
                if (show == null)
                    return null;
                Calendar start = (Calendar) calendar.clone();
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                long midnight = start.getTimeInMillis();
                JsonObject item = new JsonObject();
                item.addProperty("label", str(show, "title"));
                item.addProperty("logo_url", str(show, "logo_url"));
                item.addProperty("start_time", isoTime(midnight + slot.start * 60000L, SCHEDULE_ZONE));
                item.addProperty("finish_time", isoTime(midnight + slot.end * 60000L, SCHEDULE_ZONE));
                return item;
            }
        }
        return null;
    }

    /** The track a stream plays at the given time: its track list in turn, each for track_seconds. */
    JsonObject currentTrack(JsonObject stream, long now) {
        if (!stream.has("tracks") || stream.getAsJsonArray("tracks").size() == 0)
            return null;
        JsonArray tracks = stream.getAsJsonArray("tracks");
        long length = Math.max(1, intOf(stream, "track_seconds")) * 1000L;
        long turn = now / length;
        String label = tracks.get((int) (turn % tracks.size())).getAsString();
        JsonObject item = new JsonObject();
        item.addProperty("label", label);
        item.addProperty("logo_url", artUrl(label, 300));
        item.addProperty("start_time", isoTime(turn * length, SCHEDULE_ZONE));
        item.addProperty("finish_time", isoTime((turn + 1) * length, SCHEDULE_ZONE));
        return item;
    }

    /** The cover image of a track that one of the streams plays; null for a track not known. */
    String albumArt(String artist, String title, int size) {
        if (artist == null || title == null)
            return null;
        String wanted = (artist.trim() + " - " + title.trim()).toLowerCase(Locale.ROOT);
        for (JsonObject stream : streams) {
            if (!stream.has("tracks"))
                continue;
            for (JsonElement e : stream.getAsJsonArray("tracks")) {
                if (e.getAsString().toLowerCase(Locale.ROOT).equals(wanted))
                    return artUrl(e.getAsString(), size);
            }
        }
        return null;
    }

    private String artUrl(String label, int size) {
        // one colour per track, kept light enough to tell apart from the dark player background
        int rgb = (label.hashCode() & 0x7f7f7f) | 0x404040;
        String slug = label.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        return baseUrl + "img/" + String.format("%06x", rgb) + "/art-" + slug + ".png?size=" + size;
    }

    /** Sets schedule_days and schedule_time of a show from the slots it has on air. */
    private void describeShowTimes(JsonObject show) {
        int showId = intOf(show, "id");
        boolean[] days = new boolean[7];
        Slot main = null;
        for (List<Slot> stationSlots : slots.values()) {
            for (Slot slot : stationSlots) {
                if (slot.showId != showId)
                    continue;
                for (int day = 0; day < 7; day++)
                    days[day] |= slot.days[day];
                // a slot starting at midnight is most often the night show running on
                if (main == null || (main.start == 0 && slot.start != 0)
                        || ((slot.start == 0) == (main.start == 0) && slot.end - slot.start > main.end - main.start))
                    main = slot;
            }
        }
        if (main == null)
            return;
        show.addProperty("schedule_days", daysText(days));
        if (main.start != 0 || main.end != 1440)
            show.addProperty("schedule_time", clockText(main.start) + " - " + clockText(main.end));
    }

    private static String daysText(boolean[] days) {
        int first = -1, last = -1, count = 0;
        for (int day = 0; day < 7; day++) {
            if (days[day]) {
                if (first < 0) first = day;
                last = day;
                count++;
            }
        }
        if (count == 7)
            return "Daily";
        if (count > 2 && count == last - first + 1)
            return DAY_LABELS[first] + " - " + DAY_LABELS[last];
        StringBuilder text = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            if (days[day])
                text.append(text.length() > 0 ? ", " : "").append(DAY_LABELS[day]);
        }
        return text.toString();
    }

    private static String clockText(int minutes) {
        int hour = (minutes / 60) % 24;
        return (hour % 12 == 0 ? 12 : hour % 12) + String.format(":%02d", minutes % 60) + (hour < 12 ? "AM" : "PM");
    }

    /** "mon-fri", "sat", "daily", or a range that wraps past Sunday such as "sat-thu". */
    private static boolean[] days(String spec) {
        boolean[] days = new boolean[7];
        if (spec.equals("daily")) {
            java.util.Arrays.fill(days, true);
            return days;
        }
        String[] range = spec.split("-");
        int from = dayIndex(range[0]);
        int to = dayIndex(range[range.length - 1]);
        for (int day = from; ; day = (day + 1) % 7) {
            days[day] = true;
            if (day == to)
                break;
        }
        return days;
    }

    private static int dayIndex(String key) {
        for (int i = 0; i < 7; i++) {
            if (DAY_KEYS[i].equals(key))
                return i;
        }
        throw new IllegalArgumentException("Unknown day in schedule: " + key);
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    /** A date and time as the app writes them: yyyy-MM-dd'T'HH:mm:ss+hh:mm. */
    static String isoTime(long millis, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(zone);
        int offset = zone.getOffset(millis) / 60000;
        char sign = offset < 0 ? '-' : '+';
        offset = Math.abs(offset);
        return format.format(millis) + String.format(Locale.US, "%c%02d:%02d", sign, offset / 60, offset % 60);
    }

    private static boolean inCategory(JsonObject record, int categoryId) {
        if (intOf(record, "category_id") == categoryId)
            return true;
        if (record.has("category_ids")) {
            for (JsonElement e : record.getAsJsonArray("category_ids")) {
                if (e.getAsInt() == categoryId)
                    return true;
            }
        }
        return false;
    }

    static int intOf(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    static String str(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<JsonObject> list(JsonObject root, String key) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(key))
            result.add(e.getAsJsonObject());
        return Collections.unmodifiableList(result);
    }
}
