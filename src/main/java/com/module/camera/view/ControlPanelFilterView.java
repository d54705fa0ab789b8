/*
 * Shows a horizontal strip of filter thumbnails under a strip of category tabs, and keeps the two
 * in step. setData flattens the groups into one list whose item 0 is the shared original filter,
 * and records on each tab the flat index of its first filter. Tab taps, thumbnail taps and camera
 * swipes all end in selectFilter, which moves the selected flag, notifies the adapter and reports
 * the choice through FilterCallback. When the thumbnail strip stops scrolling, the scroll listener
 * picks the tab from the middle visible item. A repeat tap on an adjustable filter toggles a seek
 * bar popup, and its progress is forwarded to FilterParamListener.
 */
package com.module.camera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.IAdjustFilter;
import com.module.camera.controller.CameraGestureHandler;
import com.module.edit.view.SeekBarPopup;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppStatsInitializer;
import unnamed.BaseRecyclerAdapter;
import unnamed.EventTracker2;
import unnamed.FilterGroup;
import unnamed.FilterItem;
import unnamed.ViewHolder;

/**
 * 滤镜控制面板
 */
public class ControlPanelFilterView extends LinearLayout implements CameraGestureHandler.GestureCallback,
        PanelThemeListener, SeekBarPopup.TouchListener, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Flat list holding the original filter at index 0, then each group's items in group order.
     * The same list object is handed to contentAdapter and is later refilled in place rather than
     * replaced.
     */
    private List<FilterItem> filters; // 所有滤镜素材列表
    private FilterTitleAdapter titleAdapter;
    private FilterAdapter contentAdapter;
    private AdjustSeekBarView filterPopup;
    private FilterCallback callback;
    private FilterParamListener paramListener;

    private FilterScrollListener scrollListener = new FilterScrollListener();
    private RecyclerView titleRecycler;
    private RecyclerView contentRecycler;
    private LinearLayoutManager titleLayoutManager;
    private LinearLayoutManager contentLayoutManager;
    private ImageView storeImage;

    private int currentTitleIndex;       // 当前选中的分类标签索引
    private int currentIndex;            // 当前选中的滤镜素材索引
    private FilterItem currentFilter;    // 当前选中的滤镜素材
    private List<FilterTitle> titleItems; // 分类标签列表
    /**
     * Chooses which analytics event names the store, tab and scroll handlers send; it defaults to
     * CAMERA.
     */
    private FilterPosition position = FilterPosition.CAMERA;
    private String selectedTitleName;

    public void setPosition(FilterPosition position) {
        this.position = position;
    }

    public ControlPanelFilterView(Context context) {
        this(context, null);
    }

    public ControlPanelFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Starts with the shared original filter, so getCurrentFilter and the store event have a
        // value before setData or any selection.
        currentFilter = AppStatsInitializer.gpuFilter;
        initViews();

    }


    private void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_camera_panel_filter_view, this);

        titleRecycler = (RecyclerView) findViewById(R.id.rv_filter_title);
        titleLayoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
        titleRecycler.setLayoutManager(titleLayoutManager);

        contentRecycler = (RecyclerView) findViewById(R.id.rv_filter_content);

        // 禁用预加载
        contentLayoutManager = new CenterLayoutManager(getContext(), HORIZONTAL, false);
        contentLayoutManager.setItemPrefetchEnabled(false);

        contentRecycler.setLayoutManager(contentLayoutManager);

        contentRecycler.addOnScrollListener(scrollListener);

        storeImage = (ImageView) findViewById(R.id.store_img);
        // Store button: sends an event named after position, carrying the current filter's title
        // or "Original", then asks the callback to dismiss its popup.
        storeImage.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                EventTracker2.event(position == FilterPosition.CAMERA ? "camera_filter_shop_c" :
                        (position == FilterPosition.EDIT ? "filter_shop_c" :
                                (position == FilterPosition.COLLAGE_BASE ? "collage_filter_shop_c"
                                        : "collage_single_filter_shop_c")))
                        .put("eb_key1", currentFilter == null ? "Original" : currentFilter.title)
                        .send();

                if (callback != null) {
                    callback.dismissPopup();
                }
            }
        });
    }

    /**
     * Posts onTitleSelected for each tab whose key equals titleKey, so it runs later from the
     * view's message queue rather than inside the caller. The Original tab is built with a null
     * key, so it never matches. Nothing happens before setData has built titleItems.
     */
    public void selectTitle(String titleKey) {
        if (titleKey == null) {
            return;
        }
        selectedTitleName = titleKey;
        if (titleItems != null) {
            for (int i = 0; i < titleItems.size(); i++) {
                if (TextUtils.equals(titleItems.get(i).key, titleKey)) {
                    final int index = i;
                    contentRecycler.post(new Runnable() {
                        @Override public void run() {
                            onTitleSelected(index);
                        }
                    });
                }
            }
        }
    }

    public void selectMatchingFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        if (titleItems != null && filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                GPUImageFilter itemFilter = filters.get(i).filter;
                // Matching is by filter class name, not by instance. Only the first match posts a
                // selectFilter call.
                if (TextUtils.equals(filter.getClass().getName(), itemFilter.getClass().getName())) {
                    final int index = i;
                    post(new Runnable() {
                        @Override public void run() {
                            // Checked again because filters can be refilled between posting and
                            // running.
                            if (filters != null && index < filters.size()) {
                                selectFilter(index);
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * 设置资源数据，初始化视图
     */
    public void setData(List<FilterGroup> templates) {
        // Selection restarts at the original filter and the Original tab, matching the selected
        // flags set just below.
        currentTitleIndex = 0;
        currentIndex = currentTitleIndex;

        // 遍历每个标签，生成滤镜列表和标签列表
        List<FilterItem> filters = new ArrayList<>();
        AppStatsInitializer.gpuFilter.selected = true;
        filters.add(AppStatsInitializer.gpuFilter);

        int totalSize = templates.size();
        titleItems = new ArrayList<>(totalSize + 1);

        FilterTitle filterTitle = new FilterTitle("Original", true, 0);
        titleItems.add(filterTitle);

        for (int i = 0; i < totalSize; i++) {
            FilterGroup templatePackage = templates.get(i);
            FilterTitle title = new FilterTitle(templatePackage.title, templatePackage.key);
            // The flat index of a group's first item is the list size before that group is
            // appended. Example: groups of 3 and 4 items give tabs starting at 0 (Original), 1 and
            // 4, and eight filters in all.
            title.firstFilterIndex = filters.size();
            filters.addAll(templatePackage.items);
            titleItems.add(title);
        }

        // 更新内容和标签列表
        updateFilters(filters);

        titleAdapter = new FilterTitleAdapter(getContext(), titleItems);
        titleRecycler.setAdapter(titleAdapter);
        // Tab taps go through onTitleSelected, while the view itself listens to the thumbnail
        // adapter.
        titleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                onTitleSelected(position);
            }
        });
    }

    /**
     * 点击标签回调
     */
    private void onTitleSelected(int position) {
        // Tapping the tab that is already highlighted does nothing.
        if (position == currentTitleIndex) {
            return;
        }

        int firstIndex = titleItems.get(position).firstFilterIndex;
        // 避免手动点击选中0标签后触发滑动判断
        scrollListener.setScrollToStartPending(position == 0);
        // Only the Original tab arms the flag. The idle handler then highlights tab 0 once the
        // strip reaches the start, instead of using the middle visible item, which may belong to
        // the next group.
        contentRecycler.smoothScrollToPosition(firstIndex);
        // Selects the tab's first filter. The tab highlight itself is moved by selectFilter when
        // that item is on screen, or by the scroll listener once scrolling stops.
        selectFilter(firstIndex);

        // currentFilter has just been set by selectFilter, so the tapped tab's title is what is
        // normally reported.
        EventTracker2.event(this.position == FilterPosition.CAMERA ? "camera_filter_class_c" :
                (this.position == FilterPosition.EDIT ? "filter_class_c" :
                        ((this.position == FilterPosition.COLLAGE_BASE ? "collage_filter_class_c" : "collage_single_filter_class_c"))))
                .put("eb_key1", currentFilter == null ? "Original" : titleItems.get(position).title)
                .send();
    }

    /**
     * 根据最新的滤镜列表数据，更新内容列表
     */
    private void updateFilters(List<FilterItem> filters) {
        // The first call creates the list. Later calls empty it and notify before refilling it, so
        // the adapter never binds against stale positions.
        if (this.filters == null) {
            this.filters = new ArrayList<>(filters.size());
        } else {
            this.filters.clear();
            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            }
        }

        this.filters.addAll(filters);
        // The adapter is created once. Later data only triggers a full refresh and a jump back to
        // the first item.
        if (contentAdapter == null) {
            contentAdapter = new FilterAdapter(getContext(), this.filters);
            contentAdapter.setOnItemClickListener(this);
            contentRecycler.setAdapter(contentAdapter);
        } else {
            contentAdapter.notifyDataSetChanged();
            contentRecycler.scrollToPosition(0);
        }
    }

    public void setFirstFilterItem(int index) {
        // Out-of-range indices, and calls before setData, are ignored.
        if (filters == null || (index < 0 || index > filters.size() - 1)) {
            return;
        }
        selectFilter(index);
    }

    private void selectFilter(int index) {
        // lastItem is read before currentIndex changes because it is still needed for the
        // filterType comparison afterwards.
        FilterItem typedItem = filters.get(index);
        FilterItem lastItem = filters.get(currentIndex);
        // Repeating the current selection never reaches the callback.
        if (index == currentIndex) {
            // 重复点击可调节的滤镜时，切换参数面板的显示
            if (typedItem.filter instanceof IAdjustFilter) {
                showAdjustPopup((IAdjustFilter) typedItem.filter);
            }
            return;
        }

        // 切换滤镜前关闭参数面板
        dismissPopup();

        // 更新当前选中内容
        if (currentIndex >= 0) {
            lastItem.selected = false;
            contentAdapter.notifyItemChanged(currentIndex);
        }
        typedItem.selected = true;
        contentAdapter.notifyItemChanged(index);
        currentIndex = index;

        // If the item is on screen no scroll happens, so the tab is moved here, using the item's
        // filterType as a tab index. An off-screen item is scrolled to the centre instead, and the
        // scroll listener's idle handler picks the tab afterwards.
        if (index <= contentLayoutManager.findLastVisibleItemPosition()
                && index >= contentLayoutManager.findFirstVisibleItemPosition()) {
            // 分类变化时更新标题选中状态
            if (typedItem.filterType != lastItem.filterType) {
                highlightTitle(typedItem.filterType);
            }
        } else {
            // 内容滚动到中间
            contentRecycler.smoothScrollToPosition(index);
        }

        // The callback receives the new item before currentFilter is updated.
        if (callback != null) {
            callback.onFilterSelected(typedItem);
        }
        currentFilter = typedItem;
    }

    private void showAdjustPopup(IAdjustFilter adjustFilter) {
        // The popup is created lazily with this view as its touch listener, so its seek bar events
        // arrive in onProgressChanged2 and onStopTracking.
        if (filterPopup == null) {
            filterPopup = new AdjustSeekBarView(getContext(), this);
        }

        // Toggle: an open popup is closed, and a closed one is shown for this filter.
        if (filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else {
            filterPopup.show(this, adjustFilter);
        }
    }


    public void dismissPopup() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    /**
     * 查找指定实际索引对应的标签索引
     */
    private int findTitleIndex(int filterIndex) {
        // Returns the last tab whose first index is not past filterIndex. With tab starts 0, 1 and
        // 4: index 4 hits tab 2 exactly; index 2 stops at tab 2 (4 > 2) and returns 1; index 6
        // passes every tab and falls through to the last tab, 2.
        int size = titleItems.size();
        for (int i = 0; i < size; i++) {
            FilterTitle item = titleItems.get(i);
            int index = item.firstFilterIndex;
            if (filterIndex <= index) {
                return filterIndex != index ? i - 1 : i;
            }
        }
        return size - 1;
    }

    /**
     * 高亮指定索引的分类标签
     */
    private void highlightTitle(int index) {
        // Skips the current tab, calls before setData, and out-of-range indices, which also covers
        // filterType values that are not tab positions.
        if (index == currentTitleIndex || titleItems == null
                || (index < 0 || index > titleItems.size() - 1)) {
            return;
        }

        // 更新相关UI选中状态
        titleItems.get(currentTitleIndex).selected = false;
        titleItems.get(index).selected = true;
        titleAdapter.notifyItemChanged(currentTitleIndex);
        titleAdapter.notifyItemChanged(index);

        // UI上标签滚动到指定位置
        if (index >= titleLayoutManager.findLastVisibleItemPosition()
                || index <= titleLayoutManager.findFirstVisibleItemPosition()) {
            titleRecycler.smoothScrollToPosition(index);
        }

        // Set last, because the old value is needed above to deselect and notify the previous tab.
        currentTitleIndex = index;
    }

    @Override public void onThemeChanged(int newTheme) {
        // A theme change closes the adjust popup and passes the mode on to both adapters.
        if (filterPopup != null) {
            dismissPopup();
        }
        if (titleAdapter != null) {
            titleAdapter.setThemeMode(newTheme);
        }
        if (contentAdapter != null) {
            contentAdapter.setThemeMode(newTheme);
        }
    }

    /**
     * 左右滑动切换时复用此方法
     */
    @Override public void onItemClick(View view, int position) {
        // Thumbnail taps and swipes that arrive before setData are ignored.
        if (filters == null) {
            return;
        }
        selectFilter(position);
    }


    @Override public void onSwipeLeft() {
        // A left swipe moves to the next filter, wrapping from the last one back to the original.
        onItemClick(null, getWrappedIndex(1));
    }

    @Override public void onSwipeRight() {
        onItemClick(null, getWrappedIndex(-1));
    }

    /**
     * Adds size before the modulo so that a negative offset wraps instead of going negative. With
     * 8 filters, index 0 and offset -1 give (0 - 1 + 8) % 8 = 7, and index 7 with offset 1 gives
     * 0.
     */
    private int getWrappedIndex(int offset) {
        if (filters == null) {
            return currentIndex;
        }
        int size = filters.size();
        return (currentIndex + offset + size) % size;
    }


    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }


    public FilterItem getCurrentFilter() {
        return currentFilter;
    }

    public void stopScrolling() {
        // Stopping a moving content strip puts it into the idle state, which runs the tab
        // calibration in FilterScrollListener.
        dismissPopup();
        if (contentRecycler != null) {
            contentRecycler.stopScroll();
        }
        if (titleRecycler != null) {
            titleRecycler.stopScroll();
        }
    }

    /**
     * Brings the selected filter into view when the panel opens.
     */
    public void onPanelOpened() {
        if (contentRecycler != null && filters != null) {
            // Jumps to currentIndex without animation and leaves the tab highlight as it is.
            contentRecycler.scrollToPosition(currentIndex);
        }
    }

    /**
     * Back to the original filter with nothing else selected and no bar open, before the panel
     * is hidden or reloaded.
     */
    public void resetState() {
        dismissPopup();
        // Clears the old flag before setting item 0's, which also gives the right result when
        // currentIndex is already 0.
        if (filters != null && currentIndex < filters.size()) {
            filters.get(currentIndex).selected = false;
            filters.get(0).selected = true;
            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            }
        }
        if (titleItems != null && currentTitleIndex < titleItems.size()) {
            titleItems.get(currentTitleIndex).selected = false;
            titleItems.get(0).selected = true;
            if (titleAdapter != null) {
                titleAdapter.notifyDataSetChanged();
            }
        }
        // The indices are reset only after the flags, because their old values locate the items to
        // clear.
        currentIndex = 0;
        currentTitleIndex = 0;
        currentFilter = AppStatsInitializer.gpuFilter;
    }

    @Override public void onStartTracking(SeekBar seekBar) {
    }

    /**
     * Always reports not busy to the popup.
     */
    @Override public boolean isBusy() {
        return false;
    }

    /**
     * Live progress while dragging; onStopTracking delivers the final value when the finger lifts.
     */
    @Override public void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser) {
        if (paramListener != null) {
            paramListener.onParamChanged(progress);
        }
    }

    @Override public void onStopTracking(SeekBar seekBar) {
        if (paramListener != null) {
            paramListener.onParamCommitted(seekBar.getProgress());
        }
    }

    public void setOnFilterParamChangedListener(FilterParamListener listener) {
        this.paramListener = listener;
    }

    public interface FilterParamListener {

        void onParamChanged(int progress);

        /**
         * 松手时候的回调
         *
         * @param progress 当前的进度值
         */
        void onParamCommitted(int progress);
    }


    /**
     * Thumbnail adapter. Each row shows the filter's icon, its title in the current theme colour,
     * and a divider that appears only on item 0, the original filter.
     */
    public class FilterAdapter extends BaseRecyclerAdapter<FilterItem> {

        private int normalTitleColor;

        FilterAdapter(Context context, List<FilterItem> data) {
            super(context, data);
            loadNormalColor();
        }

        private void loadNormalColor() {
            normalTitleColor = context.getResources().getColor(R.color.filter_title_normal);
        }

        @Override public int getItemLayoutId(int viewType) {
            return R.layout.item_rv_filter;
        }

        @Override public void bindItem(ViewHolder holder, int position, FilterItem item) {
            holder.getView(R.id.item_filter_divider)
                    .setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            FilterImageView imageView = (FilterImageView) holder.getView(R.id.item_filter_img);
            imageView.setFilter(item, position);
            // The icon is decoded from the item's own resources on every bind.
            Bitmap bitmap = BitmapFactory.decodeResource(item.resources, item.iconResId);
            imageView.setImageBitmap(bitmap);

            TextView textView = holder.getView(R.id.item_filter_txt);
            textView.setTextColor(normalTitleColor);
            textView.setText(item.title);
        }


        void setThemeMode(int newTheme) {
            // 全屏模式下文字颜色为白色
            if (newTheme == 2) {
                normalTitleColor = Color.WHITE;
            } else {
                loadNormalColor();
            }
            // Rebinds every row so the new colour reaches the items already visible.
            notifyDataSetChanged();
        }
    }

    /**
     * Tab adapter. The text colour comes from a state list driven by setSelected, and the
     * indicator is visible only under the selected tab.
     */
    public static class FilterTitleAdapter extends BaseRecyclerAdapter<FilterTitle> {

        private ColorStateList titleColors;
        private boolean fullMode;

        FilterTitleAdapter(Context context, List<FilterTitle> data) {
            super(context, data);
            loadColorStates();
        }

        private void loadColorStates() {
            titleColors = context.getResources().getColorStateList(
                    R.color.selector_panel_filter_title);
        }

        @Override public int getItemLayoutId(int viewType) {
            return R.layout.item_rv_filter_title;
        }

        @Override public void bindItem(ViewHolder holder, int position, FilterTitle item) {
            TextView titleTxt = holder.getView(R.id.item_filter_title_txt);
            titleTxt.setTextColor(titleColors);
            titleTxt.setSelected(item.selected);
            titleTxt.setText(item.title);

            TextView indicator = holder.getView(R.id.item_filter_title_indicator);
            indicator.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            // The indicator's enabled state follows the theme: it is disabled in full mode (theme
            // 2).
            indicator.setEnabled(!fullMode);
        }

        void setThemeMode(int newTheme) {
            // Reset first, so any theme other than 2 leaves full mode.
            fullMode = false;
            if (newTheme == 2) {
                titleColors = context.getResources().getColorStateList(
                        R.color.selector_panel_filter_title_full);
                fullMode = true;
            } else {
                loadColorStates();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 实现一个始终将内容滚动到中间的LayoutManager
     */
    public class CenterLayoutManager extends LinearLayoutManager {

        public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class CenterSmoothScroller extends LinearSmoothScroller {

            CenterSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Moves the view so its centre meets the box centre, ignoring snapPreference.
                // Example: a box of 0..1000 (centre 500) and a view of 800..1000 (centre 900) give
                // 500 - 900 = -400, shifting the view 400 px toward the start.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        }
    }

    /**
     * 用于收敛状态的LayoutManager
     */
    public class SnappingLinearLayoutManager extends LinearLayoutManager {

        protected SnappingLinearLayoutManager() {
            // Built with a null context; the scroller takes its context from the RecyclerView at
            // scroll time.
            super(null);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new SnappingSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class SnappingSmoothScroller extends LinearSmoothScroller {
            public SnappingSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction comes from the enclosing layout manager's own computation.
                return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // -1 is LinearSmoothScroller.SNAP_TO_START, so the target ends aligned with the
                // top edge.
                return -1;
            }
        }
    }


    /**
     * 内容列表的滚动监听，停止滚动时同步选中的分类标签，同时记录滚动方向
     */
    public class FilterScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Set from the last onScrolled dx, where a dx of 0 also records 0.
         */
        private int scrollState; // 0-scrollLeft 1-scrollRight
        private boolean scrollToStartPending;

        @Override public void onScrollStateChanged(RecyclerView rv, int state) {
            super.onScrollStateChanged(rv, state);
            switch (state) {
                // Each time scrolling stops, sends a slide event and works out the tab again from
                // what is visible.
                case RecyclerView.SCROLL_STATE_IDLE:
                    EventTracker2.event(position == FilterPosition.CAMERA ? "camera_filter_slide_o" :
                            (position == FilterPosition.EDIT ? "filter_slide_o" :
                                    ((position == FilterPosition.COLLAGE_BASE ? "collage_filter_slide_o" : "collage_single_filter_slide_o"))))
                            .send();

                    int first = contentLayoutManager.findFirstVisibleItemPosition();
                    int last = contentLayoutManager.findLastVisibleItemPosition();
                    int total = contentLayoutManager.getItemCount();

                    // 点击标签后会触发一次相同的判断，此处根据flag忽略
                    if (scrollToStartPending && first == 0) {
                        highlightTitle(0);
                        scrollToStartPending = false;
                        break;
                    }

                    // 取可见范围的中间项，手动校准标签
                    int index = first + Math.round((last - first) / 2f);
                    // Example: first 3 and last 6 give 3 + round(1.5) = 5, and the tab that
                    // contains item 5 is then highlighted.
                    int titleIndex = findTitleIndex(index);
                    highlightTitle(titleIndex);
                    break;
            }
        }

        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollState = dx > 0 ? 1 : 0;
        }

        public void setScrollToStartPending(boolean pending) {
            scrollToStartPending = pending;
        }
    }


    /**
     * Selects the family of analytics event names. COLLAGE_SINGLE_PICTURE is the fallback at the
     * end of every name chain.
     */
    public enum FilterPosition {

        CAMERA,
        EDIT,
        COLLAGE_BASE,
        COLLAGE_SINGLE_PICTURE,
    }


    /**
     * One category tab. For group tabs, setData fills in firstFilterIndex after construction.
     */
    public static class FilterTitle {

        public String title;
        public String key;
        public boolean selected = false; // 标签是否选中
        public int firstFilterIndex;     // 该分类第一个滤镜的索引

        /**
         * Group tab: starts unselected, and firstFilterIndex is assigned afterwards.
         */
        public FilterTitle(String title, String key) {
            this.title = title;
            this.key = key;
        }

        /**
         * Used for the Original tab, which is left without a key.
         */
        public FilterTitle(String title, boolean selected, int firstFilterIndex) {
            this.title = title;
            this.selected = selected;
            this.firstFilterIndex = firstFilterIndex;
        }
    }

    /**
     * Implemented by the host. onFilterSelected fires on each change of selection, and
     * dismissPopup fires when the store button is tapped.
     */
    public interface FilterCallback {

        void onFilterSelected(FilterItem filter);

        void dismissPopup();

    }
}
