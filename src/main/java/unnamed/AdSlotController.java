/*
 * Manages one ad slot inside a parent container. It registers with AdSdkManager for the configured
 * position, inflates a container layout when an ad arrives, binds the ad into a
 * CombinationAdLayout and wires the close buttons. Non-native ads with a positive refresh interval
 * are rotated by a TIME_REFRESH message on a main-looper Handler, which asks AdSdkManager for the
 * next ad; DELAY_LOAD defers the first load. onResume and onPause start and stop that timer,
 * carrying the unspent delay between them in remainingDelayMs and timerPending. destroy drops the
 * queued messages, the listener and the slot.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.example.mylibrary.R;
import com.snail.utilsdk.LogUtils;
import com.st.ad.adSdk.view.CombinationAdLayout;

public class AdSlotController extends EventCallback2 implements AdViewItem,Handler.Callback {
    private static String logTag = "ClientAdController";
    ViewGroup adContainer;
    /**
     * Bound to the main looper with this class as callback, so TIME_REFRESH and DELAY_LOAD are
     * handled on the UI thread.
     */
    private Handler timerHandler;
    private com.st.ad.adSdk.configure.AdConfig config;
    /**
     * Rotation interval from the config; zero or negative turns rotation off in scheduleRefresh.
     */
    private long refreshIntervalMs;
    // 广告的父容器
    private ViewGroup parentContainer;
    /**
     * Reused while the same ad is re-shown, and re-inflated whenever showAd receives a different
     * ad.
     */
    CombinationAdLayout combinationLayout;
    private int animationResId;
    /**
     * Private and never reassigned, so onResume and onPause always drive the timer.
     */
    private boolean refreshEnabled=true;
    /**
     * Time at which the current refresh wait began; stopRefreshTimer subtracts it from now to get
     * the elapsed part.
     */
    private long timerStartTime;
    /**
     * Delay to post on the next resume; 0 means the queued message was a full interval from
     * scheduleRefresh.
     */
    private long remainingDelayMs;
    /**
     * True between onResume and onPause; decides whether scheduleRefresh posts now or only marks a
     * refresh as owed.
     */
    private boolean started;
    /**
     * A refresh is owed and startRefreshTimer will post it with remainingDelayMs.
     */
    private boolean timerPending;
    /**
     * Set by the close button; while true, showAd only empties the container.
     */
    private boolean userClosed;
    private AdSource currentAd;
    private View.OnClickListener closeClickListener;

    /**
     * Negative delays are clamped to 0 by Math.max. With a delay, the listener is registered only
     * when DELAY_LOAD fires, because loadAd does the registering.
     */
    private AdSlotController(com.st.ad.adSdk.configure.AdConfig config, ViewGroup parentContainer, int animationResId){
        this.config=config;
        refreshIntervalMs=config.refreshConfig.getMillis();//广告轮播间隔
        this.parentContainer=parentContainer;
        this.animationResId=animationResId;
        timerHandler=new Handler(Looper.getMainLooper(),this);
        // 需要时延时加载,否则立即加载
        if(config.delayConfig.isEnabled()){
            timerHandler.sendEmptyMessageDelayed(DELAY_LOAD,Math.max(0L,config.delayConfig.getMillis()));
            LogUtils.logDebug(logTag,"延时加载："+config.delayConfig.getMillis()+"--positon:"+config.position);
        }else {
            loadAd();
        }
    }

    public static AdSlotController newInstance(com.st.ad.adSdk.configure.AdConfig config, ViewGroup parentContainer, int animationResId) {
        return new AdSlotController(config,parentContainer,animationResId);
    }
    @Override
    public void onResume() {
        if (refreshEnabled) {
            startRefreshTimer();
        }
    }

    /**
     * Posts an owed refresh and restarts timerStartTime, so the next pause measures from this
     * moment. remainingDelayMs is not reset here, so a second pause subtracts from the shortened
     * value.
     */
    private void startRefreshTimer() {
        started = true;
        if (timerPending) {
            timerPending = false;
            LogUtils.logDebug(logTag,"onStart-开启定时:时间"+remainingDelayMs+"--positon:"+config.position);
            Message msg = timerHandler.obtainMessage(TIME_REFRESH);
            timerHandler.sendMessageDelayed(msg, remainingDelayMs);
            timerStartTime =System.currentTimeMillis();
        }
    }

    @Override
    public void onPause() {
        if (refreshEnabled) {
            stopRefreshTimer();
        }
    }

    /**
     * Acts only if a refresh is queued. Example: interval 30000 posted by scheduleRefresh
     * (remaining 0), paused 12000 ms later, gives 30000 - 12000 = 18000; after resume and 5000 ms
     * more, a second pause leaves 13000.
     */
    private void stopRefreshTimer() {
        started = false;
        if (timerHandler.hasMessages(TIME_REFRESH)) {
            timerHandler.removeMessages(TIME_REFRESH);
            timerPending = true;
            long now = System.currentTimeMillis();
            long step = now - timerStartTime;
            if( remainingDelayMs==0){
                remainingDelayMs=refreshIntervalMs;
            }
            // 减去已经过去的时间
            remainingDelayMs -= step;
            LogUtils.logDebug(logTag,"onStop-移除定时:时间"+remainingDelayMs+"--positon:"+config.position);
        }
    }

    @Override
    public void destroy() {
        LogUtils.logDebug(logTag,"移除监听"+"--positon:"+config.position);
        clearAd();
       timerHandler.removeCallbacksAndMessages(null);
        AdSdkManager.getInstance().removeListener(config.position,this);
        AdSdkManager.getInstance().clearSlot(config.position);
    }

    @Override
    public String getSlotKey() {
        return buildViewKey(parentContainer, config.position);
    }

    @Override
    public void onAdReady(int slotIndex, AdSource ad, boolean isCache, MessageData data) {
        showAd(ad);
    }

    @Override
    public void onAdChanged(MessageData data,AdSource ad) {
        super.onAdChanged(data,ad);
        if(!ad.isNativeType()){//原生的不处理
            clearAd();
            if(config.autoLoadNext){
                loadNextAd(true);
            }}
    }

    /**
     * Also cancels any queued rotation. The previous ad gets invalidate and notifyClicked before
     * the reference is dropped.
     */
    public void clearAd() {
        parentContainer.removeAllViews();
        //移除广告无效等相关操作
        if(currentAd!=null) {
            currentAd.invalidate();
            currentAd.notifyClicked();
            currentAd = null;
        }
        timerHandler.removeMessages(TIME_REFRESH);
    }

    public void showAd(AdSource ad) {
        if (userClosed) {
           parentContainer.removeAllViews();
            return;
        }
        // A null ad leaves the slot empty and starts a fresh load, which re-registers the
        // listener.
        if (ad == null) {
            parentContainer.removeAllViews();
            loadAd();
            return;
        }
        // 视频直接不显示,什么都不做
        if (ad.isVideoType()) {
            parentContainer.removeAllViews();
            return;
        }
        //是否是新的广告
        boolean isNewAd = false;
        // The old ad is released only when a different ad arrives; the same ad re-shown keeps its
        // CombinationAdLayout.
        if (ad != currentAd) {
            if (currentAd != null) {
                currentAd.invalidate();
                currentAd.notifyClicked();
            }
            isNewAd = true;
        }
        LogUtils.logDebug(logTag,"isNewAd:"+isNewAd);
        parentContainer.removeAllViews();
        Context context=parentContainer.getContext();
        // 添加进场动画
        try {
            // An id of 0 or below skips the animation, and any failure while loading it is
            // swallowed so the ad still shows.
            if (animationResId > 0) {
                Animation anim = AnimationUtils.loadAnimation(context, animationResId);
                parentContainer.startAnimation(anim);
            }
        } catch (Exception e) {
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        adContainer = (ViewGroup) inflater.inflate(AdHelper.getContainerLayout(context,config),parentContainer,false);
        parentContainer.addView(adContainer);

        // Created once and shared by every close button. It sets userClosed before clearing, so
        // later showAd calls stay empty.
        if(closeClickListener==null) {
             closeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userClosed = true;
                    clearAd();
                }
            };
        }
        // Native ads use the banner_* views and hide native_parent; other ads use the native_*
        // views and hide banner_parent.
        if (ad.isNativeType()) {
            View parentView = adContainer.findViewById(R.id.native_parent);
            if (parentView != null) {
                parentView.setVisibility(View.GONE);
            }

            parentView = adContainer.findViewById(R.id.banner_parent);
            if (parentView != null) {
                parentView.setVisibility(View.VISIBLE);
            }
            parentView = adContainer.findViewById(R.id.banner_close);
            if (parentView != null) {
                parentView.setOnClickListener(closeClickListener);
            }
            ViewGroup group=adContainer.findViewById(R.id.banner_container);
            if (group != null) {
                //复用已创建的布局,新广告时重新创建
                if(combinationLayout==null||isNewAd){
                    combinationLayout=(CombinationAdLayout)LayoutInflater.from(context).inflate(AdHelper.getAdLayout(context,config), group,false);
                }
                combinationLayout.bindAd(ad,0,group,config.viewStyle,config.viewOptions);
            }
        } else {
            View parentView = adContainer.findViewById(R.id.banner_parent);
            if (parentView != null) {
                parentView.setVisibility(View.GONE);
            }
            parentView= adContainer.findViewById(R.id.native_parent);
            if (parentView != null) {
                parentView.setVisibility(View.VISIBLE);
            }
            parentView = adContainer.findViewById(R.id.native_close);
            if (parentView != null) {
                parentView.setOnClickListener(closeClickListener);
            }
            ViewGroup group=adContainer.findViewById(R.id.native_container);
            if (group != null) {
                //复用已创建的布局,新广告时重新创建
                if(combinationLayout==null||isNewAd){
                    combinationLayout=(CombinationAdLayout)LayoutInflater.from(context).inflate(AdHelper.getAdLayout(context,config), group,false);
                }
                combinationLayout.bindAd(ad,0,group,config.viewStyle,config.viewOptions);
                // Only this branch also wires an ad_close view found inside the bound ad layout.
                parentView=group.findViewById(R.id.ad_close);
                if (parentView != null) {
                    parentView.setOnClickListener(closeClickListener);
                }
            }
        }
        currentAd = ad;
        scheduleRefresh(ad);
    }

    // 开始轮播定时,不在前台时标记为待刷新
    private void scheduleRefresh(AdSource ad) {
        // Native ads and a non-positive interval never rotate.
        if (refreshIntervalMs <= 0) {
            return;
        }
        if (ad.isNativeType()) {
            return;
        }
        // timerStartTime restarts even if a message is already queued, and no second message is
        // posted. remainingDelayMs of 0 tells stopRefreshTimer to count from the full interval.
        if (started) {
            timerStartTime=System.currentTimeMillis();
            if (!timerHandler.hasMessages(TIME_REFRESH))  {
                LogUtils.logDebug(logTag,"开始定时,时间:"+refreshIntervalMs+"--positon:"+config.position);
                Message msg = timerHandler.obtainMessage(TIME_REFRESH);
                timerHandler.sendMessageDelayed(msg, refreshIntervalMs);
            }
            remainingDelayMs = 0;
        } else {
            timerPending = true;
            remainingDelayMs = refreshIntervalMs;
            LogUtils.logDebug(logTag,"标注需要刷新:"+remainingDelayMs+"--positon:"+config.position);
        }
    }
    private static final int TIME_REFRESH = 1;
    private static final int DELAY_LOAD = 2;
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case TIME_REFRESH:
                loadNextAd(config.useCache());
                break;

            case DELAY_LOAD:
                loadAd();
                break;
            default:
                break;
        }
        return false;
    }

    // 请求下一个要展示的广告
    private void loadNextAd(boolean isCache) {
        LogUtils.logDebug(logTag,"加载下一个:--positon:"+config.position+"-useCache:"+isCache);
        AdSdkManager.getInstance().checkModule(config.position,isCache);
    }

    /**
     * Called from the constructor, from DELAY_LOAD and when showAd gets a null ad.
     */
    private void loadAd() {
        LogUtils.logDebug(logTag,"加载:--positon:"+config.position);
        AdHelper.loadAd(config.position);
        AdSdkManager.getInstance().addListener(config.position,this);
    }

    /**
     * Example: position 3 in a FrameLayout whose hash is 0x1a2b gives
     * "view-3android.widget.FrameLayout@1a2b", with no separator after the position.
     */
    public static String buildViewKey(ViewGroup parentView,int position) {
        String show = (parentView.getClass().getName() + "@" + Integer.toHexString(parentView.hashCode()));
        return "view-" + position + show;
    }
}
