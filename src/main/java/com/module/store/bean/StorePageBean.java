/*
 * One store page with a title, a sort order and categories; hasCategories needs a non-empty title
 * and at least one category.
 */
package com.module.store.bean;

import android.text.TextUtils;

import java.util.List;

public class StorePageBean {
  public String title;
  public int sortOrder;
  public List<CategoryBean> categories;

  public boolean hasCategories() {
    return !TextUtils.isEmpty(title) && categories != null && categories.size() > 0;
  }
}
