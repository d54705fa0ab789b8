/*
 * Ad filter keyed on a per-slot counter held in TimeChecker. Each shown ad records against the
 * key, and shouldFilter compares the stored count with a limit taken from the config's sort order.
 * The key starts as the slot id plus a suffix and is replaced by the position plus the suffix once
 * setAdPosition is called.
 */
package unnamed;

import com.snail.utilsdk.LogUtils;

/**
 * 一定次数内，是否可以显示广告的过滤器
 */
public class CountLimitAdFilter extends BaseAdFilter {
    private static String KEY_SUFFIX = "CountLimitAdFilter";
    private String key;
    private int maxCount;
    /**
     * 是否需要初始化存储数量为0
     */
    private boolean clearOnInit;

    public CountLimitAdFilter(AdContext adContext, MessageData config, boolean reCount) {
        this(adContext, config, false, reCount);
    }

    public CountLimitAdFilter(AdContext adContext, MessageData config, boolean isPreloadResponse, boolean reCount) {
        super(adContext, config, isPreloadResponse);
        key = config.getSlotId() + KEY_SUFFIX;
        maxCount = config.getSortOrder();
        clearOnInit = reCount;
    }

    @Override
    public boolean shouldFilter() {
        // With reCount set, a missing counter is seeded with 0; a counter that already exists is
        // not reset here.
        if (clearOnInit && !TimeChecker.contains(key)) {
            TimeChecker.put(key, 0);
        }
        boolean isLimited = !TimeChecker.isWithin(key, maxCount, 0);
        // The base filter decides only when isWithin fails and the limit is non-zero; every other
        // case returns false.
        if (isLimited && maxCount != 0) {
            if (debugEnabled) {
                EventTracker2.event("setep_5").send();
            }
            return super.shouldFilter();
        } else {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logDebug("AdModule", "已经超过限定次数了" + maxCount + "--key=" + key + "--had==" + TimeChecker.get(key, 0));
            }
        }

        return false;
    }

    @Override
    public void onAdShown() {
        super.onAdShown();
        TimeChecker.record(key, 0);
    }

    @Override
    public void updateConfig(MessageData config) {
        super.updateConfig(config);
        maxCount = config.getSortOrder();
    }

    @Override
    public void setAdPosition(int adPosition) {
        super.setAdPosition(adPosition);
        key = adPosition +  KEY_SUFFIX;
    }

    @Override
    public String getType() {
        return "3";
    }
}
