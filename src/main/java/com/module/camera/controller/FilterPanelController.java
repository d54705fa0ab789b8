/*
 * Animates the filter panel inside a ControlPanelView between a collapsed and an expanded
 * ConstraintLayout arrangement. attach must come first: it snapshots the panel's current
 * constraints as the collapsed layout that hide restores. show builds a fresh set that anchors the
 * filter panel either to the parent bottom or to an aspect-ratio guide, depending on a one-time
 * space check, and reveals a small capture button. Every change goes through TransitionManager
 * with a PanelTransition that excludes the filter lists' children. setAspectRatio swaps the guide
 * and background colour, then lays out the current state again.
 */
package com.module.camera.controller;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintSet;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;
import com.module.camera.view.ControlPanelView;
import com.snail.utilsdk.LogUtils;

public class FilterPanelController implements PanelController {

    /**
     * Holds the collapsed layout captured in bindPanel. hide reapplies it, while show and
     * moveToastToGuide work on local copies, so this snapshot stays unchanged.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    private PanelTransition panelTransition = new PanelTransition();
    private int guideId = R.id.guide_3to4;
    private boolean expanded;
    /**
     * guideChecked caches the fitsBelowGuide result in guideBelow so the measurement runs once per
     * guide; resetGuideState clears both.
     */
    private boolean guideChecked;
    private boolean guideBelow;
    private View filterBgView;
    private static final int overlayColor = Color.parseColor("#7f000000");
    private int currentBgColor = Color.WHITE;
    private int takeButtonSize = DimenUtils.dp2px(100);
    /**
     * bottomMargin serves as the panel's gap above the parent bottom, as the small capture
     * button's height, and as part of the space test.
     */
    private int bottomMargin = DimenUtils.dp2px(40);
    private ControlPanelView panelView;
    private boolean attached;

    public void attach(ControlPanelView panelView) {
        if (attached) {
            return;
        }
        bindPanel(panelView);
        filterBgView = panelView.findViewById(R.id.panel_filter_bg_view);
        // Applies any colour chosen by setAspectRatio before attach, at a time when filterBgView
        // was still null.
        filterBgView.setBackgroundColor(currentBgColor);
        int[] ids = {
                R.id.rv_filter_title,
                R.id.rv_filter_content,
        };
        excludeTargets(ids);
        resetGuideState();
        attached = true;
    }

    private void bindPanel(ControlPanelView panelView) {
        this.panelView = panelView;
        constraintSet.clone(panelView);
    }

    public void show() {
        if (!attached) {
            throw new IllegalArgumentException("must first call attach!");
        }
        expanded = true;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(panelView);
        if (!guideChecked) {
            guideBelow = fitsBelowGuide(guideId);
            guideChecked = true;
        }
        // When true, the panel sits bottomMargin above the parent bottom, the background's top
        // follows the panel's top, and the toast sits above the panel. When false, the panel,
        // background and toast are all tied to the guide's bottom edge.
        if (guideBelow) {
            constraintSet.clear(R.id.panel_filter_view,
                    ConstraintSet.TOP);
            constraintSet.connect(R.id.panel_filter_view,
                    ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM, bottomMargin);
            constraintSet.connect(R.id.panel_filter_bg_view,
                    ConstraintSet.TOP, R.id.panel_filter_view,
                    ConstraintSet.TOP);
            constraintSet.connect(R.id.txt_filter_toast,
                    ConstraintSet.BOTTOM, R.id.panel_filter_view, ConstraintSet.TOP);
        } else {
            constraintSet.clear(R.id.panel_filter_view,
                    ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.panel_filter_view,
                    ConstraintSet.TOP, guideId, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.panel_filter_bg_view,
                    ConstraintSet.TOP, guideId, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.txt_filter_toast,
                    ConstraintSet.BOTTOM, guideId, ConstraintSet.BOTTOM);
        }
        // The small capture button, takeButtonSize wide and bottomMargin high, hangs below the
        // panel. group_photo is hidden but keeps its space, because it is set INVISIBLE rather
        // than GONE.
        constraintSet.setVisibility(R.id.ibtn_small_take_photo,
                ConstraintSet.VISIBLE);
        constraintSet.constrainWidth(R.id.ibtn_small_take_photo, takeButtonSize);
        constraintSet.constrainHeight(R.id.ibtn_small_take_photo, bottomMargin);
        constraintSet.connect(R.id.ibtn_small_take_photo,
                ConstraintSet.TOP, R.id.panel_filter_view, ConstraintSet.BOTTOM);
        constraintSet.setVisibility(R.id.group_photo, ConstraintSet.INVISIBLE);
        applyConstraints(constraintSet);
        panelView.onPanelOpened();
    }

    public void hide() {
        if (!attached) {
            throw new IllegalArgumentException("must first call attach!");
        }
        expanded = false;
        // Restoring the attach-time snapshot also undoes any toast anchor that moveToastToGuide
        // applied later.
        applyConstraints(constraintSet);
        panelView.onPanelClosed();
    }

    private void applyConstraints(ConstraintSet constraintSet) {
        // beginDelayedTransition must precede applyTo so that the next layout pass is animated.
        TransitionManager.beginDelayedTransition(panelView,
                panelTransition);
        constraintSet.applyTo(panelView);
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void excludeTargets(int[] ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            panelTransition.excludeChildren(id, true);
        }
    }

    public void setAspectRatio(int ratio) {
        // Only 1 selects the square guide; every other value, including 2, uses the 3:4 guide,
        // while updateOverlay treats 2 specially.
        if (ratio == 1) {
            guideId = R.id.guide_1to1;
        } else {
            guideId = R.id.guide_3to4;
        }
        resetGuideState();
        updateOverlay(ratio);
        // An open panel is laid out again against the new guide; a closed one only moves the
        // toast.
        if (expanded) {
            show();
        } else {
            moveToastToGuide();
        }
    }

    private void resetGuideState() {
        guideChecked = false;
        guideBelow = false;
    }

    // 参考线下方空间不足以放下滤镜面板时返回 true
    private boolean fitsBelowGuide(int guideId) {
        View guideView = panelView.findViewById(guideId);
        // A missing guide or filter view returns false, so show ties the panel to the guide.
        if (guideView == null) {
            return false;
        }
        Context context = panelView.getContext();
        int h = DimenUtils.getScreenHeight(context);
        // y is the screen height minus the guide view's height. Example: a 1920 screen and a 1440
        // guide height give 480. A 400-pixel panel plus a 120-pixel margin needs 520, and since
        // 480 ≤ 520 the method returns true, so show pins the panel to the parent bottom.
        int y = h - guideView.getHeight();
        View panelFilterView = panelView.getPanelFilterView();
        if (panelFilterView == null) {
            return false;
        }
        int smallestH = panelFilterView.getHeight() + bottomMargin;
        if (LogUtils.isLogEnabled()) {
            Log.d("lccc", "getWindowHeight h: "
                    + DimenUtils.getScreenHeight(context));
            Log.d("lccc", "y: " + y);
            Log.d("lccc", "smallestH: " + smallestH);
        }
        if (y <= smallestH) {
            return true;
        }
        return false;
    }

    private void moveToastToGuide() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(panelView);
        constraintSet.connect(R.id.txt_filter_toast,
                ConstraintSet.BOTTOM, guideId, ConstraintSet.BOTTOM);
        applyConstraints(constraintSet);
    }

    private void updateOverlay(int ratio) {
        // Ratio 2 gets the overlay colour and any other ratio gets white; before attach the colour
        // is only stored.
        if (ratio == 2) {
            currentBgColor = overlayColor;
        } else {
            currentBgColor = Color.WHITE;
        }
        if (filterBgView != null) {
            filterBgView.setBackgroundColor(currentBgColor);
        }
    }

    /**
     * Runs fade-out, bounds change and fade-in together rather than one after another.
     */
    static class PanelTransition extends TransitionSet {

        private Fade fadeOut;
        private Fade fadeIn;
        private ChangeBounds changeBounds;

        public PanelTransition() {
            fadeOut = new Fade(Fade.OUT);
            fadeIn = new Fade(Fade.IN);
            changeBounds = new ChangeBounds();
            configure();
        }

        private void configure() {
            setOrdering(TransitionSet.ORDERING_TOGETHER);
            addTransition(fadeOut)
                    .addTransition(changeBounds)
                    .addTransition(fadeIn);
        }
    }

}
