/*
 * A vertical tool bar for five image adjustments: brightness, contrast, saturation, sharpness and
 * faint. Tapping an item loads that setting's stored value into the shared seek bar. Moving the
 * seek bar writes the value into both a field here and the attached AdjustFilter, then asks the
 * GPUImageView to draw again. The inner adapter reads the same five fields to print each item's
 * number. When the finger lifts, the filter is passed to the OnAdjustChangedListener. attach must
 * run before the seek bar moves, because onProgressChanged2 calls methods on adjustFilter
 * directly.
 */
package com.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.library.gpuimage.GPUImageView;
import com.module.edit.adapter.ImageTextAdapter;
import com.module.edit.view.base.BaseBarView;
import com.module.edit.view.base.BaseSeekBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AdjustFilter;
import unnamed.BaseRecyclerAdapter;
import unnamed.DetailStatTracker;
import unnamed.EventTracker2;
import unnamed.ViewHolder;

public class AdjustBarView extends BaseSeekBarView implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Ids 0 to 4 are the keys every switch in this class uses. They match the array order, but the
     * handlers read the id from the item, so reordering the array moves an icon without changing
     * which value it edits.
     */
    private ImageTextAdapter.ImageTextItem[] items = {
            new ImageTextAdapter.ImageTextItem(0, R.drawable.icon_adjust_brightness, R.string.adjust_brightness),
            new ImageTextAdapter.ImageTextItem(1, R.drawable.icon_adjust_contrast, R.string.adjust_contrast),
            new ImageTextAdapter.ImageTextItem(2, R.drawable.icon_adjust_saturation, R.string.adjust_saturation),
            new ImageTextAdapter.ImageTextItem(3, R.drawable.icon_adjust_sharpness, R.string.adjust_sharpness),
            new ImageTextAdapter.ImageTextItem(4, R.drawable.icon_adjust_faint, R.string.adjust_faint)
    };
    private ImageTextAdapter adapter;

    private GPUImageView gpuImageView;
    private AdjustFilter adjustFilter;

    /**
     * These five values mirror the attached filter's settings. attach or setAdjustFilter loads
     * them, the seek bar updates them, and the adapter reads them on every bind.
     */
    private int brightness;
    private int contrast;
    private int saturation;
    private int sharpness;
    private int faint;

    public AdjustBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    public AdjustBarView(Context context) {
        this(context, null);
    }

    public AdjustBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview the list is not set up, so adapter stays null and the click
        // and progress handlers return early.
        if (isInEditMode())
            return;

        RecyclerView rv = (RecyclerView) findViewById(R.id.adjust_bar_rv);
        // The span count equals the item count, so all five items sit side by side in one row.
        rv.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        adapter = new AdjustAdapter(getContext(), R.layout.item_rv_adjust_bar,
                new ArrayList<>(Arrays.asList(items)), 0);
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.adjust_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.adjust_bar_rv};
    }

    /**
     * Copies the filter's five current values into the fields and shows the brightness value.
     * Brightness is the first item, which the adapter selects when it is created.
     */
    public void attach(GPUImageView gpuImageView, AdjustFilter adjustFilter) {
        this.gpuImageView = gpuImageView;
        this.adjustFilter = adjustFilter;

        brightness = this.adjustFilter.getBrightness();
        contrast = this.adjustFilter.getContrast();
        saturation = this.adjustFilter.getSaturation();
        sharpness = this.adjustFilter.getSharpness();
        faint = this.adjustFilter.getFaint();

        seekBarView.setProgress(brightness);
    }

    public void setAdjustFilter(AdjustFilter adjustFilter) {
        // The filters are compared by reference, so passing the same filter object again leaves
        // the fields and the seek bar untouched. The GPUImageView set by attach is kept either
        // way.
        if (this.adjustFilter != adjustFilter) {
            this.adjustFilter = adjustFilter;

            brightness = this.adjustFilter.getBrightness();
            contrast = this.adjustFilter.getContrast();
            saturation = this.adjustFilter.getSaturation();
            sharpness = this.adjustFilter.getSharpness();
            faint = this.adjustFilter.getFaint();

            seekBarView.setProgress(brightness);
        }
    }

    @Override
    public void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser) {
        if (adapter == null)
            return;

        // The value edited follows the selected item's id. For example, with contrast selected, a
        // progress of 70 sets contrast to 70 and calls setContrast(70).
        switch (adapter.getSelectedItem().id) {
            case 0:
                brightness = progress;
                adjustFilter.setBrightness(brightness);
                break;

            case 1:
                contrast = progress;
                adjustFilter.setContrast(contrast);
                break;

            case 2:
                saturation = progress;
                adjustFilter.setSaturation(saturation);
                break;

            case 3:
                sharpness = progress;
                adjustFilter.setSharpness(sharpness);
                break;

            case 4:
                faint = progress;
                adjustFilter.setFaint(faint);
                break;
        }

        // Rebinding runs AdjustAdapter.bindItem, which copies the new value into the item and
        // updates its number and visibility.
        adapter.notifyDataSetChanged();

        // The filter change appears on screen only after the GPUImageView renders again.
        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onStopTracking(SeekBar seekBar) {
        // Reported once per drag, when tracking stops, not on each progress step.
        if (adjustChangedListener != null) {
            adjustChangedListener.onAdjustChanged(adjustFilter);
        }
    }

    @Override
    protected int getEditFun() {
        return R.id.adjust_bar;
    }

    @Override
    public void resetState() {
        if (adapter != null) {
            adapter.updateSelection(0);
        }
    }

    @Override
    protected int getGuideFrom() {
        return barType == BaseBarView.BarType.EDIT ? 5 : -1;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null)
            return;

        // The seek bar may be hidden, for example after onVisibilityChanged dismissed it. Tapping
        // an item shows it again with this bar as owner.
        if (!seekBarView.isShowing()) {
            seekBarView.show(this);
        }

        // Must run before the switch. It saves the outgoing item's value and moves the selection,
        // so later progress events edit the tapped item.
        updateItemValue(position);

        ImageTextAdapter.ImageTextItem item = adapter.getItem(position);
        switch (item.id) {
            case 0:
                // The seek bar starts at the item's stored value, so switching between items never
                // resets a setting.
                seekBarView.setProgress(brightness);

                // The EDIT bar logs through DetailStatTracker. Any other bar type sends a
                // collage_adjust_c event with the setting name under eb_key1.
                if (barType == BaseBarView.BarType.EDIT) {
                    DetailStatTracker.logAdjust("brightness");
                } else {
                    EventTracker2.event("collage_adjust_c")
                            .put("eb_key1", "brightness").send();
                }
                break;

            case 1:
                seekBarView.setProgress(contrast);

                if (barType == BaseBarView.BarType.EDIT) {
                    DetailStatTracker.logAdjust("contrast");
                } else {
                    EventTracker2.event("collage_adjust_c")
                            .put("eb_key1", "contrast").send();
                }
                break;

            case 2:
                seekBarView.setProgress(saturation);

                if (barType == BaseBarView.BarType.EDIT) {
                    DetailStatTracker.logAdjust("saturation");
                } else {
                    EventTracker2.event("collage_adjust_c")
                            .put("eb_key1", "saturation").send();
                }
                break;

            case 3:
                seekBarView.setProgress(sharpness);

                if (barType == BaseBarView.BarType.EDIT) {
                    DetailStatTracker.logAdjust("sharpness");
                } else {
                    EventTracker2.event("collage_adjust_c")
                            .put("eb_key1", "sharpness").send();
                }
                break;

            case 4:
                seekBarView.setProgress(faint);

                if (barType == BaseBarView.BarType.EDIT) {
                    DetailStatTracker.logAdjust("faint");
                } else {
                    EventTracker2.event("collage_adjust_c")
                            .put("eb_key1", "faint").send();
                }
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Any visibility other than VISIBLE dismisses and cancels the seek bar owned by this bar.
        if (seekBarView != null && visibility != VISIBLE) {
            seekBarView.dismissAndCancel(this);
        }
    }

    /**
     * Reads the still-selected, outgoing item before the selection moves. For example, with
     * brightness selected at 70, tapping contrast stores 70 in the brightness item's checkedIndex,
     * then selects position 1.
     */
    private void updateItemValue(int position) {
        ImageTextAdapter.ImageTextItem item = adapter.getSelectedItem();
        switch (item.id) {
            case 0:
                item.checkedIndex = brightness;
                break;
            case 1:
                item.checkedIndex = contrast;
                break;
            case 2:
                item.checkedIndex = saturation;
                break;
            case 3:
                item.checkedIndex = sharpness;
                break;
            case 4:
                item.checkedIndex = faint;
                break;
        }

        adapter.setSelectedPosition(position);
    }

    /**
     * Builds name#value pairs in a fixed order. For example, brightness at 60 with the rest at 50,
     * 50, 0 and 0 gives "brightness#60,contrast#50,saturation#50,sharpness#0,faint#0".
     */
    public String getStatisticsValue() {
        StringBuilder builder = new StringBuilder();
        builder.append("brightness#").append(brightness)
                .append(",").append("contrast#").append(contrast)
                .append(",").append("saturation#").append(saturation)
                .append(",").append("sharpness#").append(sharpness)
                .append(",").append("faint#").append(faint);
        return builder.toString();
    }

    /**
     * Optional; while it is null, onStopTracking does nothing.
     */
    private OnAdjustChangedListener adjustChangedListener;

    public void setOnAdjustChangedListener(OnAdjustChangedListener listener) {
        adjustChangedListener = listener;
    }

    public interface OnAdjustChangedListener {
        void onAdjustChanged(AdjustFilter adjustFilter);
    }

    /**
     * An adapter for the five items that adds a numeric value label under each icon, reading the
     * enclosing bar's fields.
     */
    class AdjustAdapter extends ImageTextAdapter {

        public AdjustAdapter(Context context, int resId, List<ImageTextAdapter.ImageTextItem> items, int selectedPosition) {
            super(context, resId, items, selectedPosition);
        }

        @Override
        public void bindItem(ViewHolder holder, int position, ImageTextAdapter.ImageTextItem item) {
            super.bindItem(holder, position, item);

            // Refreshes checkedIndex from the bar's field on every bind, so the label shows the
            // live value even for items that were never tapped.
            switch (item.id) {
                case 0:
                    item.checkedIndex = brightness;
                    break;
                case 1:
                    item.checkedIndex = contrast;
                    break;
                case 2:
                    item.checkedIndex = saturation;
                    break;
                case 3:
                    item.checkedIndex = sharpness;
                    break;
                case 4:
                    item.checkedIndex = faint;
                    break;
            }

            TextView valueTV = holder.getView(R.id.item_value);
            valueTV.setText(String.valueOf(item.checkedIndex));

            updateValueVisibility(valueTV, item);
        }

        private void updateValueVisibility(TextView valueTV, ImageTextAdapter.ImageTextItem item) {
            // Until a filter is attached, the label's visibility is left as it is.
            if (valueTV == null || item == null || adjustFilter == null)
                return;

            // A checkedIndex of -1 hides the label without the default-value check.
            if (item.checkedIndex == -1) {
                valueTV.setVisibility(View.INVISIBLE);
                return;
            }

            boolean isDefaultValue = true;
            switch (item.id) {
                case 0:
                    isDefaultValue = item.checkedIndex == 50;
                    break;
                case 1:
                    isDefaultValue = item.checkedIndex == 50;
                    break;
                case 2:
                    isDefaultValue = item.checkedIndex == 50;
                    break;
                case 3:
                    isDefaultValue = item.checkedIndex == 0;
                    break;
                case 4:
                    isDefaultValue = item.checkedIndex == 0;
                    break;
            }

            // The number is shown only while the item's value differs from the filter's default
            // (50 for brightness, contrast and saturation, 0 for sharpness and faint).
            valueTV.setVisibility(isDefaultValue ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
