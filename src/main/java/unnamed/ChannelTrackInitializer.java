/*
 * Channel tracking callbacks: one registers the channel's attribution values on the shared
 * statistics instance, and the other refreshes configuration.
 */
package unnamed;

import com.snail.statics.SnailStaticsAPI;
import com.st.channeltrack.ChannelInfo;
import com.st.channeltrack.ChannelTrackListener;

public class ChannelTrackInitializer implements ChannelTrackListener {

    @Override
    public void registerProperties() {
        // Each ChannelInfo value is registered under its own fixed key.
        SnailStaticsAPI.sharedInstance().registerSuperProperty("media_source", ChannelInfo.getMediaSource());
        SnailStaticsAPI.sharedInstance().registerSuperProperty("campaign", ChannelInfo.getCampaign());
        SnailStaticsAPI.sharedInstance().registerSuperProperty("adset", ChannelInfo.getAdset());
        SnailStaticsAPI.sharedInstance().registerSuperProperty("adgroup", ChannelInfo.getAdgroup());

    }

    @Override
    public void applyConfig() {
        // The config center update runs outside the try, so its exceptions reach the caller, while
        // a failing statistics config update is swallowed.
        ConfigCenter.getInstance().update();
        try {
            SnailStaticsAPI.sharedInstance().getConfig().getConfigUpdater().update();
        } catch (Exception e) {
            // failures while updating the statistics config are ignored
        }
    }


}
