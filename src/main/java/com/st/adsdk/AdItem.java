/*
 * Carries one ad load request, built from a context, a module id and a callback, with setters that
 * return the item for chaining. The inner Slot walks the platform configs of the control info
 * stored in loadParams. So that info must be set before the walk yields anything. The Slot and
 * loadParams are created with the item and live as long as it does.
 */
package com.st.adsdk;

import android.content.Context;

import java.util.List;

import unnamed.AdCallback;
import unnamed.AdControlInfo;
import unnamed.AdLoadInterceptor;
import unnamed.BannerConfig;
import unnamed.MopubParams;
import unnamed.PlatformConfig;
import unnamed.TimeoutConfig;

/**
 * One load request of an ad module: who asks (context, callback), the module, the request options, and the
 * walk over the module's platform configs (getSlot).
 */
public class AdItem {
    private final Context context;
    private final int moduleId;
    private final AdCallback listener;
    private int positionId;
    private int configureId;
    private String userTraceId = "";
    private String filterKey;
    private MopubParams mopubParams;
    private TimeoutConfig timeoutConfig;
    private BannerConfig adConfig;
    private AdLoadInterceptor interceptor;
    private long controlCacheTime;
    /**
     * Final and read directly by Slot, so whatever stores controlInfo here decides which configs
     * nextPlatformConfig walks.
     */
    private final LoadParams loadParams = new LoadParams();
    /**
     * Created with the item, so Slot's startTime is the moment this AdItem was constructed.
     */
    private final Slot slot = new Slot();

    /** What the load learnt about the module before dispatch. */
    public static class LoadParams {
        public AdControlInfo controlInfo;
    }

    /**
     * The walk over the control info's platform configs: index of the current one (-1 before the first) and
     * the load time so far.
     */
    public class Slot {
        /**
         * Starting at -1 makes the first nextPlatformConfig call land on index 0.
         */
        public int index = -1;
        public PlatformConfig platformConfig;
        private final long startTime = System.currentTimeMillis();

        /** Moves to the next platform config; null once all were tried. */
        public synchronized PlatformConfig nextPlatformConfig() {
            // The method is synchronized on the Slot, so concurrent callers each get a different
            // config. A null controlInfo or config list ends the walk at once.
            AdControlInfo info = loadParams.controlInfo;
            List<PlatformConfig> configs = info == null ? null : info.getPlatformConfigs();
            // Trace with 3 configs: the calls give indices 0, 1 and 2. The fourth sees 3 >= 3,
            // clears platformConfig and returns null without moving index, so later calls keep
            // returning null.
            if (configs == null || index + 1 >= configs.size()) {
                platformConfig = null;
                return null;
            }
            index++;
            platformConfig = configs.get(index);
            return platformConfig;
        }

        public long getElapsedTime() {
            // Milliseconds since the item was built, covering every config tried so far.
            return System.currentTimeMillis() - startTime;
        }
    }

    public AdItem(Context context, int moduleId, AdCallback listener) {
        this.context = context;
        this.moduleId = moduleId;
        // The position starts equal to the module id until setPositionId changes it. getPosition
        // and getPositionId read the same field, as getId and getModuleId do.
        this.positionId = moduleId;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getPosition() {
        return positionId;
    }

    public int getPositionId() {
        return positionId;
    }

    public AdItem setPositionId(int positionId) {
        // Returns this so calls chain, e.g. new AdItem(ctx, 5,
        // cb).setPositionId(7).setConfigureId(2).
        this.positionId = positionId;
        return this;
    }

    public int getConfigureId() {
        return configureId;
    }

    public AdItem setConfigureId(int configureId) {
        this.configureId = configureId;
        return this;
    }

    public String getUserTraceId() {
        return userTraceId;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public AdCallback getListener() {
        return listener;
    }

    public Slot getSlot() {
        return slot;
    }

    public LoadParams getLoadParams() {
        return loadParams;
    }

    public MopubParams getMopubParams() {
        return mopubParams;
    }

    public AdItem setMopubParams(MopubParams mopubParams) {
        this.mopubParams = mopubParams;
        return this;
    }

    public TimeoutConfig getTimeoutConfig() {
        return timeoutConfig;
    }

    public AdItem setTimeoutConfig(TimeoutConfig timeoutConfig) {
        this.timeoutConfig = timeoutConfig;
        return this;
    }

    public BannerConfig getAdConfig() {
        return adConfig;
    }

    public AdItem setAdConfig(BannerConfig adConfig) {
        this.adConfig = adConfig;
        return this;
    }

    public AdLoadInterceptor getInterceptor() {
        return interceptor;
    }

    public long getControlCacheTime() {
        return controlCacheTime;
    }

    public AdItem setControlCacheTime(long controlCacheTime) {
        this.controlCacheTime = controlCacheTime;
        return this;
    }
}
