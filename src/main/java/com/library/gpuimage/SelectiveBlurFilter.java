package com.library.gpuimage;

/**
 * The common part of the two blur filters that keep an area sharp: the picture is blurred by the
 * blur size (0-4) and mixed with the sharp picture by {@link #blurAmount} of each pixel; the white
 * mask lightens the blurred part to show the sharp area.
 */
abstract class SelectiveBlurFilter extends GPUImageFilter {
    static final float DEFAULT_BLUR_SIZE = 2f;

    private float blurSize = DEFAULT_BLUR_SIZE;
    private float whiteMaskWeight;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        onParametersChanged();
    }

    public void setWhiteMaskWeight(float whiteMaskWeight) {
        this.whiteMaskWeight = whiteMaskWeight;
        onParametersChanged();
    }

    /**
     * Back to the defaults: the blur size of strength 50 and no mask; subclasses reset their area.
     */
    public void reset() {
        blurSize = DEFAULT_BLUR_SIZE;
        whiteMaskWeight = 0f;
        onParametersChanged();
    }

    /**
     * How much of the blurred picture the pixel gets, from 0 (sharp) to 1; x and y are relative to
     * the picture's centre and measured in its shorter side (so the area keeps its shape).
     */
    protected abstract float blurAmount(float x, float y, int width, int height);

    @Override
    protected void filterPixels(int[] argb, int width, int height) {
        int shorter = Math.min(width, height);
        int[] blurred = boxBlur(argb, width, height, (int) Math.ceil(blurSize * shorter / 160f));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                float t = blurAmount((x + 0.5f) / shorter, (y + 0.5f) / shorter, width, height);
                float white = whiteMaskWeight * t;
                int c = argb[i], b = blurred[i];
                argb[i] = (c & 0xff000000)
                        | (mix(mix((c >> 16) & 0xff, (b >> 16) & 0xff, t), 255, white) << 16)
                        | (mix(mix((c >> 8) & 0xff, (b >> 8) & 0xff, t), 255, white) << 8)
                        | mix(mix(c & 0xff, b & 0xff, t), 255, white);
            }
        }
    }

    static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
