package com.module.store.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The sticker popup pager: narrow pages with their neighbours showing beside them.
 */
public class ClipViewPager extends ViewPager {

    public ClipViewPager(Context context) {
        this(context, null);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        // Keeps three pages each side created, so neighbours drawn outside the narrow page exist.
        setOffscreenPageLimit(3);
    }
}
