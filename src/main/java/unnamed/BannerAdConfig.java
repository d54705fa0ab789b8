package unnamed;

import com.google.android.gms.ads.AdSize;

/** The banner size an AdMob banner load asks for. */
public class BannerAdConfig {
    /**
     * The size the load asks for; it is fixed once the config is built.
     */
    public final AdSize size;

    public BannerAdConfig(AdSize size) {
        this.size = size;
    }
}
