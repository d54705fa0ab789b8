package unnamed;

import android.graphics.RectF;

public class GeometryUtils {
    public static float aspectRatio(RectF rect) {
        // Zero height gives Infinity or NaN instead of an exception.
        return rect.width() / rect.height();
    }



    /**
     * base + (end - start) * t
     * @param base float
     * @param start float
     * @param end float
     * @param t float
     * @return result
     */
    public static float interpolate(float base, float start, float end, float t) {
        // Example: base 1, start 2, end 6, t 0.5 gives 1 + 0.5 * 4 = 3.
        return t * (end - start) + base;
    }

    /**
     * number1 * number2
     * @param n1 float
     * @param n2 float
     * @return result
     */
    public static float multiply(float n1, float n2) {
        return n2 * n1;
    }

    public static float slope(float x1, float y1, float x2, float y2) {
        // The x difference is divided by the y difference. For example, (0,0) to (2,4) gives 0.5,
        // and equal y values give Infinity.
        return (x2 - x1) / (y2 - y1);
    }

    public static float divide(float dx, float dy) {
        return dx / dy;
    }

    public static float intercept(float dx, float dy, float slope, float slope2) {
        return dy - slope2 * (slope - dx);
    }

    public static float applyLinear(float b, float c, float slope, float bw) {
        float b1 = c;
        float c1 = b;
        float m = slope;
        float bw1 = bw;
        // Computes c + (slope - b) / bw.
        return b1 + (m - c1) / bw1;
    }

    public static float mapBack(float d, float b, float slope, float bw) {
        float original = b;
        float d1 = d;
        float m = slope;
        float bw1 = bw;
        // Computes slope - (b - d) / bw.
        return m - (original - d1) / bw1;
    }
}
