/*
 * Shows a single row of crop ratio buttons and applies the chosen ratio to a CropImageView. The
 * adapter is built in onFinishInflate, and clicks come back through onItemClick. Clicks do nothing
 * until setCropImageView has been called. The last fixed ratio label is kept for statistics.
 */
package com.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import camera.photo.beauty.editor.R;

import com.library.cropper.CropImageView;
import com.module.edit.adapter.ImageTextAdapter;
import com.module.edit.adapter.ImageTextAdapter.ImageTextItem;
import com.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseRecyclerAdapter;
import unnamed.DetailStatTracker;

public class CropBarView extends BaseBarView implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * The first constructor argument is the id used in onItemClick; the array order is the display
     * order.
     */
    private ImageTextItem[] ratioItems = {
            new ImageTextItem(0, R.drawable.icon_cutting_free, R.string.crop_ratio_free),
            new ImageTextItem(1, R.drawable.icon_cutting_1to1, R.string.crop_ratio_1to1),
            new ImageTextItem(2, R.drawable.icon_cutting_4to3, R.string.crop_ratio_4to3),
            new ImageTextItem(3, R.drawable.icon_cutting_3to4, R.string.crop_ratio_3to4),
            new ImageTextItem(4, R.drawable.icon_cutting_4to5, R.string.crop_ratio_4to5),
            new ImageTextItem(5, R.drawable.icon_cutting_16to9, R.string.crop_ratio_16to9),
            new ImageTextItem(6, R.drawable.icon_cutting_9to16, R.string.crop_ratio_9to16)
    };

    private CropImageView cropImageView;
    private ImageTextAdapter ratioAdapter;
    private String aspectRatioLabel;

    public CropBarView(Context context) {
        this(context, null);
    }

    public CropBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.crop_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.crop_rv};
    }

    @Override
    public void resetState() {
        if (ratioAdapter != null) {
            // Only moves the highlight back to the free item; the crop view's ratio is not changed
            // here.
            ratioAdapter.updateSelection(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView ratioRv = (RecyclerView) findViewById(R.id.crop_rv);
        // The span count equals the item count, so all seven ratios fit in one row.
        ratioRv.setLayoutManager(new GridLayoutManager(getContext(), ratioItems.length));
        ratioAdapter = new ImageTextAdapter<>(getContext(), R.layout.item_rv_crop_bar, new ArrayList<>(Arrays.asList(ratioItems)), 0);
        ratioAdapter.setOnItemClickListener(this);
        ratioRv.setAdapter(ratioAdapter);
    }

    public void setCropImageView(CropImageView cropImageView) {
        this.cropImageView = cropImageView;
        // Stores the view that onItemClick changes; until this is called, clicks return early.
        this.cropImageView.setGuidelines(1);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (ratioAdapter == null || cropImageView == null)
            return;
        ratioAdapter.setSelectedPosition(position);
        // Defaults of 1:1 mean the square case needs no assignments of its own.
        int x = 1;
        int y = 1;
        // Switches on the item's id rather than its position, so the ratio still matches if the
        // list order changes.
        switch (ratioAdapter.getItem(position).id) {
            case 0:
                cropImageView.setFixedAspectRatio(false);
                DetailStatTracker.trackCropRatio("free");
                // Free returns before the ratio is fixed and leaves aspectRatioLabel as it was.
                return;
            case 1:
                aspectRatioLabel="1:1";
                DetailStatTracker.trackCropRatio("1:1");
                break;
            case 2:
                aspectRatioLabel="4:3";
                DetailStatTracker.trackCropRatio("4:3");
                x = 4;
                y = 3;
                break;
            case 3:
                aspectRatioLabel="3:4";
                DetailStatTracker.trackCropRatio("3:4");
                x = 3;
                y = 4;
                break;
            case 4:
                aspectRatioLabel="4:5";
                DetailStatTracker.trackCropRatio("4:5");
                x = 4;
                y = 5;
                break;
            case 5:
                aspectRatioLabel="16:9";
                DetailStatTracker.trackCropRatio("16:9");
                x = 16;
                y = 9;
                break;
            case 6:
                aspectRatioLabel="9:16";
                DetailStatTracker.trackCropRatio("9:16");
                x = 9;
                y = 16;
                break;
        }
        // The ratio is set before fixing it, so the crop window is fixed to the new value.
        cropImageView.setAspectRatio(x, y);
        cropImageView.setFixedAspectRatio(true);
    }

    public String getStatisticsValue() {
        // Gives "free" only while no fixed ratio has been chosen yet.
        return aspectRatioLabel == null ? "free" : aspectRatioLabel;
    }

    @Override
    protected int getEditFun() {
        return R.id.crop_bar;
    }
}
