package com.st.errorsdk;

/**
 * The error SDK: once it has a callback it is the default handler of uncaught errors, offers each
 * error to the callback and hands the ones not swallowed to the handler that was there before it.
 */
public class ErrorSdk implements Thread.UncaughtExceptionHandler {

    private static volatile ErrorSdk instance;

    private volatile ExceptionInterceptor callback;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static ErrorSdk getInstance() {
        if (instance == null) {
            synchronized (ErrorSdk.class) {
                if (instance == null) {
                    instance = new ErrorSdk();
                }
            }
        }
        return instance;
    }

    public synchronized void setCallback(ExceptionInterceptor callback) {
        this.callback = callback;
        // The handler is installed only once. A repeated call just swaps the callback, so the
        // saved earlier handler is not replaced by this one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Read once so that a concurrent setCallback cannot change it between the null check and
        // the call.
        ExceptionInterceptor interceptor = callback;
        if (interceptor != null && interceptor.intercept(throwable)) {
            return;
        }
        // With no earlier handler, an error the callback does not swallow goes no further.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
