package unnamed;

import android.graphics.Path;

import com.library.utils.DimenUtils;
import com.module.collage.bean.PointPolygon;
import com.module.collage.bean.Vector2D;

/**
 * Paths of collage polygons: each point's 0..1 coordinates scaled by the content size and shifted by
 * the given offset.
 */
public class PolygonPathUtils {
    /** The full border between photos in px, at a border setting of 100. */
    public static float borderWidth = DimenUtils.dp2px(16f);

    public static Path createPath(PointPolygon polygon, float width, float height, int offsetX, int offsetY) {
        // Always returns a new Path; fillPath lets a caller reuse one.
        Path path = new Path();
        fillPath(path, polygon, width, height, offsetX, offsetY);
        return path;
    }

    /** Replaces the path's contents with the closed polygon. */
    public static void fillPath(Path path, PointPolygon polygon, float width, float height, int offsetX, int offsetY) {
        path.reset();
        for (int i = 0; i < polygon.getPointCount(); i++) {
            Vector2D point = polygon.getPoint(i);
            // For posX 0.25, width 400 and offsetX 10, x is 110.
            float x = point.posX * width + offsetX;
            float y = point.posY * height + offsetY;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // Joins the last point back to the first, so the polygon need not repeat its first point.
        path.close();
    }
}
