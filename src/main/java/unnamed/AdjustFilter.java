/*
 * Applies colour adjustments to a picture handed in as an ARGB int array. Each setter stores its
 * value and calls onParametersChanged. filterPixels first sharpens, when sharpness is above 0, by
 * pushing each channel away from a blurred copy. It then builds one ColorMatrix, applied to every
 * pixel, from the saturation, contrast, brightness and faint values, in that order.
 */
package unnamed;

import android.graphics.ColorMatrix;

import com.library.gpuimage.GPUImageFilter;

/**
 * The editor's colour adjustment: brightness, contrast and saturation (0-100, 50 leaves the
 * picture as it is), sharpness and faint (0-100, 0 leaves it as it is). Sharpness is an unsharp
 * mask; faint washes the colours out towards a light grey.
 */
public class AdjustFilter extends GPUImageFilter {
    /**
     * Defaults of 50, 50, 50, 0 and 0 make isChanged false and leave the pixels as they are.
     */
    private int brightness = 50;
    private int contrast = 50;
    private int saturation = 50;
    private int sharpness;
    private int faint;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        onParametersChanged();
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
        onParametersChanged();
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
        onParametersChanged();
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
        onParametersChanged();
    }

    public int getFaint() {
        return faint;
    }

    public void setFaint(int faint) {
        this.faint = faint;
        onParametersChanged();
    }

    /**
     * Whether any value differs from the one that leaves the picture as it is.
     */
    public boolean isChanged() {
        return brightness != 50 || contrast != 50 || saturation != 50 || sharpness != 0 || faint != 0;
    }

    @Override
    protected void filterPixels(int[] argb, int width, int height) {
        if (sharpness > 0) {
            int[] blurred = boxBlur(argb, width, height, 1);
            // Sharpness 100 gives amount 2, so each channel is mixed with weight 3 against its
            // blurred value; the alpha byte is kept from the original pixel.
            float amount = sharpness / 50f;
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i], b = blurred[i];
                argb[i] = (c & 0xff000000)
                        | (mix((b >> 16) & 0xff, (c >> 16) & 0xff, 1 + amount) << 16)
                        | (mix((b >> 8) & 0xff, (c >> 8) & 0xff, 1 + amount) << 8)
                        | mix(b & 0xff, c & 0xff, 1 + amount);
            }
        }
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 50 gives 1 (no change), 0 gives grey and 100 gives 2.
        matrix.setSaturation(saturation / 50f);
        // Contrast 70 gives scale 1.2 and offset 128 * (1 - 1.2) = -25.6, so 128 maps to 128 and
        // other values spread away from it.
        float scale = 1 + (contrast - 50) / 100f;
        matrix.postConcat(scaleAndOffset(scale, 128 * (1 - scale)));
        // Brightness 70 adds 20 * 1.28 = 25.6 to each colour channel.
        matrix.postConcat(scaleAndOffset(1, (brightness - 50) * 1.28f));
        // Faint 100 gives fade 0.4: channels scale by 0.6 and gain 61.2, so black becomes 61.2 and
        // white 214.2.
        float fade = faint / 100f * 0.4f;
        matrix.postConcat(scaleAndOffset(1 - fade, 0.6f * 255 * fade));
        applyColorMatrix(argb, matrix.getArray(), 1f);
    }

    private static ColorMatrix scaleAndOffset(float scale, float offset) {
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }
}
