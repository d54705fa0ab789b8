package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Recolours a drawable, or an image view's drawable, in one colour.
 */
public class DrawableTinter {

    public static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate first, so the filter does not spread to other drawables sharing the same
            // constant state.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tint(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
