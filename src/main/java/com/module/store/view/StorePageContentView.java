/*
 * Shows one store page as a vertical list: a RecyclerView fills the frame with a thin top shadow
 * over it, and an adapter is built from the page's categories and title.
 */
package com.module.store.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;
import com.module.camera.view.BaseRecyclerView;
import com.module.store.bean.StorePageBean;

import unnamed.StoreAdapter;

@SuppressLint("ViewConstructor")
public class StorePageContentView extends FrameLayout
{
    private StorePageBean pageInfo;

    private StoreAdapter contentAdapter;
    private BaseRecyclerView recyclerView;
    
    /**
     * Built only from code with a page, so the views exist before bindPageInfo sets the first
     * adapter.
     */
    public StorePageContentView(Context context, StorePageBean pageInfo)
    {
        super(context);
        
        initViews();

        bindPageInfo(pageInfo);
    }

    private void initViews()
    {
        recyclerView = new BaseRecyclerView(getContext());
        // A size of -1 means MATCH_PARENT. The shadow, added after the list, is drawn on top of it
        // and is 3 dp tall.
        addView(recyclerView, -1, -1);
        View shadowView = new View(getContext());
        shadowView.setBackgroundResource(R.drawable.shadow_top);
        addView(shadowView, -1, DimenUtils.dp2px(getContext(), 3.0F));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Each call replaces the adapter with a new one, so binding a page again rebuilds the list
     * instead of updating it in place.
     */
    public void bindPageInfo(StorePageBean pageInfo)
    {
        this.pageInfo = pageInfo;

        contentAdapter = new StoreAdapter(getContext(), this.pageInfo.categories, this.pageInfo.title);
        recyclerView.setAdapter(contentAdapter);
    }
}
