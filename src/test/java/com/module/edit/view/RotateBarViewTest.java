/*
 * Builds a RotationView showing a 40x20 picture, red on the left and blue on the right, under an
 * inflated RotateBarView, and checks the bar's controls through the bitmap from getRotateBitmap.
 * setUp runs before each test, so each test starts from an untransformed view. The click helper
 * taps an item of the bar's RecyclerView, idles the main looper 500 ms and redoes layout, so
 * animations and resizes settle before pixels are read. The drag helper sends a down, two moves
 * and an up along y = 30 to the ruler.
 */
package com.module.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.module.edit.view.base.BaseBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import camera.photo.beauty.editor.R;

/** The rotate tool: quarter turns and flips from the bar's buttons, straightening from the ruler. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotateBarViewTest {
    private LinearLayout root;
    private RotationView rotationView;
    private RotateBarView bar;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        rotationView = new RotationView(activity);
        // 40x20: left half red, right half blue
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The bitmap is filled blue first, then columns 0 to 19 are painted red, giving two 20x20
        // halves.
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        rotationView.setImageBitmap(bitmap);
        root.addView(rotationView, new LinearLayout.LayoutParams(400, 400));
        bar = (RotateBarView) LayoutInflater.from(activity).inflate(R.layout.view_edit_rotate_bar, root, false);
        bar.setBarType(BaseBarView.BarType.EDIT);
        root.addView(bar);
        activity.setContentView(root, new FrameLayout.LayoutParams(400, 700));
        bar.setRotationView(rotationView);
        layout();
    }

    private void layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 700);
    }

    private void click(int position) {
        RecyclerView rv = bar.findViewById(R.id.rotate_rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        layout();
    }

    @Test
    public void quarterTurnSwapsTheSidesAndFlipsMirror() {
        assertFalse(rotationView.isTransformed());
        click(3); // mirror left-right
        Bitmap flipped = rotationView.getRotateBitmap();
        // After a left-right mirror, the left sample (5,10) shows blue and the right sample
        // (35,10) shows red.
        assertEquals(Color.BLUE, flipped.getPixel(5, 10));
        assertEquals(Color.RED, flipped.getPixel(35, 10));

        // A second mirror restores the original, so the turn below starts from the untouched
        // orientation.
        click(3); // and back
        click(0); // a quarter turn: 20x40, the red half on one end
        assertTrue(rotationView.isTransformed());
        Bitmap turned = rotationView.getRotateBitmap();
        // A quarter turn swaps the sides from 40x20 to 20x40. The colours then split along the
        // height, so y = 5 and y = 35 fall in different halves.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertTrue(turned.getPixel(10, 5) != turned.getPixel(10, 35));
        // After position 1, isTransformed is false again, so that item cancels the quarter turn
        // made by position 0.
        click(1);
        assertFalse(rotationView.isTransformed());
    }

    @Test
    public void rulerStraightensWithinMinus45To45AndZoomsToCover() {
        RotateRuleView rule = bar.findViewById(R.id.rule_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the bar's reset window
        // The finger moves 5000 px left from x = 200, far past the ruler's range. The value clamps
        // at 45, and the rotation view receives the same angle.
        drag(rule, 200, 200 - 5000);
        assertEquals(45f, rule.getCurrentValue(), 0.01f);
        assertEquals(45f, rotationView.getRotate(), 0.01f);
        // Moving 10000 px right from 200 clamps at the other end, -45.
        drag(rule, 200, 200 + 10000);
        assertEquals(-45f, rotationView.getRotate(), 0.01f);

        // a straightened picture keeps its size and is zoomed so no empty corner shows
        Bitmap straightened = rotationView.getRotateBitmap();
        assertEquals(40, straightened.getWidth());
        assertEquals(20, straightened.getHeight());
        // At 45° an unzoomed picture would leave its corners empty. Opaque corner pixels (alpha
        // 255) show that the image was scaled up to cover them.
        assertEquals(255, Color.alpha(straightened.getPixel(0, 0)));
        assertEquals(255, Color.alpha(straightened.getPixel(39, 19)));
    }

    /**
     * The middle move at (fromX + toX) / 2 gives the ruler an intermediate event before the final
     * position. y stays at 30 throughout.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, toX, 30, 0));
    }
}
