package com.snail.download;

import android.content.Context;
import android.util.Log;

import com.snail.download.provider.DLProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DownloadMessageDao;
import unnamed.DownloadTask;

/**
 * Starts, tracks and stops downloads. Each download runs as a com.snail.download.DownloadTask on a
 * small pool; its record (unnamed.DownloadTask) is kept while it runs and, for resumable downloads,
 * saved through DLProvider so that a later start continues where the file stopped.
 */
public class DLDownLoadManager {
    public static boolean DEBUG = false;

    private static DLDownLoadManager instance;

    private Context context;
    /**
     * At most three downloads transfer at once; later ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** Running downloads by task id. */
    private final Map<String, com.snail.download.DownloadTask> runningTasks = new ConcurrentHashMap<>();
    /** Records of stopped, unfinished downloads by task id (saved ones are read at init). */
    private final Map<String, DownloadTask> savedRecords = new ConcurrentHashMap<>();

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Synchronized so two threads cannot create two managers.
     */
    public static synchronized DLDownLoadManager getInstance() {
        if (instance == null) {
            instance = new DLDownLoadManager();
        }
        return instance;
    }

    /**
     * Points DLProvider at this app's authority and reads the records of downloads that an earlier
     * run left unfinished.
     */
    public void init(Context context) {
        // Only the application context is kept, so the singleton holds no activity. init must run
        // before start, which hands this context to the DAO and the tasks.
        this.context = context.getApplicationContext();
        DLProvider.init(this.context.getPackageName() + ".download.provider");
        for (DownloadTask record : DownloadMessageDao.getInstance(this.context).findAll()) {
            savedRecords.put(record.getTaskId(), record);
        }
        if (DEBUG) Log.d("DLDownLoad", "init: saved records " + savedRecords.size());
    }

    /**
     * Starts the download unless one with the same task id is running. A resumable download
     * continues from the saved record of an earlier, interrupted run.
     */
    public void start(DownloadInfo info, DownloadListener listener) {
        String key = info.getTaskId();
        // A second start for a running id is ignored, and its listener is not attached.
        if (runningTasks.containsKey(key)) {
            return;
        }
        DownloadTask record = null;
        if (info.isResumable()) {
            // Only resumable downloads look for a record: first in memory, then in storage.
            record = savedRecords.get(key);
            if (record == null) {
                record = DownloadMessageDao.getInstance(context).findByTaskId(key);
            }
        }
        // A record whose temp file is gone cannot continue, so the download starts fresh.
        if (record == null || !FileUtils.fileExists(info.getDir(), record.getTempFileName())) {
            record = new DownloadTask(key, info.getUrl(), info.getDir(), info.getFileName(),
                    FileUtils.getTempName(info.getFileName()));
        }
        // No longer a stopped record; onTaskStopped puts it back if the task stops again.
        savedRecords.remove(key);
        record.setRunning(true);
        com.snail.download.DownloadTask task = new com.snail.download.DownloadTask(context, record, info.isResumable(), true);
        task.setListener(listener);
        // Registered before execute, so a task that ends at once still finds its entry to remove.
        runningTasks.put(key, task);
        executor.execute(task);
    }

    /** Stops a running download; its partial file and record stay for a later start. */
    public void cancel(String key) {
        com.snail.download.DownloadTask task = runningTasks.get(key);
        if (task != null) {
            // The task reports back through onTaskStopped, which moves its record to savedRecords.
            task.stopTask();
        }
    }

    /** The record of a running or interrupted download, or null. */
    public DownloadTask getTask(String key) {
        // The running task's record comes first; it is the current one.
        com.snail.download.DownloadTask task = runningTasks.get(key);
        if (task != null) {
            return task.getTask();
        }
        return savedRecords.get(key);
    }

    void onTaskStopped(String id) {
        com.snail.download.DownloadTask task = runningTasks.remove(id);
        if (task != null) {
            // Kept so getTask and a later start can find the interrupted download.
            savedRecords.put(id, task.getTask());
        }
    }

    void onTaskEnded(String id) {
        // An ended download is forgotten in both maps.
        runningTasks.remove(id);
        savedRecords.remove(id);
    }
}
