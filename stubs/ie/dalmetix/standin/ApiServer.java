package ie.dalmetix.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's REST API server (ie.dalmetix.utils.ApiManager's base URL), which can't be
 * had: a small HTTP server on 127.0.0.1 serving every endpoint the app calls, in the JSON shapes
 * its feed and model classes parse, from the stand-in's data file (data.json beside this class).
 * Content comes from ApiContent; users, their tokens, favourites, queue, notification preferences
 * and listening are kept in memory here; audio and images come from ApiMedia. The operator login
 * (digicel/login and the operator's web sign-in page) is a plain sign-in stand-in. The operator
 * plan is a purchase: no user has a valid plan, and only code in the same process (tests) can
 * grant one with setValidPlan.
 *
 * Start: new ApiServer(port).start() / stop(), or main(String[]) with the port as first argument
 * (else -Dapi.port, else 8765).
 */
public class ApiServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8765;
    /** The default bearer token, the app's global config misc/apiKey. */
    public static final String DEFAULT_API_KEY = "local-api-key";

    private static final long TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;
    private static final long LIVE_STREAM_SECONDS = 24L * 60 * 60;
    private static final int MAX_EVENTS = 1000;

    private static final List<String> FAVOURITE_TYPES = Arrays.asList(
            "station", "series", "category", "show", "podcast", "stream");
    private static final List<String> SEARCH_TYPES = Arrays.asList(
            "podcast", "series", "show", "stream", "station");
    /** User fields a user may set; plan and operator fields are the server's own. */
    private static final List<String> PROFILE_KEYS = Arrays.asList("email", "photo_url", "first_name",
            "last_name", "gender", "dob", "provider", "email_verification_sent",
            "email_verification_complete", "notifications_enabled");

    private final int requestedPort;
    private final String apiKey;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;
    private ApiContent content;
    private String baseUrl;
    private boolean verbose;

    private final Object lock = new Object();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Set<String> validPlans = new HashSet<>();
    private final Map<String, String> operatorCodes = new HashMap<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private static class Token {
        final String userId;
        final long expires;

        Token(String userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    private static class User {
        final String id;
        final JsonObject profile = new JsonObject();
        long createdAt;
        String marketId;
        String digicelId;
        final Map<String, Set<Integer>> favourites = new LinkedHashMap<>();
        JsonObject nowListening;
        final Map<String, JsonObject> notifications = new LinkedHashMap<>();
        JsonArray queue = new JsonArray();
        JsonObject lastReport;
        final Set<String> listened = new HashSet<>();

        User(String id) {
            this.id = id;
            createdAt = System.currentTimeMillis() / 1000L;
            profile.addProperty("notifications_enabled", true);
            for (String type : FAVOURITE_TYPES)
                favourites.put(type, new LinkedHashSet<Integer>());
        }
    }

    /** An answer other than success, sent as {"message": ...} with its HTTP status. */
    private static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public ApiServer() {
        this(DEFAULT_PORT);
    }

    /** @param port the port to listen on, 0 for any free one (see getPort) */
    public ApiServer(int port) {
        requestedPort = port;
        apiKey = System.getProperty("api.key", DEFAULT_API_KEY);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : Integer.getInteger("api.port", DEFAULT_PORT);
        final ApiServer server = new ApiServer(port);
        server.setVerbose(true);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        System.out.println("API stand-in listening on " + server.getBaseUrl() + " (Ctrl-C stops it)");
        new CountDownLatch(1).await();
    }

    public synchronized void start() throws IOException {
        if (server != null)
            return;
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 64);
        baseUrl = "http://127.0.0.1:" + created.getAddress().getPort() + "/";
        content = new ApiContent(readData(), baseUrl);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ApiServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        created.setExecutor(executor);
        created.createContext("/", this);
        created.start();
        server = created;
    }

    public synchronized void stop() {
        if (server == null)
            return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public int getPort() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    /** The API base the app's config names, e.g. "http://127.0.0.1:8765/". */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Prints one line per request. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** For tests only: grants or withdraws the operator plan of a user. No request can do this. */
    public void setValidPlan(String userId, boolean valid) {
        synchronized (lock) {
            if (valid)
                validPlans.add(userId);
            else
                validPlans.remove(userId);
        }
    }

    private static String readData() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        if (in == null) {
            File file = new File(System.getProperty("api.data", "stubs/ie/dalmetix/standin/data.json"));
            if (!file.isFile())
                throw new IOException("data.json is neither on the class path nor at " + file.getAbsolutePath());
            in = new FileInputStream(file);
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; )
            out.write(buffer, 0, count);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------------
    // Requests
    // ---------------------------------------------------------------------------------------------

    private class Request {
        final HttpExchange exchange;
        final String method;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        int status;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String rawPath = exchange.getRequestURI().getRawPath();
            while (rawPath.startsWith("/"))
                rawPath = rawPath.substring(1);
            path = rawPath.isEmpty() ? new String[0] : rawPath.split("/");
            // the app puts search text and track names into URLs unencoded; OkHttp encodes them
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int equals = pair.indexOf('=');
                    String name = equals < 0 ? pair : pair.substring(0, equals);
                    query.put(decode(name), equals < 0 ? "" : decode(pair.substring(equals + 1)));
                }
            }
        }

        String segment(int index) {
            return index < path.length ? path[index] : null;
        }

        String param(String name) {
            return query.get(name);
        }

        Integer intParam(String name) throws ApiError {
            String value = query.get(name);
            if (value == null || value.isEmpty())
                return null;
            try {
                return Integer.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, name + " must be a number");
            }
        }

        void allow(String... methods) throws ApiError {
            if (!Arrays.asList(methods).contains(method))
                throw new ApiError(405, method + " is not allowed here");
        }

        JsonObject body() throws ApiError, IOException {
            byte[] bytes = readAll(exchange.getRequestBody());
            try {
                JsonElement json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
                if (json.isJsonObject())
                    return json.getAsJsonObject();
            } catch (RuntimeException e) {
                // answered below
            }
            throw new ApiError(400, "The body must be a JSON object");
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    @Override
    public void handle(HttpExchange exchange) {
        Request request = null;
        try {
            request = new Request(exchange);
            route(request);
        } catch (ApiError e) {
            send(request, exchange, e.status, message(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(request, exchange, 500, message("Server error: " + e));
        } finally {
            if (verbose)
                System.out.println("ApiServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + " " + (request == null ? 500 : request.status));
            exchange.close();
        }
    }

    private void route(Request r) throws ApiError, IOException {
        String first = r.path.length == 0 ? "" : r.path[0];
        switch (first) {
            case "markets":
            case "categories":
            case "moods":
            case "publishers":
            case "stations":
            case "streams":
            case "banners":
            case "recommendations":
            case "podcasts":
            case "series":
            case "shows":
            case "schedules":
            case "album-art":
            case "search":
                r.allow("GET");
                routeContent(r, first, authenticate(r));
                return;
            case "users":
                routeUsers(r);
                return;
            case "analytics":
                analytics(r);
                return;
            case "digicel":
                operatorApi(r);
                return;
            case "operator":
                operatorPages(r);
                return;
            case "img":
                r.allow("GET", "HEAD");
                image(r);
                return;
            case "audio":
                r.allow("GET", "HEAD");
                audio(r);
                return;
            case "share":
                r.allow("GET");
                sharePage(r);
                return;
            case "pages":
                r.allow("GET");
                legalPage(r);
                return;
            default:
                throw new ApiError(404, "No such endpoint: /" + join(r.path));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Content
    // ---------------------------------------------------------------------------------------------

    private void routeContent(Request r, String first, User user) throws ApiError, IOException {
        String market = user == null ? null : user.marketId;
        String id = r.segment(1);
        if (r.path.length > 2 || (id != null && !Arrays.asList("streams", "podcasts", "series", "shows").contains(first)))
            throw new ApiError(404, "No such endpoint: /" + join(r.path));
        switch (first) {
            case "markets":
                sendList(r, ApiContent.outList(limit(r, content.markets)));
                return;
            case "categories":
                sendList(r, ApiContent.outList(limit(r, content.categories)));
                return;
            case "moods":
                sendList(r, ApiContent.outList(limit(r, content.moods)));
                return;
            case "publishers":
                sendList(r, ApiContent.outList(limit(r, content.publishers)));
                return;
            case "stations":
                sendList(r, ApiContent.outList(limit(r, content.stations(market, r.param("type")))));
                return;
            case "banners":
                sendList(r, ApiContent.outList(limit(r, content.banners(r.param("target_section")))));
                return;
            case "streams": {
                List<JsonObject> streams = content.streams(market, r.intParam("station_id"), r.intParam("mood_id"),
                        r.param("stream_type"));
                if (id == null)
                    sendList(r, content.streamsOut(limit(r, streams)));
                else
                    sendData(r, content.streamOut(one(streams, id, "stream")));
                return;
            }
            case "podcasts": {
                if (id != null) {
                    sendData(r, ApiContent.out(one(content.podcasts, id, "podcast")));
                    return;
                }
                String search = r.param("search");
                Set<Integer> subscribed = null;
                if (user != null) {
                    synchronized (lock) {
                        subscribed = new HashSet<>(user.favourites.get("series"));
                    }
                }
                List<JsonObject> podcasts = content.podcasts(r.param("type"), r.intParam("show_id"),
                        r.intParam("series_id"), r.intParam("station_id"), r.intParam("category_id"),
                        r.intParam("publisher_id"), search, r.param("sort"), subscribed);
                JsonObject answer = new JsonObject();
                answer.add("data", ApiContent.outList(limit(r, podcasts)));
                if (search != null) // a search of a show's podcasts also names the shows found
                    answer.add("shows", ApiContent.outList(content.shows(null, null, search)));
                send(r, 200, answer);
                return;
            }
            case "series":
                if (id != null)
                    sendData(r, ApiContent.out(one(content.series, id, "series")));
                else
                    sendList(r, ApiContent.outList(limit(r, content.series(r.intParam("show_id"),
                            r.intParam("station_id"), r.intParam("category_id"), r.intParam("publisher_id"),
                            r.param("search"), r.param("sort")))));
                return;
            case "shows":
                if (id != null)
                    sendData(r, ApiContent.out(one(content.shows, id, "show")));
                else
                    sendList(r, ApiContent.outList(limit(r, content.shows(r.intParam("station_id"),
                            r.intParam("category_id"), r.param("search")))));
                return;
            case "schedules":
                sendList(r, content.schedules(market, r.intParam("station_id")));
                return;
            case "recommendations": {
                Set<Integer> none = new HashSet<>();
                List<JsonObject> items;
                synchronized (lock) {
                    items = content.recommendations(r.param("type"),
                            user == null ? none : new HashSet<>(user.favourites.get("category")),
                            user == null ? none : new HashSet<>(user.favourites.get("station")),
                            user == null ? none : new HashSet<>(user.favourites.get("series")), market);
                }
                JsonArray array = new JsonArray();
                for (JsonObject item : limit(r, items))
                    array.add(item);
                sendList(r, array);
                return;
            }
            case "album-art": {
                Integer size = r.intParam("size");
                String image = content.albumArt(r.param("artist"), r.param("title"), size == null ? 600 : size);
                if (image == null)
                    throw new ApiError(404, "No cover known for this track");
                JsonObject data = new JsonObject();
                data.addProperty("image", image);
                sendData(r, data);
                return;
            }
            case "search": {
                List<String> types = new ArrayList<>();
                String requested = r.param("search_types");
                for (String type : requested == null ? SEARCH_TYPES : Arrays.asList(requested.split(","))) {
                    if (!SEARCH_TYPES.contains(type.trim()))
                        throw new ApiError(400, "Unknown search type: " + type);
                    types.add(type.trim());
                }
                sendData(r, content.search(r.param("search"), types, r.param("type"), market));
                return;
            }
            default:
                throw new ApiError(404, "No such endpoint");
        }
    }

    private static JsonObject one(List<JsonObject> records, String id, String what) throws ApiError {
        try {
            JsonObject record = ApiContent.find(records, Integer.parseInt(id));
            if (record != null)
                return record;
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ApiError(404, "No " + what + " with id " + id);
    }

    private static <T> List<T> limit(Request r, List<T> items) throws ApiError {
        Integer size = r.intParam("size");
        if (size == null)
            return items;
        if (size < 0)
            throw new ApiError(400, "size must not be negative");
        return items.size() > size ? new ArrayList<>(items.subList(0, size)) : items;
    }

    // ---------------------------------------------------------------------------------------------
    // Users
    // ---------------------------------------------------------------------------------------------

    /** The user whose token the request carries, null for the default API key. */
    private User authenticate(Request r) throws ApiError {
        String header = r.exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer "))
            throw new ApiError(401, "A bearer token is required");
        String value = header.substring("Bearer ".length()).trim();
        if (value.equals(apiKey))
            return null;
        synchronized (lock) {
            Token token = tokens.get(value);
            if (token == null || token.expires < System.currentTimeMillis() || !users.containsKey(token.userId))
                throw new ApiError(401, "Invalid or expired token");
            return users.get(token.userId);
        }
    }

    private User requireUser(Request r) throws ApiError {
        User user = authenticate(r);
        if (user == null)
            throw new ApiError(401, "A user token is required");
        return user;
    }

    private void routeUsers(Request r) throws ApiError, IOException {
        String second = r.segment(1);
        if (second == null) { // POST users: register
            r.allow("POST");
            authenticate(r);
            JsonObject body = r.body();
            String id = stringOf(body, "id");
            if (id == null || id.isEmpty())
                throw new ApiError(400, "id is required");
            synchronized (lock) {
                boolean created = !users.containsKey(id);
                User user = created ? new User(id) : users.get(id);
                setProfile(user, body);
                if (body.has("created_at") && intOf(body, "created_at") > 0)
                    user.createdAt = intOf(body, "created_at");
                if (body.has("favourites") && body.get("favourites").isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("favourites").entrySet()) {
                        if (FAVOURITE_TYPES.contains(entry.getKey()) && entry.getValue().isJsonArray()) {
                            for (JsonElement e : entry.getValue().getAsJsonArray()) {
                                if (!e.isJsonObject())
                                    throw new ApiError(400, "favourites must hold objects with an id");
                                addFavourite(user, entry.getKey(), intOf(e.getAsJsonObject(), "id"));
                            }
                        }
                    }
                }
                users.put(id, user);
                sendData(r, created ? 201 : 200, userJson(user));
            }
            return;
        }
        switch (second) {
            case "token":
                userToken(r);
                return;
            case "store-anonymous":
                storeAnonymous(r);
                return;
            case "devices": {
                r.allow("POST");
                User user = authenticate(r);
                String token = stringOf(r.body(), "token");
                if (token == null || token.isEmpty())
                    throw new ApiError(400, "token is required");
                synchronized (lock) {
                    devices.put(token, user == null ? "" : user.id);
                }
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                sendData(r, 201, data);
                return;
            }
            case "me":
                me(r, requireUser(r));
                return;
            default:
                userById(r, second);
        }
    }

    /** POST users/token {"id"}: a token for the user, asked for with the default API key. */
    private void userToken(Request r) throws ApiError, IOException {
        r.allow("POST");
        if (authenticate(r) != null)
            throw new ApiError(403, "Tokens are issued for the API key only");
        String id = stringOf(r.body(), "id");
        synchronized (lock) {
            if (id == null || !users.containsKey(id))
                throw new ApiError(404, "No user with id " + id);
            String value = UUID.randomUUID().toString().replace("-", "");
            long expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
            tokens.put(value, new Token(id, expires));
            JsonObject data = new JsonObject();
            data.addProperty("token", value);
            data.addProperty("expires", ApiContent.isoTime(expires, TimeZone.getTimeZone("UTC")));
            sendData(r, data);
        }
    }

    /** POST users/store-anonymous {"id", "market_id"?}: a guest account, or a new market for it. */
    private void storeAnonymous(Request r) throws ApiError, IOException {
        r.allow("POST");
        authenticate(r);
        JsonObject body = r.body();
        String id = stringOf(body, "id");
        String market = stringOf(body, "market_id");
        if (id == null || id.isEmpty())
            throw new ApiError(400, "id is required");
        if (market != null) {
            try {
                if (ApiContent.find(content.markets, Integer.parseInt(market)) == null)
                    throw new ApiError(400, "No market with id " + market);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "market_id must be a number");
            }
        }
        synchronized (lock) {
            boolean created = !users.containsKey(id);
            User user = created ? new User(id) : users.get(id);
            if (created)
                user.profile.addProperty("provider", "firebase");
            if (market != null)
                user.marketId = market;
            users.put(id, user);
            sendData(r, created ? 201 : 200, userJson(user));
        }
    }

    private void me(Request r, User user) throws ApiError, IOException {
        String third = r.segment(2);
        if (third == null) {
            r.allow("GET", "PATCH");
            synchronized (lock) {
                if (r.method.equals("PATCH")) {
                    JsonObject body = r.body();
                    if (body.has("favourites")) {
                        List<Object[]> added = new ArrayList<>();
                        if (!body.get("favourites").isJsonArray())
                            throw new ApiError(400, "favourites must be a list");
                        for (JsonElement e : body.getAsJsonArray("favourites")) {
                            if (!e.isJsonObject())
                                throw new ApiError(400, "favourites must be a list of objects");
                            JsonObject item = e.getAsJsonObject();
                            String type = stringOf(item, "content_type");
                            int id = intOf(item, "content_id");
                            checkContent(type, id);
                            added.add(new Object[]{type, id});
                        }
                        for (Object[] favourite : added)
                            addFavourite(user, (String) favourite[0], (Integer) favourite[1]);
                    }
                    setProfile(user, body);
                }
                sendData(r, userJson(user));
            }
            return;
        }
        switch (third) {
            case "transient": {
                r.allow("POST");
                JsonObject body = r.body();
                synchronized (lock) {
                    user.lastReport = body;
                }
                sendData(r, body);
                return;
            }
            case "now_listening": {
                r.allow("PATCH");
                JsonObject body = r.body();
                String type = stringOf(body, "content_type");
                if (!"stream".equals(type) && !"podcast".equals(type))
                    throw new ApiError(400, "content_type must be stream or podcast");
                int id = intOf(body, "content_id");
                JsonObject item = checkContent(type, id);
                int position = intOf(body, "position_seconds");
                int duration = ApiContent.intOf(item, "duration_seconds");
                JsonObject listening = new JsonObject();
                listening.addProperty("id", String.valueOf(id));
                listening.addProperty("type", type);
                listening.addProperty("current_position_seconds", String.valueOf(position));
                listening.addProperty("current_position_percentage",
                        String.valueOf(duration > 0 ? Math.min(100, position * 100 / duration) : 0));
                synchronized (lock) {
                    user.nowListening = listening;
                    if (user.listened.add(type + ":" + id))
                        content.addPlay(type, id);
                }
                sendData(r, listening);
                return;
            }
            case "notifications": {
                r.allow("GET", "PATCH");
                synchronized (lock) {
                    if (r.method.equals("PATCH")) {
                        JsonObject body = r.body();
                        String type = stringOf(body, "content_type");
                        int id = intOf(body, "content_id");
                        checkContent(type, id);
                        if (!body.has("enabled") || !body.get("enabled").isJsonPrimitive()
                                || !body.get("enabled").getAsJsonPrimitive().isBoolean())
                            throw new ApiError(400, "enabled must be true or false");
                        JsonObject preference = new JsonObject();
                        preference.addProperty("content_type", type);
                        preference.addProperty("content_id", id);
                        preference.addProperty("enabled", body.get("enabled").getAsBoolean());
                        user.notifications.put(type + ":" + id, preference);
                        sendData(r, preference);
                    } else { // a bare array, as the app reads it
                        JsonArray array = new JsonArray();
                        for (JsonObject preference : user.notifications.values())
                            array.add(preference.deepCopy());
                        send(r, 200, array);
                    }
                }
                return;
            }
            case "favourites": {
                r.allow("DELETE");
                String type = r.segment(3);
                String id = r.segment(4);
                if (type == null || id == null || r.path.length > 5 || !FAVOURITE_TYPES.contains(type))
                    throw new ApiError(404, "No such endpoint: /" + join(r.path));
                synchronized (lock) {
                    try {
                        if (!user.favourites.get(type).remove(Integer.valueOf(id)))
                            throw new ApiError(404, "No favourite " + type + " " + id);
                    } catch (NumberFormatException e) {
                        throw new ApiError(404, "No favourite " + type + " " + id);
                    }
                    sendData(r, userJson(user));
                }
                return;
            }
            default:
                throw new ApiError(404, "No such endpoint: /" + join(r.path));
        }
    }

    /** users/{id} (read, update) and users/{id}/queue, for the holder of that user's token only. */
    private void userById(Request r, String id) throws ApiError, IOException {
        User user = requireUser(r);
        if (!user.id.equals(id))
            throw new ApiError(403, "Not your account");
        String third = r.segment(2);
        if (third == null) {
            r.allow("GET", "PATCH");
            synchronized (lock) {
                if (r.method.equals("PATCH"))
                    setProfile(user, r.body());
                sendData(r, userJson(user));
            }
        } else if (third.equals("queue") && r.path.length == 3) {
            r.allow("GET", "PUT", "POST");
            synchronized (lock) {
                if (!r.method.equals("GET")) {
                    JsonObject body = r.body();
                    if (!body.has("queue") || !body.get("queue").isJsonArray())
                        throw new ApiError(400, "queue must be a list");
                    JsonArray queue = new JsonArray();
                    for (JsonElement e : body.getAsJsonArray("queue")) {
                        JsonObject entry = e.getAsJsonObject();
                        String type = stringOf(entry, "content_type");
                        if (!"podcast".equals(type) && !"stream".equals(type))
                            throw new ApiError(400, "content_type must be podcast or stream");
                        checkContent(type, intOf(entry, "content_id"));
                        JsonObject item = new JsonObject();
                        item.addProperty("content_type", type);
                        item.addProperty("content_id", intOf(entry, "content_id"));
                        queue.add(item);
                    }
                    user.queue = queue;
                }
                sendData(r, user.queue.deepCopy());
            }
        } else {
            throw new ApiError(404, "No such endpoint: /" + join(r.path));
        }
    }

    private void setProfile(User user, JsonObject body) throws ApiError {
        for (String key : PROFILE_KEYS) {
            JsonElement value = body.get(key);
            if (value == null || value.isJsonNull())
                continue;
            if (!value.isJsonPrimitive())
                throw new ApiError(400, key + " has the wrong type");
            boolean flag = key.startsWith("email_verification") || key.equals("notifications_enabled");
            if (flag != value.getAsJsonPrimitive().isBoolean())
                throw new ApiError(400, key + " has the wrong type");
            user.profile.add(key, value);
        }
    }

    private void addFavourite(User user, String type, int id) {
        user.favourites.get(type).add(id);
    }

    /** The record a favourite, preference or report names; 400/404 when there is none. */
    private JsonObject checkContent(String type, int id) throws ApiError {
        if (type == null || !FAVOURITE_TYPES.contains(type))
            throw new ApiError(400, "Unknown content_type " + type);
        List<JsonObject> records;
        switch (type) {
            case "station": records = content.stations; break;
            case "series": records = content.series; break;
            case "category": records = content.categories; break;
            case "show": records = content.shows; break;
            case "podcast": records = content.podcasts; break;
            default: records = content.streams;
        }
        JsonObject record = ApiContent.find(records, id);
        if (record == null)
            throw new ApiError(404, "No " + type + " with id " + id);
        return record;
    }

    /** A user as the app reads it (only the keys it knows; has_valid_plan always present). */
    private JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        for (Map.Entry<String, JsonElement> entry : user.profile.entrySet())
            json.add(entry.getKey(), entry.getValue());
        json.addProperty("created_at", user.createdAt);
        json.addProperty("digicel_enabled", user.digicelId != null);
        if (user.digicelId != null) {
            json.addProperty("digicel_id", user.digicelId);
            json.addProperty("digicel_identity_type", "DIGICEL");
        }
        json.addProperty("has_valid_plan", validPlans.contains(user.id));
        if (user.nowListening != null)
            json.add("now_listening", user.nowListening.deepCopy());
        JsonObject favourites = new JsonObject();
        for (Map.Entry<String, Set<Integer>> entry : user.favourites.entrySet()) {
            JsonArray ids = new JsonArray();
            for (Integer id : entry.getValue()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                ids.add(item);
            }
            favourites.add(entry.getKey(), ids);
        }
        json.add("favourites", favourites);
        return json;
    }

    // ---------------------------------------------------------------------------------------------
    // Analytics
    // ---------------------------------------------------------------------------------------------

    /** POST analytics/events (share, contact) and analytics/screens: kept, the oldest dropped. */
    private void analytics(Request r) throws ApiError, IOException {
        String kind = r.segment(1);
        if (r.path.length != 2 || !("events".equals(kind) || "screens".equals(kind)))
            throw new ApiError(404, "No such endpoint: /" + join(r.path));
        r.allow("POST");
        User user = authenticate(r);
        JsonObject body = r.body();
        String required = kind.equals("events") ? "event" : "screen_type";
        if (stringOf(body, required) == null)
            throw new ApiError(400, required + " is required");
        body.addProperty("kind", kind);
        if (user != null)
            body.addProperty("user_id", user.id);
        synchronized (lock) {
            events.add(body);
            if (events.size() > MAX_EVENTS)
                events.remove(0);
        }
        sendData(r, 201, body);
    }

    // ---------------------------------------------------------------------------------------------
    // Operator sign-in and plan
    // ---------------------------------------------------------------------------------------------

    private void operatorApi(Request r) throws ApiError, IOException {
        String second = r.segment(1);
        if ("login".equals(second) && r.path.length == 2) {
            // POST digicel/login {"code"}: the account the code was issued for, made on first use
            r.allow("POST");
            User caller = authenticate(r);
            String code = stringOf(r.body(), "code");
            synchronized (lock) {
                String account = code == null ? null : operatorCodes.remove(code);
                if (account == null)
                    throw new ApiError(401, "Invalid or expired code");
                String id = "digicel-" + account.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
                User user = users.get(id);
                if (user == null) {
                    user = new User(id);
                    user.profile.addProperty("provider", "digicel");
                    user.digicelId = account;
                    user.marketId = caller == null ? null : caller.marketId;
                    users.put(id, user);
                }
                JsonObject data = new JsonObject();
                data.addProperty("id", user.id);
                sendData(r, data);
            }
        } else if ("update-user".equals(second) && r.path.length == 2) {
            // POST digicel/update-user: re-checks the caller's plan
            r.allow("POST");
            User user = requireUser(r);
            JsonObject data = new JsonObject();
            synchronized (lock) {
                data.addProperty("has_valid_plan", validPlans.contains(user.id));
            }
            sendData(r, data);
        } else {
            throw new ApiError(404, "No such endpoint: /" + join(r.path));
        }
    }

    /**
     * The operator's web sign-in (urls/digicelUrl): a form, then a redirect to the app's
     * redirect_uri with code=...&authorizationToken=..., the code being good for one digicel/login.
     */
    private void operatorPages(Request r) throws ApiError, IOException {
        r.allow("GET");
        String page = r.segment(1);
        String redirect = r.param("redirect_uri");
        if (r.path.length != 2 || !("networkAuthentication.do".equals(page) || "authorize".equals(page)))
            throw new ApiError(404, "No such page: /" + join(r.path));
        if (redirect == null || redirect.isEmpty())
            throw new ApiError(400, "redirect_uri is required");
        String account = r.param("account");
        String password = r.param("password");
        if (page.equals("authorize") && account != null && !account.trim().isEmpty()
                && password != null && !password.isEmpty()) {
            String code = UUID.randomUUID().toString().replace("-", "");
            synchronized (lock) {
                operatorCodes.put(code, account.trim());
            }
            String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                    + "&authorizationToken=" + UUID.randomUUID().toString().replace("-", "");
            r.exchange.getResponseHeaders().set("Location", location);
            sendHtml(r, 302, "<p><a href=\"" + escape(location) + "\">Continue</a></p>");
            return;
        }
        String error = page.equals("authorize") ? "<p>Enter your account and password.</p>" : "";
        sendHtml(r, page.equals("authorize") ? 400 : 200, "<h1>Sign in</h1>" + error
                + "<form method=\"get\" action=\"authorize\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + escape(redirect) + "\">"
                + "<p><label>Account <input name=\"account\"></label></p>"
                + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>");
    }

    // ---------------------------------------------------------------------------------------------
    // Media and share pages
    // ---------------------------------------------------------------------------------------------

    /** img/{rrggbb}/{name}.png[?size=N]: a plain image of that colour. */
    private void image(Request r) throws ApiError, IOException {
        String colour = r.segment(1);
        String name = r.segment(2);
        if (r.path.length != 3 || colour == null || !colour.matches("[0-9a-fA-F]{6}") || !name.endsWith(".png"))
            throw new ApiError(404, "No such image");
        Integer size = r.intParam("size");
        int side = size == null ? 256 : Math.max(16, Math.min(1024, size));
        byte[] png;
        synchronized (images) {
            String key = colour + "/" + side;
            png = images.get(key);
            if (png == null) {
                png = ApiMedia.png(Integer.parseInt(colour, 16), side);
                images.put(key, png);
            }
        }
        r.exchange.getResponseHeaders().set("Content-Type", "image/png");
        r.exchange.getResponseHeaders().set("Cache-Control", "max-age=86400");
        r.status = 200;
        if (r.method.equals("HEAD")) {
            r.exchange.sendResponseHeaders(200, -1);
            return;
        }
        r.exchange.sendResponseHeaders(200, png.length);
        r.exchange.getResponseBody().write(png);
    }

    /**
     * audio/stream/{id}.wav[?quality=low] (most of a day long, for live and music streams) and
     * audio/podcast/{id}.wav (as long as the episode).
     */
    private void audio(Request r) throws ApiError, IOException {
        String kind = r.segment(1);
        String file = r.segment(2);
        if (r.path.length != 3 || file == null || !file.endsWith(".wav"))
            throw new ApiError(404, "No such audio");
        String id = file.substring(0, file.length() - 4);
        ApiMedia.Wav wav;
        if ("stream".equals(kind)) {
            int streamId = ApiContent.intOf(one(content.streams, id, "stream"), "id");
            int rate = "low".equals(r.param("quality")) ? 8000 : 16000;
            wav = new ApiMedia.Wav(rate, LIVE_STREAM_SECONDS, 220 + (streamId * 37) % 440);
        } else if ("podcast".equals(kind)) {
            JsonObject podcast = one(content.podcasts, id, "podcast");
            wav = new ApiMedia.Wav(8000, Math.max(1, ApiContent.intOf(podcast, "duration_seconds")),
                    330 + (ApiContent.intOf(podcast, "id") * 53) % 440);
        } else {
            throw new ApiError(404, "No such audio");
        }
        r.status = 200;
        ApiMedia.sendWav(r.exchange, wav);
    }

    /** share/{type}/{id}: the page a shared link opens; share/app for the app itself. */
    private void sharePage(Request r) throws ApiError, IOException {
        String type = r.segment(1);
        if ("app".equals(type) && r.path.length == 2) {
            sendHtml(r, 200, "<h1>Live radio and podcasts</h1><p>" + content.stations.size() + " stations, "
                    + content.series.size() + " podcast series and " + content.podcasts.size() + " episodes.</p>");
            return;
        }
        if (r.path.length != 3 || !FAVOURITE_TYPES.contains(type) || type.equals("category"))
            throw new ApiError(404, "No such page");
        JsonObject record;
        try {
            record = checkContent(type, Integer.parseInt(r.segment(2)));
        } catch (NumberFormatException e) {
            throw new ApiError(404, "No such page");
        }
        sendHtml(r, 200, "<h1>" + escape(ApiContent.str(record, "title")) + "</h1><p>"
                + escape(ApiContent.str(record, "description")) + "</p>");
    }

    /** pages/{terms,privacy,cookies,gdpr}.html: the legal pages the global config links to. */
    private void legalPage(Request r) throws ApiError {
        String[][] pages = {
                {"terms.html", "Terms of use", "Use of this service is subject to these terms."},
                {"privacy.html", "Privacy policy", "How your account details and listening are kept and used."},
                {"cookies.html", "Cookie policy", "Which cookies and similar data this service stores."},
                {"gdpr.html", "Your data", "You may ask to see, correct or delete the data kept about you."}};
        for (String[] page : pages) {
            if (r.path.length == 2 && page[0].equals(r.segment(1))) {
                sendHtml(r, 200, "<h1>" + page[1] + "</h1><p>" + page[2] + "</p>");
                return;
            }
        }
        throw new ApiError(404, "No such page");
    }

    // ---------------------------------------------------------------------------------------------
    // Answers
    // ---------------------------------------------------------------------------------------------

    private void sendList(Request r, JsonArray list) {
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        send(r, 200, answer);
    }

    private void sendData(Request r, JsonElement data) {
        sendData(r, 200, data);
    }

    private void sendData(Request r, int status, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        send(r, status, answer);
    }

    private void send(Request r, int status, JsonElement json) {
        send(r, r.exchange, status, json);
    }

    private void send(Request r, HttpExchange exchange, int status, JsonElement json) {
        if (r != null)
            r.status = status;
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(exchange, status, bytes);
    }

    private void sendHtml(Request r, int status, String body) {
        r.status = status;
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        r.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        write(r.exchange, status, bytes);
    }

    private static void write(HttpExchange exchange, int status, byte[] bytes) {
        try {
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream body = exchange.getResponseBody();
            body.write(bytes);
            body.flush();
        } catch (IOException e) {
            // the client went away, or an answer was already under way
        }
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    private static String stringOf(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static int intOf(JsonObject json, String key) throws ApiError {
        JsonElement value = json.get(key);
        try {
            if (value != null && value.isJsonPrimitive())
                return value.getAsInt();
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ApiError(400, key + " must be a number");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String join(String[] parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts)
            text.append(text.length() > 0 ? "/" : "").append(part);
        return text.toString();
    }
}
