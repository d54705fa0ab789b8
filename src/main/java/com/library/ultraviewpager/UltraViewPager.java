/*
 * Wraps a ViewPager that fills a FrameLayout and forwards adapter, margin, transformer and
 * listener calls to it. The optional Indicator is an inner View that reads the outer pager
 * directly. It measures and draws one drawable per adapter page and redraws on each page
 * selection. It appears only after initIndicator() creates it, its chained setters configure it,
 * and build() adds it to this frame with gravity and margins.
 */
package com.library.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A ViewPager in a frame, with an optional indicator of its pages (one drawable per page, the current
 * page's in the focus drawable) placed in the frame by gravity and margins.
 */
public class UltraViewPager extends FrameLayout {

    public enum Orientation {
        HORIZONTAL
    }

    /**
     * Created in the constructor and never replaced, so everything that holds it, including the
     * indicator, sees the same pager.
     */
    private final ViewPager viewPager;
    private Indicator indicator;

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setPageMargin(int margin) {
        viewPager.setPageMargin(margin);
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Adds rather than replaces: each listener passed here stays registered on the pager.
        viewPager.addOnPageChangeListener(listener);
    }

    /** Creates the indicator; it shows once getIndicator()...build() has run. */
    public Indicator initIndicator() {
        // Repeated calls return the same indicator, so its settings are kept.
        if (indicator == null) {
            indicator = new Indicator(getContext());
        }
        return indicator;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    /** Dots of the pages; set up with the chained setters, shown by build(). */
    public class Indicator extends View implements ViewPager.OnPageChangeListener {
        private Orientation orientation = Orientation.HORIZONTAL;
        private int focusResId;
        private int normalResId;
        private int itemSpacing;
        private int gravity = Gravity.CENTER;
        /**
         * Left, top, right and bottom, in pixels, in the order setMargin stores them.
         */
        private final int[] margins = new int[4];

        Indicator(Context context) {
            super(context);
        }

        public Indicator setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Indicator setFocusResId(int resId) {
            focusResId = resId;
            return this;
        }

        public Indicator setNormalResId(int resId) {
            normalResId = resId;
            return this;
        }

        public Indicator setItemSpacing(int spacing) {
            itemSpacing = spacing;
            return this;
        }

        public Indicator setMargin(int left, int top, int right, int bottom) {
            margins[0] = left;
            margins[1] = top;
            margins[2] = right;
            margins[3] = bottom;
            return this;
        }

        public Indicator setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Adds the indicator to the pager's frame (once) and follows the pages. */
        public void build() {
            // Removing first keeps repeated builds from registering the indicator twice.
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
            // The unqualified LayoutParams here is FrameLayout's, whose third argument places the
            // indicator in the frame by gravity.
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
            params.setMargins(margins[0], margins[1], margins[2], margins[3]);
            // The first build adds the view. Later builds only swap its layout params, so a new
            // gravity or new margins take effect without adding a second child.
            if (getParent() == null) {
                UltraViewPager.this.addView(this, params);
            } else {
                setLayoutParams(params);
            }
            requestLayout();
        }

        private int pageCount() {
            return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        }

        private Drawable drawable(int resId) {
            // Id 0 means no drawable was set.
            return resId == 0 ? null : getResources().getDrawable(resId);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            Drawable normal = drawable(normalResId);
            int count = pageCount();
            // The measure specs are ignored. E.g. 5 pages of 20px dots with spacing 10 give 5 * 20
            // + 4 * 10 = 140. No pages, or no normal drawable, give width 0.
            int w = normal == null || count == 0 ? 0 : count * normal.getIntrinsicWidth() + (count - 1) * itemSpacing;
            int h = normal == null ? 0 : normal.getIntrinsicHeight();
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Drawable normal = drawable(normalResId);
            Drawable focus = drawable(focusResId);
            if (normal == null) {
                return;
            }
            int x = 0;
            for (int i = 0; i < pageCount(); i++) {
                // The focus drawable is drawn in the normal one's bounds, so every dot takes the
                // normal size. Without a focus drawable the current page looks like the rest.
                Drawable d = i == viewPager.getCurrentItem() && focus != null ? focus : normal;
                d.setBounds(x, 0, x + normal.getIntrinsicWidth(), normal.getIntrinsicHeight());
                d.draw(canvas);
                x += normal.getIntrinsicWidth() + itemSpacing;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only the selection redraws the dots; scroll offsets are not followed.
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
