// Stand-in for a filter class of the sweet filter pack (see PackFilter): a pink tint.
package filters;

import android.content.res.Resources;

public class SweetPink extends PackFilter {
    public SweetPink(Resources resources) {
        super(resources, "editor.beauty.photo.res.filter.sweet", "Pink", scale(1.0f, 0.85f, 0.95f, 30, 8, 24));
    }
}
