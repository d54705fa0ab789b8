package unnamed;

/**
 * The device and install strings that the SDK sends.
 */
public interface StringProvider {
    /**
     * Implementations supply each value. This interface fixes only which strings there are.
     */
    String getChannel();

    String getAppId();

    String getImei();

    String getAndroidId();

    String getRegion();
}
