/*
 * Supplies channel data by delegating each getter to the static channel tracker, except the
 * sub-channel, which is always an empty string.
 */
package unnamed;

import com.st.channeltrack.ChannelTracker;

public class ChannelInfo implements ChannelData {
    /**
     * Returns a new, stateless instance on every call.
     */
    public static ChannelData create() {
        return new ChannelInfo();
    }

    @Override
    public String getChannelId() {
        return ChannelTracker.getChannelId();
    }

    @Override
    public String getChannelName() {
        return ChannelTracker.getChannelName();
    }

    @Override
    public String getChannelSource() {
        return ChannelTracker.getChannelSource();
    }

    @Override
    public String getChannelExtra() {
        return ChannelTracker.getChannelExtra();
    }

    @Override
    public String getSubChannel() {
        return "";
    }
}
