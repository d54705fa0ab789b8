package unnamed;

import android.location.Location;

import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.RequestParameters;

import java.util.EnumSet;

/** MoPub request options of an ad item; its timeout applies to MoPub loads. */
public class MopubParams extends TimeoutConfig {
    /**
     * Public fields set by the caller; nothing here gives them defaults, so unset ones stay null.
     */
    public String keywords;
    public MoPubAdRenderer adRenderer;
    public EnumSet<RequestParameters.NativeAdAsset> desiredAssets;
    public Location location;
}
