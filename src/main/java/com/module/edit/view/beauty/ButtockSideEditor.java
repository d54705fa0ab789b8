/*
 * Sticker editor that adds two given BitmapItem sides at fixed relative places, and clears the
 * selected flag before a normal removal.
 */
package com.module.edit.view.beauty;

import android.graphics.Rect;

import unnamed.ItemPlacement;
import unnamed.StickerEditor;

/**
 * Editor holding the two BitmapItem sides, placed side by side; removeItem keeps the editor from
 * ending up with no items.
 */
public class ButtockSideEditor extends StickerEditor
{
    private BitmapItem first;
    private BitmapItem second;

    public ButtockSideEditor(Rect screenBounds, BitmapItem left, BitmapItem right)
    {
        super(screenBounds);
        setHitPaddingEnabled(true);

        first = left;
        second = right;

        // Placement values follow the order used in removeItem: center x and y as fractions of the
        // container, rotation, then width as a fraction of the container width.
        addItem(first, new ItemPlacement(0.35f, 0.5f, 0.f, 0.2f));
        addItem(second, new ItemPlacement(0.65f, 0.5f, 0.f, 0.2f));
    }

    @Override
    public void removeItem(int index)
    {
        if (getItems().size() > 1)
        {
            ((BitmapItem)getSelectedItem()).setSelected(false);
            super.removeItem(index);
        } else
        {
            // last one
            BitmapItem single = first == getSelectedItem() ? second : first;
            // With one item left nothing is removed; whichever side is not the selected item is
            // re-added at its current place, rotation and width.
            single.setSelected(true);
            // E.g. bounds centered at (300, 400) and 200 wide in a 1000×800 container give (0.3,
            // 0.5, rotation, 0.2).
            addItem(single, new ItemPlacement(single.getBounds().centerX() / containerBounds.width(),
                    single.getBounds().centerY() / containerBounds.height(),
                    single.getRotation(), single.getBounds().width() / containerBounds.width()));
        }
    }
}
