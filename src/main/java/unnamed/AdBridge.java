package unnamed;

import android.app.Application;
import android.content.Context;

/** What BaseSdk lets the ad client call on the ad SDK. */
public interface AdBridge {
    void init(Context context, Application app);

    void initSdk();

    boolean checkSdk(Context context);

    boolean isSdkInitialized();
}
