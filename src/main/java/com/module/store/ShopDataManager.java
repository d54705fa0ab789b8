/*
 * Loads shop page data through an UpdateManager set up from AdManager's config, caches it and
 * relays every result to registered callbacks. The private constructor builds a DataRefresher with
 * this object as its callback, so loads end in notifySuccess or notifyError. refresh re-applies
 * the API key and base URL on a background thread before enqueueing a new load. Both callbacks
 * switch to the main thread, record a tracking event and then notify each listener; on success the
 * data also becomes getData's result when its index is 300.
 */
package com.module.store;

import android.annotation.SuppressLint;
import android.content.Context;

import com.library.utils.ThreadUtils;
import com.module.AppApplication;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AdManager;
import unnamed.DataRefresher;
import unnamed.EventTracker2;
import unnamed.PageDataNode;
import unnamed.StoreDataLoader;
import unnamed.UpdateManager;

public class ShopDataManager implements StoreDataLoader.DataLoadCallback<PageDataNode> {
    /**
     * The static field holds the application context from AppApplication, not an activity.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static ShopDataManager instance;

    /**
     * A copy-on-write list keeps the main-thread loops in the callbacks unaffected by concurrent
     * add or remove calls.
     */
    private CopyOnWriteArrayList<StoreDataLoader.DataLoadCallback<PageDataNode>> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private UpdateManager updateManager;

    private DataRefresher dataRefresher;
    /**
     * Stays null until a successful result with index 300 arrives; it is written only on the main
     * thread.
     */
    private PageDataNode cachedData;

    private ShopDataManager() {
        this.context = AppApplication.getAppContext();
        this.updateManager = UpdateManager.create(this.context);

        this.updateManager.setApiKey(AdManager.getConfig().getApiKey());
        this.updateManager.setBaseUrl(AdManager.getConfig().getBaseUrl());

        // Passing this to create makes this manager the refresher's callback, the only route by
        // which results reach the listeners.
        this.dataRefresher = this.updateManager.builder().connectTimeout(60000L).writeTimeout(60000L).readTimeout(60000L).retryCount(300).create(this);
    }

    public static synchronized ShopDataManager getInstance() {
        if (instance == null) {
            instance = new ShopDataManager();
        }
        return instance;
    }

    /**
     * Runs reloadConfig off the caller's thread; re-reading the key and URL first lets config
     * changes since construction apply to this load.
     */
    public void refresh() {
        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                ShopDataManager.this.reloadConfig();
            }
        });
    }

    private void reloadConfig() {
        this.updateManager.setApiKey(AdManager.getConfig().getApiKey());
        this.updateManager.setBaseUrl(AdManager.getConfig().getBaseUrl());

        this.dataRefresher.enqueue();
    }

    /**
     * May return null before the first accepted success.
     */
    public PageDataNode getData() {
        return this.cachedData;
    }

    /**
     * Null and already registered listeners are ignored, so each listener gets each result once.
     */
    public synchronized void addListener(StoreDataLoader.DataLoadCallback<PageDataNode> listener) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public synchronized void removeListener(StoreDataLoader.DataLoadCallback<PageDataNode> listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void notifySuccess(final PageDataNode data, final boolean isCache) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only data with this index replaces the cache; other pages are still forwarded to
                // listeners.
                if (data.getIndex() == 300) {
                    ShopDataManager.this.cachedData = data;
                }
                // Results served from cache are not tracked as fetch successes.
                if (!isCache) {
                    EventTracker2.event("shop_data_success").send();
                }

                Iterator iterator = ShopDataManager.this.listeners.iterator();

                while (iterator.hasNext()) {
                    StoreDataLoader.DataLoadCallback listener = (StoreDataLoader.DataLoadCallback) iterator.next();
                    listener.notifySuccess(data, isCache);
                }
            }
        });
    }

    @Override
    public void notifyError(final int code, final String errMsg) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null message is reported as "unknown" so the event always carries both values.
                EventTracker2.event("shop_data_fail").put("eb_key1", errMsg == null ? "unknown" : errMsg).put("eb_key2", Integer.valueOf(code)).send();

                Iterator iterator = ShopDataManager.this.listeners.iterator();

                while (iterator.hasNext()) {
                    StoreDataLoader.DataLoadCallback listener = (StoreDataLoader.DataLoadCallback) iterator.next();
                    listener.notifyError(code, errMsg);
                }
            }
        });
    }
}
