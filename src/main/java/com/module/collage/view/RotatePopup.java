/*
 * A full-screen popup for turning and flipping one photo. The caller sets a listener and a preview
 * bitmap, then show resets the preview and the bar and opens the popup at the bottom of the
 * window. The rotate bar changes the RotationView and reports back through onSelect, which sends
 * the result only on confirm when something changed, and dismisses either way.
 */
package com.module.collage.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import camera.photo.beauty.editor.R;

import com.module.edit.view.ItemSelectListener;
import com.module.edit.view.RotationView;
import com.module.edit.view.base.BaseBarView;

/**
 * Turns and flips one collage photo: a preview (RotationView) over the rotate bar; OK hands the
 * preview's turn and flips to the listener.
 */
public class RotatePopup extends PopupWindow implements ItemSelectListener {
    private final Activity activity;
    private final RotationView rotationView;
    private final CollageRotateBarView rotateBar;
    private OnRotateListener listener;

    public RotatePopup(Activity activity) {
        // The final true makes the popup focusable, so it receives touches and the back key while
        // it is shown.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_collage_rotate, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        View content = getContentView();
        rotationView = (RotationView) content.findViewById(R.id.rotation_view);
        rotateBar = (CollageRotateBarView) content.findViewById(R.id.collage_rotate_bar);
        // The bar is wired to the same RotationView that onSelect later reads. It reports
        // finishing to this popup.
        rotateBar.setRotationView(rotationView);
        rotateBar.setBarType(BaseBarView.BarType.EDIT);
        rotateBar.setOnEditFinishListener(this);
    }

    public void setOnRotateListener(OnRotateListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Both states are reset on every show, so a turn left over from an earlier, cancelled
        // session never carries into the next one.
        rotationView.resetState();
        rotateBar.resetState();
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        rotationView.setImageBitmap(bitmap);
    }

    @Override
    public void onSelect(boolean back, int itemId) {
        // back being true means cancel, and an untouched preview also reports nothing. Worked
        // case: a view rotation of 90 plus a fine rotation of 15 is reported as 105 degrees.
        if (!back && listener != null && rotationView.isTransformed()) {
            listener.onRotate(rotationView.getViewRotate() + rotationView.getRotate(),
                    rotationView.isFlippedHorizontal(), rotationView.isFlippedVertical());
        }
        dismiss();
    }

    public interface OnRotateListener {
        void onRotate(float degree, boolean horizontal, boolean vertical);
    }
}
