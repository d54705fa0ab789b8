/*
 * Shows a captured photo for review, with close, save and edit buttons. show() posts a task that
 * stores the bitmap, sets the button colours and constraint layout for the current size mode and
 * orientation, reveals the view and starts a page tracker. Button clicks go to the Callback with
 * the stored bitmap. Save also hides the view, which stops the tracker. Every layout change starts
 * from a ConstraintSet captured at inflation, so the child views must be inflated before show() or
 * the theme methods run.
 */
package com.module.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.library.photoview.PhotoView;

import unnamed.CameraConfig;
import unnamed.PageTracker;

public class CameraDoneView extends ConstraintLayout implements
        View.OnClickListener,
        PanelThemeListener {
    /**
     * Holds the bitmap from the last show(); it is null until then and is passed to onEdit and
     * onSave.
     */
    private Bitmap bitmap;
    private ControlPanelImgView closeButton;
    private ControlPanelImgView saveButton;
    private View editButton;
    private PhotoView photoView;

    /**
     * Baseline constraints copied from the inflated XML; applyLayout copies it again for each
     * change, so changes from different modes never build on one another.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    private Callback callback;
    /**
     * Set from show() until hide(); resumeTracking and pauseTracking act only while it exists.
     */
    private PageTracker tracker;

    public interface Callback {
        void onClose(CameraDoneView view);

        void onSave(Bitmap bitmap);

        void onEdit(Bitmap bitmap);
    }

    public CameraDoneView(Context context) {
        this(context, null);
    }

    public CameraDoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraDoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookups and listeners are skipped, so the button fields stay
        // null there.
        if (isInEditMode()) {
            return;
        }
        closeButton = (ControlPanelImgView) findViewById(R.id.ibtn_close);
        saveButton = (ControlPanelImgView) findViewById(R.id.ibtn_save);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        editButton = findViewById(R.id.ibtn_edit);

        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // Cloned only after inflation, so the baseline holds the constraints defined in XML.
        constraintSet.clone(this);
    }

    public void show(final Bitmap bitmap, final int orientation) {
        // Posted so the view state changes on the UI thread.
        post(new Runnable() {
            @Override public void run() {
                CameraDoneView.this.bitmap = bitmap;
                // applyTheme runs after onThemeChanged and overrides its colours. For mode 2 at
                // orientation 90, onThemeChanged picks light, then applyTheme sets dark.
                onThemeChanged(CameraConfig.getSizeMode());
                applyTheme(CameraConfig.getSizeMode(), orientation);
                photoView.setImageBitmap(CameraDoneView.this.bitmap);
                setVisibility(VISIBLE);
                // A new tracker named "finish" is created and started on every show.
                tracker = new PageTracker("finish");
                tracker.start();
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
        reset();
        if (tracker != null) {
            tracker.stop();
            tracker = null;
        }
    }

    public void resumeTracking() {
        if (tracker != null) {
            tracker.start();
        }
    }

    public void pauseTracking() {
        if (tracker != null) {
            tracker.stop();
        }
    }

    @Override public void onThemeChanged(int mode) {
        // Mode 2 gives light button colours; every other mode gives dark.
        int color = mode == 2 ?
                R.color.panel_item_light : R.color.panel_item_dark;
        closeButton.setColor(color);
        saveButton.setColor(color);

        applyLayout(mode);
    }

    public void applyTheme(int mode, int defaultOrientation) {
        int color;

        // Light is used only in mode 2 with the photo not turned sideways; 90 or 270 degrees falls
        // back to dark.
        if (mode == 2 &&
                defaultOrientation != 90 && defaultOrientation != 270) {
            color = R.color.panel_item_light;
        } else {
            color = R.color.panel_item_dark;
        }

        closeButton.setColor(color);
        saveButton.setColor(color);

        applyLayout(mode);
    }

    private void applyLayout(int mode) {
        ConstraintSet constraintSet = new ConstraintSet();
        // Copying keeps the baseline unchanged; modes other than 0 and 2 apply the baseline as is.
        constraintSet.clone(this.constraintSet);

        switch (mode) {
            case 0:
                constraintSet.setDimensionRatio(R.id.camera_bg_window, "3:4");
                // The sides 4 and 3 are ConstraintSet.BOTTOM and TOP, so the top bar's bottom is
                // tied to the parent's top and the bar sits above the visible area.
                constraintSet.connect(R.id.camera_bg_top_bar, 4, ConstraintSet.PARENT_ID, 3);
                break;
            case 2:
                // In mode 2 all constraints of the window view are removed.
                constraintSet.clear(R.id.camera_bg_window);
                constraintSet.connect(R.id.camera_bg_top_bar, 4, ConstraintSet.PARENT_ID, 3);
                // The panel's top is tied to the parent's bottom, which moves it below the visible
                // area.
                constraintSet.connect(R.id.camera_bg_panel, 3, ConstraintSet.PARENT_ID, 4);
                break;
        }

        constraintSet.applyTo(this);
    }

    private void reset() {

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override public void onClick(View v) {
        // Without a callback, every click is ignored.
        if (callback == null) {
            return;
        }

        if (v == closeButton) {
            callback.onClose(this);
        } else if (v == editButton) {
            callback.onEdit(bitmap);
        } else if (v == saveButton) {
            // Only save also hides the view; after close or edit, visibility is left to the
            // callback.
            callback.onSave(bitmap);
            hide();
        }
    }

    /**
     * isShown is true only if this view and every ancestor are visible; the return value tells the
     * caller whether onClose was dispatched.
     */
    public boolean closeIfShown() {
        if (isShown()) {
            callback.onClose(this);
            return true;
        }
        return false;
    }
}
