/*
 * Resolves colors, drawables and text appearances from a styled attribute array, first loading a
 * referenced resource through AppCompat and otherwise falling back to the TypedArray's own lookup.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;
import android.support.design.resources.TextAppearance;
import android.support.v7.content.res.AppCompatResources;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TypedArrayResources {

    public static ColorStateList getColorStateList(Context context, TypedArray a, int index) {
        ColorStateList result = null;
        if (a.hasValue(index)) {
            // Resource id 0 means the attribute holds no resource reference, such as an inline
            // color, so AppCompat is skipped and the TypedArray resolves the value directly.
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                result = AppCompatResources.getColorStateList(context, resourceId);
                if (result != null) {
                    return result;
                }
            }
        }
        // Also reached when the attribute is absent, in which case the TypedArray returns null.
        return a.getColorStateList(index);
    }

    public static Drawable getDrawable(Context context, TypedArray a, int index) {
        Drawable result = null;
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                result = AppCompatResources.getDrawable(context, resourceId);
                if (result != null) {
                    return result;
                }
            }
        }
        return a.getDrawable(index);
    }

    public static TextAppearance getTextAppearance(Context context, TypedArray a, int index) {
        TextAppearance result = null;
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                result = new TextAppearance(context, resourceId);
            }
        }
        // Unlike the other getters there is no fallback: the result is null unless the attribute
        // references a resource.
        return result;
    }

    static int getIndexOrDefault(TypedArray a, int index, int defaultIndex) {
        // Lets callers fall back to another attribute index when this one has no value.
        if (a.hasValue(index)) {
            return index;
        } else {
            return defaultIndex;
        }
    }
}
