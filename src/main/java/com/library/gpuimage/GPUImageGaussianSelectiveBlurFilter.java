package com.library.gpuimage;

/**
 * Blurs the picture but for a sharp circle around a point, with a soft edge; the circle's centre
 * is given in fractions of the picture's width and height, its radius in its shorter side.
 */
public class GPUImageGaussianSelectiveBlurFilter extends SelectiveBlurFilter {
    /**
     * A fraction of the shorter side: 0.3 on a 1000 x 600 picture is 180 pixels.
     */
    private static final float DEFAULT_RADIUS = 0.3f;
    private static final float EDGE = 0.1f;

    private float centerX;
    private float centerY;
    private float radius;

    public GPUImageGaussianSelectiveBlurFilter() {
        reset();
    }

    @Override
    public void reset() {
        centerX = 0.5f;
        centerY = 0.5f;
        radius = DEFAULT_RADIUS;
        super.reset();
    }

    public void setExcludeCirclePoint(float x, float y) {
        centerX = x;
        centerY = y;
        onParametersChanged();
    }

    public void scaleExcludeRadius(float scale) {
        // Stays within 0.05..1.5 of the shorter side however often it is scaled.
        radius = clamp(radius * scale, 0.05f, 1.5f);
        onParametersChanged();
    }

    @Override
    protected float blurAmount(float x, float y, int width, int height) {
        int shorter = Math.min(width, height);
        // The centre is converted to units of the shorter side, the units x and y are compared in.
        float dx = x - centerX * width / shorter;
        float dy = y - centerY * height / shorter;
        // 0 inside the circle, 1 beyond radius + 0.1, linear in between.
        return clamp(((float) Math.sqrt(dx * dx + dy * dy) - radius) / EDGE, 0f, 1f);
    }
}
