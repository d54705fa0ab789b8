/*
 * Supplies an SdkConfig to code that holds an implementation.
 */
package unnamed;

import com.st.basesdk.SdkConfig;

public interface ConfigProvider {
    SdkConfig getConfig();
}
