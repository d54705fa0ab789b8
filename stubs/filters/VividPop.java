// Stand-in for a filter class of the vivid filter pack (see PackFilter): stronger colours.
package filters;

import android.content.res.Resources;
import android.graphics.ColorMatrix;

public class VividPop extends PackFilter {
    public VividPop(Resources resources) {
        super(resources, "editor.beauty.photo.res.filter.vivid", "Pop", saturated());
    }

    private static ColorMatrix saturated() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1.6f);
        return matrix;
    }
}
