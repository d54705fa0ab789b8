/*
 * Checks where PhotoView places a 100x50 bitmap in a 200x200 view, using the rectangle its matrix
 * listener reports after every change. setUp sets the listener before the bitmap and the layout,
 * so shown already holds the fitted placement, 0,50 to 200,150, when a test starts. tap feeds a
 * down and an up straight to the attacher's onTouch, bypassing view dispatch, and returns whether
 * either was consumed.
 */
package com.library.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The zoomable picture view: placed by its scale type, zoomed by a double tap within bounds, still when not zoomable. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    private PhotoView view;
    /**
     * The last rectangle given to the matrix listener.
     */
    private RectF shown;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PhotoView(activity);
        view.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                shown = rect;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(root);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // Layout gives the view its 200x200 size, from which the base placement is computed and
        // reported.
        view.layout(0, 0, 200, 200);
    }

    private boolean tap(long time) {
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 60, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 50, 60, 0);
        // The non-short-circuit | delivers the up even when the down was consumed.
        return view.getAttacher().onTouch(view, down) | view.getAttacher().onTouch(view, up);
    }

    @Test
    public void scaleTypePlacesThePicture() {
        // Fitted into 200x200, the 100x50 picture is scaled by 2 to 200x100 and centred
        // vertically: top is (200 - 100) / 2 = 50.
        assertEquals(new RectF(0, 50, 200, 150), shown);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, view.getScaleType());
        // CENTER_INSIDE does not enlarge the picture, so it stays 100x50 and is centred: left (200
        // - 100) / 2 = 50, top (200 - 50) / 2 = 75.
        assertEquals(new RectF(50, 75, 150, 125), shown);
    }

    @Test
    public void doubleTapZoomsAroundTheFingerWithinTheView() {
        // Two taps at (50, 60), 150 ms apart, form a double tap.
        tap(1000);
        tap(1150);
        // 1.75 times around (50, 60): wider than the view, it stays under the finger; still lower than the
        // view, it is centred vertically.
        assertEquals(new RectF(-37.5f, 12.5f, 312.5f, 187.5f), shown);

        // Turning zoom off restores the base placement.
        view.setZoomable(false);
        assertEquals(new RectF(0, 50, 200, 150), shown);
        // | again delivers all four touches; none of them is consumed once zoom is off.
        assertFalse(tap(3000) | tap(3150));
    }

    @Test
    public void aDragAtZoomOneLeavesThePictureWhereTheScaleTypePlacesIt() {
        PhotoViewAttacher attacher = view.getAttacher();
        // A drag of 100 px right and 40 px down in two moves, at scale 1.
        attacher.onTouch(view, MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 50, 100, 0));
        attacher.onTouch(view, MotionEvent.obtain(1000, 1020, MotionEvent.ACTION_MOVE, 100, 120, 0));
        attacher.onTouch(view, MotionEvent.obtain(1000, 1040, MotionEvent.ACTION_MOVE, 150, 140, 0));
        attacher.onTouch(view, MotionEvent.obtain(1000, 1060, MotionEvent.ACTION_UP, 150, 140, 0));
        assertEquals(new RectF(0, 50, 200, 150), shown);
    }
}
