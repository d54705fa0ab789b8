// Stand-in for a filter class of the portrait filter pack (see PackFilter): warmer, more red and less blue.
package filters;

import android.content.res.Resources;

public class PortraitWarm extends PackFilter {
    public PortraitWarm(Resources resources) {
        super(resources, "editor.beauty.photo.res.filter.portrait", "Warm", scale(1.1f, 1.0f, 0.8f, 12, 4, 0));
    }
}
