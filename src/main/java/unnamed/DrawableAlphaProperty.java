/*
 * Gives animators an Integer alpha property for Drawables that works on every API level.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Property;

import java.util.WeakHashMap;

public class DrawableAlphaProperty extends Property<Drawable, Integer> {

    // Drawable.getAlpha() is unavailable prior to API 19, so the alpha is tracked here.
    private final WeakHashMap<Drawable, Integer> alphaMap = new WeakHashMap<>();
    /**
     * Shared instance; the private constructor keeps it the only one.
     */
    public final static Property<Drawable, Integer> ALPHA = new DrawableAlphaProperty();

    private DrawableAlphaProperty() {
        super(Integer.class, "drawableAlphaCompat");
    }

    @Override
    public Integer get(Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return d.getAlpha();
        }

        // A drawable never set through this property reads as 0xff (255), meaning fully opaque.
        return alphaMap.containsKey(d) ? alphaMap.get(d) : 0xff;
    }

    @Override
    public void set(Drawable d, Integer alpha) {
        // Only below KITKAT is the value recorded, because get reads it back there. Weak keys let
        // drawables be collected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alphaMap.put(d, alpha);
        }
        d.setAlpha(alpha);
    }
}
