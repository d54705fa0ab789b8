// Stand-in for a filter class of the portrait filter pack (see PackFilter): lower contrast, lifted shadows.
package filters;

import android.content.res.Resources;

public class PortraitSoft extends PackFilter {
    public PortraitSoft(Resources resources) {
        super(resources, "editor.beauty.photo.res.filter.portrait", "Soft", scale(0.8f, 0.8f, 0.8f, 40, 38, 36));
    }
}
