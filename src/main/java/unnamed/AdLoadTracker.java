package unnamed;

import com.st.adsdk.AdItem;
import com.st.adsdk.AdStyle;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads one platform config loaded, by unit id, and the moments each of them was loaded, shown, clicked,
 * closed and rewarded. The mark methods return the time passed since the ad was loaded.
 */
public class AdLoadTracker {
    /**
     * Insertion order is kept, so setLoaded takes the first unit id that was added.
     */
    private final Map<String, List<Object>> ads = new LinkedHashMap<>();
    /**
     * Keyed by reference, so two ads that are equal by equals() still keep separate load times.
     */
    private final Map<Object, Long> loadTimes = new IdentityHashMap<>();
    private LoadedAd loadedAd;
    private String fallbackStyle;

    /** The unit id and style the tracker's ads were loaded with. */
    public static class LoadedAd {
        private final String adUnitId;
        private final AdStyle style;

        LoadedAd(String adUnitId, AdStyle style) {
            this.adUnitId = adUnitId;
            this.style = style;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public AdStyle getStyle() {
            return style;
        }
    }

    /**
     * Replaces any list under the same id, and every view in it gets the same load time.
     */
    public synchronized void setAdViews(String adId, List<Object> views) {
        ads.put(adId, views);
        long now = System.currentTimeMillis();
        for (Object view : views) {
            loadTimes.put(view, now);
        }
    }

    /** Binds the loaded ads to the config they came from; fallbackStyle names the style asked for, if another. */
    public synchronized void setLoaded(AdItem item, PlatformConfig config, String fallbackStyle) {
        // With several unit ids only the first is kept. With no ads the unit id is null.
        String unitId = ads.isEmpty() ? null : ads.keySet().iterator().next();
        loadedAd = new LoadedAd(unitId, config.getAdStyle());
        this.fallbackStyle = fallbackStyle;
    }

    public synchronized boolean isEmpty() {
        for (List<Object> list : ads.values()) {
            if (list != null && !list.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** All loaded ads, each with its unit id. */
    public synchronized Map<String, List<Object>> getAds() {
        // The map is a copy but its lists are shared, so changing a list changes the tracker's
        // ads.
        return new LinkedHashMap<>(ads);
    }

    public LoadedAd getLoadedAd() {
        return loadedAd;
    }

    public boolean isFallback() {
        return fallbackStyle == null;
    }

    public String getFallbackStyle() {
        return fallbackStyle;
    }

    private synchronized long since(Object ad) {
        Long loaded = loadTimes.get(ad);
        // An ad never passed through setAdViews measures 0, not the time since some load.
        return loaded == null ? 0 : System.currentTimeMillis() - loaded;
    }

    public long getShowTime(Object ad) {
        return since(ad);
    }

    public long getClickTime(Object ad) {
        return since(ad);
    }

    public long getCloseTime(Object ad) {
        return since(ad);
    }

    public long getRewardTime(Object ad) {
        return since(ad);
    }

    /** Ads of one kind as a flat list. */
    public synchronized List<Object> getAdList() {
        List<Object> all = new ArrayList<>();
        for (List<Object> list : ads.values()) {
            all.addAll(list);
        }
        return all;
    }
}
