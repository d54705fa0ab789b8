package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RestrictTo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RestrictTo
public class AppExecutors extends ExecutorBase {

  private final Object lock = new Object();

  /**
   * volatile together with the double-checked lock makes the lazily created handler visible to
   * every thread once it is set.
   */
  private volatile Handler mainHandler;
  /**
   * Background work runs on two fixed threads; further tasks wait in the queue.
   */
  private ExecutorService backgroundExecutor = Executors.newFixedThreadPool(2);

  @Override
  public void executeBackground(Runnable command) {
    backgroundExecutor.execute(command);
  }

  @Override
  public void executeOnMain(Runnable command) {
    if (mainHandler == null) {
      synchronized (lock) {
        if (mainHandler == null) {
          // Initializes main thread handler.
          mainHandler = new Handler(Looper.getMainLooper());
        }
      }
    }
    mainHandler.post(command);
  }

  @Override
  public boolean isMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

}
