package unnamed;

import android.app.Activity;

import com.st.ad.adSdk.configure.AdConfig;

/**
 * A screen's full-screen ad over the positions its configuration lists in order ("sequence"): the first
 * position with an ad ready and allowed by its filters shows.
 */
public class OrderedAd extends UnorderedAd {
    private int requests;

    private OrderedAd(AdConfig config, Activity activity, String configJson) {
        super(config, activity, configJson);
    }

    /**
     * e.g. position 5 gives "ordered-5".
     */
    public static String getKey(int position) {
        return "ordered-" + position;
    }

    public static OrderedAd create(AdConfig config, Activity activity, String configJson) {
        return new OrderedAd(config, activity, configJson);
    }

    @Override
    public boolean show() {
        return show(true);
    }

    /** Shows the first ready position of the order; hasPlayer: the reward listener hears it. */
    public boolean show(boolean hasPlayer) {
        // An empty order falls back to this ad's own position.
        int[] order = config.sequence.order.length > 0 ? config.sequence.order : new int[]{config.position};
        for (int position : order) {
            // showPosition runs only for a ready module, and the loop stops at the first position
            // that shows.
            if (AdSdkManager.getInstance().isModuleReady(position) && showPosition(position, hasPlayer)) {
                return true;
            }
        }
        return false;
    }

    /** Shows on every showCount-th request of the sequence only. */
    public boolean showWithCount() {
        // The count rises on every call, even when nothing shows: with showCount 3, calls 3, 6 and
        // 9 try to show.
        requests++;
        if (requests % config.sequence.showCount != 0) {
            return false;
        }
        return show();
    }

    @Override
    public String getSlotKey() {
        return getKey(config.position);
    }

    @Override
    public void destroy() {
        // Drops this ad's listener from every position of the order before the base cleanup.
        for (int position : config.sequence.order) {
            AdSdkManager.getInstance().removeListener(position, this);
        }
        super.destroy();
    }
}
