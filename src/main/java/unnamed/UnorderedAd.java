package unnamed;

import android.app.Activity;

import com.st.ad.adSdk.configure.AdConfig;
import com.st.adsdk.NActivity;

/**
 * A screen's full-screen ad of one position: shows the waiting ad of its module (through the module's
 * display filters), hands the reward listener and the show/close callbacks on.
 */
public class UnorderedAd extends EventCallback2 implements AdViewItem {
    protected AdConfig config;
    protected final Activity activity;
    protected PlayerStateListener callback;
    protected AdCallbacks callbacks;
    /**
     * Counts show(int) calls over the object's life and is never reset.
     */
    private int requests;

    /** configJson: the ad configuration the screen read; the module's own configuration is what counts here. */
    protected UnorderedAd(AdConfig config, Activity activity, String configJson) {
        this.config = config;
        this.activity = activity;
    }

    public static String getKey(int position) {
        return "unordered-" + position;
    }

    public static UnorderedAd create(AdConfig config, Activity activity, String configJson) {
        return new UnorderedAd(config, activity, configJson);
    }

    public void setCallback(PlayerStateListener callback) {
        this.callback = callback;
    }

    public void setCallbacks(AdCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean show() {
        return showPosition(config.position, true);
    }

    /** Shows with the given (newer) configuration of the position. */
    public boolean show(AdConfig config) {
        // The new position also decides the key and the listener removal in destroy().
        this.config = config;
        return show();
    }

    /** Shows an ad on every count-th request only. */
    public boolean show(int count) {
        // A skipped call still counts.
        requests++;
        // Example: count 3 shows on calls 3, 6 and 9. A count of 0 or 1 shows every time.
        if (requests % Math.max(1, count) != 0) {
            return false;
        }
        return show();
    }

    /** Shows the waiting ad of a position; with none waiting its load starts. */
    protected boolean showPosition(int position, boolean withPlayer) {
        AdModule module = AdSdkManager.getInstance().findModule(position);
        // No module for the position yet: its load starts so a later show can find one, and this
        // call reports nothing shown.
        if (module == null) {
            AdHelper.loadAd(position);
            return false;
        }
        // Set before show() so that the module has this screen's activity.
        NActivity.setCurrentActivity(activity);
        // Makes this object receive the shown and closed events that onResult passes on. destroy()
        // removes it.
        module.addListener(this);
        if (withPlayer && callback != null) {
            module.addPlayerListener(callback);
        }
        return module.show();
    }

    @Override
    public void onResult(int eventId, String paras, MessageData data) {
        // Without callbacks set, the module's events are dropped.
        if (callbacks == null) {
            return;
        }
        if (eventId == AdModule.EVENT_SHOWN) {
            callbacks.onAdShown(data.getSlotId());
        } else if (eventId == AdModule.EVENT_CLOSED) {
            callbacks.onAdClosed(data.getSlotId());
        }
    }

    @Override
    public String getSlotKey() {
        return getKey(config.position);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void destroy() {
        AdSdkManager.getInstance().removeListener(config.position, this);
        callback = null;
        callbacks = null;
    }
}
