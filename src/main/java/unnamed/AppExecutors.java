/*
 * Task executor that runs disk work on a fixed pool of two background threads and posts
 * main-thread work through a Handler on the main looper.
 */
package unnamed;

import android.os.Handler;
import android.arch.core.executor.TaskExecutor;
import android.os.Looper;
import android.support.annotation.RestrictTo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AppExecutors extends TaskExecutor {

  private final Object lock = new Object();

  private volatile Handler mainHandler;
  private ExecutorService backgroundExecutor = Executors.newFixedThreadPool(2);

  @Override
  public void executeOnDiskIO(Runnable command) {
    backgroundExecutor.execute(command);
  }

  @Override
  public void postToMainThread(Runnable command) {
    // Double-checked lazy creation: the volatile field lets threads skip the lock once the handler
    // exists, and the second check stops two threads from creating two handlers.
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
