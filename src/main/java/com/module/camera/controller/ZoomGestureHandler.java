/*
 * Turns pinch gestures into zoom-index changes on a CameraController. onScaleBegin records the
 * starting span and index. Each onScale scales the starting zoom ratio by the span change and
 * picks a matching index. setZoom clamps that index to 0..maxZoom, applies it and notifies the
 * ZoomListener. The ratio list and maxZoom are read once, in the constructor.
 */
package com.module.camera.controller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.List;

public class ZoomGestureHandler implements
        ScaleGestureDetector.OnScaleGestureListener {

    private CameraController cameraController;
    private ScaleGestureDetector scaleDetector;
    private List<Integer> zoomRatios;
    private ZoomListener listener;
    private int zoomIndex = 0;
    private float startSpan = 1;
    private int startZoom = 0;
    private int lastZoom = 0;
    private int maxZoom;

    public ZoomGestureHandler(Context context, CameraController cameraController) {
        this.cameraController = cameraController;
        // cameraController must be non-null here, since it is dereferenced before any check.
        zoomRatios = cameraController.getZoomRatios();
        maxZoom = cameraController.getMaxZoom();
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public boolean onTouch(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        int zoom = computeZoomIndex(startZoom, startSpan, detector.getCurrentSpan());
        // lastZoom keeps repeated scale events from reapplying the same index.
        if (zoom != -1 && lastZoom != zoom) {
            setZoom(zoom);
            lastZoom = zoom;
            return true;
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (cameraController == null || zoomRatios == null || !cameraController.isZoomSupported()) {
            // Returning false makes ScaleGestureDetector skip the rest of this gesture.
            return false;
        }
        startSpan = detector.getCurrentSpan();
        startZoom = zoomIndex;
        lastZoom = startZoom;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    // 按手势缩放比例找到第一个不小于目标倍率的缩放档位
    private int computeZoomIndex(int startZoom, float startSpan, float span) {
        if (!cameraController.isZoomSupported()
                || zoomRatios.size() <= startZoom) {
            return -1;
        }
        int startZoomRatio = zoomRatios.get(startZoom);
        float ratio = span / startSpan;
        // Example with ratios 100,120,150,200,300 and startZoom 1 (ratio 120): a span growing from
        // 200 to 300 gives 1.5 × 120 = 180, and the first ratio ≥ 180 is 200 at index 3. A result
        // above every entry falls through to the last index.
        int destZoomRatio = (int) (ratio * startZoomRatio);
        int i = 0;
        int len = zoomRatios.size();
        for (; i < len; i++) {
            if (destZoomRatio <= zoomRatios.get(i)) {
                return i;
            }
        }
        return len - 1;
    }

    public interface ZoomListener {
        void onZoomChanged(int maxZoom, int zoomIndex);
    }

    public synchronized void setZoom(int zoom) {
        if (zoom < 0) {
            zoom = 0;
        }
        if (zoom > maxZoom) {
            zoom = maxZoom;
        }
        // An unchanged index returns before touching the controller or listener.
        if (zoom == zoomIndex) {
            return;
        }
        if (cameraController == null || !cameraController.isZoomSupported()) {
            return;
        }
        try {
            cameraController.setZoom(zoom);
        } catch (Exception e) {
        }
        zoomIndex = zoom;
        if (listener != null) {
            listener.onZoomChanged(maxZoom, zoomIndex);
        }
    }

    public void setListener(ZoomListener listener) {
        this.listener = listener;
    }
}
