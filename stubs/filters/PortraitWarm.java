// Stand-in for a filter class of the portrait filter pack (see PackFilter).
package filters;

import android.content.res.Resources;

public class PortraitWarm extends PackFilter {
    public PortraitWarm(Resources resources) {
        super(resources, "editor.beauty.photo.res.filter.portrait", "Warm");
    }
}
