/*
 * Holds the fixed settings of one download: task id, original file name, source URL, target
 * directory and whether the transfer may resume from a partial file. Values are set once, through
 * the public constructor or the nested Builder, and are then only read.
 */
package com.snail.download;

public class DownloadInfo {
    // 原始下载文件名
    private String fileName;
    // 下载文件url
    private String url;
    // 存放的路径
    private String dir;
    // 是否支持断点下载
    private boolean resumable;

    private String taskId;

    private DownloadInfo() {
    }

    public DownloadInfo(String taskId, String fileName, String url, String dir, boolean resumable) {
        super();
        this.taskId = taskId;
        this.fileName = fileName;
        this.url = url;
        this.dir = dir;
        this.resumable = resumable;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }

    public boolean isResumable() {
        return resumable;
    }

    public static class Builder {
        private String taskId;
        private String fileName;
        private String url;
        private String dir;
        /**
         * Builder has no setter for this flag, so every object it builds is resumable.
         */
        private boolean resumable = true;

        public Builder setTaskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDir(String dir) {
            this.dir = dir;
            return this;
        }

        /**
         * Passes on whatever was set; fields that were never set stay null and are not checked
         * here.
         */
        public DownloadInfo build() {
            return new DownloadInfo(taskId, fileName, url, dir, resumable);
        }
    }

}
