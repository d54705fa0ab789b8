/*
 * Runs tap-to-focus and centre focus on the CameraController that FocusHost supplies, showing
 * progress through a FocusIndicator. onTouch takes a down event, waits 100 ms, and maps the tap
 * into camera-coordinate focus and metering rectangles through the inverted preview matrix. It
 * then calls focusAt, which cancels any running autofocus and either starts a new one or, with
 * autofocus disabled, closes the indicator after 200 ms. The focusing flag and lastFocusTimeMillis
 * are shared: a started tap focus blocks further requests until its callback clears the flag or 3
 * seconds pass.
 */
package com.module.camera.controller;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventTracker2;
import unnamed.FocusIndicator;

public class FocusController {

    private FocusIndicator focusIndicator;
    private FocusHost host;
    /**
     * Created with no looper argument, so it binds to the constructing thread's looper, and the
     * delayed runnables run there.
     */
    private Handler handler = new Handler();
    private boolean focusing;
    private long lastFocusTimeMillis;
    private boolean autoFocusEnabled;

    public FocusController(FocusHost host, FocusIndicator focusIndicator) {
        this.host = host;
        this.focusIndicator = focusIndicator;
    }

    // x、y 均为 -1 时对画面中心区域对焦
    public void focusAt(final int x, final int y) {
        // Math.abs treats a backward clock jump like elapsed time.
        if (focusing && Math.abs(System.currentTimeMillis() - lastFocusTimeMillis) < 3000L) {
            return;
        }
        if (x != -1 && y != -1) {
            EventTracker2.event("camera_focus_c").send();
        }
        final CameraController controller = host.getCameraController();
        if (controller == null) {
            return;
        }
        // A centre request is dropped while any focus is running, even after the 3-second window.
        if (x == -1 && y == -1 && focusing) {
            return;
        }
        focusIndicator.onProgress(x, y);
        try {
            controller.cancelAutoFocus();
            if (x == -1 && y == -1) {
                // Camera coordinates span -1000 to 1000, so ±200 covers the middle fifth of each
                // axis; the same list sets both focus and metering.
                Rect rect = new Rect();
                rect.left = -200;
                rect.top = -200;
                rect.right = 200;
                rect.bottom = 200;
                List<CameraController.FocusArea> areas = new ArrayList<>();
                areas.add(new CameraController.FocusArea(rect, 1000));
                controller.setFocusAndMeteringAreas(areas, areas);
            }

            // Without autofocus, no autoFocus call is made; the early return also skips the flag
            // and timestamp updates below.
            if (!autoFocusEnabled) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusing = false;
                        focusIndicator.onClose();
                    }
                }, 200L);
                return;
            }
            controller.autoFocus(new CameraController.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success) {
                    focusing = false;
                    if (success) {
                        focusIndicator.onClose();
                    } else {
                        focusIndicator.onOpen();
                    }
                }
            });
        } catch (Exception e) {
            focusIndicator.onOpen();
            focusing = false;
        }
        // Only tap requests set focusing, so centre requests never start the 3-second block.
        if (x != -1 && y != -1) {
            focusing = true;
        }
        lastFocusTimeMillis = System.currentTimeMillis();
    }

    public boolean getFocusing() {
        return focusing;
    }

    public boolean onTouch(final MotionEvent event) {
        if (focusing && Math.abs(System.currentTimeMillis() - lastFocusTimeMillis) < 3000L) {
            return false;
        }
        int action = event.getAction();
        int count = event.getPointerCount();
        // A second finger cancels the pending delayed focus and clears focusing.
        if (count > 1) {
            handler.removeCallbacksAndMessages(null);
            focusing = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        final CameraController controller = host.getCameraController();
        if (controller == null) {
            return false;
        }
        // Replacing any queued runnable means only the last down within 100 ms is focused.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int x = (int) event.getX();
                int y = (int) event.getY();
                try {
                    // Focus uses the base rectangle and metering one 1.5 times larger; a failure
                    // while setting areas still lets focusAt run.
                    ArrayList<CameraController.FocusArea> areaFocus = buildFocusArea(x, y, 1.0f);
                    ArrayList<CameraController.FocusArea> areaMetering = buildFocusArea(x, y, 1.5f);
                    controller.setFocusAndMeteringAreas(areaFocus, areaMetering);
                } catch (Exception e) {
                }
                focusAt(x, y);
            }
        }, 100L);
        return true;
    }

    private ArrayList<CameraController.FocusArea> buildFocusArea(float x, float y, float multiple) {
        Matrix matrix = new Matrix();
        createPreviewMatrix().invert(matrix);
        int width = host.getPreviewWidth();
        int height = host.getPreviewHeight();
        Rect areaRect = calculateFocusRect((int) x, (int) y, multiple, width, height, matrix);
        ArrayList<CameraController.FocusArea> areaFocus = new ArrayList<>();
        areaFocus.add(new CameraController.FocusArea(areaRect, 1));
        return areaFocus;
    }

    // 相机坐标 (-1000 ~ 1000) 到预览视图坐标的变换
    private synchronized Matrix createPreviewMatrix() {
        Matrix matrix = new Matrix();
        CameraController controller = host.getCameraController();
        if (controller == null) {
            // Without a controller, the identity matrix leaves the rectangle in view pixels.
            return matrix;
        }
        matrix.reset();
        // Example with no mirror, rotation 0 and a 1080x1440 preview: camera (-1000,-1000) maps to
        // (0,0) and (1000,1000) to (1080,1440). buildFocusArea inverts this to go from view pixels
        // back to camera coordinates.
        matrix.setScale(controller.isMirror() ? -1 : 1, 1);// 左右对称
        matrix.postRotate(controller.getDisplayOrientation());
        int width = host.getPreviewWidth();
        int height = host.getPreviewHeight();
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        return matrix;
    }

    private Rect calculateFocusRect(int x, int y, float multiple, int width, int height, Matrix matrix) {
        // Example: a 1080x1440 preview gives size 180; multiple 1.5 gives 270 and half 135. A tap
        // at (50,700) clamps left to 0 and top to 565, giving 0,565,270,835 before mapping.
        // mapRect returns axis-aligned bounds, so rotated results stay rectangles.
        int size = getFocusSize(width, height);
        int focusSize = (int) (size * multiple);
        int half = focusSize / 2;
        int left = clamp(x - half, 0, width - focusSize);
        int top = clamp(y - half, 0, height - focusSize);
        RectF rectf = new RectF(left, top, left + focusSize, top + focusSize);
        Rect rect = new Rect();
        matrix.mapRect(rectf);
        toRect(rectf, rect);
        return rect;
    }

    public static int clamp(int x, int min, int max) {
        // max is tested first, so when max is below min, any x above max returns max.
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    private static int getFocusSize(int width, int height) {
        return Math.max(width, height) / 8;
    }

    private void toRect(RectF rectf, Rect rect) {
        rect.left = Math.round(rectf.left);
        rect.top = Math.round(rectf.top);
        rect.right = Math.round(rectf.right);
        rect.bottom = Math.round(rectf.bottom);
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        // Defaults to false, in which case focusAt never calls autoFocus.
        this.autoFocusEnabled = autoFocusEnabled;
    }

    public interface FocusHost {
        CameraController getCameraController();

        int getPreviewWidth();

        int getPreviewHeight();
    }
}
