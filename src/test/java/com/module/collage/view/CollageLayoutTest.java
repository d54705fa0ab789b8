/*
 * Exercises CollageLayout and its CollageController on a 400 by 400 layout split into top and
 * bottom halves, holding a red and a blue bitmap. The Recorder listener appends one string per
 * callback to calls, so tests can compare the exact event sequence of taps, swaps and long-press
 * drags. relayout must follow any change that moves cells, since cell bounds are read from the
 * child views. Pixel checks read the bitmap exported by getCollageBitmap. The tests cover cell
 * bounds and export size, border gaps, swapping cells, and dragging the shared edge in free mode
 * versus template mode.
 */
package com.module.collage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.robolectric.RuntimeEnvironment;

import com.module.collage.bean.PolygonList;
import com.module.edit.bean.MediaBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CollageController;
import unnamed.CollageTemplates;

/** The collage layout with its controller: two photos in a layout of two halves, top and bottom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageLayoutTest {
    private CollageLayout layout;
    private CollageController controller;
    /**
     * Separate beans let the asserts tell by identity which photo sits in which cell.
     */
    private final MediaBean red = new MediaBean(), blue = new MediaBean();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        layout = new CollageLayout(RuntimeEnvironment.getApplication(), null);
        controller = layout.getCollageController();
        // White shows wherever no cell covers the layout, which the border test samples.
        controller.setBackgroundColor(Color.WHITE);
        layout.setCollage(new Recorder());
        // Lays out once before the template is set, then again after the media are set so the
        // cells get bounds.
        relayout();
        // Each run of nine values describes one half: y runs from 0 to 0.5 for the top and from
        // 0.5 to 1 for the bottom. The first template parsed for two cells is used.
        PolygonList halves = CollageTemplates.parseGroupsByCount(new Double[]{
                -1.0, 0.0, 0.0, 1.0, 0.0, 1.0, 0.5, 0.0, 0.5,
                -1.0, 0.0, 0.5, 1.0, 0.5, 1.0, 1.0, 0.0, 1.0}, 2).get(0);
        controller.setTemplate(halves);
        controller.setMediaBeans(Arrays.asList(red, blue));
        // Bitmaps of 60x40 and 30x50 match neither cell's 400x200 shape, so the centre pixel
        // checks show each one still reaches the middle of its cell.
        controller.setSourceBitmaps(Arrays.asList(solid(Color.RED, 60, 40), solid(Color.BLUE, 30, 50)));
        relayout();
    }

    private void relayout() {
        // 0x40000000 is the MeasureSpec EXACTLY mode, so both sides measure to exactly 400 px.
        layout.measure(400 | 0x40000000, 400 | 0x40000000);
        layout.layout(0, 0, 400, 400);
    }

    private static Bitmap solid(int color, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Builds a one-pointer event with no meta state, dispatches it through the layout like a real
     * touch, then recycles it back to the pool.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private CollageView cell(int index) {
        return (CollageView) layout.getChildAt(index);
    }

    @Test
    public void cellsFillTheirPolygonsAndExportAtTheTargetSize() {
        // The edge handles count as one child, beside the two cells.
        assertEquals(3, layout.getChildCount()); // two cells and the edge handles
        assertEquals(0, cell(0).getTop());
        // Each cell gets half of the 400 px height.
        assertEquals(200, cell(0).getHeight());
        assertEquals(200, cell(1).getTop());
        assertEquals(red, cell(0).getMediaBean());
        Bitmap out = layout.getCollageBitmap();
        assertEquals(400, out.getWidth());
        // Samples the centre of each half: (200,100) in the top half and (200,300) in the bottom
        // half.
        assertEquals(Color.RED, out.getPixel(200, 100));
        assertEquals(Color.BLUE, out.getPixel(200, 300));

        controller.setTargetSize(600, 900);
        out = layout.getCollageBitmap();
        assertEquals(600, out.getWidth());
        assertEquals(900, out.getHeight());
        // At 600x900 the bottom half starts at y 450, so y 800 falls inside it.
        assertEquals(Color.BLUE, out.getPixel(300, 800));
    }

    @Test
    public void borderOpensGapsAroundAndBetweenTheCells() {
        controller.setBorderWidth(100); // the full border, 16 dp: all round and between the cells
        relayout();
        // At Robolectric's default density, 16 dp is 16 px, so the top cell starts 16 px in. The
        // 16 px gap between the cells splits 8 to each side, so the bottom cell starts at 200 + 8
        // = 208.
        assertEquals(16, cell(0).getTop());
        assertEquals(208, cell(1).getTop());
        Bitmap out = layout.getCollageBitmap();
        // (200,200) lies in the gap between y 192 and 208, and (10,100) lies in the 16 px outer
        // border; both show the white background.
        assertEquals(Color.WHITE, out.getPixel(200, 200));
        assertEquals(Color.WHITE, out.getPixel(10, 100));
        assertEquals(Color.RED, out.getPixel(200, 100));
    }

    @Test
    public void swapModeAndLongPressDragExchangeTheCells() {
        // A plain tap selects the top cell, which is reported as attached 0.
        tap(200, 100);
        assertEquals(Arrays.asList("attached 0"), calls);
        layout.enterSwapMode();
        tap(200, 300);
        // In swap mode, a tap on the other cell swaps their media: onRotated reports from 0 to 1,
        // followed by changed.
        assertEquals(Arrays.asList("attached 0", "rotated 0 1", "changed"), calls);
        assertEquals(blue, controller.getMediaBeans().get(0));
        assertEquals(Color.BLUE, layout.getCollageBitmap().getPixel(200, 100));

        // long press on the top cell, drag it onto the bottom one: swapped back
        calls.clear();
        touch(MotionEvent.ACTION_DOWN, 200, 100);
        // Advances the main looper past the tap and long-press timeouts, so the long-press handler
        // runs and the top cell enters its changing state.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 10, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(cell(0).isChanging());
        touch(MotionEvent.ACTION_MOVE, 200, 300);
        touch(MotionEvent.ACTION_UP, 200, 300);
        // The drag reports a scale on the lifted cell, a single translated entry however many
        // moves occur, the swap from 0 to 1, and then release.
        assertEquals(Arrays.asList("scaled 0", "translated", "rotated 0 1", "release"), calls);
        assertEquals(red, cell(0).getMediaBean());
        assertEquals(Color.RED, layout.getCollageBitmap().getPixel(200, 100));
    }

    @Test
    public void freeModeDragsASharedEdgeUnlessItsEndsWouldMeetTheFrame() {
        tap(200, 100); // the top cell: its shared edge has a handle at (200, 200)
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 260);
        touch(MotionEvent.ACTION_UP, 200, 260);
        relayout();
        // Dragging the handle 60 px down moves the shared edge to y 260, and 260 / 400 = 0.65
        // becomes the y of the bottom polygon's first point.
        assertEquals(260, cell(0).getHeight());
        assertEquals(260, cell(1).getTop());
        assertEquals(0.65f, controller.getTemplate().getPolygon(1).getPoint(0).posY, 1e-3);

        // too near the bottom corners: refused, both cells keep the edge where it was
        touch(MotionEvent.ACTION_DOWN, 200, 260);
        // y 390 leaves only 10 px to the bottom edge, so the drag is rejected and both cells keep
        // the edge at 260.
        touch(MotionEvent.ACTION_MOVE, 200, 390);
        touch(MotionEvent.ACTION_UP, 200, 390);
        relayout();
        assertEquals(260, cell(1).getTop());
        assertEquals(260, cell(0).getHeight());

        // in the template mode the edges stay locked
        controller.setScaleMode(2);
        // Deselecting and then tapping reselects the top cell under the new scale mode before the
        // drag.
        layout.deselect();
        tap(200, 100);
        touch(MotionEvent.ACTION_DOWN, 200, 260);
        touch(MotionEvent.ACTION_MOVE, 200, 300);
        touch(MotionEvent.ACTION_UP, 200, 300);
        relayout();
        assertEquals(260, cell(1).getTop());
    }

    private class Recorder implements CollageViewListener {
        @Override public void onRelease() { calls.add("release"); }
        @Override public void onFinished() { calls.add("finished"); }
        @Override public void onChanged() { calls.add("changed"); }
        @Override public void onDetached() { calls.add("detached"); }
        /**
         * Records the cell's child index, so expected lists name cells by position.
         */
        @Override public void onAttached(CollageView view) { calls.add("attached " + layout.indexOfChild(view)); }
        /**
         * A drag fires many translations; keeping only the first keeps the expected list fixed.
         */
        @Override public void onTranslated(float x, float y) { if (!calls.contains("translated")) calls.add("translated"); }
        @Override public void onScrolled(CollageView view, float dx, float dy) { calls.add("scrolled"); }
        @Override public void onScaled(CollageView view, float x, float y, float sx, float sy) { calls.add("scaled " + layout.indexOfChild(view)); }
        @Override public void onRotated(int from, int to) { calls.add("rotated " + from + " " + to); }
    }
}
