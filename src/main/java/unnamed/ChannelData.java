package unnamed;

/**
 * The channel data of the install, as ChannelInfo reads it from ChannelTracker.
 */
public interface ChannelData {
    String getChannelId();

    String getChannelName();

    String getChannelSource();

    String getChannelExtra();

    String getSubChannel();
}
