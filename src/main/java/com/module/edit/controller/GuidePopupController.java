/*
 * Shows tutorial overlays for guide types 0 to 6, each only while its preference key is not yet
 * set. show checks the preference, closes a guide of a different type, inflates the matching
 * layout, then records the type as shown and reports it to the stats tracker. A single PopupWindow
 * is created lazily and reused, with its content replaced on each show; the listener hears when
 * the popup actually appears and when it is dismissed.
 */
package com.module.edit.controller;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import camera.photo.beauty.editor.R;

import com.library.utils.AppPreferences;

import unnamed.DetailStatTracker;
import unnamed.EventTracker2;

/**
 * 教程气泡
 */
public class GuidePopupController {
    /**
     * Type of the guide last requested; -1 until the first one, which makes dismiss do nothing.
     */
    private int currentGuide = -1;
    private Context context;
    private PopupWindow popupWindow;
    private GuideListener listener;

    public GuidePopupController(Context context, GuideListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean show(int popupType, View target) {
        if (shouldShow(popupType)) {
            // A different type closes the popup now showing; the same type reuses it and only
            // replaces its content.
            if (popupType != currentGuide) {
                dismiss();
                currentGuide = popupType;
            }
            if (showGuideView(popupType, target)) {
                // The key is written once the view is inflated, before the posted show runs, so a
                // guide whose target window has gone is still counted as shown.
                markShown(popupType);
                trackGuide(popupType);
                return true;
            }
        }

        return false;
    }

    public void dismiss() {
        if (currentGuide == -1) {
            return;
        }

        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private boolean showGuideView(int popType, View target) {
        // Types 0 to 5 also log a display event; 4 and 5 share one layout, and any type outside 0
        // to 6 leaves resId at -1 so the method returns false.
        int resId = -1;
        switch (popType) {
            case 0:
                EventTracker2.event("body_guide_s").put("eb_key1", "breast").send();
                resId = R.layout.view_guide_beauty_breasts;
                break;
            case 1:
                EventTracker2.event("body_guide_s").put("eb_key1", "slim").send();
                resId = R.layout.view_guide_beauty_slim;
                break;
            case 2:
                EventTracker2.event("body_guide_s").put("eb_key1", "waist").send();
                resId = R.layout.view_guide_beauty_hip;
                break;
            case 3:
                EventTracker2.event("body_guide_s").put("eb_key1", "taller").send();
                resId = R.layout.view_guide_beauty_taller;
                break;
            case 4:
                EventTracker2.event("filter_picture_s").send();
                resId = R.layout.view_guide_edit_filter;
                break;
            case 5:
                EventTracker2.event("adjust_picture_s").send();
                resId = R.layout.view_guide_edit_filter;
                break;
            case 6:
                resId = R.layout.view_guide_camera_filter;
                break;
        }
        if (resId == -1) {
            return false;
        }

        // Inflated without a parent since the popup supplies the window; a tap anywhere on the
        // full-screen guide closes it.
        View view = LayoutInflater.from(context).inflate(resId, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        showPopup(target, view);
        return true;
    }

    private void showPopup(final View target, View view) {
        if (null == popupWindow) {
            // Created once and kept; later calls reuse it, so the settings and dismiss listener
            // below are set only the first time.
            popupWindow = new PopupWindow(target.getContext());
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (null != listener) {
                        listener.onGuideDismissed();
                    }
                }
            });
        }
        popupWindow.setContentView(view);
        // Matching the parent in both directions makes the guide cover the whole window, placed
        // from the top-left corner.
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // Posting waits until the target's queued work has run; the popup is shown only if the
        // target still has a live window token, since showing against a dead window fails, and
        // onGuideShown fires only in that case.
        target.post(new Runnable() {
            @Override
            public void run() {
                IBinder token = target.getWindowToken();
                if (null != token && token.isBinderAlive()) {
                    popupWindow.showAtLocation(target, Gravity.NO_GRAVITY, 0, 0);
                    if (null != listener) {
                        listener.onGuideShown();
                    }
                }
            }
        });
    }

    private boolean shouldShow(int popupType) {
        if (popupType == -1) {
            return false;
        }
        // Type 3, for example, checks key IS_SHOW_GUIDE3; the guide is due while that key is not
        // true.
        String key = "IS_SHOW_GUIDE" + popupType;
        return !AppPreferences.getBoolean(context, key);
    }

    private void markShown(int popupType) {
        String key = "IS_SHOW_GUIDE" + popupType;
        AppPreferences.putBoolean(context, key, true);
    }

    private void trackGuide(int type) {
        switch (type) {
            case 0: // BreastTip
                DetailStatTracker.trackBodyGuide("breast");
                break;
            case 1: // SlimTip
                DetailStatTracker.trackBodyGuide("slim");
                break;
            case 2: // HipTip
                DetailStatTracker.trackBodyGuide("waist");
                break;
            case 3: // TallerTip
                DetailStatTracker.trackBodyGuide("taller");
                break;
            case 4: // FilterTip
                DetailStatTracker.trackEditGuide("filter");
                break;
            case 5: // Adjust
                DetailStatTracker.trackEditGuide("adjust");
                break;
            case 6: // CameraFilter
                DetailStatTracker.trackCameraFilterGuide();
                break;
            case -1: // NoneTip
            default:
        }

    }

    public interface GuideListener {
        void onGuideShown();

        void onGuideDismissed();
    }
}
