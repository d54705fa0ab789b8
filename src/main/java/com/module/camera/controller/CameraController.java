package com.module.camera.controller;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.CameraConfig;

/**
 * One opened camera (android.hardware.Camera) with the settings the camera screen changes: sizes
 * by ratio, focus, flash, zoom, rotation, and the capture of a JPEG. The preview is shown upright
 * on a portrait screen.
 */
public class CameraController {

    private final int cameraId;
    private final Camera camera;
    private final Camera.CameraInfo info = new Camera.CameraInfo();

    /**
     * Camera.open throws when the camera is in use or missing; call release when done, or other
     * users cannot open it.
     */
    public CameraController(int cameraId) {
        this.cameraId = cameraId;
        // The info is read before opening so that getDisplayOrientation below has the facing and
        // angle.
        Camera.getCameraInfo(cameraId, info);
        camera = Camera.open(cameraId);
        camera.setDisplayOrientation(getDisplayOrientation());
    }

    public int getCameraId() {
        return cameraId;
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isFrontFacing() {
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The front camera's preview is shown mirrored.
     */
    public boolean isMirror() {
        return isFrontFacing();
    }

    /**
     * Clockwise angle of the sensor image against the device's natural (portrait) orientation.
     */
    public int getSensorOrientation() {
        return info.orientation;
    }

    /**
     * Rotation that shows the preview upright on a portrait screen.
     */
    public int getDisplayOrientation() {
        // The front preview is mirrored, so its angle runs the other way: orientation 270 gives 90
        // and 90 gives 270, while a back camera at 90 stays 90.
        return isFrontFacing() ? (360 - info.orientation % 360) % 360 : info.orientation;
    }

    /**
     * Chooses the largest preview and picture sizes whose long side over short side is nearest to
     * ratio, the preview's short side being at least minSize.
     */
    public void setPreviewRatio(int minSize, float ratio) {
        Camera.Parameters params = camera.getParameters();
        // Preview and picture sizes are chosen apart, so they may differ in pixels while their
        // ratios stay close.
        Camera.Size preview = closestSize(params.getSupportedPreviewSizes(), ratio, minSize);
        if (preview != null) {
            params.setPreviewSize(preview.width, preview.height);
        }
        // Pictures have no minimum size.
        Camera.Size picture = closestSize(params.getSupportedPictureSizes(), ratio, 0);
        if (picture != null) {
            params.setPictureSize(picture.width, picture.height);
        }
        camera.setParameters(params);
    }

    /**
     * Null when sizes is null or no size has a short side of at least minSize.
     */
    private static Camera.Size closestSize(List<Camera.Size> sizes, float ratio, int minSize) {
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (Math.min(size.width, size.height) < minSize) {
                continue;
            }
            // Always 1 or more whatever the orientation, e.g. 1920x1080 gives 1.78 and 1600x1200
            // gives 1.33.
            float r = Math.max(size.width, size.height) / (float) Math.min(size.width, size.height);
            float diff = Math.abs(r - ratio);
            // Ratios within 0.01 count as equal; the larger size then wins.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                // Keeps the lower diff, so a size that wins a tie by area does not widen the
                // tolerance for the sizes after it.
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    public CameraSize getPictureSize() {
        Camera.Size size = camera.getParameters().getPictureSize();
        return new CameraSize(size.width, size.height);
    }

    public List<String> getSupportedFocusModes() {
        return camera.getParameters().getSupportedFocusModes();
    }

    public void setFocusMode(String mode) {
        Camera.Parameters params = camera.getParameters();
        params.setFocusMode(mode);
        camera.setParameters(params);
    }

    /**
     * Sets the flash mode when the camera offers it (a front camera usually has none).
     */
    public void setFlashMode(String mode) {
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        // The list is null when the camera has no flash.
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    /**
     * Focus and metering areas in the camera's -1000..1000 space; each list is used only where the
     * camera supports such areas.
     */
    public void setFocusAndMeteringAreas(List<FocusArea> focusAreas, List<FocusArea> meteringAreas) {
        Camera.Parameters params = camera.getParameters();
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(toAreas(focusAreas));
        }
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(toAreas(meteringAreas));
        }
        camera.setParameters(params);
    }

    private static List<Camera.Area> toAreas(List<FocusArea> areas) {
        // Null passes through; the camera then chooses its own areas.
        if (areas == null) {
            return null;
        }
        List<Camera.Area> list = new ArrayList<>(areas.size());
        for (FocusArea area : areas) {
            // A copy, so clamping leaves the caller's rect unchanged; coordinates outside
            // -1000..1000 are pulled to the edge.
            Rect r = new Rect(area.rect);
            r.left = clamp(r.left);
            r.top = clamp(r.top);
            r.right = clamp(r.right);
            r.bottom = clamp(r.bottom);
            list.add(new Camera.Area(r, area.weight));
        }
        return list;
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    public void autoFocus() {
        // With no callback there is no notice when focusing ends.
        camera.autoFocus(null);
    }

    public void autoFocus(final AutoFocusCallback callback) {
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // The callback may be null; the focus still runs.
                if (callback != null) {
                    callback.onAutoFocus(success);
                }
            }
        });
    }

    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    public boolean isZoomSupported() {
        return camera.getParameters().isZoomSupported();
    }

    public int getMaxZoom() {
        return camera.getParameters().getMaxZoom();
    }

    /**
     * Zoom of each zoom index, in hundredths (100 = no zoom).
     */
    public List<Integer> getZoomRatios() {
        // E.g. 100 at index 0 and 400 at the last index for a 4x zoom.
        return camera.getParameters().getZoomRatios();
    }

    /**
     * An index from 0 to getMaxZoom(), not a ratio.
     */
    public void setZoom(int zoom) {
        Camera.Parameters params = camera.getParameters();
        params.setZoom(zoom);
        camera.setParameters(params);
    }

    /**
     * Clockwise rotation that the JPEG of the next capture records.
     */
    public void setRotation(int rotation) {
        // Camera.Parameters accepts only 0, 90, 180 or 270 here and throws on other values.
        Camera.Parameters params = camera.getParameters();
        params.setRotation(rotation);
        camera.setParameters(params);
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    public void release() {
        // After release every method here fails; a new CameraController is needed to use the
        // camera again.
        camera.release();
    }

    /**
     * Takes a JPEG of the given quality, with the shutter sound when the settings want it, and
     * hands its bytes to callback.
     */
    public void takePicture(Camera.ShutterCallback shutter, final RawPictureCallback callback, int quality) {
        Camera.Parameters params = camera.getParameters();
        // JPEG quality from 1 to 100.
        params.setJpegQuality(quality);
        camera.setParameters(params);
        // Read at each capture, so a changed setting applies to the next shot.
        camera.enableShutterSound(CameraConfig.isShutterSoundOn());
        // No raw callback, so only the JPEG bytes come back. The preview stops after a capture
        // until startPreview is called again.
        camera.takePicture(shutter, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // callback is not checked for null here, unlike in autoFocus.
                callback.onCapture(data);
            }
        });
    }

    public static class CameraSize {
        public final int width;
        public final int height;

        public CameraSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class FocusArea {
        public final Rect rect;
        public final int weight;

        public FocusArea(Rect rect, int weight) {
            this.rect = rect;
            this.weight = weight;
        }
    }

    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    public interface RawPictureCallback {
        void onCapture(byte[] data);
    }
}
