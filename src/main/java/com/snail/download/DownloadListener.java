/*
 * Callback contract for the stages of one download, each given the task it concerns, with progress
 * as a percentage and errors as a numeric code plus message. The nested adapter implements all six
 * methods as no-ops, so a caller can override only the events it needs.
 */
package com.snail.download;

import unnamed.DownloadTask;

public interface DownloadListener {
    void onConnecting(DownloadTask downloadTask);

    void onStart(DownloadTask downloadTask);

    void onProgress(DownloadTask downloadTask, int progress);

    void onFinish(DownloadTask downloadTask);

    void onError(DownloadTask downloadTask, int errorCode, String errorMessage);

    void onStopped(DownloadTask downloadTask);

    public static class DownloadListenerAdapter implements DownloadListener {
        @Override
        public void onConnecting(DownloadTask downloadTask) {
        }

        @Override
        public void onStart(DownloadTask downloadTask) {
        }

        @Override
        public void onProgress(DownloadTask downloadTask, int progress) {
        }

        @Override
        public void onFinish(DownloadTask downloadTask) {
        }

        @Override
        public void onError(DownloadTask downloadTask, int errorCode, String errorMessage) {
        }

        @Override
        public void onStopped(DownloadTask downloadTask) {
        }
    }
}
