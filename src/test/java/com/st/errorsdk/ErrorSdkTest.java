/*
 * Checks the error SDK's handling of uncaught errors. The test first sets a recording default
 * handler and then installs a callback through ErrorSdk.getInstance(). It throws two errors on
 * separate threads and counts which ones the callback saw and which reached the recording handler.
 */
package com.st.errorsdk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The error SDK offers each uncaught error to the interceptor; only the ones it does not swallow go on. */
public class ErrorSdkTest {
    /**
     * Read when the test instance is built. The test replaces the process-wide handler, so it is
     * put back after each test.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void uncaughtErrorsReachTheInterceptor() throws Exception {
        final List<Throwable> offered = new ArrayList<>();
        final List<Throwable> passedOn = new ArrayList<>();
        // Records every error that reaches this handler, which the SDK passes errors on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        ErrorSdk.getInstance().setCallback(throwable -> {
            offered.add(throwable);
            // Returning true swallows the error. Here a SecurityException is swallowed and the
            // IllegalStateException goes on.
            return throwable instanceof SecurityException;
        });
        for (RuntimeException error : new RuntimeException[]{new SecurityException("denied"), new IllegalStateException("broken")}) {
            // Each error is thrown on its own thread so that nothing catches it. join waits until
            // the handlers have run before the asserts read the lists.
            Thread thread = new Thread(() -> { throw error; });
            thread.start();
            thread.join();
        }
        assertEquals(2, offered.size());
        assertEquals(1, passedOn.size());
        assertEquals("broken", passedOn.get(0).getMessage());
    }
}
