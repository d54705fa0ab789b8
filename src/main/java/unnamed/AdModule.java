/*
 * Manages one ad position. load builds an AdItem with a fresh ModuleCallback and passes it to
 * AdManager2. That callback stores the delivered ads in the shared AdStore under this position and
 * reports load, show, click, close and reward events back to the module. show and takeAd pull the
 * next stored ad and record it in shownAd until the close event. Every notification to
 * ControlListeners and PlayerStateListeners runs on the main thread through post.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.st.adsdk.AdError;
import com.st.adsdk.AdItem;
import com.st.adsdk.AdStyle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client side of one ad position: loads its ads through AdManager2, keeps them in the AdStore, shows
 * them, and tells its ControlListeners (on the main thread) what happens to them.
 */
public class AdModule {
    /**
     * Event ids passed to ControlListener.onResult by dispatchResult; only EVENT_FAILED carries
     * text (the AdError string), the others pass null.
     */
    public static final int EVENT_SHOWN = 1;
    public static final int EVENT_CLICKED = 2;
    public static final int EVENT_CLOSED = 3;
    public static final int EVENT_REWARDED = 4;
    public static final int EVENT_FAILED = 5;

    private final int position;
    private final int scene;
    private final AdStore adStore;
    private final MessageData data;
    /**
     * Copy-on-write lists let the main-thread loops iterate while other threads add or remove
     * listeners without a concurrent-modification failure.
     */
    private final CopyOnWriteArrayList<ControlListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PlayerStateListener> playerListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SimpleAdModule loadStrategy;
    private AdContext adContext;
    /**
     * Volatile because it is set by load and cleared in the callback, which may run on another
     * thread; it stops a second load while one is running.
     */
    private volatile boolean loading;
    /**
     * Set by show and takeAd, cleared on close, on a failed show and on reset; isShowing reads
     * only this field.
     */
    private AdSource shownAd;

    public AdModule(int position, int scene, AdStore adStore) {
        this.position = position;
        this.scene = scene;
        this.adStore = adStore;
        this.data = new MessageData(position, scene);
    }

    public int getPosition() {
        return position;
    }

    public MessageData getData() {
        return data;
    }

    public void setLoadStrategy(SimpleAdModule loadStrategy) {
        this.loadStrategy = loadStrategy;
    }

    /** Hands the module's settings to the callback, which fills them. */
    public void addResultCallback(ResultCallback callback) {
        callback.onResult(data);
    }

    public void setAdContext(AdContext adContext) {
        this.adContext = adContext;
    }

    /** Adds the listener; with a valid ad waiting, the new listener hears of it at once (from the cache). */
    public void addListener(final ControlListener listener) {
        // The contains check prevents duplicates, so a listener hears about a cached ad only the
        // first time it is added.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            CopyOnWriteArrayList<AdSource> pool = adStore.getAds(position);
            // Only the head of the pool is checked for a waiting ad.
            final AdSource waiting = pool == null || pool.isEmpty() ? null : pool.get(0);
            if (waiting != null && waiting.isValid()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdReady(position, waiting, true, data);
                    }
                });
            }
        }
    }

    public void removeListener(ControlListener listener) {
        listeners.remove(listener);
    }

    public void addPlayerListener(PlayerStateListener listener) {
        if (listener != null && !playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    /** Starts a load unless one is running or a valid ad waits. */
    public void load() {
        CopyOnWriteArrayList<AdSource> pool = adStore.getAds(position);
        if (loading || (pool != null && !pool.isEmpty() && pool.get(0).isValid())) {
            return;
        }
        loading = true;
        AdManager2 manager = AdManager2.getInstance();
        // Each load gets its own ModuleCallback, so the rewarded flag belongs to that one load.
        AdItem item = manager.getLoader().createItem(position, new ModuleCallback());
        if (loadStrategy != null) {
            loadStrategy.prepare(item, data);
        }
        manager.loadAd(item);
    }

    /**
     * Whether an ad is waiting; with checkDisplay, also whether the display filters let it show now.
     * With no ad waiting, a load is started.
     */
    public boolean isReady(boolean checkDisplay) {
        CopyOnWriteArrayList<AdSource> pool = adStore.getAds(position);
        boolean hasAd = false;
        if (pool != null) {
            for (AdSource ad : pool) {
                if (ad.isValid()) {
                    hasAd = true;
                    break;
                }
            }
        }
        if (!hasAd) {
            load();
            return false;
        }
        // With checkDisplay false, or with no AdContext set, any valid ad counts as ready.
        return !checkDisplay || adContext == null || adContext.checkCondition();
    }

    /** Shows the next waiting ad, full screen; false when none could be shown. */
    public boolean show() {
        // The filters run before an ad is taken, so a refused show leaves the store unchanged.
        if (adContext != null && !adContext.checkCondition()) {
            return false;
        }
        AdSource ad = adStore.nextAd(position);
        if (ad == null) {
            load();
            return false;
        }
        // Set before ad.show() so the onShow callback can already read the ad's style.
        shownAd = ad;
        if (!ad.show()) {
            // The ad taken by nextAd is not put back into the store after a failed show.
            shownAd = null;
            return false;
        }
        return true;
    }

    /** Whether one of this module's full-screen ads is on screen. */
    public boolean isShowing() {
        return shownAd != null;
    }

    /** Takes the next waiting ad out of the store, for a view to place. */
    public AdSource takeAd() {
        // The taken ad becomes shownAd, so isShowing stays true until a close event arrives.
        AdSource ad = adStore.nextAd(position);
        if (ad != null) {
            shownAd = ad;
        }
        return ad;
    }

    public void reset() {
        adStore.clear(position);
        shownAd = null;
        if (adContext != null) {
            adContext.reset();
        }
    }

    private void post(Runnable r) {
        // On the main thread the runnable runs inline, keeping the caller's order; from any other
        // thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private void dispatchResult(final int eventId, final String paras) {
        post(new Runnable() {
            @Override
            public void run() {
                for (ControlListener l : listeners) {
                    l.onResult(eventId, paras, data);
                }
            }
        });
    }

    private void dispatchPlayer(final RewardBuilder builder, final boolean rewarded) {
        post(new Runnable() {
            @Override
            public void run() {
                for (PlayerStateListener l : playerListeners) {
                    l.onStateChanged(builder, rewarded);
                }
                // Player listeners get one result each: the list is cleared after dispatch, so a
                // new show needs addPlayerListener again.
                playerListeners.clear();
            }
        });
    }

    private class ModuleCallback implements AdEventCallback {
        private boolean rewarded;

        @Override
        public void onLoaded(AdLoadTracker loadTracker) {
            // Every ad from this tracker is wrapped with the one style recorded by setLoaded.
            AdStyle style = loadTracker.getLoadedAd().getStyle();
            AdSource first = null;
            for (Map.Entry<String, List<Object>> entry : loadTracker.getAds().entrySet()) {
                for (Object ad : entry.getValue()) {
                    AdSource source = AdSource.create(ad, entry.getKey(), style);
                    adStore.addAd(position, source);
                    if (first == null) {
                        first = source;
                    }
                }
            }
            // Cleared only after the ads are stored, so a load() arriving now finds a valid ad at
            // the head and returns.
            loading = false;
            // Listeners get the first stored ad with isCache false; this is null if the tracker
            // held no ads.
            final AdSource ready = first;
            post(new Runnable() {
                @Override
                public void run() {
                    for (ControlListener l : listeners) {
                        l.onAdReady(position, ready, false, data);
                    }
                }
            });
        }

        @Override
        public void onError(AdError adError) {
            loading = false;
            dispatchResult(EVENT_FAILED, adError.toString());
        }

        @Override
        public void onShow(Object target) {
            if (adContext != null) {
                adContext.onAdShown();
            }
            if (shownAd != null && shownAd.getStyle().isAdmobAd()) {
                AdmobCounter.recordShown();
            }
            dispatchResult(EVENT_SHOWN, null);
        }

        @Override
        public void onClick(Object target) {
            dispatchResult(EVENT_CLICKED, null);
        }

        @Override
        public void onClose(Object target) {
            // Captured before shownAd is cleared so onAdChanged and release still receive the
            // closed ad.
            final AdSource closed = shownAd;
            shownAd = null;
            dispatchResult(EVENT_CLOSED, null);
            // After a completed reward, onEvent has already sent (builder, true) and emptied the
            // player list; without one, the close sends (new RewardBuilder, false). The flag is
            // then reset for the next show.
            if (!rewarded) {
                dispatchPlayer(new RewardBuilder(), false);
            }
            rewarded = false;
            post(new Runnable() {
                @Override
                public void run() {
                    for (ControlListener l : listeners) {
                        l.onAdChanged(data, closed);
                    }
                }
            });
            if (closed != null) {
                closed.release();
            }
        }

        @Override
        public void onEvent(Object target, RewardBuilder builder) {
            // Only a completed RewardBuilder counts as a reward; any other event is ignored.
            if (builder != null && builder.isCompleted()) {
                rewarded = true;
                dispatchResult(EVENT_REWARDED, null);
                dispatchPlayer(builder, true);
            }
        }
    }

    @Override
    public String toString() {
        return "AdModule{position=" + position + ", scene=" + scene + ", loading=" + loading + "}";
    }
}
