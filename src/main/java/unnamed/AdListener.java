package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.st.adsdk.AdStyle;

/**
 * The timer of one load attempt: once it fires or is cancelled the attempt is over, and a result arriving
 * later is dropped.
 */
public class AdListener {
    private final AdStyle style;
    private final long startTime = System.currentTimeMillis();
    private Handler handler;
    private Runnable task;
    /**
     * Volatile so isTimedOut can read the flag without the lock; all writes happen under the lock.
     */
    private volatile boolean timedOut;

    public interface TimeoutCallback {
        void onTimeout();
    }

    public AdListener(AdStyle style) {
        this.style = style;
    }

    /** Starts the timer on the given looper (null: the main looper). */
    public synchronized void startTimer(long timeoutMillis, final TimeoutCallback callback, Looper looper) {
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        task = new Runnable() {
            @Override
            public void run() {
                // Checked and set under the lock, so the timeout fires at most once and never
                // after cancel() has set the flag.
                synchronized (AdListener.this) {
                    if (timedOut) {
                        return;
                    }
                    timedOut = true;
                }
                // Runs outside the lock, so the callback is free to call back into this object.
                callback.onTimeout();
            }
        };
        handler.postDelayed(task, timeoutMillis);
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    /** Ends the attempt: the timer will not fire. */
    public synchronized void cancel() {
        // startTimer never clears the flag, so a timer started after cancel() will not call back.
        timedOut = true;
        if (handler != null) {
            handler.removeCallbacks(task);
        }
    }

    public long getCostTime() {
        // Counted from construction, not from startTimer.
        return System.currentTimeMillis() - startTime;
    }

    public AdStyle getStyle() {
        return style;
    }
}
