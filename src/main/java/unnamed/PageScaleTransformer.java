/*
 * A ViewPager transformer that shrinks pages as they move away from the center, down to minScale.
 * It shifts each page's horizontal pivot toward the edge nearest the centered page.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 页面缩放transformer
 */
public class PageScaleTransformer extends PageTransformerAdapter {

    /**
     * Default scale used by the no-argument constructor; pages fully off-screen are drawn at this
     * scale.
     */
    private float minScale = 0.85f;

    public PageScaleTransformer() {
    }

    /**
     * Stores the given transformer in the inherited field; the one-argument constructor passes
     * PageTransformers.DEFAULT.
     */
    public PageScaleTransformer(float minScale, ViewPager.PageTransformer transformer) {
        this.minScale = minScale;
        this.transformer = transformer;
    }

    public PageScaleTransformer(float minScale) {
        this(minScale, PageTransformers.DEFAULT);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        view.setPivotY(view.getHeight() / 2);
        view.setPivotX(pageWidth / 2);

        // A page past the left side keeps minScale and pivots on its right edge, the edge facing
        // the center page.
        if (position < -1) {
            view.setScaleX(minScale);
            view.setScaleY(minScale);
            view.setPivotX(pageWidth);
        } else if (position <= 1) {
            if (position < 0) {
                // The scale grows linearly from minScale at -1 to 1 at 0. With minScale 0.85 and
                // position -0.5, the scale is 0.925 and pivotX is 0.75 of the width.
                float scaleFactor = minScale + (1 - minScale) * (1 + position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (0.5f + 0.5f * -position));
            } else {
                // This branch mirrors the one for negative positions. At position 0.5 the scale is
                // 0.925 with pivotX at 0.25 of the width; at position 0 the scale is 1 with the
                // pivot centered.
                float scaleFactor = minScale + (1 - minScale) * (1 - position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (0.5f * (1 - position)));
            }
        } else {
            view.setPivotX(0);
            view.setScaleX(minScale);
            view.setScaleY(minScale);
        }
    }
}
