package unnamed;

import android.os.HandlerThread;
import android.os.Looper;

/** Sets up what the ad SDK runs on: its worker thread for loads. */
public class SdkInitializer {
    private static HandlerThread worker;

    /**
     * Synchronized, so concurrent first calls start one thread; later calls do nothing.
     */
    public static synchronized void init() {
        if (worker == null) {
            worker = new HandlerThread("ad_sdk_worker");
            worker.start();
        }
    }

    public static synchronized Looper getWorkerLooper() {
        // Starts the thread if init has not run yet, so the looper always exists here.
        init();
        return worker.getLooper();
    }
}
