/*
 * A body-reshaping tool bar with four items (breast, slim, waist, taller) in a single grid row.
 * Tapping an item selects it, resets the shared seek bar to that item's starting value, and
 * switches the attached BeautyView to the matching reshape type. It also shows that item's guide
 * and logs the choice. Seek bar progress, touch start and touch stop are passed straight to the
 * BeautyView. setBeautyView must be called first, because the click and seek bar handlers do
 * nothing while beautyView is null.
 */
package com.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import camera.photo.beauty.editor.R;

import com.module.edit.adapter.ImageTextAdapter;
import com.module.edit.view.base.BaseSeekBarView;
import com.module.edit.view.beauty.BeautyView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseRecyclerAdapter;
import unnamed.DetailStatTracker;

/**
 * @类描述：微整型功能条
 */
public class BeautyBarView extends BaseSeekBarView implements SeekBarPopup.TouchListener, BaseRecyclerAdapter.OnItemClickListener {

    private BeautyView beautyView;

    private ImageTextAdapter.ImageTextItem[] items = {
            new ImageTextAdapter.ImageTextItem(0, R.drawable.icon_body_breast, R.string.body_breast),
            new ImageTextAdapter.ImageTextItem(1, R.drawable.icon_body_slim, R.string.body_slim),
            new ImageTextAdapter.ImageTextItem(2, R.drawable.icon_body_waist, R.string.body_waist),
            new ImageTextAdapter.ImageTextItem(3, R.drawable.icon_body_taller, R.string.body_taller)};
    private ImageTextAdapter adapter;

    public BeautyBarView(Context context) {
        super(context);
    }

    public BeautyBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeautyBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RecyclerView rv = (RecyclerView) findViewById(R.id.body_bar_rv);
        rv.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        adapter = new ImageTextAdapter<>(getContext(), R.layout.item_rv_crop_bar,
                new ArrayList<>(Arrays.asList(items)), 0);
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.body_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.body_bar_rv};
    }

    @Override
    public void resetState() {
        // Returns the seek bar to 0 and the selection to the first item. The BeautyView's current
        // type is left unchanged.
        seekBarView.setProgress(0);

        if (adapter != null) {
            adapter.updateSelection(0);
        }
    }

    public void setBeautyView(BeautyView view) {
        beautyView = view;
    }

    @Override
    public void setEnterFuncData(String dataSource) {
        // A null or empty source selects the first item. Text that is not a number throws
        // NumberFormatException, which is caught and printed, so nothing is selected. Anything
        // thrown inside onItemClick, such as for an index past the four items, is caught the same
        // way.
        dataSource = TextUtils.isEmpty(dataSource) ? String.valueOf(0) : dataSource;
        try {
            int index = Integer.parseInt(dataSource);
            // onItemClick never reads its view argument, so null is passed.
            onItemClick(null, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null || beautyView == null)
            return;

        // Selection uses the list position, while the switch below reads the item's id. The two
        // agree because ids 0 to 3 follow the array order.
        adapter.setSelectedPosition(position);

        ImageTextAdapter.ImageTextItem item = adapter.getItem(position);
        switch (item.id) {
            case 0:
                // Breast and waist start the seek bar at 0; slim and taller start it at 50.
                seekBarView.setProgress(0);
                beautyView.setBeautyType(BeautyView.BeautyType.BUSTY);
                guideController.show(0, this);
                DetailStatTracker.logBody("breast");
                break;

            case 1:
                seekBarView.setProgress(50);
                beautyView.setBeautyType(BeautyView.BeautyType.REFINE);
                guideController.show(1, this);
                DetailStatTracker.logBody("slim");
                break;

            case 2:
                seekBarView.setProgress(0);
                beautyView.setBeautyType(BeautyView.BeautyType.BUTTOCKS);
                guideController.show(2, this);
                DetailStatTracker.logBody("waist");
                break;

            case 3:
                seekBarView.setProgress(50);
                beautyView.setBeautyType(BeautyView.BeautyType.LEGGY);
                guideController.show(3, this);
                DetailStatTracker.logBody("taller");
                break;
        }
    }

    @Override
    protected int getEditFun() {
        return R.id.view_beauty_bar;
    }

    @Override
    public void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser) {
        if (beautyView == null)
            return;
        beautyView.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTracking(SeekBar seekBar) {
        if (beautyView == null)
            return;
        beautyView.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTracking(SeekBar seekBar) {
        if (beautyView == null)
            return;
        beautyView.onStopTrackingTouch(seekBar);
    }
}
