/*
 * A filter panel that wraps a ControlPanelFilterView and applies the chosen filter either straight
 * to a GPUImageView preview or, when no preview or no filter is present, through the
 * filter-changed listener. Filter groups come from AppStatsInitializer's singleton after inflation
 * and are reloaded by initView and resetState. A pick reaches onFilterSelected through the panel's
 * FilterCallback, which logs an event, passes the preview size to size-aware filters, records the
 * filter and its title, and then applies it. Parameter edits re-render the preview as they happen
 * and report the filter to the listener only when committed. The inherited barType decides the
 * event names, the panel position and the guide index.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import camera.photo.beauty.editor.R;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.GPUImageView;
import com.library.gpuimage.OnFilterActualSizeChangeListener;
import com.module.camera.view.ControlPanelFilterView;
import com.module.edit.view.base.BaseBarView;
import com.module.store.activity.StoreActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppStatsInitializer;
import unnamed.EventTracker2;
import unnamed.FilterItem;

public class FilterBarView extends BaseBarView implements ControlPanelFilterView.FilterCallback {

    public interface OnFilterChangedListener {

        void onFilterChanged(GPUImageFilter filterItem);
    }

    private ControlPanelFilterView filterView;
    private OnFilterChangedListener filterChangeListener;
    private StoreActivity.TabSelectListener storeEnterListener;
    private GPUImageFilter currentFilter;
    private GPUImageView gpuImageView;
    /**
     * Starts as "Original" and changes only in onFilterSelected; initView and resetState leave it
     * as it is.
     */
    private String currentFilterName = "Original";

    public FilterBarView(Context context) {
        this(context, null);
    }

    public FilterBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        filterView = (ControlPanelFilterView) findViewById(R.id.filter_view);
        filterView.setData(AppStatsInitializer.getInstance().getFilterGroups());
        filterView.setCallback(this);
        // Each parameter step only re-renders the preview. The listener hears once, at commit, and
        // only after a filter has been picked, because currentFilter is null until then.
        filterView.setOnFilterParamChangedListener(new ControlPanelFilterView.FilterParamListener() {
            @Override
            public void onParamChanged(int position) {
                if (gpuImageView != null) {
                    gpuImageView.requestRender();
                }
            }

            @Override
            public void onParamCommitted(int position) {
                if (filterChangeListener != null && currentFilter != null) {
                    filterChangeListener.onFilterChanged(currentFilter);
                }
            }
        });
    }

    /**
     * The type is set after inflation, so the panel's position follows it here. Any bar type other
     * than EDIT uses the collage position.
     */
    @Override
    public void setBarType(BarType barType) {
        super.setBarType(barType);
        filterView.setPosition(barType == BarType.EDIT ?
            ControlPanelFilterView.FilterPosition.EDIT : ControlPanelFilterView.FilterPosition.COLLAGE_BASE);
    }

    @Override
    public void setEnterFuncData(String funcId) {
        // filterView is null until onFinishInflate, so an earlier call is ignored.
        if (filterView != null) {
            filterView.selectTitle(funcId);
        }
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.filter_label);
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    @Override
    protected void hideGuide() {
        super.hideGuide();
        // Hiding the guide also halts any scrolling that the panel has in progress.
        filterView.stopScrolling();
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.rv_filter_title, R.id.rv_filter_content};
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Resets the panel whenever this view or an ancestor becomes INVISIBLE or GONE. The null
        // check covers calls made before onFinishInflate has run.
        if (filterView != null && visibility != VISIBLE) {
            filterView.resetState();
        }
    }

    /**
     * Resets and reloads the groups, then applies AppStatsInitializer.gpuFilter.filter. The
     * listener is used only when there is no preview. Unlike onFilterSelected, this leaves
     * currentFilter and currentFilterName untouched.
     */
    public void initView() {
        filterView.resetState();
        filterView.setData(AppStatsInitializer.getInstance().loadFilterGroups(true));
        if (gpuImageView != null) {
            gpuImageView.setFilter(AppStatsInitializer.gpuFilter.filter);
            gpuImageView.requestRender();
        } else if (filterChangeListener != null) {
            filterChangeListener.onFilterChanged(AppStatsInitializer.gpuFilter.filter);
        }
    }

    @Override
    public void resetState() {
        filterView.resetState();
        filterView.setData(AppStatsInitializer.getInstance().loadFilterGroups(true));
    }

    @Override
    protected int getGuideFrom() {
        if (barType == BarType.EDIT) {
            return 4;
        }
        return -1;
    }

    @Override
    public void onFilterSelected(FilterItem item) {
        // A null item is ignored completely: no event is sent and the state does not change.
        if (item == null) return;
        if (barType == BarType.EDIT) {
            EventTracker2.event("filter_c")
                .put("eb_key1", item.title)
                .send();
        } else {
            EventTracker2.event("collage_filter_c").put("eb_key1", item.title).send();
        }
        currentFilterName = item.title;
        // Gathers the size-aware filters from a group's merged filters, then adds the item's own
        // filter if it is size-aware itself. A group that implements the interface is therefore
        // added after its members.
        List<OnFilterActualSizeChangeListener> filterList = new ArrayList<>();
        if (item.filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter filter : ((GPUImageFilterGroup) item.filter).getMergedFilters()){
                if (filter instanceof OnFilterActualSizeChangeListener){
                    filterList.add(((OnFilterActualSizeChangeListener)filter));
                }
            }
        }
        if (item.filter instanceof OnFilterActualSizeChangeListener) {
            filterList.add((OnFilterActualSizeChangeListener) item.filter);
        }
        // Each filter gets the full preview rectangle. For a 1080×1440 preview, that is (0, 0,
        // 1080, 1440) with the same width and height. Without a preview, no filter is told its
        // size.
        for (OnFilterActualSizeChangeListener filter:filterList){
            if (gpuImageView != null) {
                RectF rectF = new RectF(0F, 0F, gpuImageView.getWidth(), gpuImageView.getHeight());
                filter.onFilterActualSizeChanged(gpuImageView.getWidth(), gpuImageView.getHeight(), rectF);
            }
        }
        // This is recorded even when item.filter is null, and in that case a later parameter
        // commit reports nothing.
        currentFilter = item.filter;
        // When the preview exists, it takes the filter directly and the listener is skipped. The
        // listener is called only when there is no preview, or when the filter is null; with a
        // preview and a null filter, the listener receives null.
        if (gpuImageView != null && item.filter != null) {
            gpuImageView.setFilter(item.filter);
        } else if (filterChangeListener != null) {
            filterChangeListener.onFilterChanged(item.filter);
        }
    }

    @Override
    public void dismissPopup() {
        if (storeEnterListener != null) {
            storeEnterListener.onTabSelected(2);
        }
    }

    public String getCurrentFilterName() {
        return currentFilterName;
    }

    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        this.filterChangeListener = listener;
    }

    public void setStoreEnterClickListenter(StoreActivity.TabSelectListener listener) {
        storeEnterListener = listener;
    }

    @Override
    protected int getEditFun() {
        // The same id that the filter item reports on the tool bar.
        return R.id.filter_bar;
    }
}
