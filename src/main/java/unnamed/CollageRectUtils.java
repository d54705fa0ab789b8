package unnamed;

import android.content.res.Resources;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size without a Context, and the on-screen rectangle of a collage cell.
 */
public class CollageRectUtils {

    public static int screenWidth;
    public static int screenHeight;
    /** The width that layouts scale against: the screen's. */
    public static int width;

    static {
        // Resources.getSystem() needs no Context, so this runs at class load with the whole
        // display's size. The values are read once here, not again on rotation.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        width = screenWidth;
    }

    /**
     * The cell view's rectangle in window coordinates: a collage cell is laid out at its current
     * rectangle inside the collage layout, so this is that rectangle shifted by the layout's
     * position in the window.
     */
    public static RectF getCollageRect(View collage) {
        int[] location = new int[2];
        collage.getLocationInWindow(location);
        // getLocationInWindow fills x then y. The size is the view's laid-out size, which is 0
        // before the first layout.
        return new RectF(location[0], location[1], location[0] + collage.getWidth(), location[1] + collage.getHeight());
    }
}
