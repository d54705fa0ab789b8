/*
 * Shows store categories in a vertical list and refreshes its ad items whenever the
 * "event_main_ad" channel emits or new data is set. onFinishInflate configures the list and
 * registers the observer with the context as lifecycle owner. setData then builds a StoreAdapter
 * from the page's categories and title and installs it.
 */
package com.module.main.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import camera.photo.beauty.editor.R;

import com.module.store.bean.StorePageBean;

import unnamed.EventBusRegistry;
import unnamed.StoreAdapter;

public class MainStoreLayout extends FrameLayout {

    private RecyclerView recyclerView;
    private StorePageBean storeData;
    private StoreAdapter adapter;

    public MainStoreLayout(Context context) {
        this(context, null);
    }

    public MainStoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainStoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after onFinishInflate, which assigns recyclerView. Non-null data always replaces
     * the adapter; null data keeps any existing adapter and only refreshes its ad items.
     */
    public void setData(StorePageBean data) {
        this.storeData = data;

        if (storeData != null) {
            adapter = new StoreAdapter(getContext(), storeData.categories, storeData.title);
            adapter.setShowMore();
            recyclerView.setAdapter(adapter);
        }

        if (adapter != null) {
            adapter.notifyAdItemsChanged();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setClipChildren(false);

        recyclerView = (RecyclerView) findViewById(R.id.main_store_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setClipChildren(false);
        // At inflation the adapter is normally still null, so the list stays empty until setData.
        recyclerView.setAdapter(adapter);

        // The context must implement LifecycleOwner or this cast throws ClassCastException.
        LifecycleOwner activity = (LifecycleOwner) getContext();
        if (activity != null) {
            EventBusRegistry.getInstance()
                            .getAnyChannel("event_main_ad")
                            .observe(activity, new Observer<Object>() {
                                @Override
                                public void onChanged(Object o) {
                                    // Ad updates that arrive before setData find no adapter and
                                    // are skipped.
                                    if (adapter != null) {
                                        adapter.notifyAdItemsChanged();
                                    }
                                }
                            });
        }
    }

}
