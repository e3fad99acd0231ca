package com.renvolia.framework.model.okhttp3;

import android.content.Context;

import com.renvolia.framework.utils.Log;

import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A feed fetched over HTTP with OkHttp. startFeed loads the URL (again every updateInterval
 * seconds when that is above 0) and hands the body to parseData, where subclasses parse it and
 * notify their observers with the result. A load that fails more than maxLoadErrors times in a row
 * reaches the observers as the Exception; when a cache is on, the last good body is parsed
 * instead. GET by default, POST with setPostData, PATCH with setPatchRequest(true).
 */
public class Feed extends java.util.Observable {

    private static final long RETRY_DELAY_MS = 1000;

    private static OkHttpClient okHttpClient;

    /**
     * Runs the loads started by startFeed; the threads are daemons so that a pending reload never
     * keeps a process alive.
     */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, r -> {
        Thread thread = new Thread(r, "Feed");
        thread.setDaemon(true);
        return thread;
    });

    private String url;
    private String postData;
    private boolean patchRequest = false;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private int maxLoadErrors = 0;
    private int loadErrors = 0;
    private boolean backgroundUpdate = true;
    private int updateIntervalSecs = -1;

    private File cacheDir;

    /**
     * Raised by every start and stop, so that a load or reload scheduled before it is dropped.
     */
    private volatile int generation = 0;
    private ScheduledFuture<?> pending;

    /**
     * One client for all feeds and for the app's other requests, so they share its connection
     * pool.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void clearPostData() {
        postData = null;
    }

    public void setPatchRequest(boolean patchRequest) {
        this.patchRequest = patchRequest;
    }

    /**
     * Sets a request header, replacing any earlier value of the same name; a null value removes it.
     */
    public synchronized void replaceHeader(String name, String value) {
        if (value == null)
            headers.remove(name);
        else
            headers.put(name, value);
    }

    /**
     * With the cache on, each good GET body is kept in the app's cache directory and used when a
     * later load of the same URL fails.
     */
    public void setCache(Context context, boolean useCache) {
        cacheDir = useCache ? new File(context.getCacheDir(), "feeds") : null;
    }

    /**
     * How many failed loads in a row are retried before the failure is reported; 0 reports the
     * first one.
     */
    public void setMaxLoadErrors(int maxLoadErrors) {
        this.maxLoadErrors = maxLoadErrors;
    }

    /**
     * On (the default), the feed reloads itself every updateInterval seconds; off, it loads only
     * when started.
     */
    public void setBackgroundUpdate(boolean backgroundUpdate) {
        this.backgroundUpdate = backgroundUpdate;
    }

    /**
     * Seconds between reloads; -1 (or 0) loads once.
     */
    public void setUpdateInterval(int updateIntervalSecs) {
        this.updateIntervalSecs = updateIntervalSecs;
    }

    /**
     * Starts loading from scratch on a background thread, dropping any load or reload still pending
     * from an earlier start.
     */
    public void startFeed() {
        if (url == null) {
            Log.w("startFeed: no URL set");
            return;
        }

        final int startGeneration;
        synchronized (this) {
            cancelPending();
            startGeneration = ++generation;
            loadErrors = 0;
        }

        schedule(new Runnable() {
            @Override
            public void run() {
                runLoad(startGeneration, true);
            }
        }, 0);
    }

    public synchronized void stopFeed() {
        cancelPending();
        generation++;
    }

    /**
     * One load on the calling thread, with no reloads.
     */
    public void load() {
        if (url == null) {
            Log.w("load: no URL set");
            return;
        }

        int loadGeneration;
        synchronized (this) {
            loadErrors = 0;
            loadGeneration = generation;
        }
        while (!runLoad(loadGeneration, false)) ;
    }

    /**
     * Returns false when the load failed and should be tried again at once (only for load()).
     */
    private boolean runLoad(final int loadGeneration, final boolean scheduled) {
        if (loadGeneration != generation) return true;

        try {
            loadFeed();
            loadErrors = 0;
        } catch (Exception e) {
            Log.e("Load of " + url + " failed: " + e);
            loadErrors++;
            if (loadErrors > maxLoadErrors) {
                loadErrors = 0;
                if (!loadFromCache()) {
                    setChanged();
                    notifyObservers(e);
                }
            } else if (!scheduled) {
                return false;
            } else if (updateIntervalSecs <= 0 || !backgroundUpdate) {
                schedule(new Runnable() {
                    @Override
                    public void run() {
                        runLoad(loadGeneration, true);
                    }
                }, RETRY_DELAY_MS);
                return true;
            }
        }

        if (scheduled && backgroundUpdate && updateIntervalSecs > 0) {
            schedule(new Runnable() {
                @Override
                public void run() {
                    runLoad(loadGeneration, true);
                }
            }, updateIntervalSecs * 1000L);
        }
        return true;
    }

    private synchronized void schedule(Runnable task, long delayMs) {
        pending = executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    private void cancelPending() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }

    /**
     * Requests the URL, reports the HTTP status to onResponseCode and passes the body, of an error
     * status too, to parseData; only a request that gets no response fails.
     */
    protected void loadFeed() throws Exception {
        Request.Builder builder = new Request.Builder().url(url);
        synchronized (this) {
            for (Map.Entry<String, String> header : headers.entrySet())
                builder.header(header.getKey(), header.getValue());
        }

        String body = postData;
        if (body != null || patchRequest) {
            String contentType = headers.get("Content-type");
            RequestBody requestBody = RequestBody.create(MediaType.parse(contentType != null ? contentType : "text/plain; charset=utf-8"), body != null ? body : "");
            if (patchRequest)
                builder.patch(requestBody);
            else
                builder.post(requestBody);
        }

        try (Response response = getOkHttpClient().newCall(builder.build()).execute()) {
            onResponseCode(response.code());
            if (!response.isSuccessful())
                Log.w("HTTP " + response.code() + " for " + url);

            byte[] data = response.body() != null ? response.body().bytes() : new byte[0];
            parseData(new ByteArrayInputStream(data));

            if (response.isSuccessful() && body == null && !patchRequest)
                saveToCache(data);
        }
    }

    /**
     * Called with the HTTP status of each response, before its body is parsed.
     */
    protected void onResponseCode(int code) {
    }

    /**
     * Subclasses parse the body here and notify their observers; by default the body is handed to
     * parseData(InputSource).
     */
    public void parseData(InputStream is) {
        parseData(new InputSource(is));
    }

    public void parseData(InputSource is) {
    }

    /**
     * Parses a bundled res/raw copy of the feed on the calling thread, as if it had been loaded.
     */
    public void loadFromResource(Context context, int resId) {
        try (InputStream is = context.getResources().openRawResource(resId)) {
            parseData(is);
        } catch (Exception e) {
            Log.e("Resource " + resId + " not loaded: " + e);
        }
    }

    private File getCacheFile() {
        if (cacheDir == null || url == null) return null;
        return new File(cacheDir, Integer.toHexString(url.hashCode()));
    }

    private void saveToCache(byte[] data) {
        File file = getCacheFile();
        if (file == null) return;

        cacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.w("Cache not written for " + url + ": " + e.getMessage());
        }
    }

    private boolean loadFromCache() {
        File file = getCacheFile();
        if (file == null || !file.exists()) return false;

        Log.d("Using cached copy of " + url);
        try (InputStream is = new FileInputStream(file)) {
            parseData(is);
            return true;
        } catch (Exception e) {
            Log.w("Cache not read for " + url + ": " + e.getMessage());
            return false;
        }
    }
}
