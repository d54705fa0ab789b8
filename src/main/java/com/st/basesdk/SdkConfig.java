package com.st.basesdk;

/**
 * The configuration of the base SDK, as a {@code unnamed.ConfigProvider} hands it on.
 */
public class SdkConfig {
}
