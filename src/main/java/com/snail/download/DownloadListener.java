package com.snail.download;

import unnamed.DownloadRecord;

/**
 * DownloadTask delivers these callbacks on the main thread. onFinish always follows onProgress
 * with 100.
 */
public interface DownloadListener {
    void onConnecting(DownloadRecord downloadTask);

    void onStart(DownloadRecord downloadTask);

    void onProgress(DownloadRecord downloadTask, int progress);

    void onFinish(DownloadRecord downloadTask);

    void onError(DownloadRecord downloadTask, int errorCode, String errorMessage);

    void onStopped(DownloadRecord downloadTask);

    /**
     * Empty bodies let callers override only the callbacks they need.
     */
    public static class DownloadListenerAdapter implements DownloadListener {
        @Override
        public void onConnecting(DownloadRecord downloadTask) {
        }

        @Override
        public void onStart(DownloadRecord downloadTask) {
        }

        @Override
        public void onProgress(DownloadRecord downloadTask, int progress) {
        }

        @Override
        public void onFinish(DownloadRecord downloadTask) {
        }

        @Override
        public void onError(DownloadRecord downloadTask, int errorCode, String errorMessage) {
        }

        @Override
        public void onStopped(DownloadRecord downloadTask) {
        }
    }
}
