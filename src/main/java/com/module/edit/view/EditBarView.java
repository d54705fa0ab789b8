/*
 * Shows a horizontal strip of icon-and-label tool items and reports which tool the user picks. The
 * caller chooses one of three fixed item sets with setBarType. That call builds an
 * ImageTextAdapter over the RecyclerView with id edit_bar_rv inside this layout. A tap goes
 * through onItemClick, which marks the tapped position selected and then passes the item's
 * resource id to the registered listener. The selection, add-item and remove-item methods all act
 * on the adapter built by the latest setBarType call, and each does nothing before that call. Each
 * time scrolling comes to rest, an analytics event named for the bar type is sent.
 */
package com.module.edit.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import camera.photo.beauty.editor.R;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseRecyclerAdapter;
import unnamed.EventTracker2;
import com.module.edit.adapter.ImageTextAdapter;

public class EditBarView extends RelativeLayout implements BaseRecyclerAdapter.OnItemClickListener {

    public enum BarType {
        EDIT,
        COLLAGE,
        TEMPLATE
    }

    /**
     * Returns before changing the selection when no listener is set, so the highlight moves only
     * while someone is listening. The selection is set before the listener runs, so a listener
     * that reads the bar state already sees the new position.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if (adapter == null || clickListener == null) {
            return;
        }
        selectPosition(position);
        clickListener.onItemSelected(adapter.getItem(position).id);
    }

    /**
     * Receives the item's R.id value, not its index, so a given tool reports the same id on every
     * bar. For example, sticker_choose_bar sits at index 0 on the edit bar, index 3 on the collage
     * bar and index 1 on the template bar, but it always reports the same id.
     */
    public interface OnBarItemSelectedListener {
        void onItemSelected(int id);
    }

    /**
     * The edit bar's items; setBarType hands them to the adapter through Arrays.asList.
     */
    private static final ImageTextAdapter.ImageTextItem[] editBarItems = {
            new ImageTextAdapter.ImageTextItem(R.id.sticker_choose_bar, R.drawable.icon_edit_bar_sticker, R.string.edit_bar_sticker),
            new ImageTextAdapter.ImageTextItem(R.id.adjust_bar, R.drawable.icon_edit_bar_adjust, R.string.edit_bar_adjust),
            new ImageTextAdapter.ImageTextItem(R.id.crop_bar, R.drawable.icon_edit_bar_cutting, R.string.edit_bar_crop),
            new ImageTextAdapter.ImageTextItem(R.id.rotate_bar, R.drawable.icon_edit_bar_rotate, R.string.edit_bar_rotate),
            new ImageTextAdapter.ImageTextItem(R.id.filter_bar, R.drawable.icon_edit_bar_filter, R.string.edit_bar_filter),
            new ImageTextAdapter.ImageTextItem(R.id.view_beauty_bar, R.drawable.icon_edit_bar_body, R.string.edit_bar_beauty),
            new ImageTextAdapter.ImageTextItem(R.id.text_choose_bar, R.drawable.icon_edit_bar_text, R.string.edit_bar_text),
            new ImageTextAdapter.ImageTextItem(R.id.view_mosaic_bar, R.drawable.icon_edit_bar_mosaic, R.string.edit_bar_mosaic),
            new ImageTextAdapter.ImageTextItem(R.id.view_blur_bar, R.drawable.icon_edit_bar_vague, R.string.edit_bar_blur),
    };

    /**
     * The collage bar's items; index 8 is the add item, and ensureAddItem reinserts exactly
     * collageBarItems[8], so moving that entry changes what gets inserted.
     */
    private static final ImageTextAdapter.ImageTextItem[] collageBarItems = {
            new ImageTextAdapter.ImageTextItem(R.id.collage_choose_bar, R.drawable.icon_collage_template, R.string.edit_bar_collage),
            new ImageTextAdapter.ImageTextItem(R.id.collage_border_bar, R.drawable.icon_collage_frame, R.string.edit_bar_border),
            new ImageTextAdapter.ImageTextItem(R.id.collage_bg_bar, R.drawable.icon_collage_bg, R.string.edit_bar_background),
            new ImageTextAdapter.ImageTextItem(R.id.sticker_choose_bar, R.drawable.icon_edit_bar_sticker, R.string.edit_bar_sticker),
            new ImageTextAdapter.ImageTextItem(R.id.filter_bar, R.drawable.icon_edit_bar_filter, R.string.edit_bar_filter),
            new ImageTextAdapter.ImageTextItem(R.id.text_choose_bar, R.drawable.icon_edit_bar_text, R.string.edit_bar_text),
            new ImageTextAdapter.ImageTextItem(R.id.view_mosaic_bar, R.drawable.icon_edit_bar_mosaic, R.string.edit_bar_mosaic),
            new ImageTextAdapter.ImageTextItem(R.id.adjust_bar, R.drawable.icon_edit_bar_adjust, R.string.edit_bar_adjust),
            new ImageTextAdapter.ImageTextItem(R.id.collage_media_add, R.drawable.icon_collage_add, R.string.edit_bar_add),

    };

    /**
     * The template bar's items, which include no add item, so ensureAddItem and removeAddItem can
     * only insert or find one if it is added by other means.
     */
    private static final ImageTextAdapter.ImageTextItem[] templateBarItems = {
            new ImageTextAdapter.ImageTextItem(R.id.template_choose_bar, R.drawable.icon_poster_templet_b, R.string.edit_bar_template),
            new ImageTextAdapter.ImageTextItem(R.id.sticker_choose_bar, R.drawable.icon_edit_bar_sticker, R.string.edit_bar_sticker),
            new ImageTextAdapter.ImageTextItem(R.id.filter_bar, R.drawable.icon_edit_bar_filter, R.string.edit_bar_filter),
            new ImageTextAdapter.ImageTextItem(R.id.text_choose_bar, R.drawable.icon_edit_bar_text, R.string.edit_bar_text),
            new ImageTextAdapter.ImageTextItem(R.id.view_mosaic_bar, R.drawable.icon_edit_bar_mosaic, R.string.edit_bar_mosaic),
            new ImageTextAdapter.ImageTextItem(R.id.adjust_bar, R.drawable.icon_edit_bar_adjust, R.string.edit_bar_adjust),

    };

    /**
     * Stays null until the first setBarType call, which guards every public method below; each
     * later setBarType call replaces it.
     */
    private ImageTextAdapter adapter;

    private OnBarItemSelectedListener clickListener;

    public void setOnEditBarClickListener(OnBarItemSelectedListener listener) {
        this.clickListener = listener;
    }

    public EditBarView(Context context) {
        super(context);
    }

    public EditBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Looks up the RecyclerView by id, so this must run after the layout holding edit_bar_rv has
     * been inflated into this view.
     */
    public void setBarType(BarType type) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.edit_bar_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        if (type == BarType.COLLAGE) {
            // The items are copied into an ArrayList because the list that Arrays.asList returns
            // is fixed-size, while ensureAddItem and removeAddItem insert into and remove from the
            // adapter's items.
            ArrayList<ImageTextAdapter.ImageTextItem> items = new ArrayList<>(Arrays.asList(collageBarItems));
            adapter = new ImageTextAdapter<>(getContext(), R.layout.item_rv_collage_bar, items);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            // SCROLL_STATE_IDLE is reached each time a drag or fling settles, so
                            // one event is sent per finished scroll.
                            EventTracker2.event("collage_slide_o").send();
                            break;
                    }

                }
            });
            // Clears any selection and then marks index 0, which is the collage template item, as
            // selected. This does not go through onItemClick, so the listener is not told of this
            // first selection.
            selectPosition(-1);
            selectPosition(0);
        } else if (type == BarType.TEMPLATE) {
            ArrayList<ImageTextAdapter.ImageTextItem> items = new ArrayList<>(Arrays.asList(templateBarItems));
            adapter = new ImageTextAdapter<>(getContext(), R.layout.item_rv_collage_bar, items);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            EventTracker2.event("template_slide_o").send();
                            break;
                    }

                }
            });
            // Marks index 0, the template item, as selected in the same way, again without
            // notifying the listener.
            selectPosition(-1);
            selectPosition(0);
        } else {
            // The edit bar uses a different item layout and gets no starting selection.
            adapter = new ImageTextAdapter<>(getContext(), R.layout.item_rv_edit_bar, Arrays.asList(editBarItems));
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            EventTracker2.event("edit_slide_o").send();
                            break;
                    }

                }
            });
        }
    }

    /**
     * Scans from index 0 and selects the first item whose id matches. An id not on the current bar
     * leaves the selection unchanged.
     */
    public void selectById(int id) {
        if (adapter == null)
            return;

        for (int i = 0, n = adapter.getItemCount(); i < n; ++i) {
            ImageTextAdapter.ImageTextItem item = adapter.getItem(i);
            if (item.id == id) {
                selectPosition(i);
                break;
            }
        }
    }

    /**
     * Passes the position through unchecked; clearSelection uses -1 to mean that nothing is
     * selected.
     */
    public void selectPosition(int position) {
        if (adapter == null)
            return;

        adapter.setSelectedPosition(position);
    }

    public void clearSelection() {
        if (adapter == null)
            return;

        adapter.setSelectedPosition(-1);
    }

    /**
     * Finds the add item by its label resource (edit_bar_add) rather than by its id. If it is
     * already present, nothing is added, so repeated calls never create duplicates. Otherwise it
     * is appended at index count: on the collage bar after removeAddItem, count is 8, so the add
     * item returns to its original last slot.
     */
    public void ensureAddItem() {
        if (adapter == null)
            return;

        int count = adapter.getItemCount();
        boolean canInsert = true;
        ImageTextAdapter.ImageTextItem item;
        for (int i = 0; i < count; ++i) {
            item = adapter.getItem(i);
            if (item.textRes == R.string.edit_bar_add) {
                canInsert = false;
                break;
            }
        }
        if (canInsert) {
            adapter.addItem(count, collageBarItems[8]);
        }
    }

    /**
     * Removes only the first item labelled edit_bar_add and then stops, because removing an item
     * shifts the later indices. If no such item exists, the list is unchanged.
     */
    public void removeAddItem() {
        if (adapter == null)
            return;

        int count = adapter.getItemCount();
        ImageTextAdapter.ImageTextItem item;
        for (int i = 0; i < count; ++i) {
            item = adapter.getItem(i);
            if (item.textRes == R.string.edit_bar_add) {
                adapter.removeItem(i);
                break;
            }
        }
    }
}
