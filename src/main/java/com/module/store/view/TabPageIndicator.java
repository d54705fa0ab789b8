/*
 * Builds one equal-width text tab per adapter page inside a horizontal scroller and keeps it in
 * step with a ViewPager through the page-change listener. setViewPager must come before
 * notifyDataSetChanged, which reads the pager's adapter. A tab tap calls setCurrentItem, the pager
 * reports onPageSelected, and updateTabs recolours the tabs before the strip scrolls the chosen
 * one toward the centre. onDraw paints the dividers and the current-tab bar on the scroller
 * itself.
 */
package com.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip over a ViewPager: one tab per page titled with the adapter's page title, a bar
 * under the current tab, dividers between tabs. A tap on a tab shows its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The only child, stretched to the scroller's size by fillViewport so weighted tabs share its
     * width.
     */
    private final LinearLayout tabsLayout;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Colours are ARGB; the divider default is black at low alpha.
     */
    private int dividerColor = 0x1a000000;
    private int dividerPadding;
    private int indicatorColor = 0xffff6671;
    private int textColor = 0xff666666;
    private int textColorSelected = 0xffff6671;
    /**
     * In pixels; starts as 15sp converted with the display metrics.
     */
    private float textSize;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // A scroller normally skips onDraw; without this the dividers and bar would not appear.
        setWillNotDraw(false);
        tabsLayout = new LinearLayout(context);
        addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaching from the old pager stops a replaced pager from still driving this strip.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied to a final local for the click listener, so each tab opens its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    private void updateTabs() {
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabsLayout.getChildAt(i);
            // Size and colour are reapplied to every tab, so the setters below only need to call
            // this.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == current ? textColorSelected : textColor);
            // The selected state also lets drawables or colour lists on the tab react.
            tab.setSelected(i == current);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsLayout.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsLayout.getChildAt(i);
            // A 1-pixel line at each tab's right edge except the last, inset by dividerPadding at
            // top and bottom.
            canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + 1, height - dividerPadding, paint);
        }
        // Clamped so a current item past the last tab still underlines the last one; the bar is
        // 2dp tall along the bottom.
        View current = tabsLayout.getChildAt(Math.min(viewPager.getCurrentItem(), count - 1));
        float barHeight = getResources().getDisplayMetrics().density * 2;
        paint.setColor(indicatorColor);
        canvas.drawRect(current.getLeft(), height - barHeight, current.getRight(), height, paint);
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerPadding(int padding) {
        dividerPadding = padding;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        updateTabs();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    /** The tab text size in pixels. */
    public void setTextSize(int size) {
        textSize = size;
        updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTabs();
        View tab = tabsLayout.getChildAt(position);
        if (tab != null) {
            // Centres the tab: in a 400-pixel strip, a 100-pixel tab at left 500 scrolls to 350,
            // placing it at 150 to 250; the scroller clamps targets out of range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
