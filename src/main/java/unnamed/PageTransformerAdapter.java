package unnamed;

import android.support.v4.view.ViewPager;

/**
 * Base of the page transformers; keeps the transformer that a subclass is given beside its own.
 */
public abstract class PageTransformerAdapter implements ViewPager.PageTransformer {
    /**
     * Null until a subclass sets it.
     */
    protected ViewPager.PageTransformer transformer;
}
