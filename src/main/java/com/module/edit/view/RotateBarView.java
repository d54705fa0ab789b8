/*
 * A panel that drives a RotationView with four buttons (rotate left, rotate right, flip vertical,
 * flip horizontal) and a RotateRuleView dial for free angle changes. onFinishInflate wires the
 * button grid and the dial listener. setRotationView must be called before any tap or dial change,
 * because both use rotationView without a null check. resetState returns the dial to 0 and ignores
 * dial callbacks and taps for 500 ms. hideGuide sends one angle-adjust statistic if the dial moved
 * since the last report.
 */
package com.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.module.edit.adapter.ImageTextAdapter;
import com.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseRecyclerAdapter;
import unnamed.DetailStatTracker;

public class RotateBarView extends BaseBarView implements BaseRecyclerAdapter.OnItemClickListener {
    private ImageTextAdapter.ImageTextItem[] items = {
            new ImageTextAdapter.ImageTextItem(0, R.drawable.icon_rotate_90l, 0),
            new ImageTextAdapter.ImageTextItem(1, R.drawable.icon_rotate_90r, 0),
            new ImageTextAdapter.ImageTextItem(2, R.drawable.icon_rotate_symetry_ud, 0),
            new ImageTextAdapter.ImageTextItem(3, R.drawable.icon_rotate_symetry_lr, 0),
    };

    private ImageTextAdapter adapter;
    private RotateRuleView ruleView;
    private RotationView rotationView;

    /**
     * True from resetState until 500 ms later; it blocks dial callbacks and button taps so the
     * dial's return to 0 is not applied as a user rotation.
     */
    private boolean ignoreChange;
    /**
     * Set by dial rotations only, not by button taps; hideGuide reads it and clears it.
     */
    private boolean rotationChanged;

    public RotateBarView(Context context) {
        super(context);
    }

    public RotateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.rotate_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.rotate_rv};
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView rv = findViewById(R.id.rotate_rv);
        // Span 4 with four items puts every button in a single row.
        rv.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        adapter = new ImageTextAdapter<>(getContext(), R.layout.item_rv_rotate_bar,
                new ArrayList<>(Arrays.asList(items)));
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);

        ruleView = findViewById(R.id.rule_view);
        ruleView.setOnValueChangedListener(new RotateRuleView.ValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                if (ignoreChange) {
                    return;
                }

                rotationView.applyRotation(value);
                rotationChanged = true;
            }
        });
    }

    @Override
    public void resetState() {
        // The flag is raised before moving the dial, so any onValueChanged caused by the move to 0
        // is ignored.
        ignoreChange = true;
        ruleView.setCurrentValue(0f);

        // Each reset posts its own runnable. If two resets come 300 ms apart, the first runnable
        // clears the flag only 200 ms after the second reset.
        ruleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreChange = false;
            }
        }, 500);
    }

    public void setRotationView(RotationView rotationView) {
        this.rotationView = rotationView;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        if (adapter == null) {
            return;
        }

        if (ignoreChange) {
            return;
        }

        ImageTextAdapter.ImageTextItem item = adapter.getItem(position);
        // Positions equal ids here because the list is fixed. Each action is followed by a
        // statistic naming the direction.
        switch (item.id) {
            case 0:
                rotationView.rotateCounterClockwise();
                DetailStatTracker.trackRotate("left");
                break;
            case 1:
                rotationView.rotateClockwise();
                DetailStatTracker.trackRotate("right");
                break;
            case 2:
                rotationView.flipVertical();
                DetailStatTracker.trackRotate("vertical");
                break;
            case 3:
                rotationView.flipHorizontal();
                DetailStatTracker.trackRotate("horizontal");
                break;
        }
    }

    @Override
    protected void hideGuide() {
        super.hideGuide();
        // Reports at most once per run of dial changes between guide hides, then clears the flag
        // for the next run.
        if (rotationChanged) {
            DetailStatTracker.trackAngleAdjust();
            rotationChanged = false;
        }
    }

    @Override
    protected int getEditFun() {
        return R.id.rotate_bar;
    }
}
