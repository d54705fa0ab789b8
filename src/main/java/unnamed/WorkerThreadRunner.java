/*
 * Runs posted Runnables one at a time, in order, on a single background thread. The static
 * initializer starts that thread when the class is first loaded, and post queues each Runnable
 * onto the thread's Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class WorkerThreadRunner {
    private static HandlerThread workerThread = new HandlerThread("worker-handler");
    private static Handler workerHandler;

    public WorkerThreadRunner() {
    }

    public static void post(Runnable runnable) {
        workerHandler.post(runnable);
    }

    static {
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }

    private static class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Posted Runnables run without reaching handleMessage, and other messages have no
            // effect because what is read but never used.
            int what = message.what;
        }
    }
}
