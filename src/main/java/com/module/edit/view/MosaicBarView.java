/*
 * A seek-bar panel that lets the user choose a mosaic brush style and brush width, and applies
 * them to a MosaicView. setBarType picks the style list for the bar type, attaches the adapter and
 * decodes the brush bitmaps, so it must run before taps or resetState. setMosaicView supplies the
 * target view; while it is null, the reset, width, mode and tap handlers leave the brush
 * unchanged. The seek bar reports width progress, scaled by 0.6, and mode toggles (1 is the
 * eraser, 2 is the brush). Style taps set the brush and remember it in currentBrush, so leaving
 * eraser mode restores it.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import camera.photo.beauty.editor.R;

import com.module.edit.adapter.ImageTextAdapter;
import com.module.edit.view.base.BaseSeekBarView;
import com.module.edit.view.mosaic.MosaicView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseRecyclerAdapter;
import unnamed.EventTracker2;

public class MosaicBarView extends BaseSeekBarView implements SeekBarPopup.ModeListener,
        BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Ids 0–4: onItemClick maps id 0 to normalBrush and ids 1–4 to bitmapBrush2–5. This list is
     * used for any bar type other than COLLAGE and TEMPLATE.
     */
    private ImageTextAdapter.ImageTextItem[] allStyles = {
            new ImageTextAdapter.ImageTextItem(0, R.drawable.icon_mosaic_style1, 0),
            new ImageTextAdapter.ImageTextItem(1, R.drawable.icon_mosaic_style2, 0),
            new ImageTextAdapter.ImageTextItem(2, R.drawable.icon_mosaic_style3, 0),
            new ImageTextAdapter.ImageTextItem(3, R.drawable.icon_mosaic_style4, 0),
            new ImageTextAdapter.ImageTextItem(4, R.drawable.icon_mosaic_style5, 0),
    };

    /**
     * Same as allStyles without id 0, so the plain mosaic is not offered here; adapter positions
     * are one below the ids (position 0 is id 1).
     */
    private ImageTextAdapter.ImageTextItem[] collageStyles = {
            new ImageTextAdapter.ImageTextItem(1, R.drawable.icon_mosaic_style2, 0),
            new ImageTextAdapter.ImageTextItem(2, R.drawable.icon_mosaic_style3, 0),
            new ImageTextAdapter.ImageTextItem(3, R.drawable.icon_mosaic_style4, 0),
            new ImageTextAdapter.ImageTextItem(4, R.drawable.icon_mosaic_style5, 0),
    };

    /**
     * Same content as collageStyles, used when the bar type is TEMPLATE.
     */
    private ImageTextAdapter.ImageTextItem[] templateStyles = {
            new ImageTextAdapter.ImageTextItem(1, R.drawable.icon_mosaic_style2, 0),
            new ImageTextAdapter.ImageTextItem(2, R.drawable.icon_mosaic_style3, 0),
            new ImageTextAdapter.ImageTextItem(3, R.drawable.icon_mosaic_style4, 0),
            new ImageTextAdapter.ImageTextItem(4, R.drawable.icon_mosaic_style5, 0),
    };

    private ImageTextAdapter adapter;
    private MosaicView mosaicView;

    /**
     * All brushes are created in initView, which setBarType calls, so they stay null until a bar
     * type has been set.
     */
    private MosaicView.MosaicBrush eraserBrush;
    private MosaicView.MosaicBrush normalBrush;
    private MosaicView.MosaicBrush bitmapBrush2;
    private MosaicView.MosaicBrush bitmapBrush3;
    private MosaicView.MosaicBrush bitmapBrush4;
    private MosaicView.MosaicBrush bitmapBrush5;
    /**
     * Brush of the last tapped style; resetState clears it and onModeChanged reads it when leaving
     * eraser mode.
     */
    private MosaicView.MosaicBrush currentBrush;

    /**
     * Adapter position, not item id, of the last tapped style; in COLLAGE position 0 is id 1.
     */
    private int lastPosition = 0;

    public MosaicBarView(Context context) {
        this(context,null);
    }

    public MosaicBarView(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public MosaicBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.mosaic_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.mosaic_bar_rv};
    }

    @Override
    public void setBarType(BarType type) {
        super.setBarType(type);
        // Rebuilds the list on every call; the span count equals the list length, so all styles
        // sit in one row (5 columns for the full list, 4 otherwise).
        RecyclerView rv = findViewById(R.id.mosaic_bar_rv);
        if (barType == BarType.COLLAGE) {
            rv.setLayoutManager(new GridLayoutManager(getContext(), collageStyles.length));
            adapter = new ImageTextAdapter<>(getContext(), R.layout.item_rv_mosaic_bar,
                    new ArrayList<>(Arrays.asList(collageStyles)), 0);
        } else if (barType == BarType.TEMPLATE) {
            rv.setLayoutManager(new GridLayoutManager(getContext(), templateStyles.length));
            adapter = new ImageTextAdapter<>(getContext(), R.layout.item_rv_mosaic_bar,
                    new ArrayList<>(Arrays.asList(templateStyles)), 0);
        } else {
            rv.setLayoutManager(new GridLayoutManager(getContext(), allStyles.length));
            adapter = new ImageTextAdapter<>(getContext(), R.layout.item_rv_mosaic_bar,
                    new ArrayList<>(Arrays.asList(allStyles)), 0);
        }

        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);

        // Brushes are built after the adapter is attached; calling setBarType again re-decodes
        // every brush bitmap.
        initView();
    }

    /**
     * The eraser and plain mosaic brushes take no bitmap; each bitmap brush decodes its own
     * texture resource.
     */
    private void initView() {
        eraserBrush = new MosaicView.MosaicBrush(MosaicView.BrushType.ERASER);

        normalBrush = new MosaicView.MosaicBrush(MosaicView.BrushType.NORMAL_MOSAIC);

        bitmapBrush2 = new MosaicView.MosaicBrush(MosaicView.BrushType.BITMAP_MOSAIC,
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_mosaic_style2));

        bitmapBrush3 = new MosaicView.MosaicBrush(MosaicView.BrushType.BITMAP_MOSAIC,
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_mosaic_style3));

        bitmapBrush4 = new MosaicView.MosaicBrush(MosaicView.BrushType.BITMAP_MOSAIC,
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_mosaic_style4));

        bitmapBrush5 = new MosaicView.MosaicBrush(MosaicView.BrushType.BITMAP_MOSAIC,
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_mosaic_style5));
    }

    public void setMosaicView(MosaicView mosaicView) {
        this.mosaicView = mosaicView;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The mode button group starts invisible, so it is revealed here each time the bar is
        // shown.
        if (visibility == View.VISIBLE) {
            seekBarView.showGroup();
        }
    }

    /**
     * Restores defaults: progress 50 gives width 50 × 0.6 = 30, mode 2 without notifying,
     * selection 0. EDIT starts on the plain brush; other types start on bitmapBrush2, which is
     * position 0 in their lists. Clearing currentBrush makes leaving the eraser fall back to
     * that default until a style is tapped.
     */
    @Override
    public void resetState() {
        currentBrush = null;

        if (mosaicView != null) {
            mosaicView.reset();
            if (barType == BarType.EDIT) {
                mosaicView.setBrush(normalBrush);
            } else {
                mosaicView.setBrush(bitmapBrush2);
            }
            mosaicView.setBrushWidth(50f * 0.6f);
        }
        if (seekBarView != null) {
            seekBarView.setProgress(50);
            seekBarView.setMode(2, false);
        }
        if (adapter != null) {
            adapter.updateSelection(0);
        }
    }

    @Override
    public void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser) {
        if (mosaicView != null) {
            // Width is progress × 0.6, e.g. progress 80 gives a width of 48 and progress 0 gives
            // 0.
            mosaicView.setBrushWidth(progress * 0.6f);
        }
    }

    /**
     * Mode 1 is the eraser; any other mode restores the last picked style, or the bar type's
     * default (normalBrush in EDIT, bitmapBrush2 otherwise) if none was picked since the reset.
     */
    @Override
    public void onModeChanged(int mode) {
        if (mosaicView == null) {
            return;
        }

        if (mode == 1) {
            // Only COLLAGE sends the collage event name; EDIT and TEMPLATE both send
            // "mosaic_eraser_c".
            if (barType == BarType.COLLAGE) {
                EventTracker2.event("collage_mosaic_eraser_c").send();
            } else {
                EventTracker2.event("mosaic_eraser_c")
                        .send();
            }
            mosaicView.setBrush(eraserBrush);
        } else {
            if (currentBrush != null) {
                mosaicView.setBrush(currentBrush);
            } else {
                mosaicView.setBrush(barType == BarType.EDIT ? normalBrush : bitmapBrush2);
            }
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        if (adapter == null || mosaicView == null) {
            return;
        }

        // The toggle is forced back to mode 2 without notifying, because the brush set below
        // already replaces any eraser.
        adapter.setSelectedPosition(position);
        seekBarView.setMode(2, false);

        ImageTextAdapter.ImageTextItem item = adapter.getItem(position);
        // Switches on the item id, not the position, so in COLLAGE or TEMPLATE a tap on position 0
        // selects bitmapBrush2. An id with no case leaves the brush unchanged, but the position is
        // still recorded and the event is still sent.
        switch (item.id) {
            case 0:
                mosaicView.setBrush(normalBrush);
                currentBrush = normalBrush;
                break;
            case 1:
                mosaicView.setBrush(bitmapBrush2);
                currentBrush = bitmapBrush2;
                break;
            case 2:
                mosaicView.setBrush(bitmapBrush3);
                currentBrush = bitmapBrush3;
                break;
            case 3:
                mosaicView.setBrush(bitmapBrush4);
                currentBrush = bitmapBrush4;
                break;
            case 4:
                mosaicView.setBrush(bitmapBrush5);
                currentBrush = bitmapBrush5;
                break;
        }

        // Saved for getStatisticsValue; resetState does not clear it.
        lastPosition = position;
        // COLLAGE and TEMPLATE both send "collage_mosaic_c". The key carries the position, so the
        // same value can name different styles across bar types.
        if (barType == BarType.EDIT) {
            EventTracker2.event("mosaic_c")
                    .put("eb_key1", String.valueOf(position))
                    .send();
        } else {
            EventTracker2.event("collage_mosaic_c")
                    .put("eb_key1", String.valueOf(position))
                    .send();
        }
    }

    /**
     * Position of the last tapped style, 0 if none has been tapped since construction.
     */
    public int getStatisticsValue() {
        return lastPosition;
    }

    @Override
    protected int getEditFun() {
        return R.id.view_mosaic_bar;
    }
}
