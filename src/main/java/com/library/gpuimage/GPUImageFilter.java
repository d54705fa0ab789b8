package com.library.gpuimage;

/**
 * The base filter, which leaves the picture as it is ("Original"). Without OpenGL, a filter works
 * on the CPU: {@link #filterPixels} changes the ARGB pixels of a picture in place, as a fragment
 * shader would; subclasses override it. Calls that only concern GL resources do nothing.
 */
public class GPUImageFilter {
    /**
     * Counts parameter changes; GPUImageView compares this count with the one it last drew.
     */
    private int changes;

    public GPUImageFilter() {
    }

    /**
     * Filters the ARGB pixels of a width x height picture in place; the base leaves them as they are.
     */
    protected void filterPixels(int[] argb, int width, int height) {
    }

    /**
     * Frees the filter's GL program; without GL there is nothing to free.
     */
    public void destroy() {
    }

    /**
     * Marks a change of the filter's parameters, so that a continuously rendering view draws it
     * again on its next frame (as GL filters queue their uniforms for the next draw).
     */
    protected void onParametersChanged() {
        changes++;
    }

    int getChangeCount() {
        return changes;
    }

    /**
     * Applies a 4x5 colour matrix (android.graphics.ColorMatrix's layout, offsets in 0..255) to the
     * pixels, mixed with the original colour by intensity (0 keeps the original, 1 is the full effect).
     */
    protected static void applyColorMatrix(int[] argb, float[] m, float intensity) {
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // The unsigned shift keeps alpha within 0..255.
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // The identity matrix (1 at m[0], m[6] and m[12], 0 elsewhere) leaves the colour as it
            // is.
            float nr = m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4];
            float ng = m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9];
            float nb = m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14];
            // Alpha is kept as it was; only RGB goes through the matrix.
            argb[i] = (a << 24) | (mix(r, nr, intensity) << 16) | (mix(g, ng, intensity) << 8) | mix(b, nb, intensity);
        }
    }

    /** from + (to - from) * t, rounded and clamped to a colour channel's 0..255. */
    protected static int mix(float from, float to, float t) {
        // Example: mix(100, 300, 0.5) = 200; mix(0, -4, 1) = 0.
        return Math.max(0, Math.min(255, Math.round(from + (to - from) * t)));
    }

    /**
     * A blurred copy of the pixels: two rounds of horizontal and vertical box blurs of the given
     * radius, close to a Gaussian blur; radius 0 gives a plain copy.
     */
    protected static int[] boxBlur(int[] argb, int width, int height, int radius) {
        // The input stays untouched; all passes work on copies.
        int[] a = argb.clone();
        if (radius <= 0) {
            return a;
        }
        int[] b = new int[a.length];
        for (int round = 0; round < 2; round++) {
            // a goes to b horizontally, then b back to a vertically, so the result always ends in
            // a.
            boxPass(a, b, width, height, radius, true);
            boxPass(b, a, width, height, radius, false);
        }
        return a;
    }

    private static void boxPass(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        // Every window has n samples; past a border the edge pixel repeats, so radius 2 at the
        // left edge counts the first pixel three times.
        int n = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + Math.max(0, Math.min(length - 1, i)) * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each channel's average down.
                out[start + i * step] = ((sa / n) << 24) | ((sr / n) << 16) | ((sg / n) << 8) | (sb / n);
                // Slides the window one step: adds the pixel entering on the far side and drops
                // the one leaving, both clamped to the line.
                int add = in[start + Math.min(length - 1, i + radius + 1) * step];
                int remove = in[start + Math.max(0, i - radius) * step];
                sa += (add >>> 24) - (remove >>> 24);
                sr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                sb += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}
