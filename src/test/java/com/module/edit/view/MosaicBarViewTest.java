/*
 * Builds a mosaic layer and the inflated mosaic bar in one vertical layout, hands the layer to the
 * bar, and runs a layout pass. It then picks the bar's second list item and drags across the
 * layer, and checks that the effect colour was painted. Next it switches the bar to mode 1 and
 * drags again, and checks that the stroke restored the picture underneath.
 */
package com.module.edit.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.module.edit.view.base.BaseBarView;
import com.module.edit.view.mosaic.MosaicView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import camera.photo.beauty.editor.R;

/** The text and mosaic bars over their layers, as the editor joins them. */
/** The mosaic bar over the mosaic layer, as the editor joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicBarViewTest {

    private static Bitmap picture() {
        // Same size as the 200 by 200 layout params given to the mosaic view.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A flat fill, so after the second stroke the sampled pixel must read exactly
        // Color.DKGRAY.
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    @Test
    public void mosaicBarPicksBrushesAndEraser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        MosaicView mosaicView = new MosaicView(activity);
        root.addView(mosaicView, new LinearLayout.LayoutParams(200, 200));
        // Inflated with attachToRoot false, so the XML layout params apply but the bar joins root
        // only at the later addView.
        MosaicBarView bar = (MosaicBarView) LayoutInflater.from(activity).inflate(R.layout.view_edit_mosaic_bar, root, false);
        bar.setBarType(BaseBarView.BarType.EDIT);
        root.addView(bar);
        activity.setContentView(root, new FrameLayout.LayoutParams(400, 600));
        Bitmap original = picture();
        mosaicView.setSrcBitmap(original);
        bar.setMosaicView(mosaicView);
        bar.resetState();
        // The RecyclerView creates view holders only on a layout pass, so
        // findViewHolderForAdapterPosition would return null without this.
        AdjustBarViewTest.layout(root);

        RecyclerView rv = bar.findViewById(R.id.mosaic_bar_rv);
        // Position 1 is the second item in the bar's list.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        stroke(mosaicView, 100);
        // The stroke crossed (100, 100), so that pixel must hold the fixed effect colour the test
        // expects, not the grey fill.
        assertEquals(0xFFE95484, mosaicView.getMosaicEffectBitmap().getPixel(100, 100));

        bar.onModeChanged(1);
        stroke(mosaicView, 100);
        assertEquals(Color.DKGRAY, mosaicView.getMosaicEffectBitmap().getPixel(100, 100));
        // After switching to mode 1, the bar reports 1 as its statistics value.
        assertEquals(1, bar.getStatisticsValue());
    }

    private static void stroke(MosaicView view, float y) {
        // A horizontal drag from x 50 to x 150 at height y, with event times of 0, 10 and 20 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, y, 0));
    }
}
