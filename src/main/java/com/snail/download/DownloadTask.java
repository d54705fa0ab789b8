/*
 * Runs one HTTP download on a worker thread and reports its stages to a DownloadListener on the
 * main thread. run() follows redirects and retries, handleConnection sizes the file, and
 * writeToFile appends the body to a temp file at the saved offset. Stop, progress and error paths
 * persist the record of resumable tasks and tell DLDownLoadManager when the task stops or ends.
 * Events are posted as numbered Handler messages whose values wait in fields until dispatched.
 */
package com.snail.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.snail.utilsdk.NetworkUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.DownloadMessageDao;

/**
 * description 单个download任务执行类
 */
class DownloadTask implements Runnable {
    private static final boolean LOG_ENABLED = DLDownLoadManager.DEBUG;

    private DownloadListener listener;
    private Context context;
    private unnamed.DownloadTask task;

    /**
     * Each counter caps the loop in run() at three; resetCounters clears them after a stop or
     * error so a rerun starts fresh.
     */
    private int redirectCount = 0;
    private int retryCount = 0;
    private long lastUpdateTime = System.currentTimeMillis();
    private int progress;

    private boolean finished;
    private boolean resumable;
    private boolean autoStart;
    private boolean stopped;
    private int errorCode;
    /**
     * errorCode, errorMessage and stopped are written on the worker thread and read when the
     * matching message is handled, so a second post before handling replaces the first values.
     */
    private String errorMessage;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread; codes 0 to 5 are sent
     * by onConnecting, onStart, postStopped, publishProgress, postError and onFinish.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dispatchConnecting();
            } else if (msg.what == 1) {
                dispatchStart();
            } else if (msg.what == 2) {
                dispatchStopped();
            } else if (msg.what == 3) {
                dispatchProgress();
            } else if (msg.what == 4) {
                dispatchError();
            } else if (msg.what == 5) {
                dispatchComplete();
            }
        }
    };

    DownloadTask(Context context, unnamed.DownloadTask task, boolean resumable, boolean autoStart) {
        this.context = context;
        this.task = task;
        this.resumable = resumable;
        this.autoStart = autoStart;
    }

    private String getTaskId() {
        return task.getTaskId();
    }

    public unnamed.DownloadTask getTask() {
        return task;
    }

    void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Only clears the running flag; the read loop in writeToFile sees it once its current read
     * returns and then takes the stop path.
     */
    public void stopTask() {
        if (task != null) {
            task.setRunning(false);
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (autoStart) saveTask();
        task.setRunning(true);
        onConnecting();

        // Each pass makes one request; e.g. two redirects followed by three 500 responses leave
        // the loop and report error 103.
        while (redirectCount < 3 && retryCount < 3) {
            HttpURLConnection httpConn = null;
            try {
                URL httpUrl = new URL(task.getUrl());
                httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(httpUrl.openConnection());

                httpConn.setConnectTimeout(10 * 1000);
                httpConn.setReadTimeout(10 * 1000);
                // Asks only for bytes not yet written; e.g. 5000 stored bytes send Range:
                // bytes=5000-.
                if (resumable && task.getCurrentLength() > 0) {
                    httpConn.setRequestProperty("Range", "bytes=" + task.getCurrentLength() + "-");
                }
                int responseCode = httpConn.getResponseCode();
                if (LOG_ENABLED)
                    Log.d("DLDownLoad", String.format("taskId:%s run: response code:%d", task.getTaskId(), responseCode));
                switch (responseCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    // 304 is grouped with the redirects and followed through its Location header.
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                        String redirectUrl = httpConn.getHeaderField("location");
                        if (TextUtils.isEmpty(redirectUrl)) {
                            // The return skips the error 103 at the end of run().
                            onError(102, "无法获取真实下载地址");
                            return;
                        } else {
                            task.setUrl(redirectUrl);
                            redirectCount++;
                        }
                        continue;
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_PARTIAL:
                        // An exception thrown inside handleConnection is caught below and can lead
                        // to another full request.
                        handleConnection(httpConn, responseCode);
                        return;
                    default:
                        retryCount++;
                        if (LOG_ENABLED) {
                            Log.d("DLDownLoad", String.format("taskId:%s 请求重试次数：%d", task.getTaskId(),
                                    retryCount));
                        }
                        continue;
                }
            } catch (final Exception e) {
                // With no network, or once finished is set, redirectCount is forced to 3 so the
                // loop ends without retrying.
                if (NetworkUtil.isNetworkAvailable(context) && !finished) {
                    if (LOG_ENABLED)
                        Log.d("DLDownLoad", String.format("taskId:%s 出现异常%s，请求重试次数：%d", task.getTaskId(),
                                e.getMessage(), retryCount));
                    retryCount++;
                } else {
                    if (LOG_ENABLED)
                        Log.d("DLDownLoad", String.format("taskId:%s 无网络或被取消时发生异常直接停止，不做重试", task.getTaskId()));
                    redirectCount = 3;
                }
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
        }

        if (!finished) {
            onError(103, "建立连接出错，请点击重试");
        }
    }

    private void handleConnection(HttpURLConnection httpConn, int responseCode) throws Exception {
        // A 200 carries the whole body, so writing starts again from the beginning of the file.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            task.setCurrentLength(0);
        }
        // Headers are parsed when no total is known yet or when resuming is off; a resumable task
        // keeps the total it already has.
        if (task.getTotalLength() <= 0 || !resumable) {
            parseContentLength(httpConn);
        }

        if (!FileUtils.createFile(task.getDir(), task.getTempFileName())) {
            throw new RuntimeException("Can not create file");
        }

        File targetFile = new File(task.getDir(), task.getTempFileName());
        // A temp file already at full length counts as done without reading the body, e.g. 10240
        // bytes on disk with a total of 10240.
        if (targetFile.exists() && targetFile.length() == task.getTotalLength()) {
            onFinish();
        } else {
            saveTask();
            writeToFile(httpConn, targetFile);
        }
    }

    /**
     * 写文件到本地中
     *
     * @param httpConn   http连接
     * @param targetFile 目标文件
     * @throws Exception
     */
    private void writeToFile(HttpURLConnection httpConn, File targetFile) throws Exception {
        if (!task.isRunning()) {
            onStop(false);
            return;
        }
        onStart();
        // Mode rwd writes content to the device on each write; truncating to the current length
        // drops bytes beyond it, and the seek makes new data append there.
        RandomAccessFile raf = new RandomAccessFile(targetFile, "rwd");
        raf.setLength(task.getCurrentLength());
        raf.seek(task.getCurrentLength());
        InputStream inputStream = httpConn.getInputStream();

        byte[] bytes = new byte[4096];
        int len = 0;
        // A stop takes effect before the next read of up to 4096 bytes.
        while (task.isRunning() && (len = inputStream.read(bytes)) != -1) {
            //记录文件开始位置
            long start = task.getCurrentLength() + len;
            //下载中更新进度条
            raf.write(bytes, 0, len);
            // The length grows by exactly the bytes written, e.g. 4096, 4096, then 1808 for a
            // 10000-byte body.
            task.setCurrentLength(start);
            publishProgress();
        }
        if (!task.isRunning()) {
            onStop(false);
        } else {
            onFinish();
        }
        if (inputStream != null) {
            inputStream.close();
        }
        raf.close();
    }

    /**
     * 转换文件大小
     *
     * @param httpConn
     */
    private void parseContentLength(HttpURLConnection httpConn) {
        String transferEncoding = httpConn.getHeaderField("Transfer-Encoding");
        long fileLength = -1;
        // Content-Length is read only without a Transfer-Encoding header; a missing, non-numeric
        // or above-Integer.MAX_VALUE value leaves -1.
        if (TextUtils.isEmpty(transferEncoding)) {
            try {
                String contentLength = httpConn.getHeaderField("Content-Length");
                fileLength = Integer.parseInt(contentLength);
            } catch (NumberFormatException e) {
            }
        }
        // Only a chunked transfer may go on with unknown size, storing -1 as the total; any other
        // missing length throws into the retry logic of run().
        if (fileLength == -1 && (TextUtils.isEmpty(transferEncoding) || !transferEncoding.equalsIgnoreCase("chunked"))) {
            throw new RuntimeException("Can not obtain size of download file.");
        } else {
            task.setTotalLength(fileLength);
        }
    }

    public void onConnecting() {
        if (LOG_ENABLED)
            Log.d("DLDownLoad", String.format("taskId:%s onConnecting: ", task.getTaskId()));
        if (listener != null) {
            handler.sendEmptyMessage(0);
        }
    }

    public void onStart() {
        if (LOG_ENABLED)
            Log.d("DLDownLoad", String.format("taskId:%s onStart: ", task.getTaskId()));
        if (listener != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public void publishProgress() {
        long currentTime = System.currentTimeMillis();
        // Posts at most once per 100 ms and only with a listener set, so without one neither
        // progress nor the periodic saves happen.
        if (currentTime - lastUpdateTime > 100 && listener != null) {
            int current = (int) (task.getCurrentLength() * 100 / task.getTotalLength());
            if (current > progress) {
                // Whole percent, e.g. 4000 of 10000 bytes gives 40 and saves the record; saves
                // happen only when a multiple of 20 is hit exactly on a posting tick, so a jump
                // from 39 to 41 saves nothing.
                if (current != 0 && current % 20 == 0) {
                    saveTask();
                }
                progress = current;
                if (listener != null) {
                    handler.sendEmptyMessage(3);
                }
            }
            lastUpdateTime = currentTime;
        }
    }

    public void onStop(boolean forced) {
        if (finished) return;
        // Saving before notifying the manager lets a later resume start from the offset reached.
        saveTask();
        resetCounters();
        DLDownLoadManager.getInstance().onTaskStopped(getTaskId());
        if (LOG_ENABLED)
            Log.d("DLDownLoad", String.format("taskId:%s onStop: ", task.getTaskId()));
        postStopped(forced);
    }

    public void onFinish() {
        // The record is deleted before validation, so neither a corrupt archive nor a failed
        // rename leaves a record to resume from.
        task.setCurrentLength(task.getTotalLength());
        DLDownLoadManager.getInstance().onTaskEnded(getTaskId());
        removeTask();
        // The check uses the final name's extension on the temp file, so only downloads whose
        // final name ends in .zip are opened as archives.
        if (!FileUtils.isArchiveValid(task.getDir(), task.getTempFileName(), task.getFileName())) {
            FileUtils.deleteFile(task.getDir(), task.getTempFileName());
            if (LOG_ENABLED)
                Log.d("DLDownLoad", String.format("taskId:%s onFinish: 下载文件损坏无效.", task.getTaskId()));
            postError(107, "下载文件损坏无效");
        } else {
            // moveFile fails if a file with the final name already exists, giving error 106 and
            // leaving the temp file in place.
            if (FileUtils.moveFile(task.getDir(), task.getTempFileName(), task.getFileName())) {
                if (LOG_ENABLED)
                    Log.d("DLDownLoad", String.format("taskId:%s onFinish: ", task.getTaskId()));
                if (listener != null) {
                    handler.sendEmptyMessage(5);
                }
            } else {
                if (LOG_ENABLED)
                    Log.d("DLDownLoad", String.format("taskId:%s onFinish: 下载文件转移失败.", task.getTaskId()));
                postError(106, "下载文件转移失败");
            }
        }
    }

    public void onError(int errorCode, String errorMessage) {
        resetCounters();
        stopTask();
        // Resumable tasks keep their temp file and record and post a forced stop; others end with
        // the manager and lose the partial file.
        if (resumable) {
            onStop(true);
        } else {
            DLDownLoadManager.getInstance().onTaskEnded(getTaskId());
            FileUtils.deleteFile(task.getDir(), task.getTempFileName());
        }
        if (LOG_ENABLED)
            Log.d("DLDownLoad", String.format("taskId:%s onError: %s", task.getTaskId(), errorMessage));
        // Posted after the stop, so a listener of a resumable task gets onStopped before onError.
        postError(errorCode, errorMessage);
    }

    private void postStopped(boolean forced) {
        stopped = forced;
        if (listener != null) {
            handler.sendEmptyMessage(2);
        }
    }

    private void postError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        if (listener != null) {
            handler.sendEmptyMessage(4);
        }
    }

    private void resetCounters() {
        redirectCount = 0;
        retryCount = 0;
        progress = 0;
    }

    private void saveTask() {
        if (resumable) {
            DownloadMessageDao.getInstance(context).save(task);
        }
    }

    private void removeTask() {
        if (resumable) {
            DownloadMessageDao.getInstance(context).deleteByTaskId(getTaskId());
        }
    }

    private void dispatchConnecting() {
        if (listener != null) {
            listener.onConnecting(task);
        }
    }

    private void dispatchStart() {
        if (listener != null) {
            listener.onStart(task);
        }
    }

    private void dispatchProgress() {
        if (listener != null) {
            listener.onProgress(task, progress);
        }
    }

    private void dispatchStopped() {
        if (listener != null) {
            task.setForceStopped(stopped);
            listener.onStopped(task);
        }
    }

    private void dispatchError() {
        if (listener != null) {
            listener.onError(task, errorCode, errorMessage);
        }
    }

    /**
     * A final 100 percent is sent before onFinish, whatever the last throttled value was.
     */
    private void dispatchComplete() {
        if (listener != null) {
            listener.onProgress(task, 100);
            listener.onFinish(task);
        }
    }
}
