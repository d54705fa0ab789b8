package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The typeface of the store's labels (download buttons and the like): the medium weight of the
 * system sans-serif, made once.
 */
public class ImageSpanFactory {
    private static Typeface typeface;

    /**
     * Synchronized lazy creation: one Typeface is shared by every label and made on first use, not
     * at class load.
     */
    public static synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return typeface;
    }

    /** Sets the store's label typeface on the view. */
    public static void applyStyle(TextView view) {
        view.setTypeface(getTypeface());
    }
}
