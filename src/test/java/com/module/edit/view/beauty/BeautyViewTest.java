/*
 * Opens a BeautyView on a 400 by 400 patterned picture for each body type and drives it as the
 * body bar would. The slider is driven by calling the SeekBar listener callbacks directly; REFINE
 * is driven by touch on its tool child. The tests check that the picture changes, that hold to
 * compare shows the original, and that undo and redo step between the two states. Every action is
 * followed by settle(), because the tests read the result only after the main looper has run the
 * posted work.
 */
package com.module.edit.view.beauty;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The four body tools through BeautyView as the body bar drives it (slider, HistoryView's undo and
 * redo, hold to compare) on a small picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyViewTest {
    /**
     * Used only as the source argument to the listener callbacks; the slide helper passes the
     * progress value itself.
     */
    private final SeekBar seekBar = new SeekBar(RuntimeEnvironment.getApplication());

    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                // Red rises with x, green with y, and blue flips between 0 and 255 in 20-pixel
                // squares, so any warp moves distinct pixels and sameAs notices. For example, at
                // (25, 5): red is 25*255/400 = 15, green is 3, and (1 + 0) % 2 = 1 gives blue 255.
                bitmap.setPixel(x, y, Color.rgb(x * 255 / 400, y * 255 / 400, (x / 20 + y / 20) % 2 * 255));
            }
        }
        return bitmap;
    }

    private BeautyView open(BeautyView.BeautyType type, Bitmap bitmap) {
        // Attached to a window, so that the tools' posted set-up runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeautyView view = new BeautyView(activity);
        activity.setContentView(view);
        view.setBitmap(bitmap, type);
        // Measured and laid out at exactly 400 by 400, the same size as the picture.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        settle();
        return view;
    }

    private static void settle() {
        // Fifty rounds of idling plus a 20 ms sleep give posted work about one second of wall time
        // to finish.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void slide(BeautyView view, int progress) {
        // Calls the three callbacks in the order a real drag fires them, with fromUser true, so
        // the whole slide is one step.
        view.onStartTrackingTouch(seekBar);
        view.onProgressChanged(seekBar, progress, true);
        view.onStopTrackingTouch(seekBar);
        settle();
    }

    private static boolean same(Bitmap a, Bitmap b) {
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight() && a.sameAs(b);
    }

    /** Changes the picture, then undo gives the original back and redo the change. */
    private void checkUndoRedo(BeautyView view, Bitmap original) {
        // Copied now so the check after redo compares against a snapshot taken before undo.
        Bitmap changed = view.getBeautyBitmap().copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(same(changed, original));
        assertTrue(view.canUndo());
        view.undo();
        settle();
        assertTrue(same(view.getBeautyBitmap(), original));
        // A single slide makes a single undo step, so one undo leaves nothing more to undo.
        assertFalse(view.canUndo());
        assertTrue(view.canRedo());
        view.redo();
        settle();
        assertTrue(same(view.getBeautyBitmap(), changed));
    }

    @Test
    public void breastSwellsInsideTheCircles() {
        Bitmap original = picture();
        // The view gets a copy, so the original stays untouched for the comparisons.
        BeautyView view = open(BeautyView.BeautyType.BUSTY, original.copy(Bitmap.Config.ARGB_8888, false));
        slide(view, 100);
        // Hold to compare shows the original picture.
        view.setAdjustEnabled(true);
        assertTrue(same(view.getBeautyBitmap(), original));
        // Released again before the undo and redo checks, so they see the edited picture.
        view.setAdjustEnabled(false);
        checkUndoRedo(view, original);
    }

    @Test
    public void waistAndHipWarpTheSides() {
        Bitmap original = picture();
        BeautyView view = open(BeautyView.BeautyType.BUTTOCKS, original.copy(Bitmap.Config.ARGB_8888, false));
        slide(view, 100);
        checkUndoRedo(view, original);
    }

    /** After an undo the next slide is a new step, and a picture too small for the sides undoes and redoes. */
    @Test
    public void waistAndHipSlideAfterUndoIsANewStep() {
        BeautyView view = open(BeautyView.BeautyType.BUTTOCKS, picture());
        slide(view, 100);
        // The slide made after this undo must still be recorded, so canUndo is true again.
        view.undo();
        settle();
        slide(view, 60);
        assertTrue(view.canUndo());

        // Scaled down to 40 by 40; the test asserts only that slide, undo and redo run through and
        // leave an undo step.
        BeautyView small = open(BeautyView.BeautyType.BUTTOCKS, Bitmap.createScaledBitmap(picture(), 40, 40, true));
        slide(small, 100);
        small.undo();
        settle();
        small.redo();
        settle();
        assertTrue(small.canUndo());
    }

    @Test
    public void tallerStretchesTheBand() {
        Bitmap original = picture();
        BeautyView view = open(BeautyView.BeautyType.LEGGY, original.copy(Bitmap.Config.ARGB_8888, true));
        slide(view, 100);
        Bitmap result = view.getBeautyBitmap();
        // A full slide must make the result taller than the 400-pixel source, and undo must
        // restore the original size and pixels.
        assertTrue(result.getHeight() > original.getHeight());
        assertTrue(view.canUndo());
        view.undo();
        settle();
        assertTrue(same(view.getBeautyBitmap(), original));
    }

    @Test
    public void slimPushesThePictureAlongTheDrag() {
        Bitmap original = picture();
        BeautyView view = open(BeautyView.BeautyType.REFINE, original.copy(Bitmap.Config.ARGB_8888, false));
        // The tool view is the first child, and touches go to it rather than to BeautyView.
        View tool = view.getChildAt(0);
        // Drags right from the centre (200, 200) to x 300 along one row.
        tool.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        tool.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 260, 200, 0));
        tool.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 200, 0));
        settle();
        checkUndoRedo(view, original);
    }
}
