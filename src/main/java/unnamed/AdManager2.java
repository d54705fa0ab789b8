/*
 * A lazily created singleton gates ad loading behind an enabled flag. With a context, init sets up
 * the SDK context, an AdLoader and the preload manager. loadAd does its work on a BackgroundTask.
 * It uses cached control info for the module when the item gives a positive cache time; otherwise
 * it requests control info over the network. On success it stores the info in the item's load
 * params and hands the item to AdLoadDispatcher. Most failures go to the item's callback, if any,
 * and to AdEventReporter. In the network listener, a null callback ends the work before any
 * reporting or dispatch.
 */
package unnamed;

import android.content.Context;

import com.snail.utilsdk.LogUtils;
import com.snail.utilsdk.NetworkUtil;
import com.st.adsdk.AdError;
import com.st.adsdk.AdItem;
import com.st.adsdk.AdSdkContext;
import com.st.adsdk.adapter.AdLoadDispatcher;

public class AdManager2 {

    private static AdManager2 instance;
    private boolean enabled = true;
    private AdLoader loader;

    private AdManager2(){

    }

    public static AdManager2 getInstance(){
        if(instance == null)
            instance = new AdManager2();

        return instance;
    }

    private boolean initialized = false;
    public void init(Context context){
        // When disabled, init does nothing at all, so loader stays null and getLoader returns
        // null.
        if (!isEnabled()) {
            return ;
        }
        if (context == null) {
            throw new NullPointerException("context 不能传null");
        }
        // Only the application context is passed on, so the loader and preload manager created
        // below do not keep the caller's Activity.
        context = context.getApplicationContext();

        SdkInitializer.init();

        AdSdkContext.init(context);

        loader = new AdLoader(context);

        AdPreloadManager.getInstance(context).start();

    }

    /**
     *  检查sdk是否正常工作
     *
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void loadAd(final AdItem adItem) {

        final Context context = adItem.getContext();
        final int moduleId = adItem.getModuleId();
        final AdCallback callback = adItem.getListener();
        final AdLoadInterceptor interceptor = adItem.getInterceptor();

        // A disabled SDK fails right away on the caller's thread with SdkNotEnabled, before any
        // background work starts.
        if (!isEnabled()) {

            if (callback != null) {
                callback.onError(AdError.SdkNotEnabled);
            }

            AdEventReporter.reportLoadFailure(adItem,
                    AdError.SdkNotEnabled);
            return;
        }

        final Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                final AdControlManager controlLoader = AdControlManager.getInstance(context);
                final AdLoadDispatcher dispatcher = AdLoadDispatcher.getInstance();

                AdControlInfo controlInfo = null;
                // The cache is consulted only for a positive cache time. Zero or negative leaves
                // controlInfo null, which leads to the network request below.
                if (adItem.getControlCacheTime() > 0) {
                    controlInfo = controlLoader.getCachedControlInfo(moduleId, adItem.getControlCacheTime());
                    // With cached info, the interceptor's veto is checked before the info's
                    // validity.
                    if (controlInfo != null && interceptor != null && !interceptor.shouldLoad(controlInfo)) {
                        if (callback != null) {
                            callback.onError(AdError.ClientInterceptCancel);
                        }

                        AdEventReporter.reportLoadFailure(adItem,
                                AdError.ClientInterceptCancel);
                        return;
                    }
                }
                // Only cached info can be non-null here. An invalid cached entry fails with
                // ControlEmptyCacher instead of falling back to the network.
                if (controlInfo != null && !controlInfo.isValid()) {
                    if (LogUtils.isLogEnabled()) {
                        LogUtils.logError("Ad_SDK", "可能ad module(" + moduleId, ")已下架");
                    }
                    if (callback != null) {
                        callback.onError(AdError.ControlEmptyCacher);
                    }

                    AdEventReporter.reportLoadFailure(adItem,
                            AdError.ControlEmptyCacher);

                    return;
                }
                // Valid cached info is dispatched at once with no network request.
                if (controlInfo != null) {
                    adItem.getLoadParams().controlInfo = controlInfo;
                    dispatcher.dispatchLoad(adItem);
                } else {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        controlLoader.requestControlInfo(adItem, new AdControlManager.ControlInfoListener() {
                            @Override
                            public void onControlInfoLoaded(AdControlInfo controlInfo,
                                                   String errMessage) {


                                // Without a callback, the network result is dropped entirely:
                                // nothing is reported, and nothing is dispatched even on success.
                                if (null == callback) {

                                    return;
                                }

                                if (null == controlInfo) {
                                    callback.onError(AdError.ControlDataError);

                                    AdEventReporter.reportLoadFailure(adItem,
                                            AdError.ControlDataError);

                                    if (LogUtils.isLogEnabled()) {

                                        LogUtils.logError("Ad_SDK",
                                                "requestAdControlInfo(end--fail,msg: ",
                                                errMessage, ")");
                                    }
                                    return;
                                }


                                // An empty result is treated as a pulled module; the server
                                // message is attached to the error the callback receives.
                                if (controlInfo.isEmpty()) {
                                    callback.onError(AdError.ControlEmptyNet.setOtherMsg("后台msg:" + errMessage));
                                    AdEventReporter.reportLoadFailure(adItem,
                                            AdError.ControlEmptyNet);
                                    if (LogUtils.isLogEnabled()) {
                                        LogUtils.logError("Ad_SDK", "requestAdControlInfo(控制信息为null--可能已下架,后台msg: ", errMessage, ")");
                                    }
                                    return;
                                }

                                // The interceptor sees network info only after the null and empty
                                // checks have passed.
                                if (interceptor != null && controlInfo != null && !interceptor.shouldLoad(controlInfo)) {
                                    if (LogUtils.isLogEnabled()) {

                                        LogUtils.logError("Ad_SDK", "createLoader(Fail, Client cancel, module_id:" + moduleId, ")");
                                    }
                                    callback.onError(AdError.ClientInterceptCancel);

                                    AdEventReporter.reportLoadFailure(adItem,
                                            AdError.ClientInterceptCancel);
                                    return;
                                }

                                // The control info reaches the dispatcher inside the item's load
                                // params, the same way as on the cached path.
                                adItem.getLoadParams().controlInfo = controlInfo;
                                dispatcher.dispatchLoad(adItem);
                            }
                        });
                    } else {
                        // No cached info and no network fails with ControlNetworkError without
                        // attempting a request.
                        if (callback != null) {
                            callback.onError(AdError.ControlNetworkError);
                        }
                        if (LogUtils.isLogEnabled()) {
                            LogUtils.logError("Ad_SDK", "createLoader(Fail, Network unavailable, module_id:" + moduleId, ")");
                        }
                        AdEventReporter.reportLoadFailure(adItem,
                                AdError.ControlNetworkError);
                    }

                }
            }
        };

        // Every step after the enabled check runs here, off the caller's thread, including the
        // cache lookup and the cached-path dispatch.
        BackgroundTask utilsTask = new BackgroundTask(true, loadRunnable);
        utilsTask.start();
    }

    public AdLoader getLoader() {
        return loader;
    }
}
