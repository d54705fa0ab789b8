/*
 * Provides shared executors for background work and a handler that passes task results and
 * progress back to a task's callbacks. The static initializer counts CPU cores, then builds a
 * bounded thread pool, a serial executor that feeds that pool, and two fixed pools sized to the
 * core count plus one, with the first fixed pool as the default. When the handler receives a
 * result message, finish chooses onCancelled or onPostExecute from the cancelled flag and then
 * marks the task FINISHED; progress messages go to onProgressUpdate.
 */
package com.module.edit.utils;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Read once by the static initializer to size the fixed pools, so assigning it afterwards does
     * not resize them.
     */
    public static int CPU_COUNT;

    public enum Status {
        PENDING, RUNNING, FINISHED,
    }

    @TargetApi(11)
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable                   active;

        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // A new chain starts only when nothing is active; otherwise the running wrapper's
            // finally block picks up this entry.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // active becomes null once the queue is empty, which lets the next execute call
            // restart the chain.
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    private static final ThreadFactory threadFactory;
    private static final BlockingQueue<Runnable> poolWorkQueue;
    public static final Executor THREAD_POOL_EXECUTOR;
    public static final Executor SERIAL_EXECUTOR;
    public static final Executor FIXED_THREAD_POOL_EXECUTOR;
    public static final Executor FIXED_THREAD_POOL_EXECUTOR_ALT;

    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;
    private static final InternalHandler sInternalHandler;
    private static volatile Executor sDefaultExecutor;
    private volatile Status status;
    private AtomicBoolean cancelled = new AtomicBoolean();

    static {
            // Count the CPU cores listed by the kernel; falls back to 1 on failure.
            CPU_COUNT = 1;
            try {
                CPU_COUNT = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                            public boolean accept(File f) {
                                // The whole name must match, so only cpu0 through cpu9 count and
                                // entries such as cpufreq or cpu10 are skipped; with cpu0 to cpu7
                                // present, CPU_COUNT is 8 and each fixed pool gets 9 threads.
                                if (Pattern.matches("cpu[0-9]", f.getName())) {
                                    return true;
                                }
                                return false;
                            }
                        }).length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                // Every pool built with this factory shares one counter, so thread names run on
                // from 1 across all of them.
                return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
            }
        };
        poolWorkQueue = new LinkedBlockingQueue<Runnable>(10);
        // With 5 core threads and a queue of 10, extra threads up to 128 start only once the queue
        // is full; beyond that, the oldest queued task is dropped to make room.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
                5,
                128,
                1,
                TimeUnit.SECONDS,
                poolWorkQueue,
                threadFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy());
        SERIAL_EXECUTOR = new SerialExecutor();
        FIXED_THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(CPU_COUNT + 1, threadFactory);
        FIXED_THREAD_POOL_EXECUTOR_ALT = Executors.newFixedThreadPool(CPU_COUNT + 1, threadFactory);
        sInternalHandler = new InternalHandler();
        sDefaultExecutor = FIXED_THREAD_POOL_EXECUTOR;
    }

    /**
     * By default this hands off to the no-argument onCancelled, so a subclass can override either
     * form.
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    private static class InternalHandler extends Handler {
        public void handleMessage(Message msg) {
            // msg.obj must be an AsyncTaskResult; for a result message, only the first element of
            // data is used.
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // The status changes only after the callback returns, so it is not yet FINISHED while
        // onPostExecute or onCancelled runs.
        status = Status.FINISHED;
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    protected void onPostExecute(Result result) {
    }

    private static class AsyncTaskResult<Data> {
        AsyncTask task;
        Data[] data;
    }
}
