/*
 * Holds one dialog configuration for ConfigCenter. getData returns a fresh empty instance, and
 * parseJSON fills it from snake_case keys with 0 or empty-string defaults. The raw object is kept
 * so toJSON returns it unchanged. getGaId pulls an id out of gaUrl for event reports. dialogId is
 * not parsed; DialogController sets it.
 */
package com.st.ablibrary.message;

import org.json.JSONObject;

import unnamed.DataContainer;
import unnamed.DataItem;

public class MessageDialogBean implements DataContainer {
    private JSONObject rawJson;

    public int dialogId;                    //对话框id
    public int force;                   //1 是 其他不是
    public int popCount;                //弹窗次数
    public int popInterval;
    public int popIntervalDays;
    public String gaUrl;                   //跳转ga
    public String iconUrl;                 //图标
    public String bannerUrl;
    public String appTitle;
    public String appSubtitle;
    public String title;
    public String subtitle;
    public String buttonName;
    public String blackList;
    public String whiteList;
    public String userTraceId;
    public String configureId;


    /**
     * getData uses this, so each call yields a new, unparsed bean.
     */
    public MessageDialogBean newInstance() {
        return new MessageDialogBean();
    }

    public boolean isForce() {
        return force == 1;
    }

    /**
     * Takes the text after the first "id=" up to the next "/", or else the next "&":
     * "...?id=com.x.y&hl=en" gives "com.x.y". With neither separator, substring(0, -1) throws and
     * the catch returns everything after "id=". Without "id=" the whole gaUrl is returned. A null
     * gaUrl throws in contains, and the catch returns null.
     */
    public String getGaId() {
        String ga_store = gaUrl;
        String gaId = gaUrl;
        try {
            if (ga_store.contains("id=")) {
                ga_store = ga_store.substring(ga_store.indexOf("id=") + ("id=").length());
                int index = ga_store.indexOf("/");
                if (index < 0) {
                    index = ga_store.indexOf("&");
                }
                gaId = ga_store.substring(0, index);
            }
        } catch (Exception e) {
            gaId = ga_store;
        }
        return gaId;
    }

    @Override
    public DataItem getData() {
        return newInstance();
    }

    @Override
    public void parseJSON(JSONObject jsonObject) {
        // For a null object every field keeps its Java default, so the strings stay null rather
        // than empty.
        if (jsonObject != null) {
            this.rawJson = jsonObject;
            this.force = jsonObject.optInt("is_force".trim(), 0);
            this.popCount = jsonObject.optInt("pop_count".trim(), 0);
            this.popInterval = jsonObject.optInt("pop_interval".trim(), 0);
            this.popIntervalDays = jsonObject.optInt("pop_interval_days".trim(), 0);

            this.gaUrl = jsonObject.optString("ga_url".trim(), "");
            this.iconUrl = jsonObject.optString("icon_url".trim(), "");
            this.bannerUrl = jsonObject.optString("bannel_url".trim(), "");
            this.appTitle = jsonObject.optString("app_title".trim(), "");
            this.appSubtitle = jsonObject.optString("app_subtitle".trim(), "");
            this.title = jsonObject.optString("title".trim(), "");
            this.subtitle = jsonObject.optString("subtitle".trim(), "");
            this.buttonName = jsonObject.optString("button_name".trim(), "");
            this.blackList = jsonObject.optString("app_black_list".trim(), "");
            this.whiteList = jsonObject.optString("app_white_list".trim(), "");
            this.userTraceId = jsonObject.optString("user_trace_id".trim(), "");
            this.configureId = jsonObject.optString("configure_id".trim(), "");

        }
    }

    /**
     * Returns the object last passed to parseJSON, or null if none was parsed.
     */
    @Override
    public JSONObject toJSON() {
        return rawJson;
    }


    @Override
    public String toString() {
        return "---mForce==" + force + "---mPopCount==" + popCount
                + "---mPopInterval==" + popInterval+ "---mPopIntervalDays==" + popIntervalDays
                + "---mGaUrl==" + gaUrl + "---mIconUrl==" + iconUrl + "---mBannerIconUrl==" + bannerUrl
                + "---mAppTitle==" + appTitle + "---mAppSubTitle==" + appSubtitle
                + "---mAppTitle==" + title + "---mAppSubTitle==" + subtitle+"---mButtonName==" + buttonName
                + "---mBlackList==" + blackList + "---mWhiteList==" + whiteList + "---mUserTraceId==" + userTraceId
                + "---mConfigureId==" + configureId;
    }
}
