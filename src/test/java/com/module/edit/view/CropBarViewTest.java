/*
 * Puts a CropView holding a blank 300x200 bitmap above an inflated CropBarView, links them, and
 * taps each ratio item in the bar's list in turn. After each tap, layout is run again before
 * getCroppedImage is read, so the crop window has taken the new ratio. The check is that the cut's
 * width over height matches the ratio within 0.03 and that the cut never exceeds the source.
 */
package com.module.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.module.edit.view.base.BaseBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import camera.photo.beauty.editor.R;

/** The crop tool: the bar's ratio items set the crop window, whose cut keeps that ratio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropBarViewTest {

    @Test
    public void eachRatioItemCutsThatRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        CropView cropView = new CropView(activity);
        cropView.setImageBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        root.addView(cropView, new LinearLayout.LayoutParams(600, 600));
        CropBarView bar = (CropBarView) LayoutInflater.from(activity).inflate(R.layout.view_edit_crop_bar, root, false);
        bar.setBarType(BaseBarView.BarType.EDIT);
        root.addView(bar);
        activity.setContentView(root, new FrameLayout.LayoutParams(600, 900));
        bar.setCropImageView(cropView);
        layout(root);

        RecyclerView rv = bar.findViewById(R.id.crop_rv);
        // The list holds seven items. The loop taps positions 1 to 6 (i + 1) against the six
        // listed ratios, so position 0 is not tapped.
        assertEquals(7, rv.getAdapter().getItemCount());
        float[][] ratios = {{1, 1}, {4, 3}, {3, 4}, {4, 5}, {16, 9}, {9, 16}};
        for (int i = 0; i < ratios.length; i++) {
            rv.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
            layout(root);
            Bitmap cut = cropView.getCroppedImage();
            // For example, 16:9 expects 1.777…. On the 300-pixel-wide source a 300x169 cut gives
            // 1.775, and the 0.03 tolerance absorbs this rounding to whole pixels.
            float expected = ratios[i][0] / ratios[i][1];
            assertEquals("ratio " + ratios[i][0] + ":" + ratios[i][1], expected,
                    cut.getWidth() / (float) cut.getHeight(), 0.03f);
            // The cut must fit in the 300x200 source. So the portrait ratios are limited by
            // height: a 3:4 cut is at most 150x200.
            assertTrue(cut.getWidth() <= 300 && cut.getHeight() <= 200);
        }
        // The last tapped item is 9:16, and the bar reports it as its statistics value.
        assertEquals("9:16", bar.getStatisticsValue());
    }

    /**
     * Forces an exact 600x900 measure and layout of the root.
     */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 900);
    }
}
