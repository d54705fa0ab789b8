/*
 * Shows a list of items, each with an optional image and optional text label, and keeps at most
 * one item highlighted. Selection lives in two places that must agree: the `selected` flag on each
 * item, which `bindItem` reads when drawing a row, and `selectedPosition`, which `getSelectedItem`
 * reads. `setSelectedPosition` changes them by refreshing only the rows that changed.
 * `updateSelection` resets every item and redraws the whole list.
 */
package com.module.edit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.ViewHolder;

public class ImageTextAdapter<T extends ImageTextAdapter.ImageTextItem> extends BaseRecyclerAdapter<T> {

    private int itemLayoutId;
    private int selectedPosition = 0;

    public ImageTextAdapter(Context context, int layoutId, List<T> data) {
        super(context, data);
        itemLayoutId = layoutId;
        // No item is marked here, so `getSelectedItem` returns null until a selection is made.
        selectedPosition = -1;
    }

    public ImageTextAdapter(Context context, int layoutId, List<T> data, int selectIndex) {
        super(context, data);
        itemLayoutId = layoutId;
        markSelected(selectIndex);
        // The field starts at 0, so with -1 the call below still sees a change: it clears any
        // flags already set in the data and stores -1. Without it, `getSelectedItem` would return
        // item 0.
        if (selectIndex == -1) {
            setSelectedPosition(-1);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return itemLayoutId;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, T item) {
        // The row and both child views get the same selected state, so selector drawables on any
        // of them follow the highlight.
        holder.getItemView().setSelected(item.selected);

        View imageIcon = holder.getView(R.id.item_img);
        if (imageIcon != null) {
            // A resource id of 0 means there is no image; the view is hidden with GONE so it takes
            // no space.
            imageIcon.setVisibility(item.imageRes == 0 ? View.GONE : View.VISIBLE);
            if (item.imageRes != 0) {
                ((ImageView) imageIcon).setImageResource(item.imageRes);
            }
            imageIcon.setSelected(item.selected);
        }

        View text = holder.getView(R.id.item_txt);
        if (text != null) {
            // The same rule applies to the label: a text id of 0 hides it.
            text.setVisibility(item.textRes == 0 ? View.GONE : View.VISIBLE);
            if (item.textRes != 0) {
                ((TextView) text).setText(item.textRes);
            }
            text.setSelected(item.selected);
        }
    }

    public T getItem(int position) {
        // Returns null for a null or empty list or a position past the end.
        if (dataList == null || dataList.size() <= 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    /**
     * Only sets the new flag and leaves other items unchanged, so callers must clear old flags
     * first. A non-negative index must be within the list.
     */
    private void markSelected(int index) {
        if (index == -1) {
            return;
        }

        selectedPosition = index;
        dataList.get(selectedPosition).selected = true;
    }

    public void setSelectedPosition(int position) {
        // Selecting the row that is already selected does nothing, so no rows are redrawn.
        if (selectedPosition == position)
            return;

        if (position >= 0) {
            // Each row whose flag is cleared is refreshed on its own. For example, moving from 2
            // to 4 refreshes row 2, then row 4.
            for (int i = 0; i < dataList.size(); ++i) {
                if (dataList.get(i).selected) {
                    dataList.get(i).selected = false;
                    notifyItemChanged(i);
                }
            }

            dataList.get(position).selected = true;
            notifyItemChanged(position);
        } else {
            // A negative position only clears the flags, leaving no selection.
            for (int i = 0; i < dataList.size(); ++i) {
                if (dataList.get(i).selected) {
                    dataList.get(i).selected = false;
                    notifyItemChanged(i);
                }
            }
        }

        selectedPosition = position;
    }

    /**
     * Unlike `setSelectedPosition`, this has no early return and rebinds every row, even when the
     * position has not changed.
     */
    public void updateSelection(int position) {
        // Clears selected and checkedIndex on every item; -1 then refreshes the rows with no selection.
        for (ImageTextItem item : dataList) {
            item.reset();
        }

        if (position == -1){
            selectedPosition = -1;
            notifyDataSetChanged();
            return;
        }
        markSelected(position);

        notifyDataSetChanged();
    }

    public ImageTextItem getSelectedItem() {
        if (selectedPosition < 0) {
            return null;
        }
        return dataList.get(selectedPosition);
    }

    public static class ImageTextItem {
        public ImageTextItem() {
        }

        public ImageTextItem(int id, int imageRes, int textRes) {
            this.id = id;
            this.imageRes = imageRes;
            this.textRes = textRes;
        }

        /**
         * Restores the defaults the fields start with: not selected and `checkedIndex` -1.
         */
        public void reset() {
            selected = false;
            checkedIndex = -1;
        }

        public int id;
        public int imageRes;
        public int textRes;
        public boolean selected;
        public int checkedIndex = -1;
    }
}
