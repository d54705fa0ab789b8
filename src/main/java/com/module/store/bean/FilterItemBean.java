package com.module.store.bean;

import java.util.List;

/**
 * A filter pack in the store (item type 56).
 */
public class FilterItemBean extends ItemBean {
  public String storeFilterSetName;
  public int storeNameBgColor;
  public List<String> detailPreviewImgList;
  public List<String> detailNameList;
  public String squareBannerUrl;
}
