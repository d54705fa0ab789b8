/*
 * Tests CameraController and CameraDeviceHelper on Robolectric's camera shadow. Two cameras are
 * registered: the back one at id 0 with sensor orientation 90, and the front one at id 1 with 270.
 * open() builds a controller and then writes the supported sizes, the focus and metering limits,
 * the zoom ratios and the flash modes into the camera's parameters. The JpegCamera shadow replaces
 * takePicture so that a fixed byte array reaches the JPEG callback, which lets the capture test
 * check what arrives along with the quality and shutter settings.
 */
package com.module.camera.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.Collections;

import unnamed.CameraConfig;
import unnamed.CameraDeviceHelper;

/** The camera wrapper over Robolectric's camera: opening by facing, the sizes, flash, focus and zoom it sets, the capture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraControllerTest.JpegCamera.class)
public class CameraControllerTest {

    /** A camera whose capture delivers the JPEG the test gives (Robolectric's delivers no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so the test and the shadow share it; it must be set before takePicture runs.
         */
        public static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // The shutter and raw callbacks are never called, and the camera argument is null.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    @Before
    public void setUp() {
        // Registered before every test, because both opening a controller and the
        // CameraDeviceHelper queries read this info.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Allows the capture test to find the shutter sound turned off.
        info.canDisableShutterSound = true;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static CameraController open(int id) {
        CameraController controller = new CameraController(id);
        Camera.Parameters params = controller.getCamera().getParameters();
        // Comma-separated width x height lists in the camera's parameter string format.
        params.set("preview-size-values", "640x480,1280x720,1920x1080");
        params.set("picture-size-values", "4000x3000,3840x2160,3000x3000");
        params.set("max-num-focus-areas", "1");
        params.set("max-num-metering-areas", "1");
        params.set("zoom-supported", "true");
        params.set("max-zoom", "3");
        // Ratios in hundredths, one per zoom index, so index 3 is 3.0x.
        params.set("zoom-ratios", "100,150,200,300");
        // Robolectric's cameras share one set of parameters.
        if (id == 0) {
            params.set("flash-mode-values", "off,auto,on,torch");
        } else {
            // Removing both keys leaves the front camera with no flash support, which the flash
            // test relies on.
            params.remove("flash-mode-values");
            params.remove("flash-mode");
        }
        controller.getCamera().setParameters(params);
        return controller;
    }

    @Test
    public void opensByFacingAndShowsThePreviewUpright() {
        assertEquals(2, CameraDeviceHelper.getCameraCount());
        assertTrue(CameraDeviceHelper.isFrontFacing(1));
        assertFalse(CameraDeviceHelper.isCameraAvailable(2));

        CameraController back = open(0);
        assertFalse(back.isMirror());
        // For the back camera the display orientation equals its sensor orientation of 90.
        assertEquals(90, shadowOf(back.getCamera()).getDisplayOrientation());
        back.release();
        // The front sensor is read mirrored: 270 shows upright at 90.
        CameraController front = open(1);
        assertTrue(front.isFrontFacing() && front.isMirror());
        // The controller reports the applied 90 here and keeps the sensor's raw 270 separately.
        assertEquals(90, front.getDisplayOrientation());
        assertEquals(270, front.getSensorOrientation());
    }

    @Test
    public void ratioPicksTheLargestSizesOfThatShape() {
        CameraController controller = open(0);
        // The 16:9 previews are 1280x720 and 1920x1080, so the largest is chosen, and the picture
        // is 3840x2160; at 4:3 only 640x480 and 4000x3000 fit, and 3000x3000 fits neither ratio.
        controller.setPreviewRatio(0, 16f / 9);
        Camera.Size preview = controller.getCamera().getParameters().getPreviewSize();
        assertEquals(1920, preview.width);
        assertEquals(1080, preview.height);
        assertEquals(3840, controller.getPictureSize().width);

        controller.setPreviewRatio(0, 4f / 3);
        assertEquals(640, controller.getCamera().getParameters().getPreviewSize().width);
        assertEquals(4000, controller.getPictureSize().width);
        assertEquals(3000, controller.getPictureSize().height);
    }

    @Test
    public void flashOnlyWhereTheCameraHasIt() {
        CameraController back = open(0);
        back.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        // Torch is in the back camera's flash modes, so it is applied as asked.
        assertEquals("torch", back.getCamera().getParameters().getFlashMode());
        back.release();
        CameraController front = open(1);
        front.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        // The front camera lists no flash modes, so the request is not applied and the mode stays
        // null.
        assertEquals(null, front.getCamera().getParameters().getFlashMode());
    }

    @Test
    public void focusAreasStayInTheCameraSpaceAndZoomFollowsTheRatios() {
        CameraController controller = open(0);
        // The focus rect is clipped to camera space from -1000 to 1000: top -1200 becomes -1000
        // and right 1100 becomes 1000, while the metering weight of 1000 is kept.
        controller.setFocusAndMeteringAreas(
                Collections.singletonList(new CameraController.FocusArea(new Rect(900, -1200, 1100, -900), 1)),
                Collections.singletonList(new CameraController.FocusArea(new Rect(-200, -200, 200, 200), 1000)));
        Camera.Parameters params = controller.getCamera().getParameters();
        assertEquals(new Rect(900, -1000, 1000, -900), params.getFocusAreas().get(0).rect);
        assertEquals(1000, params.getMeteringAreas().get(0).weight);

        assertTrue(controller.isZoomSupported());
        assertEquals(Arrays.asList(100, 150, 200, 300), controller.getZoomRatios());
        ZoomGestureHandler zoom = new ZoomGestureHandler(org.robolectric.RuntimeEnvironment.getApplication(), controller);
        // Index 7 is past max-zoom 3 and is clamped to 3.
        zoom.setZoom(7);
        assertEquals(3, controller.getCamera().getParameters().getZoom());
    }

    @Test
    public void captureHandsOnTheJpegWithItsQualityAndShutterSetting() {
        JpegCamera.jpeg = new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2};
        // Turned off before the controller is opened, so the capture runs with shutter sound off.
        CameraConfig.setShutterSoundOn(false);
        CameraController controller = open(0);
        final byte[][] got = new byte[1][];
        controller.takePicture(null, new CameraController.RawPictureCallback() {
            @Override
            public void onCapture(byte[] data) {
                got[0] = data;
            }
        }, 80);
        // The exact bytes from the shadow reach onCapture, and quality 80 lands in the camera
        // parameters.
        assertArrayEquals(JpegCamera.jpeg, got[0]);
        assertEquals(80, controller.getCamera().getParameters().getJpegQuality());
        assertFalse(shadowOf(controller.getCamera()).isShutterSoundEnabled());
    }
}
