package unnamed;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAd;

/** A loaded AppLovin native ad; whoever places it reports its impression and clicks through the callback. */
public class NativeHolder {
    public final Context context;
    /**
     * ad and listener are null until whoever loads or places the ad sets them.
     */
    public AppLovinNativeAd ad;
    public Callback listener;

    public interface Callback {
        void onShown();

        void onClicked();
    }

    public NativeHolder(Context context) {
        this.context = context;
    }
}
