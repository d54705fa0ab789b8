/*
 * A store category of a given type with validatable items; isValid accepts any AD category,
 * otherwise it needs a name, a type and one item or more.
 */
package com.module.store.bean;

import android.text.TextUtils;

import java.util.List;

public class CategoryBean {
  public String name;
  public CategoryType type;
  public List<ValidatableBean> items;

  public boolean isValid() {
    if (type == CategoryType.AD) {
      return true;
    }
    return !TextUtils.isEmpty(name) && type != null && items != null && items.size() > 0;
  }

  public enum CategoryType {
    BANNER, STICKER, FILTER, AD, TEMPLATE;
  }
}
