package com.st.adsdk;

/** SDK-wide switches. */
public class AdConfig {
    /** When set, MoPub requests use the test ad unit ids instead of the configured ones. */
    public static boolean useTestAdIds;
}
