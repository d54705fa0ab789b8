package com.st.channeltrack;

/**
 * The channel of this install: the channel the package was built for (getChannel, getSubChannel) and
 * the attribution of the install that ChannelTracker keeps ("" while none is known).
 */
public interface ChannelInfo {
    String getChannel();

    String getSubChannel();

    /**
     * These read the stored referrer parameters. Each is "" before ChannelTracker has a context or
     * while no referrer has arrived.
     */
    static String getMediaSource() {
        return ChannelTracker.get("media_source");
    }

    static String getCampaign() {
        return ChannelTracker.get("campaign");
    }

    static String getAdset() {
        return ChannelTracker.get("adset");
    }

    static String getAdgroup() {
        return ChannelTracker.get("adgroup");
    }
}
