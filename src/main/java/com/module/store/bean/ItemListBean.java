/*
 * Pairs a title with a raw, untyped list of items.
 */
package com.module.store.bean;

import java.util.List;

public class ItemListBean {
  public String title;
  public List items;
}
