/*
 * Shows a full-screen popup over the activity, with a preview of one photo and a filter bar.
 * showFilters stores the collage's filter group, the photo's current filter and the photo. render
 * builds a fresh group of the base filters followed by the chosen filter, and applies it through
 * GPUImage. Each pick in the bar renders the preview again. OK renders once more for the listener,
 * and both buttons dismiss.
 */
package com.module.collage.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import camera.photo.beauty.editor.R;

import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.module.edit.view.ItemSelectListener;
import com.module.edit.view.base.BaseBarView;
import com.module.store.activity.StoreActivity;

/**
 * A filter for one collage photo: the photo under the collage's own filters plus the one picked in
 * the single-picture filter bar; OK hands that filter and the filtered photo to the listener.
 */
public class FilterPopup extends PopupWindow implements ItemSelectListener,
        CollageSinglePictureFilterBarView.FilterSelectListener {
    private Activity activity;
    private final ImageView preview;
    private final CollageSinglePictureFilterBarView filterBar;
    private final GPUImage gpuImage;
    private OnFilterResultListener listener;
    private GPUImageFilterGroup baseFilters;
    private GPUImageFilter filter;
    private Bitmap source;

    public FilterPopup(Activity activity) {
        // Full screen and focusable, so touches outside the content stay in the popup.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_collage_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        View content = getContentView();
        preview = (ImageView) content.findViewById(R.id.filter_preview);
        filterBar = (CollageSinglePictureFilterBarView) content.findViewById(R.id.collage_filter_bar);
        filterBar.setBarType(BaseBarView.BarType.EDIT);
        filterBar.setOnEditFinishListener(this);
        filterBar.setOnFilterChangedListener(this);
        gpuImage = new GPUImage(activity);
    }

    /** The host's store entry (TabSelectListener) opens the filter store from the bar. */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (activity instanceof StoreActivity.TabSelectListener) {
            filterBar.setStoreEnterClickListenter((StoreActivity.TabSelectListener) activity);
        }
    }

    public void setOnFilterResultListener(OnFilterResultListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Needs a non-null activity; the popup is anchored at the bottom of its decor view.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** The photo, the collage's filters, and the photo's own filter (null for none). */
    public void showFilters(GPUImageFilterGroup baseFilters, GPUImageFilter filter, Bitmap source) {
        this.baseFilters = baseFilters;
        this.filter = filter;
        this.source = source;
        filterBar.setFilter(filter);
        preview.setImageBitmap(render());
    }

    /** The filter packs changed: the bar lists them again. */
    public void refresh() {
        filterBar.initView();
    }

    public void selectFilter(String title) {
        filterBar.setEnterFuncData(title);
    }

    private Bitmap render() {
        // A new group each time keeps the collage's group unchanged; its filter objects are added
        // as they are.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        if (baseFilters != null) {
            for (GPUImageFilter base : baseFilters.getFilters()) {
                group.addFilter(base);
            }
        }
        if (filter != null) {
            group.addFilter(filter);
        }
        // With no filters the source bitmap itself is returned, not a filtered copy.
        return group.getFilters().isEmpty() ? source : gpuImage.getBitmapWithFilterApplied(source, group);
    }

    @Override
    public void onFilterSelected(GPUImageFilter filter) {
        this.filter = filter;
        // Before showFilters gives a photo, a pick is only stored.
        if (source != null) {
            preview.setImageBitmap(render());
        }
    }

    @Override
    public void onSelect(boolean back, int itemId) {
        // Back, or OK with no photo, dismisses without a result.
        if (!back && listener != null && source != null) {
            listener.onFilterResult(filter, render());
        }
        dismiss();
    }

    public interface OnFilterResultListener {
        void onFilterResult(GPUImageFilter filter, Bitmap filtered);
    }
}
