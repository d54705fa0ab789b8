/*
 * Exercises GPUImage's rendering on a 24x24 test picture, with filters applied through
 * getBitmapWithFilterApplied. Most checks measure a filter with change(), the summed per-channel
 * difference between source and result: zero means every pixel was left alone, and larger numbers
 * mean more effect. Covered are pack filters loaded from a zip and scaled by intensity, nested
 * filter groups, the AdjustFilter adjustments, the selective and tilt-shift blurs, GPUImageView in
 * continuous render mode, and a camera preview frame that becomes a taken picture. Filters keep
 * their parameters between renders, so each test sets values in sequence and every render uses the
 * current ones.
 */
package com.library.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.FrameLayout;

import com.module.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;

import unnamed.AdjustFilter;
import unnamed.FilterPlugin;

/** The CPU filters over a small picture: pack filters and intensity, adjustments, blurs, the view and the camera path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GPUImageTest {
    /**
     * JUnit builds a new test object for each test, so the filter the camera test sets on this
     * GPUImage does not reach the other tests.
     */
    private final GPUImage gpuImage = new GPUImage(AppApplication.getAppContext());

    /** A 24x24 picture of colour gradients with a dark square in the middle (an edge to sharpen). */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 24; x++) {
                boolean inner = x >= 8 && x < 16 && y >= 8 && y < 16;
                // Outside the inner square each channel changes linearly, from rgb(60,200,120) at
                // (0,0) to rgb(198,85,120) at (23,23); the square spanning 8 to 15 on both axes is
                // a flat dark rgb(30,40,50).
                bitmap.setPixel(x, y, inner ? Color.rgb(30, 40, 50) : Color.rgb(60 + x * 6, 200 - y * 5, 120 + (x - y) * 2));
            }
        }
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The row stride equals the width, so pixel (x,y) lands at index y*width+x.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Sum over all pixels of the channel differences between two pictures. */
    private static long change(Bitmap a, Bitmap b) {
        int[] pa = pixels(a), pb = pixels(b);
        long sum = 0;
        for (int i = 0; i < pa.length; i++) {
            // Shifts 0, 8 and 16 cover blue, green and red, and alpha in the top byte is ignored;
            // rgb(60,200,120) against rgb(61,198,120) adds 0+2+1=3.
            for (int shift = 0; shift < 24; shift += 8) {
                sum += Math.abs(((pa[i] >> shift) & 0xff) - ((pb[i] >> shift) & 0xff));
            }
        }
        return sum;
    }

    private long change(GPUImageFilter filter) {
        Bitmap source = picture();
        // A fresh source on each call, so a filter is always measured against the unfiltered
        // picture.
        return change(source, gpuImage.getBitmapWithFilterApplied(source, filter));
    }

    @Test
    public void packFiltersRecolourThePictureScaledByIntensity() {
        // The pack path is relative to the test run's working directory, and isReady must hold
        // before any filter is read.
        FilterPlugin pack = new FilterPlugin("target/packs/filter_portrait.zip");
        assertTrue(pack.isReady());
        // Index 1 of the pack's filter list is expected to be the one named Warm.
        GPUImageFilter warm = pack.getFilters().get(1);
        assertEquals("Warm", ((IPluginFilter) warm).getFilterName());
        Bitmap source = picture();
        Bitmap full = gpuImage.getBitmapWithFilterApplied(source, warm);
        assertTrue(Color.red(full.getPixel(2, 2)) > Color.red(source.getPixel(2, 2)));
        assertTrue(Color.blue(full.getPixel(2, 2)) < Color.blue(source.getPixel(2, 2)));
        assertTrue(full.isMutable());
        // The source still has its original corner colour, so the filtered result is a separate
        // bitmap.
        assertEquals(Color.rgb(60, 200, 120), source.getPixel(0, 0));

        IAdjustFilter intensity = (IAdjustFilter) warm;
        intensity.setFilterValue(0.5f);
        long half = change(warm);
        // Half intensity must give about half the full change, within 5 percent of the full
        // change, so intensity blends linearly between original and full filter.
        assertEquals(change(source, full) / 2.0, half, change(source, full) * 0.05);
        intensity.setFilterValue(intensity.getMinValue());
        // At the minimum value the pack filter changes nothing.
        assertEquals(0, change(warm));

        // a group runs its filters, nested groups included, in order; the original filter changes nothing
        GPUImageFilterGroup inner = new GPUImageFilterGroup();
        inner.addFilter(new GPUImageFilter());
        // Intensity goes back to 1 before warm joins the group, so the group's output can be
        // compared with the full-strength result.
        intensity.setFilterValue(1f);
        inner.addFilter(warm);
        GPUImageFilterGroupOptimize group = new GPUImageFilterGroupOptimize();
        group.addFilter(inner);
        AdjustFilter adjust = new AdjustFilter();
        adjust.setSaturation(0);
        group.addFilter(adjust);
        // The nested group is flattened into its leaf filters in the order they were added.
        assertEquals(Arrays.asList(inner.getFilters().get(0), warm, adjust), group.getMergedFilters());
        int pixel = gpuImage.getBitmapWithFilterApplied(source, group).getPixel(2, 2);
        // Saturation 0 applied after warm leaves the pixel grey, which shows the adjustment ran
        // last.
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
        group.removeFilter(adjust);
        // With the adjustment removed, the group matches warm alone, because the plain
        // GPUImageFilter adds no change.
        assertEquals(full.getPixel(2, 2), gpuImage.getBitmapWithFilterApplied(source, group).getPixel(2, 2));
    }

    @Test
    public void eachAdjustmentChangesThePictureAndItsNeutralValuesDoNot() {
        AdjustFilter filter = new AdjustFilter();
        assertFalse(filter.isChanged());
        assertEquals(0, change(filter));
        long[] changes = new long[5];
        for (int i = 0; i < 5; i++) {
            AdjustFilter one = new AdjustFilter();
            // Each filter gets exactly one non-neutral setting, so every adjustment is measured
            // alone.
            switch (i) {
                case 0: one.setBrightness(80); break;
                case 1: one.setContrast(90); break;
                case 2: one.setSaturation(100); break;
                case 3: one.setSharpness(100); break;
                default: one.setFaint(100); break;
            }
            assertTrue(one.isChanged());
            changes[i] = change(one);
            assertTrue("adjustment " + i, changes[i] > 0);
        }
        Bitmap source = picture();
        AdjustFilter brighter = new AdjustFilter();
        brighter.setBrightness(80);
        // (5,5) lies in the gradient outside the dark square.
        assertTrue(Color.green(gpuImage.getBitmapWithFilterApplied(source, brighter).getPixel(5, 5)) > Color.green(source.getPixel(5, 5)));
        // sharpening darkens the dark side of an edge and leaves flat areas alone
        AdjustFilter sharp = new AdjustFilter();
        sharp.setSharpness(100);
        Bitmap sharpened = gpuImage.getBitmapWithFilterApplied(source, sharp);
        // (8,12) is the dark square's left column, red 30 in the source, next to the brighter
        // gradient; sharpening must push it below 30.
        assertTrue(Color.red(sharpened.getPixel(8, 12)) < 30);
        // (12,12) is surrounded by equal pixels inside the flat square, so sharpening must leave
        // it exactly as it was.
        assertEquals(source.getPixel(12, 12), sharpened.getPixel(12, 12));
    }

    @Test
    public void blurFiltersKeepTheirAreaSharpAndBlurMoreWithStrength() {
        GPUImageGaussianSelectiveBlurFilter circle = new GPUImageGaussianSelectiveBlurFilter();
        // Centres the sharp circle near the top left in 0 to 1 coordinates and scales its radius
        // by 0.5.
        circle.setExcludeCirclePoint(0.1f, 0.1f);
        circle.scaleExcludeRadius(0.5f);
        // A blur size of 0 must change nothing at all.
        circle.setBlurSize(0f);
        assertEquals(0, change(circle));
        circle.setBlurSize(1f);
        long weak = change(circle);
        circle.setBlurSize(4f);
        long strong = change(circle);
        // A larger blur size must change the picture more.
        assertTrue(weak > 0 && strong > weak);
        Bitmap source = picture();
        Bitmap blurred = gpuImage.getBitmapWithFilterApplied(source, circle);
        // (2,2) lies inside the kept circle and stays exact, while (8,12), on the dark square's
        // edge, lies outside and is blurred.
        assertEquals(source.getPixel(2, 2), blurred.getPixel(2, 2));
        assertTrue(source.getPixel(8, 12) != blurred.getPixel(8, 12));
        // the white mask lightens what is blurred; reset brings the circle back to the middle
        circle.setWhiteMaskWeight(0.85f);
        // (20,20) lies outside the circle, and its source red is 60+20*6=180; the white mask must
        // lift it above 200.
        assertTrue(Color.red(gpuImage.getBitmapWithFilterApplied(source, circle).getPixel(20, 20)) > 200);
        circle.reset();
        // After reset the sharp circle is back in the middle, so (12,12) in the flat square is
        // unchanged.
        assertEquals(source.getPixel(12, 12), gpuImage.getBitmapWithFilterApplied(source, circle).getPixel(12, 12));

        // tilt-shift: a horizontal band through the middle stays sharp; turned by 90 degrees it is vertical
        GPUImageTiltShiftFilter tiltShift = new GPUImageTiltShiftFilter();
        // Focus y 0.2 on 24 rows puts the sharp horizontal band near row 4.8, so (20,4) stays
        // exact while (8,15) is blurred.
        tiltShift.setFocusCenter(0.5f, 0.2f);
        tiltShift.scaleLevelDistance(0.5f);
        Bitmap band = gpuImage.getBitmapWithFilterApplied(source, tiltShift);
        assertEquals(source.getPixel(20, 4), band.getPixel(20, 4));
        assertTrue(source.getPixel(8, 15) != band.getPixel(8, 15));
        long before = change(tiltShift);
        tiltShift.setBlurSize(4f);
        assertTrue(change(tiltShift) > before);
        // Turned by 90 degrees the band is vertical, and x 0.1 puts it near column 2.4, so (2,20)
        // stays exact and (15,8) is blurred.
        tiltShift.rotateFocusLevel(90);
        tiltShift.setFocusCenter(0.1f, 0.5f);
        Bitmap turned = gpuImage.getBitmapWithFilterApplied(source, tiltShift);
        assertEquals(source.getPixel(2, 20), turned.getPixel(2, 20));
        assertTrue(source.getPixel(15, 8) != turned.getPixel(15, 8));
    }

    @Test
    public void viewShowsTheFilteredPictureAndRendersParameterChangesContinuously() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GPUImageView view = new GPUImageView(activity);
        GPUImageGaussianSelectiveBlurFilter blur = new GPUImageGaussianSelectiveBlurFilter();
        blur.setBlurSize(0f);
        view.setFilter(blur);
        view.setImage(picture());
        view.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
        // Running the main looper lets the attached view lay out and show its first frame.
        shadowOf(Looper.getMainLooper()).idle();
        // The shown frame is read from mGLSurfaceView as the bitmap of a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) view.mGLSurfaceView.getDrawable()).getBitmap();
        assertEquals(0, change(picture(), shown));

        // In continuous mode the view renders again without a request, so the blur change below
        // must appear on its own.
        view.mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        blur.setBlurSize(4f);
        // 40 ms of looper time must be enough for a new frame with the larger blur.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        shown = ((BitmapDrawable) view.mGLSurfaceView.getDrawable()).getBitmap();
        assertEquals(change(blur), change(picture(), shown));
        // The view's GPUImage renders off screen the same result the view shows.
        assertEquals(change(blur), change(picture(), view.getGPUImage().getBitmapWithFilterApplied()));
    }

    @Test
    public void aPictureTakenFromTheCameraIsTheNextFrameTurnedAndFiltered() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back camera at id 0 so that Camera.open(0) succeeds under Robolectric.
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // A 4x2 preview keeps the frame to 8 luma bytes and 4 chroma bytes.
        parameters.setPreviewSize(4, 2);
        camera.setParameters(parameters);
        AdjustFilter filter = new AdjustFilter();
        filter.setBrightness(100);
        gpuImage.setFilter(filter);
        // The rotation is 90 degrees, and setting up the camera starts its preview.
        gpuImage.setUpCamera(camera, 90, false, false);
        assertTrue(shadowOf(camera).isPreviewing());

        final Bitmap[] taken = new Bitmap[1];
        gpuImage.takePicture(new GPUImage.PictureCallback() {
            @Override
            public void onPictureTaken(Bitmap bitmap) {
                taken[0] = bitmap;
            }
        });
        // A render request alone must not deliver a picture, because the capture waits for the
        // next camera frame.
        gpuImage.requestRender();
        assertEquals(null, taken[0]);
        // NV21: 4x2 luma (left half dark, right half light), then one row of neutral V/U pairs
        byte[] frame = {16, 16, (byte) 200, (byte) 200, 16, 16, (byte) 200, (byte) 200,
                (byte) 128, (byte) 128, (byte) 128, (byte) 128};
        // Delivering the frame through the preview callback is what completes the pending capture.
        shadowOf(camera).invokePreviewCallback(frame);
        assertNotNull(taken[0]);
        assertEquals(2, taken[0].getWidth());
        // The 90-degree turn swaps the sides, so the 4x2 frame becomes a 2x4 bitmap.
        assertEquals(4, taken[0].getHeight());
        // turned by 90 degrees clockwise, the frame's dark left half is now on top; brightness lifted it
        int top = taken[0].getPixel(0, 0), bottom = taken[0].getPixel(0, 3);
        // Luma 16 is the darker half; brightness 100 must lift its red above 50 while it stays
        // below the bottom, which came from luma 200.
        assertTrue(Color.red(top) > 50 && Color.red(top) < Color.red(bottom));
    }
}
