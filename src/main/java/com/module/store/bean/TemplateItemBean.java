package com.module.store.bean;

import java.util.List;

/**
 * A template pack in the store (item type 58).
 */
public class TemplateItemBean extends ItemBean {
  public List<String> detailPreviewImgList;
  public String storeBannerUrl;
  public int templatePicCount;
}
