/*
 * Sticker editor for two BitmapItem sides that moves each item's delete and scale handles onto a
 * circle around its bounds. It ignores rotation gestures and disallows flipping over the center.
 * In removeItem it re-adds the unselected side instead of removing the last item.
 */
package com.module.edit.view.beauty;

import android.graphics.Rect;
import android.graphics.RectF;

import unnamed.AdditiveItem;
import unnamed.ItemPlacement;
import unnamed.StickerEditor;

public class CornerHandleSelector extends StickerEditor
{
    private BitmapItem first;
    private BitmapItem second;

    public CornerHandleSelector(Rect screenBounds, BitmapItem leftFace, BitmapItem rightFace)
    {
        super(screenBounds);
        setFlipOverCenterAllowed(false);
        setHitPaddingEnabled(true);

        first = leftFace;
        second = rightFace;

        // Centers at 30% and 70% of the container width, halfway down, no rotation, each a quarter
        // of the container wide.
        addItem(first, new ItemPlacement(0.3f, 0.5f, 0.f, 0.25f));
        addItem(second, new ItemPlacement(0.7f, 0.5f, 0.f, 0.25f));
    }

    @Override
    protected void layoutHandles(AdditiveItem item)
    {
        // The base layout runs first; only these two handles are then moved.
        super.layoutHandles(item);

        RectF bounds = item.getBounds();

        // place the top-left handle on the circle at -135 degrees
        RectF deleteHandle = item.getDeleteHandle();
        // The radius is half the bounds width, even for non-square bounds; -135° points up-left
        // because y grows downward. Center (100, 100) with width 200 gives (29.3, 29.3).
        float cx = (float)(bounds.centerX() + bounds.width() / 2.f * Math.cos(-3.f * Math.PI / 4));
        float cy = (float)(bounds.centerY() + bounds.width() / 2.f * Math.sin(-3.f * Math.PI / 4));

        // Each handle becomes a square of side 2 × handleRadius, centered on the point.
        deleteHandle.left = cx - handleRadius;
        deleteHandle.top = cy - handleRadius;
        deleteHandle.right = cx + handleRadius;
        deleteHandle.bottom = cy + handleRadius;

        // place the bottom-right handle on the circle at 45 degrees
        RectF flipHandle = item.getScaleHandle();
        // 45° points down-right; the same example gives (170.7, 170.7).
        cx = (float)(bounds.centerX() + bounds.width() / 2.f * Math.cos(Math.PI / 4));
        cy = (float)(bounds.centerY() + bounds.width() / 2.f * Math.sin(Math.PI / 4));

        flipHandle.left = cx - handleRadius;
        flipHandle.top = cy - handleRadius;
        flipHandle.right = cx + handleRadius;
        flipHandle.bottom = cy + handleRadius;
    }

    @Override
    public void removeItem(int index)
    {
        if (getItems().size() > 1)
        {
            ((BitmapItem)getSelectedItem()).setSelected(false);
            super.removeItem(index);
        }
        else
        {
            // last one
            BitmapItem single = first == getSelectedItem() ? second : first;
            // The side that is not selected comes back at its current place, so deleting with one
            // item left restores two.
            single.setSelected(true);
            addItem(single, new ItemPlacement(single.getBounds().centerX() / containerBounds.width(),
                    single.getBounds().centerY() / containerBounds.height(),
                    single.getRotation(), single.getBounds().width() / containerBounds.width()));
        }
    }

    @Override
    public void rotateBy(float radian)
    {
        // do nothing
    }

    @Override
    public void scaleBy(float factor)
    {
        super.scaleBy(factor);
    }
}
