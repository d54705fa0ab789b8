// Stand-in for a filter class of the portrait filter pack (see PackFilter).
package filters;

import android.content.res.Resources;

public class PortraitSoft extends PackFilter {
    public PortraitSoft(Resources resources) {
        super(resources, "editor.beauty.photo.res.filter.portrait", "Soft");
    }
}
