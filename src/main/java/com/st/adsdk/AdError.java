/*
 * Carries the code and message of a failed ad load. The private constructor means only the seven
 * constants, codes 1 to 7, ever exist.
 */
package com.st.adsdk;

/**
 * Why a load ended without an ad. The constants are shared; setOtherMsg adds a detail and returns the error.
 */
public class AdError {
    public static final AdError ControlFinish = new AdError(1, "all platform configs tried");
    public static final AdError SdkNotEnabled = new AdError(2, "ad sdk not enabled");
    public static final AdError ClientInterceptCancel = new AdError(3, "load cancelled by the client");
    public static final AdError ControlEmptyCacher = new AdError(4, "cached control info is empty");
    public static final AdError ControlDataError = new AdError(5, "control info could not be read");
    public static final AdError ControlEmptyNet = new AdError(6, "control info is empty");
    public static final AdError ControlNetworkError = new AdError(7, "network unavailable");

    private final int code;
    private final String msg;
    private String otherMsg;

    private AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getOtherMsg() {
        return otherMsg;
    }

    /**
     * Each constant is one shared object, so a detail set here stays on it for every caller and
     * every later toString until it is set again.
     */
    public AdError setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
        return this;
    }

    @Override
    public String toString() {
        // Example: ControlNetworkError with detail "timeout" prints "7:network
        // unavailable,timeout"; with no detail it prints "7:network unavailable".
        return code + ":" + msg + (otherMsg == null ? "" : "," + otherMsg);
    }
}
