/*
 * Builds analytics events through a shared statistics API and sends them at once: each public
 * method creates an event, may add a "style" attribute, then calls send.
 */
package com.st.gdpr;

import com.snail.statics.SnailStaticsAPI;

import unnamed.Event;

public class EventTracker {

    public static void trackEvent(String type) {
        Event event = createEvent(type);
        event.send();
    }

    private static Event createEvent(String type) {
        return SnailStaticsAPI.sharedInstance().trackEvent512(type);
    }

    /**
     * 隐私设置页开关
     * privacy_switch
     * style->privacy_open/privacy_close
     */
    public static void trackPrivacySwitch(boolean status) {
        Event event = createEvent("privacy_switch");
        // The boolean becomes one of two style values, so true records privacy_open and false
        // records privacy_close.
        event.put("style",status?"privacy_open":"privacy_close");
        event.send();
    }

    /**
     * 隐私设置页内的点击
     * privacy_c
     * style->own(自有协议)/google/facebook /mopub /appsflyer
     */
    public static void trackPrivacyClick(String type){
        Event event = createEvent("privacy_c");
        event.put("style",type);
        event.send();
    }
}
