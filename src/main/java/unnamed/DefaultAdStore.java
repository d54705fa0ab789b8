/*
 * Ads are kept in per-scene lists that other threads can read and change safely. nextAd takes the
 * oldest valid ad and releases any invalid ones it passes on the way, and clear removes a scene's
 * list and releases every ad in it.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** An AdStore in memory: one list per scene, oldest ad first. */
public class DefaultAdStore implements AdStore {
    private final ConcurrentHashMap<Integer, CopyOnWriteArrayList<AdSource>> pools = new ConcurrentHashMap<>();

    @Override
    public void addAd(int scene, AdSource ad) {
        CopyOnWriteArrayList<AdSource> pool = pools.get(scene);
        if (pool == null) {
            // putIfAbsent followed by a fresh get means two threads adding a scene's first ad both
            // end up appending to the same list.
            pools.putIfAbsent(scene, new CopyOnWriteArrayList<AdSource>());
            pool = pools.get(scene);
        }
        pool.add(ad);
    }

    @Override
    public AdSource nextAd(int scene) {
        CopyOnWriteArrayList<AdSource> pool = pools.get(scene);
        if (pool == null) {
            return null;
        }
        // The copy-on-write iterator walks a snapshot, so removing while looping is allowed. For
        // example, [expired, valid, x] releases expired, returns valid and leaves [x].
        for (AdSource ad : pool) {
            pool.remove(ad);
            if (ad.isValid()) {
                return ad;
            }
            ad.release();
        }
        return null;
    }

    @Override
    public CopyOnWriteArrayList<AdSource> getAds(int scene) {
        // This is the live list, not a copy. It is null for a scene that was never added or has
        // been cleared.
        return pools.get(scene);
    }

    @Override
    public void clear(int scene) {
        CopyOnWriteArrayList<AdSource> pool = pools.remove(scene);
        if (pool != null) {
            for (AdSource ad : pool) {
                ad.release();
            }
        }
    }
}
