package com.module.store.bean;

import java.util.List;

/**
 * A sticker pack in the store (item type 1).
 */
public class StickerItemBean extends ItemBean {
  public List<String> previewUrlList;
  public List<String> stickerUrlList;
}
