/*
 * Reports rating-dialog analytics through SnailStaticsAPI, using events named gp_rate_*. The
 * contact, show and gp methods send their event immediately, while trackStar returns its event
 * unsent.
 */
package com.module.rate;

import com.module.AppApplication;
import com.snail.statics.SnailStaticsAPI;

import unnamed.Event;

/**
 * 五星评分统计
 */
public class RateTracker {

    protected static Event trackEvent(String event) {
        SnailStaticsAPI instance = SnailStaticsAPI.sharedInstance();
        // If no shared instance exists yet, the statistics SDK is initialised with the application
        // context before the event is created.
        if (instance == null) {
            instance = SnailStaticsAPI.init(AppApplication.getAppContext());
        }
        return instance.trackEvent512(event);
    }

    /**
     * 联系我们
     */
    public static void trackContact() {
        trackEvent("gp_rate_contact").send();
    }

    /**
     * 评分弹窗
     */
    public static void trackShow(String from) {
        trackEvent("gp_rate_show").put("from", from).send();
    }

    /**
     * gp引导面板
     */
    public static void trackGp() {
        trackEvent("gp_rate_gp").send();
    }

    /**
     *  分值
     */
    public static Event trackStar(int value) {
        // The event is returned unsent, so the caller must add any extra fields and call send
        // itself.
        return trackEvent("gp_rate_star").put("star", value);
    }
}
