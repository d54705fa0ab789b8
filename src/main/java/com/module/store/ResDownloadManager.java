/*
 * Process-wide singleton that downloads store resources into per-type folders and passes download
 * events on to registered listeners. enqueueDownload starts a user download at once.
 * downloadNextPending builds a one-time queue of missing sticker files and starts them one by one,
 * with each finish or error pulling the next. On finish, a worker thread registers the file with
 * LocalResManager and deletes it if rejected. The main thread then notifies listeners, sends
 * stats, continues the queue and posts a FilterChangedEvent. File names and task ids are both the
 * MD5 hex of the URL.
 */
package com.module.store;

import android.text.TextUtils;

import com.snail.utilsdk.LogUtils;
import com.library.utils.ThreadUtils;
import com.module.AppApplication;
import com.snail.download.DLDownLoadManager;
import com.snail.download.DownloadInfo;
import com.snail.download.DownloadListener;
import com.snail.utilsdk.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.EventTracker2;
import unnamed.DownloadTask;
import unnamed.FilterChangedEvent;
import unnamed.Md5Util;
import unnamed.StickerConfig;

/**
 * 资源下载管理器
 **/
public class ResDownloadManager {

    private static final String TAG = "com.module.store.ResDownloadManager";
    private static ResDownloadManager instance;
    /**
     * Copy-on-write, so callbacks can iterate while listeners are added or removed.
     */
    private CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first downloadNextPending call with network; once built it is never rebuilt,
     * even after being emptied or cleared.
     */
    private LinkedList<DownloadInfo> pendingQueue;
    /**
     * Only ever set to true. After the first downloadNextPending with network, every finish or
     * error pulls the next pending sticker, including those from enqueueDownload.
     */
    private boolean continueDownloading;
    //资源类型映射
    private Map<String, LocalResManager.ResType> resTypes = new HashMap<>();
    // resKey : resName
    // use for log
    private Map<String, String> resNames = new HashMap<>();
    /**
     * Shared by every download started here; each callback forwards to all registered listeners in
     * order.
     */
    private DownloadListener.DownloadListenerAdapter downloadListener = new DownloadListener.DownloadListenerAdapter() {
        @Override
        public void onProgress(final DownloadTask info, int progress) {
            LogUtils.logDebug(TAG, "onProgress" + info.getUrl() + " --> " + progress);
            for (DownloadListener listener : listeners) {
                listener.onProgress(info, progress);
            }

        }

        @Override
        public void onError(final DownloadTask info, int errorCode, String errorMag) {
            LogUtils.logDebug(TAG, "onError" + (info == null ? "null" : info.getUrl()) + " --> " +
                    errorMag);
            for (DownloadListener listener : listeners) {
                listener.onError(info, errorCode, errorMag);
            }
            // Failure stats are sent only for URLs with a recorded name, which only
            // enqueueDownload records; the name is kept after an error.
            if (info != null && !TextUtils.isEmpty(info.getUrl())) {
                if (!TextUtils.isEmpty(resNames.get(info.getUrl()))) {
                    EventTracker2.event("shop_res_data_download_fail")
                            .put("eb_key1", resNames.get(info.getUrl()))
                            .put("eb_key2", errorMag == null ? "unknown" : errorMag).send();
                }
            }
            if (continueDownloading) {
                downloadNextPending();
            }
        }

        @Override
        public void onConnecting(final DownloadTask info) {
            LogUtils.logDebug(TAG, "onConnecting" + info.getUrl());
            for (DownloadListener listener : listeners) {
                listener.onConnecting(info);
            }
        }

        @Override
        public void onStart(final DownloadTask info) {
            LogUtils.logDebug(TAG, "onStart" + info.getUrl());
            for (DownloadListener listener : listeners) {
                listener.onStart(info);
            }
        }

        @Override
        public void onStopped(final DownloadTask info) {
            LogUtils.logDebug(TAG, "onStop" + info.getUrl());
            for (DownloadListener listener : listeners) {
                listener.onStopped(info);
            }
            // A stop that is not a pause empties the sticker queue; the queue then exists but is
            // empty, so later downloadNextPending calls start nothing.
            if (!info.isPaused() && pendingQueue != null) {
                pendingQueue.clear();
            }
        }

        @Override
        public void onFinish(final DownloadTask info) {
            LogUtils.logDebug(TAG, "onSuccess" + info.getUrl());
            // Registering the file runs off the main thread; listener calls and map updates run
            // back on the main thread.
            ThreadUtils.executeParallel(new Runnable() {
                @Override
                public void run() {
                    // The type recorded at start picks the folder, so localPath rebuilds the exact
                    // file the download wrote.
                    final LocalResManager.ResType resType = resTypes.get(info.getUrl());
                    final String resPath = localPath(resType, info.getUrl());
                    if (!LocalResManager.getInstance().addResource(resType, resPath)) {
                        // 未能加入资源，删除下载文件
                        new File(resPath).delete();
                    }
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (DownloadListener listener : listeners) {
                                listener.onFinish(info);
                            }
                            if (info != null && !TextUtils.isEmpty(info.getUrl())) {
                                if (!TextUtils.isEmpty(resNames.get(info.getUrl()))) {
                                    EventTracker2.event("shop_res_download_success")
                                            .put("eb_key1", resNames.get(info.getUrl())).send();
                                    resNames.remove(info.getUrl());
                                }
                            }
                            if (continueDownloading) {
                                downloadNextPending();
                            }
                            // resType was captured above, so the posted event still names the type
                            // after the map entry is removed.
                            resTypes.remove(info.getUrl());
                            EventBus.getDefault().post(new FilterChangedEvent(resType));
                        }
                    });
                }
            });
        }
    };

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized ResDownloadManager getInstance() {
        if (instance == null) {
            instance = new ResDownloadManager();
        }
        return instance;
    }

    public synchronized void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void downloadNextPending() {
        // Without network nothing changes: the flag keeps its value and the queue is not built.
        if (!NetworkUtil.isNetworkAvailable(AppApplication.getAppContext())) {
            return;
        }
        continueDownloading = true;
        if (pendingQueue == null) {
            pendingQueue = new LinkedList<>();
            // Looks only at the first two sticker URLs and queues those whose file is missing. For
            // example, with five URLs where the first is already on disk, only the second is
            // queued.
            for (int i = 0; i < StickerConfig.stickerUrls.length && i < 2; i++) {
                File file = new File(localPath(LocalResManager.ResType.STICKER, StickerConfig.stickerUrls[i]));
                if (!file.exists()) {
                    String url = StickerConfig.stickerUrls[i];
                    DownloadInfo info = downloadInfo(LocalResManager.ResType.STICKER, url);
                    resTypes.put(url, LocalResManager.ResType.STICKER);
                    pendingQueue.add(info);
                }
            }
        }
        // Starts at most one download per call; an empty queue just returns.
        DownloadInfo next = pendingQueue.pollFirst();
        if (next != null) {
            DLDownLoadManager.getInstance().start(next, downloadListener);
        }
    }


    /**
     * Starts at once, bypassing the pending queue; the listener is added only once and stays until
     * removeListener.
     */
    public DownloadInfo enqueueDownload(LocalResManager.ResType type, String url, String resName, DownloadListener listener) {
        DownloadInfo downloadInfo = downloadInfo(type, url);
        addListener(listener);
        resTypes.put(url, type);
        resNames.put(url, resName);
        DLDownLoadManager.getInstance().start(downloadInfo, downloadListener);
        return downloadInfo;
    }

    /** The download of url into type's folder, named by the URL's MD5. */
    private DownloadInfo downloadInfo(LocalResManager.ResType type, String url) {
        return new DownloadInfo.Builder().setTaskId(hashKey(url))
                .setUrl(url)
                .setDir(resDir(type))
                .setFileName(Md5Util.md5Hex(url.getBytes())).build();
    }

    public void cancelDownload(String url) {
        DLDownLoadManager.getInstance().cancel(url);
    }


    public static String hashKey(String url) {
        // Null or empty URLs come back unchanged; otherwise the result is the same MD5 hex used as
        // the file name.
        return TextUtils.isEmpty(url) ? url : Md5Util.md5Hex(url.getBytes());
    }

    public static String localPath(LocalResManager.ResType resType, String url) {
        // Matches downloadInfo's folder plus file name, so it points at the file a download
        // writes.
        return TextUtils.isEmpty(url) ? url : resDir(resType) + "/" + Md5Util.md5Hex(url.getBytes());
    }

    private static String resDir(LocalResManager.ResType resType) {
        // Only STICKER, FILTER and TEMPLATE map to folders; any other value, including null, gives
        // null.
        return resType == LocalResManager.ResType.STICKER ? StorePaths.stickerDir :
                resType == LocalResManager.ResType.FILTER ? StorePaths.filterDir :
                        resType == LocalResManager.ResType.TEMPLATE ? StorePaths.templateDir :
                                null;
    }
}
