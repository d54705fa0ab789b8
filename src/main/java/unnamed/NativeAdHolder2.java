/*
 * Pairs a Mintegral native handler, fixed at construction, with a Campaign set afterwards;
 * getCampaign returns null until setCampaign runs.
 */
package unnamed;

import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.MtgNativeHandler;

/** A loaded Mintegral native ad: its handler and campaign. */
public class NativeAdHolder2 {
    public final MtgNativeHandler handler;
    private Campaign campaign;

    public NativeAdHolder2(MtgNativeHandler handler) {
        this.handler = handler;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public Campaign getCampaign() {
        return campaign;
    }
}
