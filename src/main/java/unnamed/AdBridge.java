package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * What BaseSdk lets the ad client call on the core ad SDK: start it, end it, whether the app is in the
 * background, whether filter steps are reported, the daily limit of AdMob ads.
 */
public interface AdBridge {
    void start(Context context, Application application);

    void forceFinish();

    boolean isInBackground(Context context);

    /**
     * Whether the display filters report their steps.
     */
    boolean shouldCountStep();

    /**
     * The daily limit of AdMob ads.
     */
    int getLimitCount();
}
