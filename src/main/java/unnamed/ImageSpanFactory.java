package unnamed;

import android.graphics.Typeface;

/**
 * The typeface of the store's labels (download buttons and the like): the medium weight of the
 * system sans-serif, made once.
 */
public class ImageSpanFactory {
    private static Typeface typeface;

    public static synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return typeface;
    }
}
