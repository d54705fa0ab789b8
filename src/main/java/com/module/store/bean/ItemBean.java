/*
 * Common fields of a store item with a check: isValid needs a title, a package name, a positive
 * pluginVersion, and download and store image URLs that pass isUrl.
 */
package com.module.store.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ItemBean extends ValidatableBean implements Serializable {
  public static final String CORNER_TAG_HOT = "1";
  public static final String CORNER_TAG_NEW = "2";

  public String title;
  public String cornerTag;
  public String packageName;
  public int pluginVersion;
  public String downloadUrl;
  public String homeBannerUrl;
  public String storeImageUrl;
  public boolean needReward;

  @Override
  public boolean isValid() {
    return !(TextUtils.isEmpty(title) || TextUtils.isEmpty(packageName) || pluginVersion <= 0 || !isUrl(downloadUrl)
        || !isUrl(storeImageUrl));
  }

  /**
   * Only the prefix is checked, so "https" passes too; null fails.
   */
  protected boolean isUrl(String url) {
    if (url == null) {
      return false;
    }
    return url.startsWith("http");
  }
}
