package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shared page transformers. DEFAULT leaves the pages as the pager lays them out.
 */
public class PageTransformers {
    /**
     * Stateless, so one instance is shared by all pagers.
     */
    public static final ViewPager.PageTransformer DEFAULT = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
        }
    };
}
