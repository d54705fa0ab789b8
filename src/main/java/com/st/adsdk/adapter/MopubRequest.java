/*
 * Loads one MoPub ad for the item held by a LoaderCallback and reports the result back through it.
 * loadAd checks the item, network, SDK class and unit id, then starts an AdListener timeout and
 * branches on the ad style. Interstitials go through a new thread that may launch NActivity and
 * wait for its broadcast; banners and natives are posted as tasks to the main looper; rewarded
 * videos start loading on the calling thread. Rewarded video callbacks pass through one static
 * dispatcher to listeners stored per unit id. After the timer starts, each path either cancels it
 * and answers, or stays silent because the timeout has already answered with null.
 */
package com.st.adsdk.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.MoPubAdRenderer;
import com.snail.utilsdk.LogUtils;
import com.snail.utilsdk.NetworkUtil;
import com.snail.utilsdk.StringUtils;
import com.st.adsdk.AdConfig;
import com.st.adsdk.AdItem;
import com.st.adsdk.adapter.AdLoadDispatcher.LoaderCallback;
import com.st.adsdk.AdStyle;
import com.st.adsdk.NActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdEventReporter;
import unnamed.AdListener;
import unnamed.AdLoadTracker;
import unnamed.MopubParams;
import unnamed.PlatformConfig;
import unnamed.RewardBuilder;
import unnamed.RewardedVideoItem;
import unnamed.TimeoutConfig;

/**
 * Loads one MoPub ad (interstitial, banner, native or rewarded video) for an AdItem and reports
 * the outcome through LoaderCallback. Each failure path hands the callback a null tracker
 * instead of throwing.
 */
public class MopubRequest extends BaseAdLoader {

    /**
     * MoPub holds one rewarded video listener for all ad units. Each request's listener is kept
     * under its unit id, and the one listener given to MoPub hands each callback to the listener
     * of the unit it names.
     */
    private static final Map<String, MoPubRewardedVideoListener> rewardedVideoListeners = new HashMap<>();

    /**
     * A unit with no stored listener has its callbacks dropped without any report.
     */
    private static final MoPubRewardedVideoListener rewardedVideoDispatcher = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            MoPubRewardedVideoListener listener = rewardedVideoListeners.get(adUnitId);
            if (listener != null) {
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            MoPubRewardedVideoListener listener = rewardedVideoListeners.get(adUnitId);
            if (listener != null) {
                listener.onRewardedVideoLoadFailure(adUnitId, errorCode);
            }
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            MoPubRewardedVideoListener listener = rewardedVideoListeners.get(adUnitId);
            if (listener != null) {
                listener.onRewardedVideoStarted(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            MoPubRewardedVideoListener listener = rewardedVideoListeners.get(adUnitId);
            if (listener != null) {
                listener.onRewardedVideoPlaybackError(adUnitId, errorCode);
            }
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            MoPubRewardedVideoListener listener = rewardedVideoListeners.get(adUnitId);
            if (listener != null) {
                listener.onRewardedVideoClicked(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            MoPubRewardedVideoListener listener = rewardedVideoListeners.get(adUnitId);
            if (listener != null) {
                listener.onRewardedVideoClosed(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            // Completion names a set of units; each stored listener among them receives the whole
            // set together with the reward.
            for (String adUnitId : adUnitIds) {
                MoPubRewardedVideoListener listener = rewardedVideoListeners.get(adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoCompleted(adUnitIds, reward);
                }
            }
        }
    };

    public void loadAd(final LoaderCallback callback) {
        // With no callback there is nowhere to report, so the request is dropped without a result.
        if (callback == null) {
            return;
        }

        final AdItem item = callback.getRequest();
        // A null item or PlatformConfig ends the request with a null tracker before any timer is
        // started or event reported.
        if (item == null) {
            callback.onLoaded((AdLoadTracker) null);
            return;
        }

        PlatformConfig platformConfig = item.getSlot().platformConfig;
        if (platformConfig == null) {
            callback.onLoaded((AdLoadTracker) null);
            return;
        }

        final int mId = platformConfig.getModuleId();
        // Without a network the request ends here, before the timer, the class check or any
        // report.
        if (!NetworkUtil.isNetworkAvailable(item.getContext())) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + mId
                        , "]loadAdInfo(广告填充失败，因网络问题，仅返回模块控制信息!");
            }
            callback.onLoaded((AdLoadTracker) null);
            return;
        }


        // adUnitName stays empty for styles other than the four MoPub ones; Class.forName then
        // throws and the request ends with null, so no branch below runs for such styles.
        String adUnitName = "";
        if (platformConfig.getAdStyle().isMopubInterstitial()) {
            adUnitName = "com.mopub.mobileads.MoPubInterstitial";
        } else if (platformConfig.getAdStyle().isMopubBanner()) {
            adUnitName = "com.mopub.mobileads.MoPubView";
        } else if (platformConfig.getAdStyle().isMopubNative()) {
            adUnitName = "com.mopub.nativeads.MoPubNative";
        } else if (platformConfig.getAdStyle().isMopubRewardsVedio()) {
            adUnitName = "com.mopub.mobileads.MoPubRewardedVideos";
        }
        try {
            // The lookup only checks that the matching MoPub class can be loaded; the Class object
            // is used just for the log line.
            Class src = Class.forName(adUnitName);
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + mId
                        , "]loadAdInfo("
                        , adUnitName
                        , ", ", src.getName()
                        , ")");
            }
        } catch (Throwable e) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + mId
                        + "]loadAdInfo(" + adUnitName + ", MoPub SDK does not exist " + e.getMessage() + "):", e);
            }
            callback.onLoaded((AdLoadTracker) null);
            return;
        }

        // Only the first configured unit id is used; a null or empty array, or an empty first id,
        // ends the request with null.
        String[] mopubIds = platformConfig.getUnitIds();
        String adUnitId = null;
        if (mopubIds != null && mopubIds.length > 0) {
            adUnitId = mopubIds[0];
        }
        if (StringUtils.isEmpty(adUnitId)) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logError("Ad_SDK", "[mId:" + mId
                        , "]loadAdInfo(ad id is null!)");
            }
            callback.onLoaded((AdLoadTracker) null);
            return;
        }
        //开关打开时请求固定的广告位ID，超时上报仍使用配置的ID
        String requestUnitId = adUnitId;
        if (AdConfig.useTestAdIds) {
            if (platformConfig.getAdStyle().isMopubBanner()) {
                requestUnitId = "YOUR_TEST_BANNER_AD_UNIT_ID";
            } else if (platformConfig.getAdStyle().isMopubNative()) {
                requestUnitId = "YOUR_TEST_NATIVE_AD_UNIT_ID";
            } else if (platformConfig.getAdStyle().isMopubInterstitial()) {
                requestUnitId = "YOUR_TEST_INTERSTITIAL_AD_UNIT_ID";
            } else if (platformConfig.getAdStyle().isMopubRewardsVedio()) {
                requestUnitId = "YOUR_TEST_REWARDED_VIDEO_AD_UNIT_ID";
            }
        }
        // Only the timeout handler below uses this configured id; the load paths use
        // requestUnitId.
        final String unitId = adUnitId;

        // Every later report measures elapsed time from this moment, taken before the timer
        // starts.
        final long startTime = System.currentTimeMillis();
        // One AdListener per request is shared by the timeout and the load path; isTimedOut and
        // cancel on it decide which of the two answers the callback.
        AdListener adListener = new AdListener(platformConfig.getAdStyle());
        // The timeout length comes from the item's MopubParams, the same object createAdWrapper
        // returns.
        long timeout = TimeoutConfig.getTimeoutMillis(item.getMopubParams());
        // The load paths below answer the callback only while adListener.isTimedOut() is false,
        // and they call finish() when they do. A result that arrives after that is dropped or
        // destroyed.
        adListener.startTimer(timeout, new AdListener.TimeoutCallback() {
            @Override
            public void onTimeout() {
                if (LogUtils.isLogEnabled()) {
                    LogUtils.logError("Ad_SDK", "[mId:" + mId
                            , "]loadAdInfo:time out, adId=", unitId);
                }
                // On timeout the callback gets null, and the timeout report names the configured
                // unit id rather than the requested one.
                callback.onLoaded((AdLoadTracker) null);
                AdEventReporter.reportAdRequestOut(item, unitId, adListener).send();
            }
        }, null);

        // Exactly one branch runs, since a style matching none of them was already rejected by the
        // class check above.
        if (platformConfig.getAdStyle().isMopubInterstitial()) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + item.getModuleId()
                        , "]:load:MopubFull");
            }

            logMopubConsent(item);

            final String adUnitIdExec = requestUnitId;

            // The interstitial request runs on a new thread because requestInterstitial may block
            // while it waits for NActivity to start.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestInterstitial(callback, item, platformConfig, adUnitIdExec, startTime, adListener);
                }
            }).start();

        } else if (platformConfig.getAdStyle().isMopubBanner()) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + item.getModuleId()
                        , "]:load:MopubBanner");
            }

            logMopubConsent(item);

            // The banner task is posted to the main looper, so loadAd returns without waiting for
            // the view to be created.
            postBannerRequest(callback, item, platformConfig, requestUnitId, startTime, adListener);

        } else if (platformConfig.getAdStyle().isMopubNative()) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + item.getModuleId()
                        , "]:load:MopubNative");
            }

            logMopubConsent(item);

            // The native request is checked for a renderer here and then posted to the main
            // looper.
            requestNative(callback, item, platformConfig, requestUnitId, startTime, adListener);

        } else if (platformConfig.getAdStyle().isMopubRewardsVedio()) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + item.getModuleId()
                        , "]:load:MopubRewardsVedio");
            }

            logMopubConsent(item);

            // The rewarded video load starts on the calling thread, without posting to the main
            // looper.
            requestRewardsVideo(callback, item, platformConfig, requestUnitId, startTime, adListener);
        }

    }

    @Override
    String getAdTypeName() {
        // This label is fixed for this loader and does not vary with the ad style.
        return "mopub";
    }

    @Override
    TimeoutConfig createAdWrapper(AdItem item) {
        // The item's MopubParams are returned as the TimeoutConfig, the same object loadAd passes
        // to getTimeoutMillis.
        return item.getMopubParams();
    }

    private void logMopubConsent(AdItem item) {

        // Consent state is read only when logging is on, and only for the log line; it does not
        // change the request.
        if (LogUtils.isLogEnabled()) {

            PersonalInfoManager manager = MoPub.getPersonalInformationManager();
            if (manager != null) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + item.getModuleId()
                        , "]:hadMopubGrand:" + manager.canCollectPersonalInformation());
            } else {
                LogUtils.logInfo("Ad_SDK", "[mId:" + item.getModuleId()
                        , "]:hadMopubGrand: null");
            }


        }

    }

    private void postBannerRequest(final LoaderCallback callback, final AdItem item, final PlatformConfig platformConfig, final String adUnitId, final long startTime, final AdListener adListener) {
        // Each banner request gets its own tracker, shared by the task and its listener.
        final AdLoadTracker tracker = new AdLoadTracker();
        // The task is posted to the main looper, so the MoPubView is created and loaded on the
        // main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BannerRequestTask(this, item, platformConfig, adListener, callback, adUnitId, startTime, tracker));
    }

    private void requestInterstitial(final LoaderCallback callback, final AdItem item, final PlatformConfig platformConfig, final String adUnitId, final long startTime, final AdListener adListener) {
        final AdLoadTracker tracker = new AdLoadTracker();

        // When NActivity has not started, it is launched; off the main thread this thread then
        // waits for its broadcast or the 4000 ms timer before posting the task.
        if (NActivity.getInstance() == null) {
            //注册等待NActivity启动的BroadcastReceiver
            registerActivityReceiver(item.getContext());
            //启动NActivity, 获取Activity
            Intent intent = new Intent(item.getContext(), NActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the item's context is not required to be an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            item.getContext().startActivity(intent);

            //如果不是主线程，需要wait子线程等待NActivity启动的广播
            if (!(Looper.getMainLooper().getThread() == Thread.currentThread())) {
                startWaitTimer();
                // waitThread was set to this thread by registerActivityReceiver just above, so it
                // is the monitor the receiver and the timer notify.
                if (waitThread != null) {
                    try {
                        synchronized (waitThread) {
                            // The wait ends on the broadcast, the timer or an interrupt; in each
                            // case the task is posted next and checks for the activity itself.
                            waitThread.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // The interstitial is created from the main looper whether or not the activity started.
        handler.post(new InterstitialRequestTask(this, platformConfig, callback, adListener, item, adUnitId, startTime, tracker));

    }

    private void requestNative(final LoaderCallback callback, AdItem item, final PlatformConfig platformConfig, final String adUnitId, final long startTime, final AdListener adListener) {
        // A renderer from MopubParams is required; with no options or no renderer the request ends
        // with null.
        MopubParams options = item.getMopubParams();
        String keywords = null;
        MoPubAdRenderer renderer = null;
        if (options != null) {
            keywords = options.keywords;
            renderer = options.adRenderer;
        }
        final MoPubAdRenderer finalRenderer = renderer;

        // Ends before any tracker or task is made, cancelling the timer first unless it already
        // fired.
        if (finalRenderer == null) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logWarn("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                        , "]requestMopubNative(Failed to load Ad, MoPubAdRenderer is null, you should pass MoPubAdRenderer)");
            }

            if (!adListener.isTimedOut()) {
                adListener.cancel();
                callback.onLoaded((AdLoadTracker) null);
            }
            return;
        }

        // The tracker is created only after the renderer check passes.
        final AdLoadTracker tracker = new AdLoadTracker();

        final AdItem adItem = item;
        final String keywordsExec = keywords;
        Handler handler = new Handler(Looper.getMainLooper());
        // options is non-null here, since null options leave the renderer null and return above;
        // NativeRequestTask reads its fields without a check.
        handler.post(new NativeRequestTask(this, options, adItem, adUnitId, startTime, adListener, tracker, platformConfig, callback, finalRenderer, keywordsExec));

    }

    private void requestRewardsVideo(final LoaderCallback callback, final AdItem item, final PlatformConfig platformConfig, final String adUnitId, final long startTime, final AdListener adListener) {

        Activity activity = null;
        // Only an Activity context is accepted; any other context, such as an application context,
        // ends the request with null.
        if (item.getContext() instanceof Activity) {
            activity = (Activity) item.getContext();
        }

        if (activity == null) {
            LogUtils.logWarn("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                    , "]requestMopubRewardsVedio( requset MopubRewardsVedio needs Activity！)");
            if (!adListener.isTimedOut()) {
                adListener.cancel();
                callback.onLoaded((AdLoadTracker) null);
            }
            return;
        }

        // MoPub.onCreate receives the item's activity before the listener is set and the load
        // starts.
        MoPub.onCreate(activity);

        // rewardItem is the object handed to the caller through the tracker and passed to onShow,
        // onClick, onClose and onEvent.
        final RewardedVideoItem rewardItem = new RewardedVideoItem(adUnitId);
        final AdLoadTracker tracker = new AdLoadTracker();

        // MoPub's listener is static, so this request's listener is kept under its unit and
        // reached through rewardedVideoDispatcher; the callbacks carry their own adUnitId.
        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoDispatcher);
        // A later request for the same unit id replaces this listener in the map, so from then on
        // the unit's callbacks go to the newer request.
        rewardedVideoListeners.put(adUnitId, new MoPubRewardedVideoListener() {

            // Guards the two load callbacks for this request so only the first reaches the
            // callback.
            private boolean loaded = false;

            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {

                if (!loaded) {
                    loaded = true;

                    // Elapsed time since startTime: a start at 10000 and a load at 11500 report
                    // 1500 ms, whether or not the timeout fired.
                    AdEventReporter.reportAdRequestRetry(item, AdStyle.mopub_rewards_vedio, adUnitId, null, System.currentTimeMillis() - startTime).send();

                    // A rewarded video that loads after the timeout is reported but not destroyed,
                    // and nothing else is done with it.
                    if (!adListener.isTimedOut()) {
                        adListener.cancel();

                        List<Object> objs = new ArrayList<>();
                        objs.add(rewardItem);
                        // The tracker holds rewardItem for this unit rather than a view or SDK
                        // object.
                        tracker.setAdViews(adUnitId, objs);

                        if (LogUtils.isLogEnabled()) {
                            LogUtils.logInfo("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                                    , ",adUnitId:", adUnitId
                                    , "]requestMopubRewardsVedio(onRewardedVideoLoadSuccess)");
                        }

                        tracker.setLoaded(item, platformConfig, null);
                        callback.onLoaded(tracker);

                    }

                }

            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {

                if (!loaded) {
                    loaded = true;

                    // errorCode is dereferenced here, so the SDK is expected to pass a non-null
                    // code.
                    String errorMsg = errorCode.toString();

                    AdEventReporter.reportAdRequestFailure(item, AdStyle.mopub_rewards_vedio, adUnitId, null, System.currentTimeMillis() - startTime, "mopub_error:" + errorMsg).send();

                    if (LogUtils.isLogEnabled()) {
                        LogUtils.logWarn("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                                , "]requestMopubRewardsVedio(onRewardedVideoLoadFailure,adUnitId:", adUnitId
                                , ", errorMsg:", errorMsg
                                , ")");
                    }

                    // Cancel, then answer with null; after a timeout nothing more is sent.
                    if (!adListener.isTimedOut()) {
                        adListener.cancel();
                        callback.onLoaded((AdLoadTracker) null);
                    }

                }

            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {

                // Show, click, close and reward times are all read from this request's tracker for
                // rewardItem.
                long pass = tracker.getShowTime(rewardItem);

                AdEventReporter.reportAdShow(item, AdStyle.mopub_rewards_vedio, adUnitId, null, pass).send();

                if (LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                            , "]requestMopubRewardsVedio(onRewardedVideoStarted, adUnitId:", adUnitId
                            , ",time=" + pass);
                }

                callback.onShow(rewardItem);
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                // Playback errors are only logged; no report or callback follows.
                if (LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                            , "]requestMopubRewardsVedio(onRewardedVideoPlaybackError, adUnitId:", adUnitId);
                }
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                long pass = tracker.getClickTime(rewardItem);

                AdEventReporter.reportAdClick(item, AdStyle.mopub_rewards_vedio, adUnitId, null, pass).send();

                if (LogUtils.isLogEnabled()) {
                    LogUtils.logDebug("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                            , "]requestMopubRewardsVedio(onRewardedVideoClicked)"
                            , ",time=" + pass);
                }

                callback.onClick(rewardItem);
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                long pass = tracker.getCloseTime(rewardItem);

                AdEventReporter.reportAdClose(item, AdStyle.mopub_rewards_vedio, adUnitId, null, pass).send();

                if (LogUtils.isLogEnabled()) {
                    LogUtils.logDebug("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                            , "]requestMopubRewardsVedio(onRewardedVideoClosed)"
                            , ",time=" + pass);
                }

                callback.onClose(rewardItem);
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                // The reward report uses the enclosing method's adUnitId, as the adUnitIds
                // parameter can name several units.
                long pass = tracker.getRewardTime(rewardItem);

                AdEventReporter.reportRewarded(item, AdStyle.mopub_rewards_vedio, adUnitId, null, pass).send();

                if (LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                            , "]requestMopubRewardsVedio(onRewardedVideoCompleted, adUnitId:", adUnitId);
                }

                // The reward passed on is built by RewardBuilder from null, not from the MoPub
                // reward received here.
                callback.onEvent(rewardItem, new RewardBuilder().build(null));
            }
        });

        // Loading starts only after the dispatcher and this unit's listener are in place, so early
        // callbacks are not dropped.
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);

        // The request event is sent once loadRewardedVideo has returned.
        AdEventReporter.reportAdRequest(item, AdStyle.mopub_rewards_vedio, adUnitId, null).send();

    }


    /*------------------跳转新页面-------------------------*/
    private Thread waitThread;
    /**
     * receiver and timeoutTimer are single instance fields, so they refer to the most recent
     * interstitial wait on this loader.
     */
    private NActivityReceiver receiver;
    private Timer timeoutTimer;

    private void registerActivityReceiver(Context context) {
        // The calling thread is recorded as the monitor that the receiver or the timeout timer
        // later notifies.
        waitThread = Thread.currentThread();
        receiver = new NActivityReceiver();

        // Registered on the item's context; onReceive unregisters it through the context it is
        // delivered with.
        context.registerReceiver(receiver, new IntentFilter("wait.nactivity.start"));
    }

    /**
     * NActivity 启动广播接收器
     */
    public class NActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On the broadcast the waiting thread is woken, the receiver unregistered and the
            // timer cancelled, all while holding the monitor.
            if (intent != null) {
                LogUtils.logDebug("NActivity", "NActivityReceiver onReceive in MopubRequest");
                if (waitThread != null) {
                    synchronized (waitThread) {
                        waitThread.notify();
                        if (receiver != null) {
                            context.unregisterReceiver(receiver);
                        }
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                    }
                }
            }
        }
    }

    private void startWaitTimer() {
        timeoutTimer = new Timer();
        // After 4000 ms the timer wakes the waiting thread so the interstitial request can go on
        // without the broadcast.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //等待时间达到后超时唤醒等待中的线程
                Log.w("NActivity", "MopubRequest waiting for start activity timeout, notify thread");
                if (waitThread != null) {
                    synchronized (waitThread) {
                        waitThread.notify();
                    }
                }
            }
        }, 4000);
    }

}
