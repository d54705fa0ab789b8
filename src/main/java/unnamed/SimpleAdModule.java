package unnamed;

import com.st.adsdk.AdItem;

/** The plain load strategy: each load asks with the module's settings (banner size, timeout). */
public class SimpleAdModule {
    public void prepare(AdItem item, MessageData data) {
        BannerConfig loader = data.getLoader();
        // One loader supplies both the ad settings and the timeout; without one, the item keeps
        // what it had.
        if (loader != null) {
            item.setAdConfig(loader);
            item.setTimeoutConfig(loader);
        }
    }
}
