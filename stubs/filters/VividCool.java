// Stand-in for a filter class of the vivid filter pack (see PackFilter): cooler, more blue and less red.
package filters;

import android.content.res.Resources;

public class VividCool extends PackFilter {
    public VividCool(Resources resources) {
        super(resources, "editor.beauty.photo.res.filter.vivid", "Cool", scale(0.85f, 1.0f, 1.15f, 0, 6, 20));
    }
}
