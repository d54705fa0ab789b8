// Stand-in support shared by the ad SDK stand-ins in stubs/ (MoPub, AppLovin, Mintegral, UPLTV, Unity Ads,
// Google Mobile Ads): whether a load fills (no fill by default, a test may switch it) and the prompt answer
// on the main looper, as the SDKs call back there. No network.
package adstandin;

import android.os.Handler;
import android.os.Looper;

public final class AdFill {
    /** false: every load answers "no fill"; true: every load answers with a loaded ad. */
    public static volatile boolean fill;
    /** false: a shown video is closed before it completes (no reward). */
    public static volatile boolean complete = true;

    private AdFill() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
