package com.library.gpuimage;

/**
 * Tilt-shift: blurs the picture but for a sharp band through a focus point, with soft edges. The
 * focus point is given in fractions of the picture's width and height, the band's half width in
 * its shorter side; the band turns by degrees, counter-clockwise on screen.
 */
public class GPUImageTiltShiftFilter extends SelectiveBlurFilter {
    /**
     * The band's half width, 0.15 of the shorter side; at angle 0 the band is horizontal.
     */
    private static final float DEFAULT_LEVEL_DISTANCE = 0.15f;
    private static final float FALL_OFF = 0.15f;

    private float centerX;
    private float centerY;
    private float levelDistance;
    private float angle;

    public GPUImageTiltShiftFilter() {
        reset();
    }

    @Override
    public void reset() {
        centerX = 0.5f;
        centerY = 0.5f;
        levelDistance = DEFAULT_LEVEL_DISTANCE;
        angle = 0f;
        super.reset();
    }

    public void setFocusCenter(float x, float y) {
        centerX = x;
        centerY = y;
        onParametersChanged();
    }

    public void scaleLevelDistance(float scale) {
        // Stays within 0.02..1 of the shorter side.
        levelDistance = clamp(levelDistance * scale, 0.02f, 1f);
        onParametersChanged();
    }

    public void rotateFocusLevel(float degrees) {
        // Java's % keeps the sign, so the angle stays within -360..360.
        angle = (angle + degrees) % 360f;
        onParametersChanged();
    }

    @Override
    protected float blurAmount(float x, float y, int width, int height) {
        int shorter = Math.min(width, height);
        float dx = x - centerX * width / shorter;
        float dy = y - centerY * height / shorter;
        double radians = Math.toRadians(angle);
        // Distance from the band's centre line: at 0 degrees it is |dy|, at 90 degrees |dx|, a
        // vertical band.
        float distance = (float) Math.abs(dx * Math.sin(radians) + dy * Math.cos(radians));
        // 0 within the band, 1 from FALL_OFF beyond its edge, linear in between.
        return clamp((distance - levelDistance) / FALL_OFF, 0f, 1f);
    }
}
