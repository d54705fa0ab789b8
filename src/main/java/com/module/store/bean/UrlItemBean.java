/*
 * An item holding only a URL, valid when that URL is non-empty and starts with "http".
 */
package com.module.store.bean;

import android.text.TextUtils;

public class UrlItemBean extends ValidatableBean {
  public String url;

  @Override
  public boolean isValid() {
    return !TextUtils.isEmpty(url) && (url.startsWith("http"));
  }
}
