/*
 * A bottom bar for choosing a filter for one collage picture from a ControlPanelFilterView,
 * passing the chosen GPUImageFilter to a FilterSelectListener. Picking a filter stores its title
 * and filter and logs an event. Committing a strength change sends the last picked filter again.
 * resetState and initView reset the panel and reload its filter groups, and initView also sends
 * AppStatsInitializer.gpuFilter.filter. Hiding the bar resets the panel, and the panel's
 * dismissPopup is forwarded as onTabSelected(2) to the store listener.
 */
package com.module.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import camera.photo.beauty.editor.R;

import com.library.gpuimage.GPUImageFilter;
import com.module.camera.view.ControlPanelFilterView;
import com.module.edit.view.base.BaseBarView;
import com.module.store.activity.StoreActivity;

import unnamed.AppStatsInitializer;
import unnamed.EventTracker2;
import unnamed.FilterItem;

public class CollageSinglePictureFilterBarView extends BaseBarView implements ControlPanelFilterView.FilterCallback {

    private FilterSelectListener filterListener;
    private StoreActivity.TabSelectListener storeListener;

    private ControlPanelFilterView filterView;
    /**
     * Stays "Original" until a filter is picked; getCurrentFilterName returns this value.
     */
    private String currentFilterName = "Original";
    /**
     * Null until the first pick, so a commit before that sends nothing.
     */
    private GPUImageFilter currentFilter;


    public CollageSinglePictureFilterBarView(Context context) {
        this(context, null);
    }

    public CollageSinglePictureFilterBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageSinglePictureFilterBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stacks the children top to bottom.
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected int getEditFun() {
        return R.id.filter_bar;
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.filter_label);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        filterView = (ControlPanelFilterView) findViewById(R.id.filter_view);
        filterView.setPosition(ControlPanelFilterView.FilterPosition.COLLAGE_SINGLE_PICTURE);
        // The first load uses getFilterGroups; later reloads in resetState and initView use
        // loadFilterGroups(true).
        filterView.setData(AppStatsInitializer.getInstance().getFilterGroups());
        filterView.setCallback(this);

        filterView.setOnFilterParamChangedListener(new ControlPanelFilterView.FilterParamListener() {
            // Values that arrive while the control is being dragged are ignored; only the
            // committed value triggers a send.
            @Override
            public void onParamChanged(int value) {

            }

            // The committed value is not passed on. The listener receives the same currentFilter
            // again.
            @Override
            public void onParamCommitted(int value) {
                if (filterListener != null && currentFilter != null)
                    filterListener.onFilterSelected(currentFilter);
            }
        });
    }

    @Override
    protected int getGuideFrom() {
        return 4;
    }

    @Override
    public void setEnterFuncData(String title) {
        // Before inflation this call does nothing.
        if (filterView != null)
            filterView.selectTitle(title);
    }

    public void setFilter(GPUImageFilter filter) {
        // Ignored when filter is null or the panel is not inflated yet; otherwise the panel
        // selects its entry matching filter.
        if (filter != null && filterView != null) {
            filterView.selectMatchingFilter(filter);
        }
    }

    @Override
    public void resetState() {
        // Unlike setFilter, filterView is not null-checked here, so this must run after inflation.
        filterView.resetState();
        filterView.setData(AppStatsInitializer.getInstance().loadFilterGroups(true));
    }

    @Override
    public void onFilterSelected(FilterItem item) {
        // A null item is ignored and leaves the current name and filter as they were.
        if (null == item)
            return;

        EventTracker2.event("collage_single_filter_c")
                .put("eb_key1", item.title)
                .send();
        currentFilterName = item.title;
        currentFilter = item.filter;
        // The listener is optional; without one, the choice is only stored and logged.
        if (filterListener != null)
            filterListener.onFilterSelected(item.filter);

    }

    @Override
    public void dismissPopup() {
        if (storeListener != null)
            storeListener.onTabSelected(2);
    }

    public String getCurrentFilterName() {
        return currentFilterName;
    }

    public void setOnFilterChangedListener(FilterSelectListener listener) {
        this.filterListener = listener;
    }

    public void setStoreEnterClickListenter(StoreActivity.TabSelectListener listener) {
        this.storeListener = listener;
    }

    @Override
    protected void hideGuide() {
        super.hideGuide();
        // Also stops any scroll still running in the panel.
        filterView.stopScrolling();
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{
                R.id.rv_filter_title,
                R.id.rv_filter_content
        };
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The panel is reset whenever the bar stops being visible. The null check covers calls
        // made before inflation.
        if (filterView != null && visibility != View.VISIBLE)
            filterView.resetState();
    }

    /**
     * Does the same reload as resetState, then sends the default filter to the listener.
     * currentFilter and currentFilterName are not updated, so a later commit sends the last picked
     * filter, or nothing if none was picked.
     */
    public void initView() {
        filterView.resetState();
        filterView.setData(AppStatsInitializer.getInstance().loadFilterGroups(true));
        if (filterListener != null) {
            filterListener.onFilterSelected(AppStatsInitializer.gpuFilter.filter);
        }

    }

    public interface FilterSelectListener {
        void onFilterSelected(GPUImageFilter filter);
    }
}
