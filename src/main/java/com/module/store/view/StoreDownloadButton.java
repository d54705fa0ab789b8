/*
 * A progress button for one store resource that shows whether it can be applied, must be fetched,
 * or is downloading, and acts on a click to match. Callers bind the resource with setResource or
 * setResourceInfo. refreshState then looks up a download task by hashed key and asks the local
 * manager for a ready sticker, filter or template. From that it picks state 2 (apply), state 1
 * (downloading with progress) or state 0 (get or free label). While attached to a window it
 * listens to the download manager, the event bus and the reward-ad manager, and sameTask filters
 * each download callback before it refreshes. A click is handled in a fixed order: supplied info
 * applies, an outdated version opens a dialog, a ready resource applies, no network shows a toast,
 * an unrewarded paid resource opens the reward dialog, and otherwise the download starts.
 */
package com.module.store.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.library.progressroundbutton.AnimDownloadProgressButton;
import com.module.db.PrioritizedRecord;
import com.module.db.Sticker;
import com.module.db.Template;
import com.module.store.LocalResManager;
import com.module.store.ResDownloadManager;
import com.module.store.LocalResManager.ResType;
import com.module.store.RewardAdManager;
import com.snail.download.DLDownLoadManager;
import com.snail.download.DownloadListener;
import com.snail.utilsdk.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ActivityStack;
import unnamed.AdManager;
import unnamed.CloseEvent;
import unnamed.EventTracker2;
import unnamed.DownloadTask;
import unnamed.FilterChangedEvent;
import unnamed.ImageSpanFactory;
import unnamed.PackageChangedEvent;
import unnamed.PluginContract;
import unnamed.StickerConfig;

/**
 * Holds one resource's identity (type, download key, id, version) and cached local record fields.
 * The record fields are looked up again only when refreshState is called with true, so a false
 * refresh relies on whatever the last true refresh found.
 */
public class StoreDownloadButton extends AnimDownloadProgressButton implements View.OnClickListener, RewardAdManager.RewardListener, DownloadListener
{
    // 付费资源弹窗内容
    private String dialogHint;
    /**
     * Lets a caller veto an apply that comes from a click. postApply asks it only when
     * checkInterceptor is true, so applyFromDialog bypasses it.
     */
    public interface ApplyInterceptor
    {
        boolean shouldSkipApply();
    }
    
    private ApplyInterceptor applyInterceptor;
    // 按钮样式, 1为描边, 2为填充, 3为浅灰填充
    private int buttonStyle = 2;
    // 应用统计来源
    private int applyFrom = 0;
    // 资源类型
    private ResType resType;
    // 资源的下载key
    private String downloadKey;
    // 资源ID
    private String resId;
    // 资源版本
    private int version;
    // 是否由外部传入资源信息
    private boolean hasResInfo;
    /**
     * Set only by setResourceInfo; when non-null, onClick applies at once and skips the version,
     * network, payment and download checks.
     */
    private PluginContract resInfo;
    // 付费资源
    private boolean isPaidRes;
    
    /**
     * Cached ready local records; after refreshState(true) at most one is non-null, and any
     * non-null one puts the button in the apply state.
     */
    private Sticker stickerRes;
    private PrioritizedRecord filterRes;
    private Template templateRes;
    
    /**
     * Button labels; applyDefaultTexts replaces only empty ones with string resources, so a custom
     * label survives later rebinding.
     */
    private String applyText, getText, freeText;
    
    /**
     * Created lazily and reused, and show is skipped while one is already showing, so repeated
     * clicks do not stack dialogs.
     */
    private VersionTipDialog versionDialog;
    private RewardGuideDialog rewardGuideDialog;
    
    private String pageName;

    public StoreDownloadButton(final Context context)
    {
        this(context, null);
    }
    
    public StoreDownloadButton(Context context, AttributeSet attrs)
    {
        // Applies the default style-2 colors before any resource is bound and makes the button its
        // own click listener, so onClick drives all click behavior.
        super(context, attrs);
        applyStyleColors();
        setOnClickListener(this);
        getTextPaint().setTypeface(ImageSpanFactory.getTypeface());
    }
    
    /**
     * 统计参数
     */
    public void setApplyFrom(int from) {
        setApplyFromInterceptor(from, null);
    }
    
    /**
     * applyFrom 1 forces the filled style 2; other values keep the current style. The value also
     * picks the analytics event names, and only applyFrom 1 posts PackageChangedEvent on finish
     * and asks AdManager to load an ad when a download starts.
     */
    public void setApplyFromInterceptor(int from, ApplyInterceptor applyInterceptor) {
        applyFrom = from;
        this.applyInterceptor = applyInterceptor;
        if (applyFrom == 1) {
            setButtonStyle(2);
        }
    }
    
    /**
     * Refreshes without reading local records again, so the get or free label can switch at once
     * while a record found earlier still takes priority.
     */
    public void setPaidInfo(boolean isPaidRes, String dialogHint) {
        this.isPaidRes = isPaidRes;
        this.dialogHint = dialogHint;
        refreshState(false);
    }
    
    /**
     * 样式
     */
    public void setButtonStyle(int style)
    {
        buttonStyle = style;
        applyStyleColors();
    }
    
    /**
     * The first background color is always the border color, and the other colors depend on
     * buttonStyle. A style other than 1, 2 or 3 changes only the first background and does not
     * invalidate.
     */
    private void applyStyleColors() {
        setProgressBtnBackgroundColor(getResources().getColor(R.color.download_btn_border));
        switch (buttonStyle)
        {
            case 1:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_white));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
                setTextColor(getResources().getColor(R.color.download_btn_text_sameborder));
                invalidate();
                break;
            case 2:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_sameborder));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
                setTextColor(getResources().getColor(R.color.download_btn_text_white));
                invalidate();
                break;
            case 3:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_f6f6f6));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_f6f6f6));
                setTextColor(getResources().getColor(R.color.download_btn_text_sameborder));
                invalidate();
                break;
        }
    }
    
    /**
     * For styles 1 and 3 these colors match the idle ones. Only style 2 changes, from a
     * border-colored fill with white text to a white fill with border-colored text.
     */
    private void applyDownloadingStyle() {
        setProgressBtnBackgroundColor(getResources().getColor(R.color.download_btn_border));
        setTextColor(getResources().getColor(R.color.download_btn_text_sameborder));
        switch (buttonStyle)
        {
            case 1:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_white));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
                invalidate();
                break;
            case 2:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_white));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
                invalidate();
                break;
            case 3:
                setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_f6f6f6));
                setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_f6f6f6));
                invalidate();
                break;
        }
    }
    
    /**
     * 资源对象相关
     */
    public void setResource(ResType type, String inDownloadKey, String id, int version) {
        hasResInfo = false;
        resType = type;
        downloadKey = inDownloadKey;
        resId = id;
        this.version = version;
        applyDefaultTexts();
        refreshState(true);
    }
    
    public void setStaticsPageName(String pageName) {
        this.pageName = pageName;
    }
    
    /**
     * Shows the apply state without any local lookup or task check. resId comes from the
     * contract's key, while downloadKey and version keep the values they already had.
     */
    public void setResourceInfo(ResType type, PluginContract resourceInfo) {
        resType = type;
        hasResInfo = true;
        resInfo = resourceInfo;
        resId = resourceInfo.getKey();
        applyDefaultTexts();
        // 外部传入的资源直接显示为应用状态
        setState(2);
        setCurrentText(applyText);
    }
    
    public void setBtnApplyStr(String text) {
        applyText = text;
        applyDefaultTexts();
    }
    
    public void setBtnGetStr(String text) {
        getText = text;
        applyDefaultTexts();
    }
    
    public void setBtnFreeStr(String text) {
        freeText = text;
        applyDefaultTexts();
    }
    
    private void applyDefaultTexts() {
        applyText = TextUtils.isEmpty(applyText) ? getResources().getString(R.string.store_download_btn_1) : applyText;
        getText = TextUtils.isEmpty(getText) ? getResources().getString(R.string.store_download_btn_2) : getText;
        freeText = TextUtils.isEmpty(freeText) ? getResources().getString(R.string.store_download_btn_3) : freeText;
    }
    
    /**
     * The task is looked up first by the hashed downloadKey. If none exists, it is looked up by
     * the hashed URL that StickerConfig derives from resId, and that lookup is skipped when the
     * hash is null. A ready local record takes priority over any task.
     */
    private void refreshState(boolean checkRes) {
        // 先检查下载状态
        String key = ResDownloadManager.hashKey(downloadKey);
        DownloadTask task = DLDownLoadManager.getInstance().getTask(key);
        if (task == null) {
            key = ResDownloadManager.hashKey(StickerConfig.urlForKey(resId));
            if (key != null) {
                task = DLDownLoadManager.getInstance().getTask(key);
            }
        }
        
        // Only a true refresh reads the local records again. A record whose resource is not ready
        // counts as absent, so a partly installed resource still shows a download label.
        if (checkRes) {
            stickerRes = null;
            filterRes = null;
            templateRes = null;
            if (resType == ResType.STICKER) {
                stickerRes = LocalResManager.getInstance().findSticker(resId);
                if (stickerRes != null && !stickerRes.getResource().isReady()) {
                    stickerRes = null;
                }
            } else if (resType == ResType.FILTER) {
                filterRes = LocalResManager.getInstance().findFilter(resId);
                if (filterRes != null && !filterRes.getResource().isReady()) {
                    filterRes = null;
                }
            } else if (resType == ResType.TEMPLATE) {
                templateRes = LocalResManager.getInstance().findTemplate(resId);
                if (templateRes != null && !templateRes.getResource().isReady()) {
                    templateRes = null;
                }
            }
        }
        
        // 资源已经存在
        if (stickerRes != null || filterRes != null || templateRes != null) {
            applyStyleColors();
            setState(2);
            setCurrentText(applyText);
        } else {
            // 下载
            if (task == null) {
                applyStyleColors();
                setState(0);
                // A paid resource not yet rewarded for this id shows the get label, and any other
                // resource shows the free label; a stopped task below makes the same choice.
                if (isPaidRes && !RewardAdManager.getInstance().isRewarded(resId)) {
                    setCurrentText(getText);
                } else {
                    setCurrentText(freeText);
                }
            } else if (task.isRunning()) {
                applyDownloadingStyle();
                setState(1);
                // The progress is the downloaded share as a percent, taken modulo 100. For
                // example, 50 of 200 bytes gives 25, while 200 of 200 gives 0.
                setProgress(task.getCurrentLength() * 100.0f / task.getTotalLength() % 100);
            } else {
                applyStyleColors();
                setState(0);
                if (isPaidRes && !RewardAdManager.getInstance().isRewarded(resId)) {
                    setCurrentText(getText);
                } else {
                    setCurrentText(freeText);
                }
            }
        }
    }
    

    /**
     * 事件回调
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Paired with the removals in onDetachedFromWindow, so the button reacts to downloads,
        // filter changes and reward results only while it is attached.
        ResDownloadManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        RewardAdManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        RewardAdManager.getInstance().removeListener(this);
    }
    
    /**
     * 滤镜下载回调
     */
    @Subscribe
    public void onEvent(FilterChangedEvent event) {
        // 只处理当前的
        if (event.resName == null || !TextUtils.equals(event.resName, resId)) {
            return;
        }
        refreshState(true);
    }
    
    /**
     * resource 下载回调
     */
    @Override
    public void onConnecting(DownloadTask downloadTask)
    {
        if (!sameTask(downloadTask)) {
            return;
        }
        // Only the colors change here; state and text stay as they are until onProgress arrives.
        applyDownloadingStyle();
    }

    @Override
    public void onStart(DownloadTask downloadTask)
    {
        if (!sameTask(downloadTask)) {
            return;
        }
        applyDownloadingStyle();
    }

    @Override
    public void onProgress(DownloadTask downloadTask, int percent)
    {
        if (!sameTask(downloadTask)) {
            return;
        }
        // 状态是可能变化的
        refreshState(false);
        setProgress(percent);
        setCurrentText(percent + "%");
    }

    @Override
    public void onStopped(DownloadTask downloadTask)
    {
        if (!sameTask(downloadTask)) {
            return;
        }
        
        // Returns the button to the get or free label once the task is gone or no longer running.
        refreshState(false);
    }

    @Override
    public void onError(DownloadTask downloadTask, int errCode, String errMsg)
    {
        if (!sameTask(downloadTask)) {
            return;
        }
        
        refreshState(false);
    }

    @Override
    public void onFinish(DownloadTask downloadTask)
    {
        if (!sameTask(downloadTask)) {
            return;
        }
        // A full refresh finds the newly installed record so the button can show apply, and only
        // applyFrom 1 broadcasts PackageChangedEvent with resId.
        refreshState(true);
        if (applyFrom == 1) {
            // 发出通知
            EventBus.getDefault().post(new PackageChangedEvent(resId));
        }
    }
    
    /**
     * A task belongs to this button when StickerConfig matches its URL against resId, or when its
     * URL equals downloadKey exactly. A null task or a task with no URL never matches.
     */
    private boolean sameTask(DownloadTask downloadTask) {
        if (downloadTask == null || downloadTask.getUrl() == null) {
            return false;
        }
        
        if (StickerConfig.matchesUrl(resId, downloadTask.getUrl())) {
            return true;
        }
        
        if (TextUtils.equals(downloadTask.getUrl(), downloadKey)) {
            return true;
        }
        
        return false;
    }

    /**
     * 点击回调
     */
    @Override
    public void onClick(View v)
    {
        if (resInfo != null) {
            postApply(true);
            return;
        }
        
        // The version check comes before the ready-record check, so even an installed resource
        // whose version is above the app's limit cannot be applied.
        if (isVersionOutdated()) {
            if (versionDialog == null) {
                versionDialog = new VersionTipDialog(getContext());
            }
            if (!versionDialog.isShowing()) {
                versionDialog.show();
            }
            return;
        }
        
        // 可以应用了
        if (filterRes != null || stickerRes != null || templateRes != null) {
            postApply(true);
            return;
        }
        
        // 没有网络
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
            if (!isPaidRes || RewardAdManager.getInstance().isRewarded(resId)) {
                reportDownloadClick();
            }
            return;
        }
        
        // 付费资源没有奖励内容
        if (isPaidRes && !RewardAdManager.getInstance().isRewarded(resId)) {
            EventTracker2.event("video_get_c")
                             .put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName)
                             .put("eb_key2", resId).send();
            showVideoDialog();
            return;
        }
        
        tryStartDownload();
        
        // Reported even when tryStartDownload returns early because the button is not idle.
        reportDownloadClick();
    }
    
    /**
     * Both branches send the page name and resId. With applyFrom 1 an empty page name becomes
     * "unknown"; the other branch replaces only null.
     */
    private void reportDownloadClick() {
        if (applyFrom == 1) {
            EventTracker2.event("shop_detail_download_c")
                    .put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName)
                    .put("eb_key2", resId).send();
        } else {
            EventTracker2.event("shop_download_c")
                    .put("eb_key1", pageName == null ? "unknown" : pageName)
                    .put("eb_key2", resId).send();
        }
    }
    
    /**
     * Needs a live top activity to show the ad. The listener is attached only when the dialog is
     * first created, so it keeps the activity captured on that first call.
     */
    private void showVideoDialog() {
        final Activity activity = ActivityStack.getTopActivity();
        if (activity == null || activity.isFinishing())
        {
            return;
        }
        
        if (rewardGuideDialog == null) {
            rewardGuideDialog = new RewardGuideDialog(getContext());
            rewardGuideDialog.setListener(new RewardGuideDialog.RewardGuideListener() {

                @Override
                public void onAttached() {
                    EventTracker2.event("video_detail_s")
                                     .put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName)
                                     .put("eb_key2", resId).send();
                }

                @Override
                public void onResult(boolean isCancelled)
                {
                    if (activity == null || activity.isFinishing())
                    {
                        return;
                    }

                    // 用户未取消
                    if (!isCancelled)
                    {
                        EventTracker2.event("video_detail_yes_c")
                                         .put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName)
                                         .put("eb_key2", resId).send();
                        // Shows the reward ad keyed by resId; the result comes back through
                        // onRewardResult.
                        RewardAdManager.getInstance().showRewardAdForPkg(activity, resId);
                    }
                }
            });
        }

        if (!rewardGuideDialog.isShowing())
        {
            rewardGuideDialog.show();
        }
        // The hint banner is reloaded and an ad is preloaded on every call, even when the dialog
        // was already showing.
        rewardGuideDialog.loadBanner(dialogHint);
        RewardAdManager.getInstance().preloadAd(activity);
    }
    
    /**
     * Reward Ad 回调
     */
    @Override
    public void onRewardResult(String prefsKey, boolean success)
    {
        // 只处理当前
        if (success && TextUtils.equals(prefsKey, resId)) {
            tryStartDownload();
        }
    }
    
    /**
     * Works only from idle state 0, so a click or reward during a download does nothing. It
     * repeats refreshState's two-step task lookup and enqueues only when no running task exists,
     * then shows 0% at once instead of waiting for the first progress callback.
     */
    private void tryStartDownload() {
        if (getState() != 0) {
            return;
        }
        
        // 检查下载状态
        String key = ResDownloadManager.hashKey(downloadKey);
        DownloadTask task = DLDownLoadManager.getInstance().getTask(key);
        if (task == null) {
            key = ResDownloadManager.hashKey(StickerConfig.urlForKey(resId));
            if (key != null) {
                task = DLDownLoadManager.getInstance().getTask(key);
            }
        }
        if (task == null || !task.isRunning()) {
            // 入队并展示
            ResDownloadManager.getInstance().enqueueDownload(resType, downloadKey, resId, null);
            applyDownloadingStyle();
            setState(1);
            setProgress(0);
            setCurrentText("0%");
        }
        
        // Runs whenever the button was idle, whether or not a new download was enqueued.
        if (applyFrom == 1) {
            AdManager.getInstance().loadAd(1090);
        }
    }
    
    /**
     * Applies without asking the interceptor.
     */
    public void applyFromDialog ()  {
        postApply(false);
    }
    
    /**
     * 发出应用事件
     * checkInterceptor：false 不检查拦截器
     */
    private void postApply(boolean checkInterceptor)
    {
        if (checkInterceptor && applyInterceptor != null && applyInterceptor.shouldSkipApply()) {
            return;
        }
        
        // 发出通知
        EventBus.getDefault().post(new CloseEvent(applyFrom, resType, resId));
        
        if (applyFrom == 1) {
            EventTracker2.event("shop_detail_apply_c")
                             .put("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName)
                             .put("eb_key2", resId).send();
        } else {
            EventTracker2.event("shop_apply_c")
                             .put("eb_key1", pageName == null ? "unknown" : pageName)
                             .put("eb_key2", resId).send();
        }
    }
    
    /**
     * A resource is too new when its version exceeds the app's integer resource for its type; for
     * example, version 5 against a sticker_version of 4 counts as outdated. Types outside the
     * three listed never count as outdated.
     */
    private boolean isVersionOutdated() {
        // 版本判断
        if (resType == ResType.STICKER) {
            return version > getResources().getInteger(R.integer.sticker_version);
        } else if (resType == ResType.FILTER) {
            return version > getResources().getInteger(R.integer.filter_version);
        } else if (resType == ResType.TEMPLATE) {
            return version > getResources().getInteger(R.integer.template_version);
        }
        
        return false;
    }
}
