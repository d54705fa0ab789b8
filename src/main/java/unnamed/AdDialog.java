/*
 * Shows a position's ready ad in a popup over the activity that owns the container, a set delay
 * after the ad is reported ready. Readiness comes from the AdSdkManager listener (onAdReady) or
 * from an ad already waiting at construction. Each report restarts one pending delayed show.
 * destroy cancels that show, unregisters the listener, closes the popup and takes the item out of
 * the page's container.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.st.ad.adSdk.configure.AdConfig;
import com.st.ad.adSdk.view.AdPopup;

/**
 * A native ad of a position shown in a popup over the screen of a container: once the module has an ad
 * ready, it shows it after delayTime ms (the screen must still be there).
 */
public class AdDialog extends EventCallback2 implements AdViewItem {
    private final AdConfig config;
    private final ViewGroup container;
    private final AdPage.ViewContainer viewContainer;
    private final long delayTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdPopup popup;

    private AdDialog(AdConfig config, ViewGroup container, AdPage.ViewContainer viewContainer, long delayTime) {
        this.config = config;
        this.container = container;
        this.viewContainer = viewContainer;
        this.delayTime = delayTime;
        // The listener is added before the check below, so an ad already waiting and one reported
        // later both lead to showLater.
        AdSdkManager.getInstance().addListener(config.position, this);
        if (AdSdkManager.getInstance().pollAd(config.position, false) != null) {
            showLater();
        }
    }

    public static AdDialog newInstance(AdConfig config, ViewGroup container, AdPage.ViewContainer viewContainer, int delayTime) {
        return new AdDialog(config, container, viewContainer, delayTime);
    }

    @Override
    public void onAdReady(int slotIndex, AdSource ad, boolean isCache, MessageData data) {
        showLater();
    }

    private void showLater() {
        // Clearing every pending callback keeps a single scheduled show: with delayTime 3000,
        // ready reports at 0 and 1000 ms give one show at 4000 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, Math.max(0, delayTime));
    }

    private void show() {
        Activity activity = activity(container.getContext());
        // The screen may have closed during the delay, and a popup already on screen is not
        // replaced.
        if (activity == null || activity.isFinishing() || (popup != null && popup.isShowing())) {
            return;
        }
        AdSource ad = AdSdkManager.getInstance().getAd(config.position);
        if (ad == null) {
            return;
        }
        popup = new AdPopup(activity);
        popup.setAd(ad, config);
        popup.show();
    }

    private static Activity activity(Context context) {
        // Walks the chain of base contexts and returns null when it ends without reaching an
        // Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public String getSlotKey() {
        // The key joins container and position, so a second dialog for the same pair replaces this
        // one in AdPage, which destroys the old item.
        return AdSlotController.buildViewKey(container, config.position);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        AdSdkManager.getInstance().removeListener(config.position, this);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // removeView only drops the entry if it still maps to this item, so an item destroyed
        // because it was replaced leaves its replacement in place.
        viewContainer.removeView(this);
    }
}
