package com.st.basesdk;

/** Told once the base SDK has started, so that what waits for it can go on. */
public interface StartupListener {
    /**
     * Called after the base SDK has started, so that work waiting on it can proceed.
     */
    void startup();
}
