// Stand-in for a filter class of the sweet filter pack (see PackFilter).
package filters;

import android.content.res.Resources;

public class SweetPink extends PackFilter {
    public SweetPink(Resources resources) {
        super(resources, "editor.beauty.photo.res.filter.sweet", "Pink");
    }
}
