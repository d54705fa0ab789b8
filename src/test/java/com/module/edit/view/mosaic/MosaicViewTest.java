/*
 * Drives a MosaicView directly with touch events on a 40x40 gradient picture, with no activity
 * around it. setUp sizes the view to 40x40, sets the source picture and a 10 px brush. Each stroke
 * is a horizontal line from x 5 to x 35 at a given y. The tests read getMosaicEffectBitmap and
 * compare pixels on and off the stroke after painting, undo and redo, changing brushes and
 * clipping.
 */
package com.module.edit.view.mosaic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** MosaicView driven by finger strokes on a small picture, as the mosaic bar sets it up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicViewTest {
    private MosaicView view;
    private Bitmap picture;

    @Before
    public void setUp() {
        picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                // Red rises 6 per column and green 6 per row, up to 39 × 6 = 234, so neighbouring
                // pixels all differ and any pixelation visibly changes them.
                picture.setPixel(x, y, Color.rgb(x * 6, y * 6, 128));
            }
        }
        view = new MosaicView(RuntimeEnvironment.getApplication());
        // The view is laid out at the picture's size, and the tests use touch coordinates directly
        // as picture pixels.
        view.layout(0, 0, 40, 40);
        view.setSrcBitmap(picture);
        view.setBrushWidth(10f);
    }

    private void stroke(float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 35, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 35, y, 0));
    }

    @Test
    public void strokePixelatesAndUndoRedoRestore() {
        stroke(20);
        // A copy keeps the painted state for comparison after undo and redo change the effect
        // bitmap.
        Bitmap painted = view.getMosaicEffectBitmap().copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(view.hasChanges());
        // (21,21) lies within the 10 px brush around y = 20, so it changes. (20,2) is 18 px above
        // the stroke and must match the picture exactly.
        assertNotEquals(picture.getPixel(21, 21), painted.getPixel(21, 21));
        assertTrue(painted.getPixel(20, 2) == picture.getPixel(20, 2));

        view.undo();
        // Undoing the only stroke gives back the source picture and leaves nothing more to undo.
        // Redo brings back the same painted pixels and empties the redo side.
        assertTrue(view.getMosaicEffectBitmap().sameAs(picture));
        assertFalse(view.canUndo());
        view.redo();
        assertTrue(view.getMosaicEffectBitmap().sameAs(painted));
        assertFalse(view.canRedo());
    }

    @Test
    public void patternBrushPaintsAndEraserRestores() {
        Bitmap pattern = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        pattern.eraseColor(Color.MAGENTA);
        // A 4x4 magenta pattern brush paints the pattern itself, so pixels on the stroke become
        // exactly magenta.
        view.setBrush(new MosaicView.MosaicBrush(MosaicView.BrushType.BITMAP_MOSAIC, pattern));
        stroke(20);
        assertTrue(view.getMosaicEffectBitmap().getPixel(20, 20) == Color.MAGENTA);

        // The eraser at 30 px covers the whole magenta stroke and puts back the source pixel.
        // Undoing the erase brings the magenta back.
        view.setBrush(new MosaicView.MosaicBrush(MosaicView.BrushType.ERASER));
        view.setBrushWidth(30f);
        stroke(20);
        assertTrue(view.getMosaicEffectBitmap().getPixel(20, 20) == picture.getPixel(20, 20));
        view.undo();
        assertTrue(view.getMosaicEffectBitmap().getPixel(20, 20) == Color.MAGENTA);
    }

    @Test
    public void clipRectKeepsStrokesInside() {
        // The clip covers only the left half (x from 0 to 20). The stroke from 5 to 35 changes
        // (10,21) inside it but leaves (30,21) outside untouched.
        view.setClipRects(new android.graphics.RectF(0, 0, 20, 40));
        stroke(20);
        assertNotEquals(picture.getPixel(10, 21), view.getMosaicEffectBitmap().getPixel(10, 21));
        assertTrue(view.getMosaicEffectBitmap().getPixel(30, 21) == picture.getPixel(30, 21));
    }
}
