/*
 * Builds a vertical LinearLayout with a 200x200 BlurView above an inflated BlurBarView, gives the
 * blur view a 40x40 checkerboard, and links the bar to it. The test then drives the bar's progress
 * callback, touches on the blur view and a tap in the bar's mode list, and reads pixels back from
 * getBlurBitmap. Order matters: the bitmap is read only after a strength change, so each focus
 * move or mode change is followed by a fresh onProgressChanged2 call. The layout helper forces an
 * exact 400x600 pass so the bar's RecyclerView has item views to click.
 */
package com.module.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

/** The blur tool: strength blurs outside the focus, a touch moves the focus, both modes blur. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurBarViewTest {

    @Test
    public void strengthBlursOutsideTheFocusAndATouchMovesTheFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Even x+y gives opaque black and odd gives white, so every sampled point below starts
        // black: (2,2) sums to 4, (20,20) to 40, (36,36) to 72 and (20,0) to 20. Any blur there
        // mixes in white neighbours and moves the value off black.
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, (x + y) % 2 == 0 ? 0xff000000 : 0xffffffff);
            }
        }
        BlurView blurView = new BlurView(activity);
        root.addView(blurView, new LinearLayout.LayoutParams(200, 200));
        BlurBarView bar = (BlurBarView) LayoutInflater.from(activity).inflate(R.layout.view_edit_blur_bar, root, false);
        bar.setBarType(BaseBarView.BarType.EDIT);
        root.addView(bar);
        activity.setContentView(root, new FrameLayout.LayoutParams(400, 600));
        blurView.setImage(bitmap);
        bar.setBlurView(blurView);
        layout(root);

        // At strength 0 the corner pixel must still be exactly black, so zero strength leaves the
        // picture untouched.
        bar.onProgressChanged2(null, 0, true);
        assertEquals(0xff000000, blurView.getBlurBitmap().getPixel(2, 2));
        // At full strength the centre (20,20) lies inside the default focus and keeps its black,
        // while the corner (2,2) outside it is mixed.
        bar.onProgressChanged2(null, 100, true);
        Bitmap blurred = blurView.getBlurBitmap();
        assertEquals(0xff000000, blurred.getPixel(20, 20)); // the focus stays sharp
        assertNotEquals(0xff000000, blurred.getPixel(2, 2));

        long t = SystemClock.uptimeMillis();
        blurView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The mask is measured on the lowest byte, the blue channel. It must be over 100 higher
        // while the finger is down than after release.
        int masked = blurView.getBlurBitmap().getPixel(2, 2) & 0xff; // a white mask over the blur while touching
        blurView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(masked > (blurView.getBlurBitmap().getPixel(2, 2) & 0xff) + 100);

        // A tap at view point (10,10) in the 200x200 view moves the focus toward the image's
        // top-left. The strength is then applied again so the bitmap reflects the new focus.
        touch(blurView, 10, 10); // the focus to the top-left corner
        bar.onProgressChanged2(null, 100, true);
        blurred = blurView.getBlurBitmap();
        // The focus has moved, so now the corner stays black and the opposite corner (36,36) is
        // blurred.
        assertEquals(0xff000000, blurred.getPixel(2, 2));
        assertNotEquals(0xff000000, blurred.getPixel(36, 36));

        RecyclerView rv = bar.findViewById(R.id.blur_bar_rv);
        // The mode change takes effect only at the next strength change, so progress is set again
        // before the pixels are checked.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick(); // linear
        bar.onProgressChanged2(null, 100, true);
        assertEquals("linear", bar.getStatisticsValue());
        assertEquals(0xff000000, blurView.getBlurBitmap().getPixel(20, 20)); // the band through the centre
        // (20,0) sits on the top edge, away from a band through the centre, so it must be blurred.
        assertNotEquals(0xff000000, blurView.getBlurBitmap().getPixel(20, 0));
    }

    /**
     * Sends a down and an up at the same point 50 ms apart, a tap with no movement.
     */
    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Measures with EXACTLY specs and lays out at the origin, giving the root a fixed 400x600
     * size.
     */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 600);
    }
}
