package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/** The loaded ads of each module, waiting to be shown. */
public interface AdStore {
    /**
     * Puts a loaded ad into the pool of the scene, for nextAd to hand out.
     */
    void addAd(int scene, AdSource ad);

    /** The next valid ad of the scene, taken out of the pool; null when there is none. */
    AdSource nextAd(int scene);

    /**
     * The pool of the scene, the one addAd fills and nextAd takes from.
     */
    CopyOnWriteArrayList<AdSource> getAds(int scene);

    void clear(int scene);
}
