/*
 * Holds the settings of one ad slot, identified by slotId and placementId. Most setters return
 * this, so calls can be chained, as in new MessageData(1, 2).setRetryCount(3).setAdLimit(5).
 * extras is a lazily created map of long values keyed by integer. The style set is stored together
 * with a filtered copy, and getStyles switches to that copy once AdmobCounter reports its limit
 * reached.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.util.ArraySet;

import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdStyle;

import java.util.HashMap;
import java.util.Set;

public class MessageData
{
    private boolean visible;
    private boolean fullscreen;
    private boolean preloadEnabled;
    private boolean nativeEnabled = false;
    private boolean flag = false;
    private boolean autoRefresh;
    private boolean preloaded = false;
    private boolean debugEnabled = false;

    /**
     * Fields initialised to -1 keep that value until a setter writes them, so getSortOrder,
     * getPriority, getTemplateId, getCacheTime and getTimeout return -1 for a slot that never set
     * them.
     */
    private int slotId = -1;
    private int placementId;
    private int priorityLevel = -1;
    private int sortOrder = -1;
    private int sequence = -1;
    private int priority = -1;
    private int bannerType = -1;
    private int retryCount;
    private int adLimit;
    private int maxPages;
    private int version = 1;
    private int maxAge = -1;
    private int templateId = -1;

    private long cacheTime = -1L;
    private long timestamp;
    private long delay = -1L;
    private long timeout = -1L;
    private long maxDuration = -1L;
    private long expireTime = -1L;
    private long loadTimeout = -1L;
    /**
     * Created on the first putExtra; until then getExtra returns the caller's default for every
     * key.
     */
    private HashMap<Integer, Long> extras;


    private int count_limit = -1;
    private int max_count = -1;

    private boolean test_mode = false;

    private BannerConfig loader;
    private PlainAdConfig requestSource;
    private DefaultRequestOptions adconfig;
    private BannerAdConfig renderer;
    private Activity activity;


    /**
     * A separate field from loader although both are BannerConfig; setListener does not change
     * getLoader, and setLoader does not change getListener.
     */
    private BannerConfig listener;

    private NativeAdData nativeAdData = null;

    private Set<AdStyle> styles;
    private Set<AdStyle> nonAdmobStyles;//若在配置的AdStyle中存在admob类型则此字段为非admod类型的AdStyle


    /**
     * Only slotId and placementId are set here; every other field keeps its initial value until a
     * setter runs.
     */
    public MessageData(int slotId, int placementId) {

        this.slotId = slotId;
        this.placementId = placementId;
    }

    /**
     * Stores value under index, replacing any earlier value for that index: putExtra(2,
     * 500L).putExtra(2, 700L) leaves 700 for key 2.
     */
    public MessageData putExtra(int index, long value) {
        if (extras == null) {
            extras = new HashMap<>();

        }
        this.extras.put(index, value);
        return this;
    }



    /**
     * The limit is checked on every call, so the same object can return the full set first and the
     * filtered set later. Both sets come from setStyles, and before it runs either result is null.
     */
    public Set<AdStyle> getStyles() {
        if (AdmobCounter.isLimitReached()) {
            if (LogUtils.isLogEnabled() ) LogUtils.logWarn("AdModule","admob次数已够，自动过滤");
            return nonAdmobStyles;
        }

        return styles;
    }

    /**
     * Keeps the given set and builds nonAdmobStyles as a new ArraySet of the styles whose
     * isAdmobAd() is false: {A, B, C} with only A flagged gives {B, C}. Because the filtered set
     * is a copy, later additions to the given set show up only while the limit is not reached.
     */
    public MessageData setStyles(Set<AdStyle> styles) {
        this.styles = styles;
        // A null set leaves nonAdmobStyles as it was.
        if (styles != null) {
            nonAdmobStyles = new ArraySet<>();

            for (AdStyle adStyle:styles) {
                if (!adStyle.isAdmobAd()) nonAdmobStyles.add(adStyle);
            }
        }

        return this;
    }

    public MessageData setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public MessageData setAdLimit(int adLimit) {
        this.adLimit = adLimit;
        return this;
    }

    public int getAdLimit() {
        return adLimit;
    }

    public MessageData setMaxPages(int maxPages) {
        this.maxPages = maxPages;
        return this;
    }

    public int getMaxPages() {
        return maxPages;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * setActivity, setPlacementId, setLoader, setDebugEnabled, setPreloaded and setNativeEnabled
     * return void, so any of them ends a setter chain.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public MessageData setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public MessageData setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public MessageData setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public MessageData setPriority(int priority) {
        this.priority = priority;
        return this;
    }



    public int getPriority() {
        return priority;
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public MessageData setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        return this;
    }

    public MessageData setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean getPreloadEnabled() {
        return preloadEnabled;
    }

    /**
     * Returns defaultValue when no extra was ever stored or when index has no entry. getExtra(3,
     * -1L) on a fresh object gives -1; after putExtra(3, 40L) it gives 40.
     */
    public long getExtra(int index, long defaultValue) {
        if (extras == null) {
            return defaultValue;
        }
        Long value = extras.get(index);
        if (value == null) return defaultValue;
        return value;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getVersion() {
        return version;
    }

    public int getSlotId() {
        return slotId;
    }
    public int getPlacementId() {
        return placementId;
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    public void setDebugEnabled(boolean b) {
        debugEnabled = b;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    public boolean getPreloaded() {
        return preloaded;
    }

    public MessageData setNativeAdData(NativeAdData adapterData) {
        this.nativeAdData = adapterData;
        return this;
    }

    public NativeAdData getNativeAdData() {
        return nativeAdData;
    }

    public MessageData setTemplateId(int templateId) {
        this.templateId = templateId;
        return this;
    }

    public int getTemplateId() {
        return this.templateId;
    }

    public boolean getAutoRefresh() {
        return this.autoRefresh;
    }

    public MessageData setAutoRefresh(boolean enabled) {
        this.autoRefresh = enabled;
        return this;
    }


    public BannerConfig getListener() {
        return listener;
    }

    public MessageData setListener(BannerConfig listener) {
        this.listener = listener;
        return this;
    }


    public BannerAdConfig getRenderer() {
        return renderer;
    }

    public MessageData setRenderer(BannerAdConfig renderer) {
        this.renderer = renderer;
        return this;
    }

    public BannerConfig getLoader() {
        return loader;
    }

    public void setLoader(BannerConfig loader) {
        this.loader = loader;
    }

    public PlainAdConfig getRequestSource() {
        return requestSource;
    }

    public DefaultRequestOptions getAdConfig() {
        return adconfig;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public boolean getNativeEnabled() {
        return nativeEnabled;
    }

    public void setNativeEnabled(boolean nativeEnabled) {
        this.nativeEnabled = nativeEnabled;
    }


}
