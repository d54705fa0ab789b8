package com.st.channeltrack;

/**
 * The app's side of the channel tracking: told when the install's channel data arrives.
 */
public interface ChannelTrackListener {
    /** Takes the new channel values (ChannelInfo) into the app's statistics. */
    void registerProperties();

    /** Brings the configs that depend on the channel up to date. */
    void applyConfig();
}
