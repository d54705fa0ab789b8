/*
 * Bitmap-backed sticker item that keeps a selected flag, which starts out true, and reports each
 * bounds change to an optional OnChangeListener after the base class has applied it; every
 * capability query it overrides answers false.
 */
package com.module.edit.view.beauty;

import android.graphics.Bitmap;
import android.graphics.RectF;

import unnamed.StickerItem;

public class BitmapItem extends StickerItem
{
    private boolean selected = true;            // 是否处于选中状态

    private OnChangeListener listener;          // 变化监听器

    public BitmapItem(Bitmap bitmap)
    {
        super(bitmap);
    }

    @Override
    public void setBounds(RectF rectF)
    {
        super.setBounds(rectF);
        if (listener != null)
        {
            // Passes a fresh copy of the rect, so the listener can keep or change it without
            // touching the caller's instance.
            listener.onChange(this, new RectF(rectF));
        }
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return this.selected;
    }

    @Override
    public boolean canDelete()
    {
        return false;
    }

    @Override
    public boolean canRotate()
    {
        return false;
    }

    @Override
    public boolean canEdit()
    {
        return false;
    }

    @Override
    public boolean canCopy()
    {
        return false;
    }

    @Override
    public boolean canFlip()
    {
        return false;
    }

    @Override
    public boolean canFlipOver()
    {
        return false;
    }

    interface OnChangeListener
    {
        void onChange(BitmapItem item, RectF bounds);
    }
}
