/*
 * Mutable holder that pairs a MediaBean with a file path, file name, album name and position;
 * nothing here keeps these fields consistent with each other.
 */
package com.module.edit.bean;

/**
 * 表示一个媒体文件
 */

public class MediaFileInfo {
    private MediaBean media;
    private String fileName;
    private String path;
    private int position = 0;
    private String album;

    public MediaFileInfo() {

    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFilePath(String path) {
        this.path = path;

        // The name starts at the last slash and keeps it: "/sdcard/DCIM/a.jpg" gives "/a.jpg"; a
        // path with no slash makes substring(-1) throw, and a null path throws before that.
        int pos = this.path.lastIndexOf("/");
        fileName = this.path.substring(pos);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public MediaBean getMedia() {
        return this.media;
    }

    public void setMedia(MediaBean bean) {
        this.media = bean;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
}
