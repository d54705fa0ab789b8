/*
 * Holds one notification configuration that ConfigCenter builds through getData and parseJSON, and
 * that MessageController reads to decide timing, eligibility, layout and tap handling. Missing
 * keys default to 0 or empty strings, except show_style and push_position, which default to 1.
 * toJSON hands back the parsed object unchanged. notificationId is not parsed; MessageController
 * stamps it after each fetch.
 */
package com.st.ablibrary.message;

import org.json.JSONObject;

import unnamed.DataContainer;
import unnamed.DataItem;

public class MessageNotificationBean implements DataContainer {

    private JSONObject rawJson;
    public int notificationId;                    //通知id
    public int pushSwitch;  //1 是 其他不是
    public int intervalDay;
    public int lightSwitch;
    public int ringSwitch;
    public int vibrateSwitch;
    public int installTimeLong;
    public int showStyle;
    public int pushPosition;
    public String showHours;
    public String gaUrl;                   //跳转ga
    public String iconUrl;                 //图标
    public String picUrl;
    public String appTitle;
    public String appSubtitle;
    public String blackList;
    public String whiteList;
    public String userTraceId;
    public String configureId;
    public String landPage;

    public MessageNotificationBean newInstance() {
        return new MessageNotificationBean();
    }

    /**
     * Only the value 1 enables a switch; the default 0 and any other number disable it.
     */
    public boolean isLightEnabled() {
        return lightSwitch == 1;
    }

    public boolean isVibrateEnabled() {
        return vibrateSwitch == 1;
    }

    public boolean isRingEnabled() {
        return ringSwitch == 1;
    }
    /**
     * Same extraction as the dialog bean: the text after the first "id=" up to "/" or else "&".
     * With no separator the catch returns everything after "id=". A null gaUrl yields null.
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
        // For a null object the fields keep Java defaults, so showStyle and pushPosition stay 0
        // rather than 1.
        if (jsonObject != null) {
            this.rawJson = jsonObject;

            this.pushSwitch = jsonObject.optInt("push_switch".trim(), 0);
            this.intervalDay = jsonObject.optInt("interval_day".trim(), 0);
            this.lightSwitch = jsonObject.optInt("light_switch".trim(), 0);
            this.ringSwitch = jsonObject.optInt("ring_switch".trim(), 0);
            this.vibrateSwitch = jsonObject.optInt("vibrate_switch".trim(), 0);
            this.installTimeLong = jsonObject.optInt("install_time_long".trim(), 0);
            // With the defaults of 1, a config lacking these keys uses layout one and the gaUrl
            // path in MessageController.
            this.showStyle = jsonObject.optInt("show_style".trim(), 1);
            this.pushPosition = jsonObject.optInt("push_position".trim(), 1);
            // A comma-separated list that MessageController splits for TaskScheduler; the empty
            // default yields one empty entry.
            this.showHours = jsonObject.optString("show_hours".trim(), "");

            this.gaUrl = jsonObject.optString("ga_url".trim(), "");
            this.iconUrl = jsonObject.optString("icon_url".trim(), "");
            this.picUrl = jsonObject.optString("pic_url".trim(), "");
            this.appTitle = jsonObject.optString("app_title".trim(), "");
            this.appSubtitle = jsonObject.optString("app_subtitle".trim(), "");
            this.blackList = jsonObject.optString("app_black_list".trim(), "");
            this.whiteList = jsonObject.optString("app_white_list".trim(), "");
            this.userTraceId = jsonObject.optString("user_trace_id".trim(), "");
            this.configureId = jsonObject.optString("configure_id".trim(), "");
            // Required on the non-1 pushPosition path; MessageController skips the notification
            // when it is empty.
            this.landPage = jsonObject.optString("land_page".trim(), "");
        }
    }

    /**
     * Returns the object last passed to parseJSON, or null before any parse.
     */
    @Override
    public JSONObject toJSON() {
        return rawJson;
    }

    @Override
    public String toString() {
        return "---mSwitch==" + pushSwitch + "---mIntervalDay==" + intervalDay
                + "---mLightSwitch==" + lightSwitch + "---mRingSwitch==" + ringSwitch +
                "---mVibrateSwitch==" + vibrateSwitch + "---mInstallTime==" + installTimeLong
                + "---mShowStyle==" + showStyle + "---mPushStyle==" + pushPosition + "---mShowHours==" + showHours
                + "---mGaUrl==" + gaUrl + "---mIconUrl==" + iconUrl + "---mPicUrl==" + picUrl
                + "---mAppTitle==" + appTitle + "---mAppSubTitle==" + appSubtitle + "---mBlackList==" + blackList
                + "---mWhiteList==" + whiteList + "---mUserTraceId==" + userTraceId + "---mConfigureId==" + configureId
                + "---mLandPage==" + landPage;
    }
}
