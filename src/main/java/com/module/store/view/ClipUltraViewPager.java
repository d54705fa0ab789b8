package com.module.store.view;

import android.content.Context;
import android.util.AttributeSet;

import com.library.ultraviewpager.UltraViewPager;

/**
 * The filter detail pager: pages narrower than the screen, the neighbours showing beside the
 * current one (nothing clipped to the pager's bounds).
 */
public class ClipUltraViewPager extends UltraViewPager {

    public ClipUltraViewPager(Context context) {
        this(context, null);
    }

    public ClipUltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        // The wrapper and the inner ViewPager must both stop clipping, or neighbours are cut at
        // the inner pager's edge.
        getViewPager().setClipChildren(false);
        // Keeps three pages on each side created, so the neighbours showing beside the current
        // page exist.
        getViewPager().setOffscreenPageLimit(3);
    }
}
