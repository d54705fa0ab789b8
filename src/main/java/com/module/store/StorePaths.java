/*
 * Directory constants for stickers, filters and templates, resolved from the application context
 * when the interface is first used.
 */
package com.module.store;

import com.library.utils.StorageUtils;
import com.module.AppApplication;

public interface StorePaths {

    String stickerDir = StorageUtils.getDir(AppApplication.getAppContext(), ".sticker");

    String filterDir = StorageUtils.getDir(AppApplication.getAppContext(), ".filter");

    String templateDir = StorageUtils.getDir(AppApplication.getAppContext(), ".template");
}
