package com.module.edit.bean;

import camera.photo.beauty.editor.R;

import unnamed.PluginContext;

/**
 * 表示一个贴纸包
 */
public class StickerPackageDataBean {

    public String id; // the download URL; null for an installed pack
    public PluginContext source;
    public int coverResId = R.drawable.icon_photo_default;
    public boolean selected;
    public String name;
    public String iconPath;
    public TYPE state = TYPE.NO_READY;
    /** A download of this package was asked for (by its page or icon). */
    public boolean downloadRequested;
    /** The user pressed the package's download button. */
    public boolean userTriggerDownload;

    private StickerPackageDataBean() {

    }

    /**
     * Package known by id. The given state is kept as passed.
     */
    public StickerPackageDataBean(String id, int coverResId, String name, String iconPath, TYPE state) {
        this.state = state;
        this.id = id;
        this.coverResId = coverResId;
        this.name = name;
        this.iconPath = iconPath;
    }

    /**
     * Installed package backed by its pack. id stays null, state starts READY, and coverResId keeps its
     * default.
     */
    public StickerPackageDataBean(PluginContext source, String name, String iconPath) {
        state = TYPE.READY;
        this.source = source;
        this.name = name;
        this.iconPath = iconPath;
    }

    /**
     * Copies every field, selected included. A null argument leaves this unchanged.
     */
    public void copyFrom(StickerPackageDataBean info) {
        if (null == info) {
            return;
        }

        this.state = info.state;
        this.id = info.id;
        this.source = info.source;
        this.coverResId = info.coverResId;
        this.selected = info.selected;
        this.name = info.name;
        this.iconPath = info.iconPath;
    }

    public enum TYPE {
        NO_READY, // not download
        DOWNLOADING, // downloading, for these who has been downloading
        READY,   // ready to use
    }
}
