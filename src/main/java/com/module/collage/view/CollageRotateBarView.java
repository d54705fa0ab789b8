/*
 * A bottom bar for one collage picture that shows four rotate and flip buttons in a single-row
 * grid and passes each tap to the RotationView given through setRotationView, logging an analytics
 * event for each action. onFinishInflate builds the grid and adapter from rotateOptions.
 * onItemClick maps the clicked item's id to one RotationView call. Taps are dropped until the
 * adapter exists and while inputLocked is true. resetState clears that lock.
 */
package com.module.collage.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.module.edit.adapter.ImageTextAdapter;
import com.module.edit.view.RotationView;
import com.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseRecyclerAdapter;
import unnamed.EventTracker2;

public class CollageRotateBarView extends BaseBarView implements BaseRecyclerAdapter.OnItemClickListener {

    private RotationView rotationView;

    private ImageTextAdapter adapter;
    /**
     * Item ids 0 to 3 are the cases onItemClick switches on: rotate left, rotate right, vertical
     * flip and horizontal flip.
     */
    private ImageTextAdapter.ImageTextItem[] rotateOptions = {
            new ImageTextAdapter.ImageTextItem(0, R.drawable.icon_rotate_90l, 0),
            new ImageTextAdapter.ImageTextItem(1, R.drawable.icon_rotate_90r, 0),
            new ImageTextAdapter.ImageTextItem(2, R.drawable.icon_rotate_symetry_ud, 0),
            new ImageTextAdapter.ImageTextItem(3, R.drawable.icon_rotate_symetry_lr, 0),
    };
    /**
     * While true, item clicks are ignored; opening the bar (resetState) clears it.
     */
    private boolean inputLocked;

    public CollageRotateBarView(Context context) {
        super(context);
    }

    public CollageRotateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageRotateBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getEditFun() {
        return R.id.rotate_bar;
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.rotate_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{
                R.id.rotate_rv
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RecyclerView rv = (RecyclerView) findViewById(R.id.rotate_rv);
        // The span count equals the option count, so all four options sit side by side in one row.
        rv.setLayoutManager(new GridLayoutManager(getContext(), rotateOptions.length));
        // The ArrayList copy gives the adapter a resizable list instead of the fixed-size
        // Arrays.asList view.
        adapter = new ImageTextAdapter(getContext(), R.layout.item_rv_rotate_bar, new ArrayList<>(Arrays.asList(rotateOptions)));
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
    }

    @Override
    public void resetState() {
        inputLocked = false;
    }

    public void setRotationView(RotationView rotationView) {
        this.rotationView = rotationView;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter is created in onFinishInflate, so clicks that arrive before inflation
        // finishes are ignored.
        if (adapter == null)
            return;
        if (inputLocked)
            return;
        ImageTextAdapter.ImageTextItem item = adapter.getItem(position);
        // The switch uses the item's id, not its position. rotationView is not null-checked, so
        // setRotationView must be called before the first tap.
        switch (item.id) {
            case 0:
                rotationView.rotateCounterClockwise();
                // All four actions send the same event name, and only eb_key1 tells them apart. An
                // unknown id falls to default and sends nothing.
                EventTracker2.event("collage_single_rotate_c").put("eb_key1", "left").send();
                break;
            case 1:
                rotationView.rotateClockwise();
                EventTracker2.event("collage_single_rotate_c").put("eb_key1", "right").send();
                break;
            case 2:
                rotationView.flipVertical();
                EventTracker2.event("collage_single_rotate_c").put("eb_key1", "vertical").send();

                break;
            case 3:
                rotationView.flipHorizontal();
                EventTracker2.event("collage_single_rotate_c").put("eb_key1", "horizontal").send();
                break;
            default:
                break;
        }
    }

    @Override
    protected void hideGuide() {
        super.hideGuide();
    }
}
