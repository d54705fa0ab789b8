package unnamed;

import android.os.Handler;

/** Runs a task of the ad SDK, on the SDK's worker thread when background is set, else on the calling thread. */
public class BackgroundTask {
    private final boolean background;
    private final Runnable runnable;

    public BackgroundTask(boolean background, Runnable runnable) {
        this.background = background;
        this.runnable = runnable;
    }

    public void start() {
        if (background) {
            // Builds a handler on each start and posts the task; start then returns before the
            // task runs.
            new Handler(SdkInitializer.getWorkerLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
