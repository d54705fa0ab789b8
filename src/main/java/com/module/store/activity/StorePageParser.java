/*
 * Turns a page-data tree into store beans: the root's children become tabs, their children become
 * categories, and theirs become items. parseTabs drives parseCategories, which calls parseItem for
 * each item node. Null or invalid items and invalid categories are dropped, and tabs whose
 * hasCategories check fails are skipped. Item fields come from the node's extras Bundle under keys
 * that differ by item type, and small helpers convert string arrays and comma lists.
 */
package com.module.store.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.snail.utilsdk.LogUtils;
import com.module.store.bean.CategoryBean;
import com.module.store.bean.FilterItemBean;
import com.module.store.bean.StickerItemBean;
import com.module.store.bean.StorePageBean;
import com.module.store.bean.TemplateItemBean;
import com.module.store.bean.UrlItemBean;
import com.module.store.bean.ValidatableBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.PageDataNode;
import unnamed.PageItemData;

public class StorePageParser {

    private static final String TAG = "com.module.store.activity.StorePageParser";

    /**
     * Replaces the contents of tabBeanList in place. A null root, or a root without children,
     * returns before the clear and leaves the caller's list untouched.
     */
    public static void parseTabs(List<StorePageBean> tabBeanList, PageDataNode rootNode) {
        if (rootNode == null) {
            return;
        }
        List<PageDataNode> tabNodes = rootNode.getChildren();
        if (tabNodes == null || tabNodes.size() == 0) {
            return;
        }

        tabBeanList.clear();

        for (PageDataNode tabNode : tabNodes) {
            StorePageBean tabBean = new StorePageBean();
            // Tabs are appended in node order; sortOrder only records each node's index.
            tabBean.sortOrder = tabNode.getIndex();
            tabBean.title = tabNode.getTitle();
            parseCategories(tabBean, tabNode.getChildren());
            if (tabBean.hasCategories()) {
                tabBeanList.add(tabBean);
            } else {
                LogUtils.logWarn(TAG, "initData: tabBean invalid");
            }
        }
    }

    /**
     * For a null or empty list it returns before assigning, so the tab keeps whatever categories
     * value it already had.
     */
    private static void parseCategories(StorePageBean parentTabBean, List<PageDataNode> categoryList) {
        if (categoryList == null || categoryList.size() == 0) {
            return;
        }

        List<CategoryBean> categoryBeanList = new ArrayList<>();
        for (PageDataNode node : categoryList) {
            CategoryBean categoryBean = new CategoryBean();
            categoryBean.name = node.getTitle();

            // The node level selects the category type: 7 banner, 9 filter, 8 sticker, 16
            // template. Any other level leaves type at its default.
            if (node.getLevel() == 7) {
                categoryBean.type = CategoryBean.CategoryType.BANNER;
            } else if (node.getLevel() == 9) {
                categoryBean.type = CategoryBean.CategoryType.FILTER;
            } else if (node.getLevel() == 8) {
                categoryBean.type = CategoryBean.CategoryType.STICKER;
            } else if (node.getLevel() == 16) {
                categoryBean.type = CategoryBean.CategoryType.TEMPLATE;
            }

            List<PageDataNode> itemList = node.getChildren();
            // Each category gets a fresh list, so one with no child nodes still carries an empty
            // list when it is validated.
            categoryBean.items = new ArrayList<>();
            if (itemList != null) {
                for (PageDataNode itemNode : itemList) {
                    String tag = null;
                    // Only level-11 item nodes with extras get a corner tag, read from "mark"; all
                    // other items pass null.
                    if (itemNode.getLevel() == 11 && itemNode.getExtras() != null) {
                        tag = itemNode.getExtras().getString("mark");
                    }
                    // Both null results (unknown type or missing extras) and beans that fail
                    // isValid are skipped.
                    ValidatableBean itemBean = parseItem(itemNode.getParams(), tag);
                    if (itemBean != null && itemBean.isValid()) {
                        LogUtils.logDebug(TAG, "analyzePageData: itemBean valid");
                        categoryBean.items.add(itemBean);
                    } else {
                        LogUtils.logDebug(TAG, "analyzePageData: itemBean invalid");
                    }
                }
            }
            if (categoryBean.isValid()) {
                LogUtils.logDebug(TAG, "analyzePageData: categoryBean valid" + categoryBean.name);
                categoryBeanList.add(categoryBean);
            } else {
                LogUtils.logDebug(TAG, "analyzePageData: categoryBean invalid");
            }
        }
        parentTabBean.categories = categoryBeanList;
    }

    /**
     * The data type picks the bean class: 56 filter, 1 sticker, 57 url, 58 template. Any other
     * type, null data or null extras yields null.
     */
    private static ValidatableBean parseItem(PageItemData data, String cornerTag) {
        if (data == null) {
            return null;
        }

        Bundle extras = data.extras;
        if (extras == null) {
            return null;
        }
        ValidatableBean resultBean = null;
        if (data.type == 56) {
            resultBean = new FilterItemBean();
            FilterItemBean itemBean = (FilterItemBean) resultBean;
            itemBean.cornerTag = cornerTag;
            itemBean.title = extras.getString("filter_title");
            itemBean.packageName = extras.getString("package_name");
            String versionCode = extras.getString("version_code");
            // A missing or non-numeric version code leaves pluginVersion at its default.
            if (versionCode != null) {
                try {
                    itemBean.pluginVersion = Integer.parseInt(versionCode);
                } catch (Exception ignore) {
                }
            }
            itemBean.storeImageUrl = firstString(extras.getStringArray("filter_shop_img"));
            itemBean.downloadUrl = firstString(extras.getStringArray("filter_detail_download_url"));
            itemBean.storeFilterSetName = extras.getString("filter_shop_no");
            try {
                // Parses hex with the alpha byte forced opaque, so "FF0000" gives 0xFFFF0000.
                // Values above 7FFFFFFF, including the default "FFFFFFFF", overflow int in
                // Integer.valueOf and land in the catch, which sets opaque white.
                itemBean.storeNameBgColor = 0xff000000 | Integer.valueOf(extras.getString("filter_shop_no_color", "FFFFFFFF"), 16);
            } catch (RuntimeException e) {
                itemBean.storeNameBgColor = 0xffffffff;
            }
            itemBean.detailPreviewImgList = asList(extras.getStringArray("filter_detail_img"));
            // Detail names arrive as one comma-separated string; the detail page shows one name
            // per preview page by index.
            itemBean.detailNameList = splitCommaList(extras.getString("filter_detail_no"));
            itemBean.homeBannerUrl = firstString(extras.getStringArray("home_banner_url"));
            // The flag is true only for "yes" in any letter case; a missing key or any other value
            // gives false.
            itemBean.needReward = "yes".equalsIgnoreCase(extras.getString("need_reward"));
            itemBean.squareBannerUrl = firstString(extras.getStringArray("filter_square_banner"));
        } else if (data.type == 1) {
            resultBean = new StickerItemBean();
            StickerItemBean itemBean = (StickerItemBean) resultBean;
            itemBean.cornerTag = cornerTag;
            itemBean.title = extras.getString("sticker_title");
            itemBean.packageName = extras.getString("package_name");
            String versionCode = extras.getString("version_code");
            if (versionCode != null) {
                try {
                    itemBean.pluginVersion = Integer.parseInt(versionCode);
                } catch (Exception ignore) {
                }
            }
            itemBean.storeImageUrl = firstString(extras.getStringArray("sticker_shop_img"));
            itemBean.downloadUrl = firstString(extras.getStringArray("sticker_detail_download_url"));
            itemBean.previewUrlList = asList(extras.getStringArray("sticker_detail_banner"));
            itemBean.stickerUrlList = asList(extras.getStringArray("sticker_detail_img"));
            itemBean.homeBannerUrl = firstString(extras.getStringArray("home_banner_url"));
            itemBean.needReward = "yes".equalsIgnoreCase(extras.getString("need_reward"));
        } else if (data.type == 57) {
            resultBean = new UrlItemBean();
            UrlItemBean itemBean = (UrlItemBean) resultBean;
            itemBean.url = firstString(extras.getStringArray("publicity_img_url"));
        } else if (data.type == 58) {
            resultBean = new TemplateItemBean();
            TemplateItemBean itemBean = (TemplateItemBean) resultBean;
            itemBean.cornerTag = cornerTag;
            itemBean.title = extras.getString("template_title");
            itemBean.packageName = extras.getString("package_name");
            String versionCode = extras.getString("version_code");
            if (versionCode != null) {
                try {
                    itemBean.pluginVersion = Integer.parseInt(versionCode);
                } catch (Exception ignore) {
                }
            }
            itemBean.storeImageUrl = firstString(extras.getStringArray("template_shop_img"));
            itemBean.downloadUrl = firstString(extras.getStringArray("template_detail_download_url"));
            itemBean.detailPreviewImgList = asList(extras.getStringArray("template_detail_img"));

            itemBean.homeBannerUrl = firstString(extras.getStringArray("home_banner_url"));
            itemBean.storeBannerUrl = firstString(extras.getStringArray("template_banner_img"));
            itemBean.needReward = "yes".equalsIgnoreCase(extras.getString("need_reward"));
            try {
                // parseInt(null) throws when the key is missing, so templatePicCount keeps its
                // default in that case as well as for non-numeric text.
                itemBean.templatePicCount = Integer.parseInt(extras.getString("template_pic_count"));
            } catch (Exception ignore) {
            }
        }

        return resultBean;
    }

    /**
     * The first category of a tab, or null when it has none.
     */
    public static CategoryBean findFirstCategory(StorePageBean tabBean) {
        if (tabBean == null || tabBean.categories == null || tabBean.categories.isEmpty()) {
            return null;
        }
        return tabBean.categories.get(0);
    }

    /**
     * A null or empty array gives null.
     */
    private static String firstString(String[] data) {
        return data != null && data.length >= 1 ? data[0] : null;
    }

    /**
     * Copies into a new mutable ArrayList; null stays null rather than becoming an empty list.
     */
    private static List<String> asList(String[] data) {
        if (data == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        Collections.addAll(list, data);
        return list;
    }

    /**
     * Splits on commas and drops empty pieces, so "A,,B," gives [A, B]. Null or empty input gives
     * null, not an empty list.
     */
    private static List<String> splitCommaList(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String[] sp = data.split(",");
        List<String> list = new ArrayList<>();
        for (String s : sp) {
            if (!TextUtils.isEmpty(s)) {
                list.add(s);
            }
        }
        return list;
    }
}
