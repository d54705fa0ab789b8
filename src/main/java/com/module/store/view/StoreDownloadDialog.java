/*
 * Shows a modal card with a cover image, an optional tip, and either a download button or an
 * unlock button that gates the download behind a rewarded ad. A caller fills a Builder, and create
 * copies its values into the dialog through private setters. Showing the dialog runs onCreate,
 * which reads those fields, checks RewardAdManager for a reward already earned on resKey, and
 * calls refreshViews to decide which controls are visible. While attached, the dialog is
 * registered with RewardAdManager, so a later onRewardResult for the same key runs refreshViews
 * again with canUseInstantly true and swaps the unlock button for the download button. The
 * activity used to show ads is held only weakly.
 */
package com.module.store.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.module.store.LocalResManager;
import com.module.store.RewardAdManager;

import java.lang.ref.WeakReference;

import unnamed.ActivityStack;
import com.library.utils.DimenUtils;
import unnamed.EventTracker2;

public class StoreDownloadDialog extends Dialog implements
        View.OnClickListener,
        RewardAdManager.RewardListener {

    // 1：直接显示下载按钮；2：需先通过奖励广告解锁；其它：由rewardMode决定
    private int state = 3;
    /**
     * Only one tip source is shown. refreshViews prefers a non-empty tipsText, then a non-zero
     * tipsRes, then tipsSpannable.
     */
    private String tipsText;
    private String btnApplyStr;
    private int tipsRes;
    private SpannableStringBuilder tipsSpannable;
    private String coverUrl;
    private StoreDialogListener listener;

    private ImageView bannerView;
    private TextView tipsView;
    private View unlockButton;
    private View downloadLayout;
    private LinearLayout outsideLayout;
    private StoreDownloadButton downloadButton;

    // 下载按钮的相关参数
    private LocalResManager.ResType resType;
    private String resName;
    private String resKey;
    private int downloadFrom;
    /**
     * Filled from the Builder's closable value. The state 1 branch clears it and the state 2
     * branch sets it, and onRewardResult ignores every result while it is false.
     */
    private boolean rewardMode;
    /**
     * Starts as an empty reference, so get() returns null rather than the field being null.
     * Without a captured activity, no ad request is made.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private int applyFrom;
    private String staticsPageName;

    public interface StoreDialogListener {

        void onAttached();

        void onClose(Dialog dlg);

    }

    /**
     * Private, so instances come only from Builder.create, which fills the fields before show.
     */
    private StoreDownloadDialog(Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_store_download);
        Window window = getWindow();
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Touches outside the window do not dismiss the dialog. The close view is the in-layout
        // way out.
        setCanceledOnTouchOutside(false);
        // Captures the top activity now so later ad requests have a host. A finishing activity is
        // skipped and the reference stays empty.
        Activity activity = ActivityStack.getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            activityRef = new WeakReference<>(activity);
        }

        findViewById(R.id.close_view).setOnClickListener(this);
        bannerView = findViewById(R.id.dialog_banner);
        outsideLayout = findViewById(R.id.ly_outside);
        unlockButton = findViewById(R.id.unlock_btn);
        unlockButton.setOnClickListener(this);
        downloadLayout = findViewById(R.id.download_layout);
        tipsView = findViewById(R.id.tips);
        tipsView.setVisibility(View.GONE);

        // coverUrl is read here, so it must be set before show. A null or failed load leaves the
        // default placeholder.
        Glide.with(getContext())
                .load(coverUrl)
                .placeholder(R.drawable.icon_photo_default)
                .into(bannerView);

        downloadButton = findViewById(R.id.download_btn);
        downloadButton.setButtonStyle(2);
        downloadButton.setApplyFrom(applyFrom);
        downloadButton.setStaticsPageName(staticsPageName);
        // An empty btnApplyStr keeps whatever label the download button already has.
        if (!TextUtils.isEmpty(btnApplyStr)) {
            downloadButton.setBtnApplyStr(btnApplyStr);
        }

        // A reward already earned for resKey skips the gate: state becomes 1, so refreshViews
        // shows the download button and clears rewardMode.
        boolean hasReward = RewardAdManager.getInstance().isRewarded(resKey);
        if (hasReward) {
            state = 1;
            refreshViews(true);
        } else {
            refreshViews(false);
        }
    }

    /**
     * canUseInstantly means the resource is already unlocked. When it is false, the gated branches
     * also start a rewarded ad.
     */
    private void refreshViews(boolean canUseInstantly) {
        boolean hasTips = true;
        if (!TextUtils.isEmpty(tipsText)) {
            tipsView.setText(tipsText);
        } else if (tipsRes != 0) {
            tipsView.setText(tipsRes);
        } else if (tipsSpannable != null) {
            tipsView.setText(tipsSpannable);
        } else {
            // With no tip, the gated branches fall back to the default reward message.
            hasTips = false;
        }

        // Example: with state 3, rewardMode true and no reward yet, onCreate calls this with
        // false. The tip and unlock button appear and an ad is requested. After a matching reward,
        // onRewardResult calls it with true, which hides both and binds the download button.
        if (state == 1) {
            rewardMode = false;
            if (hasTips) {
                tipsView.setVisibility(View.VISIBLE);
            }
            unlockButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            // The resource is bound to the download button each time this branch runs, using the
            // values from setResInfo.
            downloadButton.setResource(resType, resName, resKey, downloadFrom);

        } else if (state == 2) {
            rewardMode = true;
            if (!hasTips) {
                tipsView.setText(R.string.dialog_reward_msg_1);
            }
            tipsView.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);

            // The ad opens right away only on a non-instant refresh. With no live activity,
            // nothing is shown and the unlock button stays as the way in.
            if (!canUseInstantly) {
                Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    RewardAdManager.getInstance().showRewardAd(activity);
                }
            }
        } else {
            // Any state other than 1 or 2 lets rewardMode choose between the gated layout and the
            // direct-download layout.
            if (rewardMode) {
                // 奖励模式：已解锁则直接显示下载按钮，否则显示解锁按钮
                if (canUseInstantly) {
                    tipsView.setVisibility(View.GONE);
                    unlockButton.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    downloadButton.setResource(resType, resName, resKey, downloadFrom);

                } else {
                    if (!hasTips) {
                        tipsView.setText(R.string.dialog_reward_msg_1);
                    }
                    tipsView.setVisibility(View.VISIBLE);
                    unlockButton.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);

                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        RewardAdManager.getInstance().showRewardAd(activity);
                    }
                }

            } else {
                if (hasTips) {
                    tipsView.setVisibility(View.VISIBLE);
                }
                unlockButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                downloadButton.setResource(resType, resName, resKey, downloadFrom);
            }
        }

        // Gives the outer layout 20dp of bottom padding once any of the three controls is visible.
        // This method sets the padding and never clears it.
        if (hasVisibleView(tipsView, unlockButton, downloadLayout)) {
            outsideLayout.setPadding(0, 0, 0, DimenUtils.dp2px(20.0F));
        }
    }

    /**
     * A null array or null entries count as not visible. The method returns at the first view that
     * is VISIBLE.
     */
    private boolean hasVisibleView(View... views) {
        if (views != null) {
            for (View view : views) {
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAttached();
        }

        // The show event is logged with "unknown" as the page name when none was given.
        EventTracker2.event("video_detail_s")
                .put("eb_key1", TextUtils.isEmpty(staticsPageName) ? "unknown" : staticsPageName)
                .put("eb_key2", resKey)
                .send();

        // Registering here pairs with the removal in onDetachedFromWindow, so reward results reach
        // this dialog only while it is attached.
        RewardAdManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        RewardAdManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // When a listener is set, it receives this dialog and the dialog does not dismiss itself
        // here. Otherwise the dialog dismisses directly.
        if (id == R.id.close_view) {
            if (listener != null) {
                listener.onClose(this);
            } else {
                dismiss();
            }

        } else if (id == R.id.unlock_btn) {
            EventTracker2.event("video_detail_yes_c")
                    .put("eb_key1", TextUtils.isEmpty(staticsPageName) ? "unknown" : staticsPageName)
                    .put("eb_key2", resKey)
                    .send();

            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Unlike the automatic ad in refreshViews, this request passes resKey.
                // onRewardResult compares the pkgName it receives against that same key.
                RewardAdManager.getInstance().showRewardAdForPkg(activity, resKey);
            }

        }
    }

    @Override
    public void onRewardResult(String pkgName, boolean result) {
        // Only a reward that was earned unlocks the download.
        if (rewardMode && result) {
            // Results for other resources are dropped. TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(pkgName, resKey)) {
                // State 2 becomes 1, so refreshViews takes the direct-download branch, which also
                // clears rewardMode and turns later results into no-ops. State 3 keeps rewardMode
                // and takes the instant path of the reward branch.
                if (state == 2) {
                    state = 1;
                }
                refreshViews(true);
            }
        }
    }

    /**
     * These setters are called only from Builder.create, before show, because onCreate and
     * refreshViews read the fields they set.
     */
    private void setState(int state) {
        this.state = state;
    }

    private void setListener(StoreDialogListener listener) {
        this.listener = listener;
    }

    private void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    private void setResInfo(LocalResManager.ResType resType, String resName, String resKey, int downloadFrom) {
        this.resType = resType;
        this.resName = resName;
        this.resKey = resKey;
        this.downloadFrom = downloadFrom;
    }

    private void setTips(String tips) {
        this.tipsText = tips;
    }

    private void setTipsRes(int tipsRes) {
        this.tipsRes = tipsRes;
    }

    private void setTipsSpannable(SpannableStringBuilder spannable) {
        this.tipsSpannable = spannable;
    }

    private void setRewardMode(boolean rewardMode) {
        this.rewardMode = rewardMode;
    }

    private void setBtnApplyStr(String btnApplyStr) {
        this.btnApplyStr = btnApplyStr;
    }

    private void setApplyFrom(int applyFrom) {
        this.applyFrom = applyFrom;
    }

    private void setStaticsPageName(String staticsPageName) {
        this.staticsPageName = staticsPageName;
    }

    /**
     * Collects the values for a dialog. Each call to create makes a new dialog from the same
     * values.
     */
    public static class Builder {

        private int tipsRes;
        private String tipsText;
        private String btnApplyStr;
        private SpannableStringBuilder tipsSpannable;
        private String coverUrl;
        private StoreDialogListener listener;
        /**
         * create passes this to setRewardMode, so true puts a dialog whose state is neither 1 nor
         * 2 behind the reward gate.
         */
        private boolean closable;

        private LocalResManager.ResType resType;
        private String resName;
        private String resKey;
        private int downloadFrom;
        private String staticsPageName;

        public Builder setResInfo(LocalResManager.ResType resType, String resName, String resKey, int downloadFrom) {
            this.resType = resType;
            this.resName = resName;
            this.resKey = resKey;
            this.downloadFrom = downloadFrom;
            return this;
        }

        public Builder setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
            return this;
        }

        public Builder setClosable(boolean closable) {
            this.closable = closable;
            return this;
        }

        public Builder setBtnApplyStr(String btnApplyStr) {
            this.btnApplyStr = btnApplyStr;
            return this;
        }

        public Builder setStaticsPageName(String pageName) {
            staticsPageName = pageName;
            return this;
        }

        /**
         * state picks the layout as refreshViews does: 1 is direct, 2 is gated, and any other
         * value follows closable. applyFrom goes to the download button, while downloadFrom
         * travels through setResInfo.
         */
        public StoreDownloadDialog create(Context context, int state, int applyFrom) {
            StoreDownloadDialog dialog = new StoreDownloadDialog(context);
            dialog.setState(state);
            dialog.setApplyFrom(applyFrom);
            dialog.setListener(listener);
            dialog.setCoverUrl(coverUrl);
            dialog.setBtnApplyStr(btnApplyStr);
            dialog.setTips(tipsText);
            dialog.setTipsRes(tipsRes);
            dialog.setTipsSpannable(tipsSpannable);
            dialog.setRewardMode(closable);
            dialog.setResInfo(resType, resName, resKey, downloadFrom);
            dialog.setStaticsPageName(staticsPageName);
            return dialog;
        }
    }

}
