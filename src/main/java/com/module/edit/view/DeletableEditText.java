/*
 * Turns a tap on the right-hand compound drawable of an edit field into a delete callback, with
 * all other touches handled as usual.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DeletableEditText extends AppCompatEditText {

    private DeleteListener deleteListener;

    public interface DeleteListener {
        void onDelete();
    }

    public DeletableEditText(Context context) {
        super(context);
    }

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeletableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Index 2 of getCompoundDrawables is the right drawable.
            Drawable drawable = getCompoundDrawables()[2];
            // Only the x position is tested; for example width 400 and a drawable 48 px wide react
            // to any y with x >= 352.
            if (drawable != null && event.getX() >= (getWidth() - drawable.getBounds().width())) {
                if (deleteListener != null)
                    deleteListener.onDelete();
                // The down is consumed even without a listener, so the tap on the icon does not
                // reach the field's normal touch handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
