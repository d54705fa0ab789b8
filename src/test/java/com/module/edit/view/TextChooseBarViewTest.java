/*
 * Pairs a TextAdditiveView over a 200x200 dark grey picture with an inflated TextChooseBarView and
 * checks that the bar's list restyles the text. The font change is detected by a change of more
 * than 0.5 in the text bean's bounds width. The colour change is detected by counting pixels of
 * exactly 0xFFFF6671 inside those bounds in the output of applyBitmap. Layout goes through
 * AdjustBarViewTest.layout.
 */
package com.module.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.module.edit.view.base.BaseBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import camera.photo.beauty.editor.R;
import unnamed.TextBean;

/** The text bar over the text layer, as the editor joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextChooseBarViewTest {

    /**
     * Each call returns a new bitmap; the second one is the base handed to applyBitmap.
     */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    @Test
    public void fontAndColourTabsRestyleTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextAdditiveView textView = new TextAdditiveView(activity);
        textView.setImageBitmap(picture());
        root.addView(textView, new LinearLayout.LayoutParams(200, 200));
        TextChooseBarView bar = (TextChooseBarView) LayoutInflater.from(activity).inflate(R.layout.view_edit_text_bar, root, false);
        bar.setBarType(BaseBarView.BarType.EDIT);
        root.addView(bar);
        activity.setContentView(root, new FrameLayout.LayoutParams(400, 600));
        bar.setTextAdditiveView(textView);
        AdjustBarViewTest.layout(root);

        TextBean text = textView.getTextAdditiveBean();
        // The width is taken before the font tap, so the assertion compares the bounds before and
        // after the restyle.
        float width = text.getBounds().width();
        RecyclerView rv = bar.findViewById(R.id.text_bar_rv);
        rv.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The bar's font position follows the tapped position, 4.
        assertEquals(4, bar.getFontPos());
        assertNotEquals(width, text.getBounds().width(), 0.5f);

        // The colour tab refills the same RecyclerView. Layout runs again so the colour items have
        // view holders before position 2 is clicked.
        bar.findViewById(R.id.text_color).performClick();
        AdjustBarViewTest.layout(root);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, bar.getColorPos());
        Bitmap out = textView.applyBitmap(picture());
        RectF bounds = text.getBounds();
        int red = 0;
        // Scans every pixel inside the text's bounds and counts exact matches of the chosen
        // colour. More than 20 matches means real glyph pixels were drawn, not a few stray ones.
        for (int x = (int) bounds.left; x < bounds.right; x++) {
            for (int y = (int) bounds.top; y < bounds.bottom; y++) {
                red += out.getPixel(x, y) == 0xFFFF6671 ? 1 : 0;
            }
        }
        assertTrue(red > 20);
    }
}
