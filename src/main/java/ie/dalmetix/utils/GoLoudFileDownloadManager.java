/*
 * Wraps the Android DownloadManager in a process-wide singleton that starts downloads by file
 * name, reports their state and deletes them, publishing DownloadStatus objects to
 * java.util.Observable observers. Each addDownload builds a Downloader that enqueues a request,
 * records the system download id against the file name in fileIds, and starts a thread polling
 * that download about every 750 ms. The poll threads send progress snapshots, a receiver
 * registered in the constructor for ACTION_DOWNLOAD_COMPLETE sends the final result, and
 * deleteDownload sends DELETED. Directory, network and roaming settings are read when a Downloader
 * is built, so they must be set before addDownload.
 */
package ie.dalmetix.utils;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.renvolia.framework.utils.FileUtils;
import com.renvolia.framework.utils.Log;

import ie.dalmetix.utils.GoLoudFileDownloadManager.DownloadStatus.StatusType;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

public class GoLoudFileDownloadManager extends Observable {

    /**
     * Created by the first getInstance call with a non-null context and cleared by close.
     */
    private static GoLoudFileDownloadManager instance;
    /**
     * Kept from the first getInstance call; used to register and unregister the receiver and to
     * resolve the app-specific files directory.
     */
    private final Context context;
    /**
     * Maps a DownloadManager id to the file name it was started for; written by the Downloader
     * constructor, removed by Downloader.delete, and read to fill DownloadStatus.id, which is null
     * for an id not in the map.
     */
    private HashMap<Long, String> fileIds = new HashMap<Long, String>();
    private DownloadManager dm;

    /**
     * Keyed by file name, so adding the same name again closes and replaces the earlier
     * Downloader.
     */
    private HashMap<String, Downloader> downloaderMap = new HashMap<String, Downloader>();

    /**
     * Read in the Downloader constructor to choose the public Downloads folder or the app's
     * external files folder as destination.
     */
    private boolean publicDownloadDir = true;
    /**
     * Used by getFilePath, downloadExists and deleteFile; setPublicDownloadDir keeps it pointing
     * where new downloads are written.
     */
    private String downloadDir = null;
    /**
     * Bitmask of Request.NETWORK_* values; defaults to allowing both Wi-Fi and mobile data.
     */
    private int allowedNetworkTypeFlags = DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE;
    private boolean allowedOverRoaming = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    // Defaults to 0 when the broadcast carries no id extra.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    Query query = new Query();
                    query.setFilterById(downloadId);
                    // This cursor is closed once the status has been read.
                    Cursor c = dm.query(query);

                    // Null when Downloader.delete has already removed this id from fileIds.
                    String fileId = fileIds.get(downloadId);
                    DownloadStatus downloadStatus = new DownloadStatus();
                    downloadStatus.id = fileId;
                    // Progress is set to 100 whether the download succeeded or failed.
                    downloadStatus.progress = 100f;
                    // When the query returns no row, for example after dm.remove, status stays
                    // null while progress is still 100.
                    if (c.moveToFirst()) {
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                            downloadStatus.status = StatusType.COMPLETE_SUCCESS;
                        } else {
                            downloadStatus.status = StatusType.COMPLETE_FAILED;
                        }
                    }
                    c.close();

                    // Observable only delivers notifyObservers after setChanged, so dropping this
                    // call would silence the completion notice.
                    setChanged();
                    notifyObservers(downloadStatus);

                    break;
            }
        }

    };

    /**
     * Registers the completion receiver, which close must unregister, and starts with the public
     * Downloads path to match publicDownloadDir being true.
     */
    protected GoLoudFileDownloadManager(final Context context) {
        this.context = context;
        dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        context.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        downloadDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * Returns null for a null context; later calls reuse the first instance and ignore their
     * context argument.
     */
    public static GoLoudFileDownloadManager getInstance(final Context context) {
        if (context == null)
            return null;

        if (instance == null) {
            instance = new GoLoudFileDownloadManager(context);
        }
        return instance;
    }

    /**
     * Switching changes where later downloads go and where file lookups look, so files written
     * under the other directory are no longer found by downloadExists, getFilePath or deleteFile.
     */
    public void setPublicDownloadDir(boolean yesno) {
        this.publicDownloadDir = yesno;
        if (yesno) {
            downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        } else {
            // getExternalFilesDir can return null; the previous directory is then kept.
            File filesDir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Skipped when getExternalFilesDir returns null, as the comment above says.
            if (filesDir != null)
                downloadDir = filesDir.getAbsolutePath();
        }
    }

    /**
     * Applies only to Downloaders created after this call.
     */
    public void setAllowedNetworkTypes(int flags) {
        allowedNetworkTypeFlags = flags;
    }

    public void setAllowedOverRoaming(boolean yesno) {
        allowedOverRoaming = yesno;
    }

    public String getFilePath(String fileName) {
        if (!downloadExists(fileName))
            return null;
        return Uri.fromFile(new File(downloadDir, fileName)).toString();
    }

    /**
     * A null url or fileName is ignored silently. The description argument reaches the
     * three-argument Downloader constructor as its title, so it becomes the request title and no
     * request description is set.
     */
    public void addDownload(String url, String fileName, String description, boolean deleteIfExists) {
        if (url == null || fileName == null)
            return;

        if (deleteIfExists) {
            // Removes any file of this name from downloadDir before the new request is queued.
            deleteFile(fileName);
        }

        Downloader previous = downloaderMap.put(fileName, new Downloader(url, fileName, description));
        if (previous != null)
            previous.close();
    }

    private void deleteFile(String fileName) {
        // Targets downloadDir plus fileName, not the DownloadManager entry.
        FileUtils.delete(downloadDir, fileName);
    }

    /**
     * The url is only null-checked. The system download is removed and its poller stopped before
     * the map entry and file go, and DELETED is sent even when no Downloader existed for this
     * name.
     */
    public void deleteDownload(String url, String fileName) {
        if (url == null || fileName == null)
            return;

        Downloader downloader = downloaderMap.get(fileName);
        if (downloader != null) {
            downloader.delete();
            downloader.close();
        }
        downloaderMap.remove(fileName);
        deleteFile(fileName);

        DownloadStatus downloadStatus = new DownloadStatus();
        downloadStatus.id = fileName;
        downloadStatus.status = StatusType.DELETED;

        setChanged();
        // Observers receive this on the calling thread, unlike poll updates.
        notifyObservers(downloadStatus);
    }

    /**
     * Queries DownloadManager synchronously; returns null for names not added through addDownload
     * on this instance or already deleted.
     */
    public DownloadStatus getStatus(String fileName) {
        Downloader downloader = downloaderMap.get(fileName);
        if (downloader != null) {
            return downloader.getStatus();
        }
        return null;
    }

    public void cancelDownload(String url, String fileName) {
        // Identical to deleteDownload, so observers see DELETED; CANCELED is never assigned
        // anywhere in this file.
        deleteDownload(url, fileName);
    }

    /**
     * Checks only that a file of this name is in downloadDir, not whether its download finished.
     */
    public boolean downloadExists(String fileName) {
        if (fileName == null)
            return false;
        return FileUtils.exists(downloadDir, fileName);
    }

    /**
     * Stops every poll thread but leaves queued system downloads running and the map filled. A
     * second call unregisters a receiver that is no longer registered, which Context rejects with
     * IllegalArgumentException.
     */
    public void close() {
        if (instance == this)
            instance = null;
        context.unregisterReceiver(receiver);
        Iterator<Map.Entry<String, Downloader>> it = downloaderMap.entrySet().iterator();
        while (it.hasNext()) {
            it.next().getValue().close();
        }
    }

    /**
     * One per file name; owns the system download id and its poll thread.
     */
    private class Downloader {
        /**
         * Remains 0 until enqueue returns, and also when the constructor returns early.
         */
        private long downloadId;
        private ProgressUpdateRunnable progressUpdateRunnable;

        public Downloader(String url, String fileName, String title) {
            // Passes a null description, so the request gets none.
            this(url, fileName, title, null);
        }

        @SuppressWarnings("deprecation")
        public Downloader(String url, String fileName, String title, String description) {
            // An early return leaves downloadId at 0 and starts no poller.
            if (url == null || fileName == null) {
                return;
            }

            Request request = new Request(Uri.parse(url));
            // Falls back to the file name when no title is given.
            request.setTitle(title != null ? title : fileName);
            if (description != null)
                request.setDescription(description);
            request.setAllowedNetworkTypes(allowedNetworkTypeFlags);
            request.setAllowedOverRoaming(allowedOverRoaming);

            if (publicDownloadDir) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            } else {
                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
            }

            progressUpdateRunnable = new ProgressUpdateRunnable();
            // The poll thread starts before enqueue assigns downloadId; its first query comes only
            // after the initial 750 ms sleep.
            new Thread(progressUpdateRunnable).start();

            downloadId = dm.enqueue(request);

            // Lets the completion receiver and status queries map the system id back to the file
            // name.
            fileIds.put(downloadId, fileName);
        }

        public void delete() {
            // After this the id is gone from fileIds, so any later completion broadcast for it
            // carries a null file name.
            dm.remove(downloadId);
            fileIds.remove(downloadId);
        }

        /**
         * One-shot snapshot of the download. If no row is found or the query throws, the result
         * keeps a null id and status and progress 0.
         */
        public DownloadStatus getStatus() {
            Query query = new Query();
            query.setFilterById(downloadId);
            Cursor cursor = null;
            DownloadStatus downloadStatus = new DownloadStatus();

            try {
                cursor = dm.query(query);
                if (cursor.moveToFirst()) {
                    int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Sizes are read with getLong. A total size of -1
                    // (unknown) keeps progress at 0.
                    long size = cursor.getLong(sizeIndex);
                    long downloaded = cursor.getLong(downloadedIndex);
                    int status = cursor.getInt(statusIndex);

                    float progress = 0.0f;
                    // Progress is a percentage: 2,500,000 of 10,000,000 bytes gives 25.0.
                    if (size != -1) progress = downloaded * 100.0f / size;

                    String fileId = fileIds.get(downloadId);
                    downloadStatus.id = fileId;

                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            // Paused downloads are reported as still in progress.
                            downloadStatus.status = StatusType.IN_PROGRESS;
                            break;
                        case DownloadManager.STATUS_PENDING:
                            downloadStatus.status = StatusType.NOT_STARTED;
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            downloadStatus.status = StatusType.IN_PROGRESS;
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            downloadStatus.status = StatusType.COMPLETE_SUCCESS;
                            break;
                        case DownloadManager.STATUS_FAILED:
                            downloadStatus.status = StatusType.COMPLETE_FAILED;
                            break;
                        default:
                            downloadStatus.status = StatusType.NOT_STARTED;
                            break;
                    }

                    downloadStatus.progress = progress;
                }
            } catch (Exception e) {
                Log.w(e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }

            return downloadStatus;
        }

        public void close() {
            // The poller notices this only after its current sleep and query, so one more update
            // may still arrive.
            if (progressUpdateRunnable != null)
                progressUpdateRunnable.setRunning(false);
            progressUpdateRunnable = null;
        }

        private class ProgressUpdateRunnable implements Runnable {
            /**
             * Volatile, so another thread's setRunning(false) is seen by the poller.
             */
            private volatile boolean running;
            /**
             * Last computed percentage, checked after each tick to decide whether to stop.
             */
            private float progress;

            public void setRunning(boolean running) {
                this.running = running;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                running = true;
                Cursor cursor = null;
                DownloadStatus downloadStatus;

                try {
                    while (running) {
                        try {
                            // Interval between polls; an interrupt is only logged and the loop
                            // carries on.
                            Thread.sleep(750);
                        } catch (InterruptedException e) {
                            Log.w(android.util.Log.getStackTraceString(e));
                        }

                        Query query = new Query();
                        query.setFilterById(downloadId);
                        // A fresh cursor is opened on every tick and closed at the end of that
                        // tick.
                        cursor = dm.query(query);
                        if (cursor.moveToFirst()) {
                            int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            long size = cursor.getLong(sizeIndex);
                            long downloaded = cursor.getLong(downloadedIndex);
                            int status = cursor.getInt(statusIndex);

                            progress = 0.0f;
                            if (size != -1) progress = downloaded * 100.0f / size;

                            String fileId = fileIds.get(downloadId);
                            downloadStatus = new DownloadStatus();
                            downloadStatus.id = fileId;

                            switch (status) {
                                case DownloadManager.STATUS_PAUSED:
                                    downloadStatus.status = StatusType.IN_PROGRESS;
                                    break;
                                case DownloadManager.STATUS_PENDING:
                                    downloadStatus.status = StatusType.NOT_STARTED;
                                    break;
                                case DownloadManager.STATUS_RUNNING:
                                    downloadStatus.status = StatusType.IN_PROGRESS;
                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    downloadStatus.status = StatusType.COMPLETE_SUCCESS;
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    downloadStatus.status = StatusType.COMPLETE_FAILED;
                                    // A failed download ends polling after this tick's
                                    // notification.
                                    running = false;
                                    break;
                                default:
                                    downloadStatus.status = StatusType.NOT_STARTED;
                                    break;
                            }

                            downloadStatus.progress = progress;

                            setChanged();
                            // Observers are called on this background thread, so UI work in them
                            // must be moved to the main thread.
                            notifyObservers(downloadStatus);
                        } else {
                            // No row means the download no longer exists, for example after
                            // dm.remove, so polling ends.
                            running = false;
                        }
                        cursor.close();
                        // Stops polling once progress reaches 99%, so the final 100% state arrives
                        // only through the completion broadcast. A download that fails or is
                        // removed stops polling as well.
                        if (progress >= 99f)
                            running = false;
                    }
                } catch (Exception e) {
                    // The try encloses the whole loop, so any exception ends polling for good.
                    Log.w(e.getMessage());
                } finally {
                    // Closes a cursor left open when an exception struck mid-tick.
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                }
            }
        }

    }

    /**
     * Status message sent to observers: progress is a 0 to 100 percentage, id the file name, and
     * status may be null when the system query found no row.
     */
    public static class DownloadStatus {
        public float progress;
        public StatusType status;
        public String id;

        /**
         * CANCELED is declared but never assigned in this file.
         */
        public enum StatusType {
            NOT_STARTED,
            IN_PROGRESS,
            COMPLETE_SUCCESS,
            COMPLETE_FAILED,
            CANCELED,
            DELETED,
        }

    }

}
