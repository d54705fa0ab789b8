/*
 * StringProvider whose every getter returns an empty string, so channel, app id, device ids and
 * region all come back empty rather than null.
 */
package unnamed;

/**
 * Returns empty strings for all getters.
 */
public class EmptyStringProvider implements StringProvider {
    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getImei() {
        return "";
    }

    @Override
    public String getAndroidId() {
        return "";
    }

    @Override
    public String getRegion() {
        return "";
    }

}
