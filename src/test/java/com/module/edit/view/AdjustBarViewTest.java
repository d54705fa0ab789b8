/*
 * Builds a real view tree in a Robolectric activity with native graphics: a GPUImageView that
 * renders an 8x8 checkerboard through an AdjustFilter, placed above an inflated AdjustBarView that
 * is attached to both. The test selects each of the five list rows in turn by clicking it, then
 * feeds a slider value through onProgressChanged2, and checks that the filtered pixel differs from
 * the one before. The static layout helper runs between steps so the RecyclerView binds its rows
 * before they are looked up. At the end, the filter's getters and the bar's statistics string must
 * hold exactly the values fed in.
 */
package com.module.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.library.gpuimage.GPUImageView;
import com.module.edit.view.base.BaseBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import camera.photo.beauty.editor.R;
import unnamed.AdjustFilter;

/** The adjust tool: each of its five items moves its own value, and each value changes the pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustBarViewTest {

    @Test
    public void eachItemsSliderChangesThePictureAndOnlyItsOwnValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Cells where x+y is even get the first colour, so pixel (2,2), with a sum of 4, is
        // 0xff806040.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                bitmap.setPixel(x, y, (x + y) % 2 == 0 ? 0xff806040 : 0xff4060a0);
            }
        }
        GPUImageView gpuImageView = new GPUImageView(activity);
        AdjustFilter filter = new AdjustFilter();
        gpuImageView.setFilter(filter);
        gpuImageView.setImage(bitmap);
        root.addView(gpuImageView, new LinearLayout.LayoutParams(200, 200));
        AdjustBarView bar = (AdjustBarView) LayoutInflater.from(activity).inflate(R.layout.view_edit_adjust_bar, root, false);
        bar.setBarType(BaseBarView.BarType.EDIT);
        root.addView(bar);
        activity.setContentView(root, new FrameLayout.LayoutParams(400, 600));
        bar.attach(gpuImageView, filter);
        layout(root);

        // With the filter untouched, the rendered pixel equals the source pixel and isChanged
        // reports false.
        int original = gpuImageView.getGPUImage().getBitmapWithFilterApplied().getPixel(2, 2);
        assertEquals(0xff806040, original);
        assertFalse(filter.isChanged());

        RecyclerView rv = bar.findViewById(R.id.adjust_bar_rv);
        // No value has moved yet, so the first row's number label stays hidden.
        assertEquals(View.INVISIBLE, valueLabel(rv, 0).getVisibility());
        // The order matches the getters asserted below: brightness, contrast, saturation,
        // sharpness, faint.
        int[] moved = {80, 20, 0, 100, 100};
        for (int item = 0; item < 5; item++) {
            // findViewHolderForAdapterPosition finds only rows that have been laid out, so layout
            // runs before each lookup and click.
            layout(root);
            rv.findViewHolderForAdapterPosition(item).itemView.performClick();
            layout(root);
            // A null SeekBar is passed with fromUser true; the value goes to whichever row the
            // click selected.
            bar.onProgressChanged2(null, moved[item], true);
            int adjusted = gpuImageView.getGPUImage().getBitmapWithFilterApplied().getPixel(2, 2);
            assertNotEquals("item " + item, original, adjusted);
            // Each step is compared with the previous result, so every item must change the
            // picture on top of the earlier changes.
            original = adjusted;
        }
        assertTrue(filter.isChanged());
        layout(root);
        assertEquals("a moved value shows its number", View.VISIBLE, valueLabel(rv, 0).getVisibility());
        assertEquals(80, filter.getBrightness());
        assertEquals(20, filter.getContrast());
        assertEquals(0, filter.getSaturation());
        assertEquals(100, filter.getSharpness());
        assertEquals(100, filter.getFaint());
        // The statistics string joins name#value pairs with commas, in row order.
        assertEquals("brightness#80,contrast#20,saturation#0,sharpness#100,faint#100", bar.getStatisticsValue());
    }

    private static View valueLabel(RecyclerView rv, int item) {
        return rv.findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.item_value);
    }

    /**
     * Measures with EXACTLY specs at 400x600, the same size given to setContentView, then lays out
     * at that size.
     */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 600);
    }
}
