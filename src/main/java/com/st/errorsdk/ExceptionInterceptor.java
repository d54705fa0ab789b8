package com.st.errorsdk;

/**
 * Offered each uncaught error of the app. Returns true for an error it swallows: the error goes no
 * further. With false the error goes on to the handler that was there before.
 */
public interface ExceptionInterceptor {

    /**
     * Runs on the failing thread, before the earlier handler sees the error.
     */
    boolean intercept(Throwable throwable);
}
