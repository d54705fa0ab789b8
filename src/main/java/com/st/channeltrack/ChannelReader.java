package com.st.channeltrack;

import android.content.Context;

import com.snail.utilsdk.ConfigUtils;

import org.json.JSONObject;

/**
 * Reads the channel the package was built for from the app config ("channel", "sub_channel"); "" before
 * ChannelTracker.init or without a value.
 */
public class ChannelReader {

    public static String getChannel() {
        return read("channel");
    }

    public static String getSubChannel() {
        return read("sub_channel");
    }

    private static String read(String key) {
        Context context = ChannelTracker.getContext();
        // Without a context from ChannelTracker the config is never read. A missing config and a
        // missing key both give "".
        JSONObject json = context == null ? null : ConfigUtils.getConfig(context);
        return json == null ? "" : json.optString(key, "");
    }
}
