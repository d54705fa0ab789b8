/*
 * Shows the collage template list and a crop ratio button. Templates are given from outside and
 * shown with one extra entry appended; a click on an entry whose view type is TYPE_ENTER opens a
 * store tab, and any other click highlights that template and passes it to the template listener.
 * Each tap on the ratio icon moves to the next crop ratio, updates the icon and label, and tells
 * the ratio listener.
 */
package com.module.collage.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.collage.bean.CropRatio;
import com.module.collage.bean.PolygonList;
import com.module.edit.view.base.BaseBarView;
import com.module.store.activity.StoreActivity.TabSelectListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.CollageTemplateAdapter;
import unnamed.EventTracker2;

public class CollageChooseBarView extends BaseBarView implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    private List<PolygonList> templates;
    private ImageView ratioIcon;
    private TextView radioText;
    /**
     * The ratio the cycle starts from; each tap on the ratio icon replaces it with
     * CropRatio.nextRatio of the current value.
     */
    private CropRatio currentRatio = CropRatio.CropRatioPresets.square;
    private OnTemplateSelectedListener templateListener;
    private OnRatioChangeListener ratioListener;
    private RecyclerView templateRecycler;
    private CollageTemplateAdapter templateAdapter;
    private TabSelectListener storeEnterListener;

    public CollageChooseBarView(Context context) {
        this(context, null);
    }

    public CollageChooseBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageChooseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        ratioIcon = (ImageView) findViewById(R.id.ratio);
        radioText = (TextView) findViewById(R.id.radio_text);
        templateRecycler = (RecyclerView) findViewById(R.id.collage_template_recycler_view);
        // The template recycler gets its horizontal layout here, but its adapter only arrives with
        // setCollageTemplates.
        templateRecycler.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));

        ratioIcon.setOnClickListener(this);
    }

    /**
     * Must be called after inflation, since it uses the recycler found in initView, and with a
     * non-null list; the stored field keeps the caller's list while the adapter gets a copy with
     * one empty PolygonList appended.
     */
    public void setCollageTemplates(List<PolygonList> templates) {
        this.templates = templates;
        List<PolygonList> data = new ArrayList<>();
        data.addAll(this.templates);
        data.add(new PolygonList());
        templateAdapter = new CollageTemplateAdapter(getContext(), data);
        templateAdapter.setOnItemClickListener(this);
        templateRecycler.setAdapter(templateAdapter);
        // The first template is highlighted at start; no listener call is made for it here.
        templateAdapter.setSelectedPosition(0);
    }

    @Override
    public void onItemClick(View view, int position) {
        // An entry of type TYPE_ENTER is not selectable: it logs an event, asks the store listener
        // for tab index 3 and keeps the current highlight.
        if (templateAdapter.getItemViewType(position) == CollageTemplateAdapter.TYPE_ENTER) {
            EventTracker2.event("collage_layout_template_c").send();
            if (null != storeEnterListener) {
                storeEnterListener.onTabSelected(3);
            }
            return;
        }
        if (templateAdapter != null) {
            templateAdapter.setSelectedPosition(position);
            if (null != templateListener) {
                // The template passed on is read back from the adapter at the clicked position,
                // together with that position.
                templateListener.onTemplateSelected(templateAdapter.getItem(position), position);
            }
        }
    }

    public void setOnCollageTemplateSelectedListener(OnTemplateSelectedListener templateListener) {
        this.templateListener = templateListener;
    }

    public void setOnRatioChangeListener(OnRatioChangeListener ratioListener) {
        this.ratioListener = ratioListener;
    }

    /**
     * Switches to the next crop ratio when the ratio icon is clicked.
     */
    @Override
    public void onClick(View v) {
        if (v == ratioIcon) {
            currentRatio = CropRatio.nextRatio(currentRatio);
            // Icon and label come from the new ratio and are updated before the listener runs.
            ratioIcon.setImageResource(currentRatio.iconResId);
            radioText.setText(currentRatio.label);
            if (null != ratioListener) {
                ratioListener.onRatioChanged(currentRatio);
            }
        }
    }

    public interface OnRatioChangeListener {
        void onRatioChanged(CropRatio ratio);
    }

    public interface OnTemplateSelectedListener {
        void onTemplateSelected(PolygonList template, int position);
    }

    public void setStoreEnterClickListenter(TabSelectListener listener) {
        storeEnterListener = listener;
    }
}
