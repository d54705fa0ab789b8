/*
 * Switches the edit screen between its normal layout and a full-image layout by applying
 * ConstraintLayout constraint sets under a delayed transition. attach must run first: it snapshots
 * the current constraints as the normal set, and both switching methods throw until then.
 * applyConstraints builds the full-image set from the constraints now in place, and animateLayout
 * restores the snapshot.
 */
package com.module.edit.controller;

import android.support.constraint.ConstraintLayout;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;

import camera.photo.beauty.editor.R;

/**
 * 编辑页动画
 */

public class EditLayoutTransition {
    private android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
    private boolean attached;
    private ConstraintLayout layout;
    private ContentTransitionSet transition = new ContentTransitionSet();

    public void attach(ConstraintLayout layout) {
        // Later calls are ignored, so the first layout and its snapshot stay in use.
        if (attached) {
            return;
        }
        this.layout = layout;
        constraintSet.clone(layout);
        transition.setDuration(300);
        attached = true;
    }

    /**
     * 应用全图界面的布局
     */
    public void applyConstraints() {
        if (!attached) {
            throw new IllegalArgumentException("must first call attach!");
        }

        android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
        constraintSet.clone(layout);
        constraintSet.connect(R.id.content_zone, android.support.constraint.ConstraintSet.TOP, android.support.constraint.ConstraintSet.PARENT_ID, android.support.constraint.ConstraintSet.TOP);
        constraintSet.connect(R.id.content_zone, android.support.constraint.ConstraintSet.BOTTOM, R.id.control_zone, android.support.constraint.ConstraintSet.TOP);
        constraintSet.connect(R.id.control_zone, android.support.constraint.ConstraintSet.TOP, R.id.content_zone, android.support.constraint.ConstraintSet.BOTTOM);
        // The edit bar's top is tied to the parent's bottom, moving it below the visible area,
        // while the content zone stretches from the top down to the control zone.
        constraintSet.connect(R.id.edit_bar_view, android.support.constraint.ConstraintSet.TOP, android.support.constraint.ConstraintSet.PARENT_ID, android.support.constraint.ConstraintSet.BOTTOM);

        applyConstraintSet(constraintSet);
    }

    /**
     * 应用正常界面的布局
     */
    public void animateLayout() {
        if (!attached) {
            throw new IllegalArgumentException("must first call attach!");
        }

        applyConstraintSet(constraintSet);
    }

    public void excludeViews(int[] layoutIds) {
        if (null == layoutIds) {
            return;
        }

        // Exclusions build up on the one shared transition and stay for every later switch.
        for (int id : layoutIds) {
            transition.excludeChildren(id, true);
        }
    }

    private void applyConstraintSet(android.support.constraint.ConstraintSet constraintSet) {
        // beginDelayedTransition must come before applyTo so the change is captured and animated
        // rather than applied at once.
        TransitionManager.beginDelayedTransition(layout, transition);
        constraintSet.applyTo(layout);
    }

    public static class ContentTransitionSet extends TransitionSet {
        private Fade fadeOut = new Fade(Fade.OUT);
        private Fade fadeIn = new Fade(Fade.IN);
        private ChangeBounds changeBounds = new ChangeBounds();

        public ContentTransitionSet() {
            setupTransitions();
        }

        private void setupTransitions() {
            // Views are moved and resized first, then views leaving the layout fade out.
            setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
            addTransition(changeBounds)
                    .addTransition(fadeOut);
        }
    }
}
