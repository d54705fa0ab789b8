/*
 * Editing bar with a font tab and a colour tab that share one horizontal RecyclerView by swapping
 * its adapter. Tapping an entry applies a typeface or colour to the bean currently held by the
 * attached TextAdditiveView. A font change also rescales the bean's box by the change in text
 * width. The bar registers a change listener on that view, so every item deletion resets both
 * lists to their first entry and returns to the font tab. Tracking event names depend on whether
 * barType is EDIT or not.
 */
package com.module.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.AppApplication;
import com.module.edit.adapter.ImageTextAdapter;
import com.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.EventTracker2;
import unnamed.TextBean;
import unnamed.ViewHolder;

public class TextChooseBarView extends BaseBarView implements
        View.OnClickListener,
        BaseRecyclerAdapter.OnItemClickListener {
    private AppCompatImageView fontTab;
    private AppCompatImageView colorTab;
    private TextView fontIndicator;
    private TextView colorIndicator;
    private RecyclerView barRecycler;
    private FontAdapter fontAdapter;
    private ColorAdapter colorAdapter;
    private ImageTextAdapter currentAdapter;
    private List<ImageTextAdapter.ImageTextItem> colors;
    private TextAdditiveView additiveView;
    /**
     * Entry 0 uses the system sans-serif face. Every other entry loads its file from assets when
     * the bar is created. Each id equals the entry's position in the list.
     */
    private FontItem[] fonts = new FontItem[]{new FontItem(0, "sans-serif"),
            new FontItem(1, "fonts/Cookie-Regular.ttf"),
            new FontItem(2, "fonts/FontdinerSwanky-Regular.ttf"),
            new FontItem(3, "fonts/UnifrakturCook-Bold.ttf"),
            new FontItem(4, "fonts/AmaticSC-Bold.ttf"),
            new FontItem(5, "fonts/Griffy-Regular.ttf")};
    /**
     * Last chosen positions, reported by the getters and set back to 0 by resetState.
     */
    private int fontPos = 0;
    private int colorPos = 0;

    public TextChooseBarView(Context context) {
        this(context, null);
    }

    public TextChooseBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextChooseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // The colour list is built here in the constructor, so it already exists when
        // onFinishInflate creates the adapters.
        colors = initView();
    }

    @Override
    protected int getEditFun() {
        return R.id.text_choose_bar;
    }

    private List<ImageTextAdapter.ImageTextItem> initView() {
        TypedArray array = getResources().obtainTypedArray(R.array.text_color_array);
        int length = array.length();
        List<ImageTextAdapter.ImageTextItem> items = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            ImageTextAdapter.ImageTextItem item = new ImageTextAdapter.ImageTextItem();
            // Each colour is stored in the item's id. An entry that is not a colour reads as 0.
            item.id = array.getColor(i, 0);
            items.add(item);
        }
        array.recycle();
        return items;
    }

    /**
     * Returns the first colour of the same array, which is the entry that resetState selects.
     */
    public static int defaultColor(Context context) {
        TypedArray array = context.getResources().obtainTypedArray(R.array.text_color_array);
        int defaultColor = array.getColor(0, 0);
        array.recycle();
        return defaultColor;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fontTab = (AppCompatImageView) findViewById(R.id.text_font);
        colorTab = (AppCompatImageView) findViewById(R.id.text_color);
        fontIndicator = (TextView) findViewById(R.id.text_font_indicator);
        colorIndicator = (TextView) findViewById(R.id.text_color_indicator);
        barRecycler = (RecyclerView) findViewById(R.id.text_bar_rv);
        barRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));

        initAdapters();
        fontTab.setOnClickListener(this);
        colorTab.setOnClickListener(this);
        // Goes through selectTab, so the font tab, its indicator and the font adapter are selected
        // on start.
        onClick(fontTab);
        currentAdapter = fontAdapter;
        barRecycler.setAdapter(currentAdapter);
        barRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Logs once each time a scroll settles, with a key saying which list was scrolled.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                EventTracker2.event(barType == BarType.COLLAGE ? "collage_text_slide_o" : "text_slide_o")
                        .put("eb_key1", recyclerView.getAdapter() instanceof FontAdapter ? "style" : "color")
                        .send();
            }
        });
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.text_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.text_bar_rv};
    }

    private void initAdapters() {
        colorAdapter = new ColorAdapter(getContext(), R.layout.item_rv_text_color, colors, 0);
        colorAdapter.setOnItemClickListener(this);
        fontAdapter = new FontAdapter(getContext(), R.layout.item_rv_text_text,
                Arrays.asList(fonts), 0);
        fontAdapter.setOnItemClickListener(this);
    }

    /**
     * barType is read here, so it must be set before this call for the right event names to be
     * chosen. The listener makes each deletion in the view reset this bar.
     */
    public void setTextAdditiveView(TextAdditiveView additiveView) {
        this.additiveView = additiveView;
        this.additiveView.setFucStaticsEventName(barType == BarType.EDIT ? "textbox_c" : "collage_textbox_c");
        this.additiveView.setShowEditDialogEventName(barType == BarType.EDIT ? "textbox_edit_s" : "collage_textbox_edit_s");
        this.additiveView.setEditDialogEventName(barType == BarType.EDIT ? "textbox_edit_c" : "collage_textbox_edit_c");
        this.additiveView.addChangeListener(new TextAdditiveView.OnChangeListener() {
            @Override
            public void onChanged() {
                resetState();
            }
        });
    }

    @Override
    public void onClick(View v) {
        selectTab(v);
    }

    private void selectTab(View v) {
        // A tap on the tab that is already selected changes nothing, so the list is not reset.
        if (v == fontTab && !fontTab.isSelected()) {
            fontTab.setSelected(true);
            fontIndicator.setSelected(true);
            colorTab.setSelected(false);
            colorIndicator.setSelected(false);
            currentAdapter = fontAdapter;
            barRecycler.setAdapter(currentAdapter);

        } else if (v == colorTab && !colorTab.isSelected()) {
            fontTab.setSelected(false);
            fontIndicator.setSelected(false);
            colorTab.setSelected(true);
            colorIndicator.setSelected(true);
            currentAdapter = colorAdapter;
            barRecycler.setAdapter(currentAdapter);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        if (currentAdapter == null) {
            return;
        }
        // The highlight moves even when no bean is attached, and in that case nothing is applied.
        currentAdapter.setSelectedPosition(position);

        if (additiveView == null || additiveView.getTextAdditiveBean() == null) {
            return;
        }

        TextBean textBean = additiveView.getTextAdditiveBean();
        if (fontTab.isSelected()) {
            fontPos = position;
            // Same width ratio as the editor's confirm step. For example, 150 to 180 pixels gives
            // 1.2, and resizeBean caps the box at 0.8 of the view width.
            float before = textBean.getTextWidth();
            // Set font
            textBean.setTypeface(fontAdapter.getItem(position).typeface);
            float rate = 1;
            try {
                rate = textBean.getTextWidth() / before;
            } catch (Exception e) {}
            additiveView.resizeBean(rate);
            if (barType == BarType.EDIT) {
                EventTracker2.event("text_style_c")
                        .put("eb_key1", String.valueOf(position))
                        .send();
            } else {
                EventTracker2.event("collage_text_style_c")
                        .put("eb_key1", String.valueOf(position))
                        .send();
            }
        } else if (colorTab.isSelected()) {
            colorPos = position;
            // Set font color
            textBean.setColor(colorAdapter.getItem(position).id);
            if (barType == BarType.EDIT) {
                EventTracker2.event("text_color_c")
                        .put("eb_key1", String.valueOf(position))
                        .send();
            } else {
                EventTracker2.event("collage_text_color_c")
                        .put("eb_key1", String.valueOf(position))
                        .send();
            }
        }
        // Force to refresh
        additiveView.invalidate();
    }

    @Override
    public void resetState() {
        // The null checks cover calls made before onFinishInflate has created the adapters.
        if (colorAdapter != null) {
            colorAdapter.updateSelection(0);
        }
        if (fontAdapter != null) {
            fontAdapter.updateSelection(0);
        }
        fontPos = 0;
        colorPos = 0;
        // Switches back to the font tab unless it is already selected.
        selectTab(fontTab);
    }

    public int getColorPos() {
        return colorPos;
    }

    public int getFontPos() {
        return fontPos;
    }

    /**
     * Font entry: index and typeface loaded from assets
     */
    static class FontItem extends ImageTextAdapter.ImageTextItem {

        public Typeface typeface;

        FontItem(int id, String name) {
            this.id = id;
            // Id 0 skips the asset lookup, so its name is never read.
            if (id == 0) {
                this.typeface = Typeface.SANS_SERIF;
            } else {
                this.typeface = Typeface.createFromAsset(AppApplication.getAppContext().getAssets(), name);
            }
        }
    }

    /**
     * Adapter of Font
     */
    static class FontAdapter extends ImageTextAdapter<FontItem> {

        public FontAdapter(Context context, int layoutResId, List<FontItem> data, int
                defaultSelected) {
            super(context, layoutResId, data, defaultSelected);
        }

        @Override
        public void bindItem(ViewHolder helper, int position, FontItem item) {
            super.bindItem(helper, position, item);
            TextView textView = helper.getView(R.id.item_text_view);
            // Each entry shows its own typeface, so the list previews the fonts.
            if (item.id == 0) {
                textView.setTypeface(Typeface.SANS_SERIF);
            } else {
                textView.setTypeface(item.typeface);
            }
        }
    }

    static class ColorAdapter extends ImageTextAdapter {
        ColorAdapter(Context context, int layoutResId, List<ImageTextAdapter.ImageTextItem> data, int defaultSelected) {
            super(context, layoutResId, data, defaultSelected);
        }

        @Override
        public void bindItem(ViewHolder helper, int position, ImageTextItem item) {
            super.bindItem(helper, position, item);
            // Each swatch is drawn in the colour stored in the item's id.
            CircleColorView colorView = (CircleColorView) helper.getView(R.id.item_color_view);
            colorView.setColor(item.id);
        }
    }

}
