/*
 * Feeds hand-built MotionEvents into GestureRouter.dispatchTouchEvent and records every listener
 * callback as a string. Each test then compares the full ordered call sequence. One finger runs
 * through tap, scroll, fling and long press, and a second pointer brings in the scale and rotate
 * detectors. Event times are milliseconds, and the long-press test also advances the main looper
 * between down and up.
 */
package com.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.RotateGestureDetector;
import unnamed.ScaleGestureDetector2;

/** GestureRouter with its move, scale and rotate detectors, fed MotionEvents as a view's onTouchEvent would. */
@RunWith(RobolectricTestRunner.class)
public class GestureRouterTest {

    /**
     * Recorder fills this list and the assertions read it; each test instance starts with it
     * empty.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The router gets the application context and the Recorder as its only listener.
     */
    private final GestureRouter router = new GestureRouter(RuntimeEnvironment.getApplication(), new Recorder());

    @Test
    public void tapIsDownSingleTapUp() {
        send(MotionEvent.ACTION_DOWN, 0, 100, 100);
        // A 1-pixel move within 50 ms is still a tap.
        send(MotionEvent.ACTION_UP, 50, 101, 100);
        assertEquals("[down, tap, up]", calls.toString());
    }

    @Test
    public void dragScrollsFromTheDownThenByEachMoveAndFlings() {
        send(MotionEvent.ACTION_DOWN, 0, 100, 100);
        // Scroll distances are previous minus current position: the first move from the down at
        // 100,100 reports -60 0.
        send(MotionEvent.ACTION_MOVE, 10, 160, 100);
        // From 160,100 to 170,110 the scroll is -10 -10, measured from the previous move and not
        // from the down.
        send(MotionEvent.ACTION_MOVE, 20, 170, 110);
        // Moving right at the up gives a positive x velocity, recorded as fling+.
        send(MotionEvent.ACTION_UP, 30, 200, 110);
        assertEquals("[down, scroll -60 0, scroll -10 -10, fling+, up]", calls.toString());
    }

    @Test
    public void holdingStillIsALongPressAndNoTap() {
        send(MotionEvent.ACTION_DOWN, 0, 100, 100);
        // A second of looper time passes the platform's long-press timeout, and the later up
        // brings no tap.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        send(MotionEvent.ACTION_UP, 1000, 100, 100);
        assertEquals("[down, longPress, up]", calls.toString());
    }

    @Test
    public void twoFingersScaleAndRotateWithoutScrolling() {
        send(MotionEvent.ACTION_DOWN, 0, 100, 100);
        // ACTION_POINTER_DOWN with pointer index 1 marks the second finger landing at 200,100.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 100, 100, 200, 100);
        // Spread to twice the distance along x, then turn the second finger a quarter turn clockwise on screen.
        send(MotionEvent.ACTION_MOVE, 20, 100, 100, 300, 100);
        // The spread from 100 to 200 pixels gives scale 2.0 around the midpoint 200,100. The
        // second finger then moves from 300,100 to 100,300: the distance stays 200, so scale 1.0
        // around 100,200, with rotation delta -90.
        send(MotionEvent.ACTION_MOVE, 30, 100, 100, 100, 300);
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 100, 100, 100, 300);
        send(MotionEvent.ACTION_UP, 50, 100, 100);
        // No scroll is recorded between down and up, even though the first finger was down for the
        // whole two-finger gesture.
        assertEquals("[down, scaleBegin, rotateBegin, scale 2.0 at 200 100, rotate 0, "
                + "scale 1.0 at 100 200, rotate -90, scaleEnd, rotateEnd, up]", calls.toString());
    }

    /** xy holds x, y of each pointer; ids are 0, 1, ... */
    private void send(int action, long time, float... xy) {
        // An odd number of values drops the last one.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // downTime 0 and the given eventTime; meta state, buttons, device, edge flags, source and
        // flags are 0, and x and y precision are 1.
        MotionEvent event = MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        router.dispatchTouchEvent(event);
        event.recycle();
    }

    private class Recorder implements GestureRouter.GestureListener {
        @Override public void onDown(MotionEvent e) { calls.add("down"); }
        /**
         * List.add returns true, so every boolean callback reports the event as handled.
         */
        @Override public boolean onSingleTap(MotionEvent e) { return calls.add("tap"); }
        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            return calls.add("scroll " + Math.round(dx) + " " + Math.round(dy));
        }
        @Override public void onLongPress(MotionEvent e) { calls.add("longPress"); }
        @Override public void onUp(MotionEvent e) { calls.add("up"); }
        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            return calls.add(vx > 0 ? "fling+" : "fling-");
        }
        @Override public boolean onRotateBegin(RotateGestureDetector d) { return calls.add("rotateBegin"); }
        @Override public boolean onRotate(RotateGestureDetector d) {
            // Rounded to whole degrees so the recorded strings are exact.
            return calls.add("rotate " + Math.round(d.getRotationDelta()));
        }
        @Override public void onRotateEnd(RotateGestureDetector d) { calls.add("rotateEnd"); }
        @Override public boolean onScaleBegin(ScaleGestureDetector2 d) { return calls.add("scaleBegin"); }
        @Override public boolean onScale(ScaleGestureDetector2 d) {
            return calls.add("scale " + d.getScaleFactor() + " at " + Math.round(d.getFocusX()) + " " + Math.round(d.getFocusY()));
        }
        @Override public void onScaleEnd(ScaleGestureDetector2 d) { calls.add("scaleEnd"); }
    }
}
