/*
 * Lets the user pick a collage background from either a fixed grid of four picture styles or a
 * horizontal list of colors read from a resource array. Both lists share one RecyclerView: the
 * picture and color buttons swap its layout manager and adapter, and the button's selected state
 * later decides how an item click is read. A click moves the highlight to one list, clears it in
 * the other, stores the index, logs an analytics event and passes the drawable or color to the
 * OnBgChangeListener. The picture grid is shown after inflation and again after resetState.
 */
package com.module.collage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.edit.adapter.ImageTextAdapter;
import com.module.edit.adapter.ImageTextAdapter.ImageTextItem;
import com.module.edit.view.CircleColorView;
import com.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.EventTracker2;
import unnamed.ViewHolder;

/**
 * Background bar with a picture grid and a color list.
 */
public class CollageBgBarView extends BaseBarView implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Thumbnails for the picture grid; position i here matches bgImageRes[i], so both arrays must
     * keep the same length and order.
     */
    private ImageTextItem[] mosaicStyles = {
            new ImageTextItem(1, R.drawable.icon_mosaic_style2, 0),
            new ImageTextItem(2, R.drawable.icon_mosaic_style3, 0),
            new ImageTextItem(3, R.drawable.icon_mosaic_style4, 0),
            new ImageTextItem(4, R.drawable.icon_mosaic_style5, 0)
    };
    /**
     * Full background drawables handed to the listener, indexed by the clicked grid position.
     */
    private int[] bgImageRes = {
            R.drawable.bg_mosaic_style2,
            R.drawable.bg_mosaic_style3,
            R.drawable.bg_mosaic_style4,
            R.drawable.bg_mosaic_style5
    };

    private RecyclerView barRecyclerView;
    private ColorAdapter colorAdapter;
    private AppCompatImageView pictureButton;
    private AppCompatImageView colorButton;
    private List<ImageTextItem> colors;
    private ImageTextAdapter picturesAdapter;
    private OnBgChangeListener bgChangeListener;
    private TextView pictureIndicator;
    private TextView colorIndicator;

    /**
     * Last chosen position in each list. resetState resets both to 0.
     */
    private int pictureIndex = 0, colorIndex = 0;

    public CollageBgBarView(Context context) {
        this(context, null);
    }

    public CollageBgBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageBgBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // The color list is built in the constructor so it already exists when onFinishInflate
        // creates the adapters from it.
        colors = initView();
    }

    /**
     * Each entry of the resource array becomes an item whose id holds the color int, with 0 for an
     * entry that is not a color; the TypedArray is recycled once all entries are read.
     */
    private List<ImageTextItem> initView() {
        TypedArray array = getResources().obtainTypedArray(R.array.text_color_array);
        final int length = array.length();
        List<ImageTextItem> data = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            ImageTextItem item = new ImageTextItem();
            item.id = array.getColor(i, 0);
            data.add(item);
        }
        array.recycle();
        return data;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pictureButton = (AppCompatImageView) findViewById(R.id.bg_picture);
        colorButton = (AppCompatImageView) findViewById(R.id.bg_color);
        pictureIndicator = (TextView) findViewById(R.id.bg_picture_indicator);
        colorIndicator = (TextView) findViewById(R.id.bg_color_indicator);
        barRecyclerView = (RecyclerView) findViewById(R.id.bg_bar_rv);
        // The adapters must exist before the following onClick call attaches the picture adapter
        // to the recycler.
        initAdapters();

        pictureButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        // Both buttons start unselected, so this call passes the guard in updateSelection and
        // opens picture mode.
        onClick(pictureButton);

        barRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Events are sent only when scrolling settles, so one fling logs once; the
                // attached adapter's type tells which list was scrolled.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                EventTracker2.event("collage_bg_slide_o")
                        .put("eb_key1", recyclerView.getAdapter() instanceof ColorAdapter ? "color" : "picture")
                        .send();
            }
        });
    }

    private void initAdapters() {
        colorAdapter = new ColorAdapter(getContext(), R.layout.item_rv_collage_bg_color, colors, 0);
        colorAdapter.setOnItemClickListener(this);

        // The picture adapter starts with -1, so no picture is highlighted, while the color
        // adapter starts on position 0; the styles are copied into a new list.
        picturesAdapter = new ImageTextAdapter(getContext(), R.layout.item_rv_collage_pic_bg_bar, new ArrayList<ImageTextItem>(Arrays.asList(mosaicStyles)), -1);
        picturesAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        updateSelection(v);
    }

    private void updateSelection(View v) {
        // The isSelected check makes a tap on the already active button a no-op, so the layout
        // manager and adapter are not rebuilt.
        if (v == pictureButton && !pictureButton.isSelected()) {
            pictureButton.setSelected(true);
            pictureIndicator.setSelected(true);

            colorButton.setSelected(false);
            colorIndicator.setSelected(false);

            // The span count equals the number of styles, so all four thumbnails sit in one row.
            barRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), mosaicStyles.length));
            barRecyclerView.setAdapter(picturesAdapter);
        } else if (v == colorButton && !colorButton.isSelected()) {
            pictureButton.setSelected(false);
            pictureIndicator.setSelected(false);

            colorButton.setSelected(true);
            colorIndicator.setSelected(true);

            barRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
            barRecyclerView.setAdapter(colorAdapter);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (null == picturesAdapter || null == colorAdapter) {
            return;
        }
        // The button state, not the adapter, decides the mode; only the active list keeps a
        // highlight and the other is set to -1.
        if (pictureButton.isSelected()) {
            picturesAdapter.setSelectedPosition(position);
            colorAdapter.setSelectedPosition(-1);
        } else {
            picturesAdapter.setSelectedPosition(-1);
            colorAdapter.setSelectedPosition(position);
        }
        // The bound check keeps the position inside the picture list, which has as many entries as
        // bgImageRes.
        if (pictureButton.isSelected() && position < picturesAdapter.getItemCount()) {
            pictureIndex = position;
            EventTracker2.event("collage_bg_c")
                    .put("eb_key1", "picture")
                    .put("eb_key2", position)
                    .send();
            if (null != bgChangeListener) {
                bgChangeListener.onPictureSelected(bgImageRes[position], position);
            }
        } else if (colorButton.isSelected()) {
            colorIndex = position;
            EventTracker2.event("collage_bg_c")
                    .put("eb_key1", "color")
                    .put("eb_key2", position)
                    .send();
            if (null != bgChangeListener) {
                // The item's id is the color int read in initView; the color adapter shows this
                // same list, so the position indexes it directly.
                bgChangeListener.onColorSelected(colors.get(position).id, position);
            }
        }
    }

    @Override
    protected int getEditFun() {
        return R.id.collage_bg_bar;
    }

    @Override
    public void resetState() {
        if (colorAdapter != null) {
            colorAdapter.updateSelection(0);
        }
        if (picturesAdapter != null) {
            picturesAdapter.updateSelection(0);
        }
        pictureIndex = 0;
        colorIndex = 0;
        updateSelection(pictureButton);
    }

    public void setOnCollageBgChangeListener(OnBgChangeListener bgChangeListener) {
        this.bgChangeListener = bgChangeListener;
    }

    public interface OnBgChangeListener {
        void onPictureSelected(int res, int index);

        void onColorSelected(int color, int index);
    }

    /**
     * Items carry a color int in id, which is painted by the CircleColorView in each row.
     */
    static class ColorAdapter extends ImageTextAdapter {
        ColorAdapter(Context context, int resourceId, List<ImageTextItem> data, int selectedPosition) {
            super(context, resourceId, data, selectedPosition);
        }

        @Override
        public void bindItem(ViewHolder holder, int position, ImageTextItem item) {
            super.bindItem(holder, position, item);
            CircleColorView colorView = (CircleColorView) holder.getView(R.id.item_color_view);
            colorView.setColor(item.id);
        }
    }

}
