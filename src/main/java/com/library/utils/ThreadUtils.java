/*
 * Shared static executors. executeParallel runs up to three background tasks at once.
 * executeSerial runs tasks one at a time in submission order on a single worker. runOnMainThread
 * posts to the main looper's queue.
 */
package com.library.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtils {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Executor parallelExecutor = Executors.newFixedThreadPool(3);
	private static Executor serialExecutor = Executors.newFixedThreadPool(1);

	public static void executeParallel(Runnable runnable) {

		parallelExecutor.execute(runnable);
	}

	public static void executeSerial(Runnable runnable) {

		serialExecutor.execute(runnable);
	}

	public static void runOnMainThread(Runnable runnable) {

		mainHandler.post(runnable);
	}
}
