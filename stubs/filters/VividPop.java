// Stand-in for a filter class of the vivid filter pack (see PackFilter).
package filters;

import android.content.res.Resources;

public class VividPop extends PackFilter {
    public VividPop(Resources resources) {
        super(resources, "editor.beauty.photo.res.filter.vivid", "Pop");
    }
}
