/*
 * Builds analytics events for each stage of an ad's life on the shared SnailStaticsAPI instance.
 * Each event is filled with the ad item's module, position, configure and user trace IDs. The two
 * load reporters build through beginLoadEvent and send the event themselves. Every other reporter
 * builds through beginEvent and returns the event unsent, so the caller can add fields and must
 * send it. Eight of the nine non-load reporters resolve the style field the same way. Those that
 * take a consumeTime argument add consume_time only when it is positive, except reportAdClick,
 * which always adds it.
 */
package unnamed;

import android.text.TextUtils;

import com.snail.statics.SnailStaticsAPI;
import com.st.adsdk.AdError;
import com.st.adsdk.AdItem;
import com.st.adsdk.AdStyle;

/**
 * 广告行为上报
 */

public class AdEventReporter {

    /**
     * Request, show, close, reward and click events are built here and handed back to the caller.
     * This class never calls send() on them.
     */
    private static Event beginEvent(String name) {
        return SnailStaticsAPI.sharedInstance().trackEvent216(name);
    }

    /**
     * Load events use a separate builder. Both load reporters below finish with send()
     * themselves.
     */
    private static Event beginLoadEvent(String name) {
        return SnailStaticsAPI.sharedInstance().trackEvent217(name);
    }


    /**
     * Static synchronized, so it locks the class and runs one at a time with reportLoadSuccess. It
     * records the error's code and its toString text together with the slot's elapsed time, then
     * sends at once.
     */
    public static synchronized void reportLoadFailure(AdItem adItem, AdError error) {

        beginLoadEvent("ad_load_fail")
                .put("module_id", adItem.getModuleId())
                .put("position_id", adItem.getPositionId())
                .put("configure_id", adItem.getConfigureId())
                .put("user_trace_id", adItem.getUserTraceId())
                .put("error_code", error.getCode())
                .put("msg", error.toString())
                .put("consume_time", adItem.getSlot().getElapsedTime())
                .send();
    }

    /**
     * 加载成功
     */
    public static synchronized void reportLoadSuccess(
            AdItem adItem
            , AdLoadTracker tracker
    ) {
        // The unit ID, style name and source come from the tracker's loaded ad, while the index
        // and elapsed time come from the ad item's slot. The event is kept in a variable so a
        // field can be added before it is sent.
        Event event = beginLoadEvent("ad_load_suc")
                .put("module_id", adItem.getModuleId())
                .put("position_id", adItem.getPositionId())
                .put("configure_id", adItem.getConfigureId())
                .put("user_trace_id", adItem.getUserTraceId())
                .put("ad_index", adItem.getSlot().index)
                .put("ads_unit_id", tracker.getLoadedAd().getAdUnitId())
                .put("ad_style", tracker.getLoadedAd().getStyle().getName())
                .put("ads_source", tracker.getLoadedAd().getStyle().getSourceId())
                .put("consume_time", adItem.getSlot().getElapsedTime())
                ;
        // Runs only when the tracker is not in fallback and its fallback style is non-empty. The
        // fallback style is then put under ad_style after the loaded ad's style name. For example,
        // isFallback false with a fallback style named banner puts banner under ad_style a second
        // time.
        if (!tracker.isFallback() && !TextUtils.isEmpty(tracker.getFallbackStyle())) {
            event.put("ad_style", tracker.getFallbackStyle());
        }
        // Sent here rather than returned, so the caller gets nothing back and cannot add fields.
        event.send();
    }

    /**
     * 广告请求
     */
    public static Event reportAdRequest(
            AdItem adItem,
            AdStyle style,
            String unitId,
            Object ad) {

        // The style name read from the ad object comes first. If it is null, empty, or equal to
        // the unknown style's name, the name of the AdStyle argument is used instead.
        String adStyle = AdStyle.getBannerName(ad);
        if (TextUtils.isEmpty(adStyle) || adStyle.equals(AdStyle.unknown.getName()))
            adStyle = style.getName();

        return beginEvent("ad_request")
                .put("module_id", adItem.getModuleId())
                .put("position_id", adItem.getPositionId())
                .put("configure_id", adItem.getConfigureId())
                .put("user_trace_id", adItem.getUserTraceId())
                .put("ads_unit_id", unitId)
                .put("ads_style", adStyle)
                .put("ads_source", style.getSourceId())
                ;
    }

    /**
     * 广告请求返回
     */
    public static Event reportAdRequestOut(
            AdItem adItem,
            String unitId,
            AdListener listener) {

        // Unlike the other request reporters, the style and source come from the listener rather
        // than from the ad object. consume_time is the listener's cost time and is put with no
        // positive check.
        return beginEvent("ad_request_out")
                .put("module_id", adItem.getModuleId())
                .put("position_id", adItem.getPositionId())
                .put("configure_id", adItem.getConfigureId())
                .put("user_trace_id", adItem.getUserTraceId())
                .put("ads_unit_id", unitId)
                .put("consume_time", listener.getCostTime())
                .put("ads_style", listener.getStyle().getName())
                .put("ads_source", listener.getStyle().getSourceId())

                ;
    }

    /**
     * 广告再次请求
     */
    public static Event reportAdRequestRetry(
            AdItem adItem,
            AdStyle style,
            String unitId,
            Object ad,
            long consumeTime
    ) {

        String adStyle = AdStyle.getBannerName(ad);
        if (TextUtils.isEmpty(adStyle) || adStyle.equals(AdStyle.unknown.getName()))
            adStyle = style.getName();
        Event event = beginEvent("ad_request_re")
                .put("module_id", adItem.getModuleId())
                .put("position_id", adItem.getPositionId())
                .put("configure_id", adItem.getConfigureId())
                .put("user_trace_id", adItem.getUserTraceId())
                .put("ads_unit_id", unitId)
                .put("ads_style", adStyle)
                .put("ads_source", style.getSourceId());
        // A zero or negative time leaves the field out. For example, 0 adds no consume_time, while
        // 350 adds consume_time 350.
        if (consumeTime > 0)
            event.put("consume_time", consumeTime);
        return event;

    }

    /**
     * 广告请求失败
     */
    public static Event reportAdRequestFailure(
            AdItem adItem,
            AdStyle style,
            String unitId,
            Object ad,
            long consumeTime,
            String msg
    ) {

        String adStyle = AdStyle.getBannerName(ad);
        if (TextUtils.isEmpty(adStyle) || adStyle.equals(AdStyle.unknown.getName()))
            adStyle = style.getName();
        // Carries the failure text as msg alongside the resolved style. Its timing follows the
        // same positive-only rule as a retry.
        Event event = beginEvent("ad_request_fail")
                .put("module_id", adItem.getModuleId())
                .put("position_id", adItem.getPositionId())
                .put("configure_id", adItem.getConfigureId())
                .put("user_trace_id", adItem.getUserTraceId())
                .put("ads_unit_id", unitId)
                .put("ads_style", adStyle)
                .put("ads_source", style.getSourceId())
                .put("msg", msg);
        if (consumeTime > 0)
            event.put("consume_time", consumeTime);
        return event;

    }

    /**
     * 广告展现
     */
    public static Event reportAdShow(
            AdItem adItem,
            AdStyle style,
            String unitId,
            Object ad,
            long consumeTime
    ) {
        // Resolves the style and applies the positive-only timing rule the same way as close and
        // rewarded.
        String adStyle = AdStyle.getBannerName(ad);
        if (TextUtils.isEmpty(adStyle) || adStyle.equals(AdStyle.unknown.getName()))
            adStyle = style.getName();

        Event event = beginEvent("ad_show")
                .put("module_id", adItem.getModuleId())
                .put("position_id", adItem.getPositionId())
                .put("configure_id", adItem.getConfigureId())
                .put("user_trace_id", adItem.getUserTraceId())
                .put("ads_unit_id", unitId)
                .put("ads_style", adStyle)
                .put("ads_source", style.getSourceId());
        if (consumeTime > 0)
            event.put("consume_time", consumeTime);
        return event;
    }

    /**
     * 客户端广告展现
     */
    public static Event reportClientAdShow(
            int moduleId,
            int positionId,
            int configureId,
            int userTraceId,
            AdStyle style,
            String unitId,
            Object ad
            , long consumeTime

    ) {
        // Uses the same style resolution, but the IDs arrive as plain ints, so no AdItem is read.
        String adStyle = AdStyle.getBannerName(ad);
        if (TextUtils.isEmpty(adStyle) || adStyle.equals(AdStyle.unknown.getName()))
            adStyle = style.getName();

        Event event = beginEvent("ad_client_show")
                .put("module_id", moduleId)
                .put("position_id", positionId)
                .put("configure_id", configureId)
                .put("user_trace_id", userTraceId)
                .put("ads_unit_id", unitId)
                .put("ads_style", adStyle)
                .put("ads_source", style.getSourceId())
                ;
        if (consumeTime > 0)
            event.put("consume_time", consumeTime);
        return event;
    }

    /**
     * 广告关闭
     */
    public static Event reportAdClose(
            AdItem adItem,
            AdStyle style,
            String unitId,
            Object ad,
            long consumeTime
    ) {
        String adStyle = AdStyle.getBannerName(ad);
        if (TextUtils.isEmpty(adStyle) || adStyle.equals(AdStyle.unknown.getName()))
            adStyle = style.getName();

        Event event = beginEvent("ad_close")
                .put("module_id", adItem.getModuleId())
                .put("position_id", adItem.getPositionId())
                .put("configure_id", adItem.getConfigureId())
                .put("user_trace_id", adItem.getUserTraceId())
                .put("ads_unit_id", unitId)
                .put("ads_style", adStyle)
                .put("ads_source", style.getSourceId())
                ;

        if (consumeTime > 0) {
            event.put("consume_time", consumeTime);
        }
        return event;
    }

    /**
     * 广告激励发奖
     */
    public static Event reportRewarded(
            AdItem adItem,
            AdStyle style,
            String unitId,
            Object ad,
            long consumeTime
    ) {
        String adStyle = AdStyle.getBannerName(ad);
        if (TextUtils.isEmpty(adStyle) || adStyle.equals(AdStyle.unknown.getName()))
            adStyle = style.getName();

        // Built with the same fields and timing rule as reportAdClose; only the event name
        // differs.
        Event event = beginEvent("ad_rewarded")
                .put("module_id", adItem.getModuleId())
                .put("position_id", adItem.getPositionId())
                .put("configure_id", adItem.getConfigureId())
                .put("user_trace_id", adItem.getUserTraceId())
                .put("ads_unit_id", unitId)
                .put("ads_style", adStyle)
                .put("ads_source", style.getSourceId())
                ;
        if (consumeTime > 0) {
            event.put("consume_time", consumeTime);
        }
        return event;
    }

    /**
     * 广告点击
     */
    public static Event reportAdClick(
            AdItem adItem,
            AdStyle style,
            String unitId,
            Object ad,
            long consumeTime
    ) {

        String adStyle = AdStyle.getBannerName(ad);
        if (TextUtils.isEmpty(adStyle) || adStyle.equals(AdStyle.unknown.getName()))
            adStyle = style.getName();

        // consume_time is put with no check. A click with consumeTime 0 still reports consume_time
        // 0, whereas show or close with 0 leaves the field out.
        return beginEvent("ad_click")
                .put("module_id", adItem.getModuleId())
                .put("position_id", adItem.getPositionId())
                .put("configure_id", adItem.getConfigureId())
                .put("user_trace_id", adItem.getUserTraceId())
                .put("ads_unit_id", unitId)
                .put("ads_style", adStyle)
                .put("consume_time", consumeTime)
                .put("ads_source", style.getSourceId());
    }


}
