package unnamed;

import com.st.adsdk.AdError;

/** Outcome of one ad load and the later life of the loaded ad. */
public interface AdCallback {
    /**
     * Called when the load succeeded, with the tracker of that load.
     */
    void onLoaded(AdLoadTracker loadTracker);

    void onError(AdError adError);

    void onShow(Object target);

    void onClick(Object target);

    void onClose(Object target);
}
