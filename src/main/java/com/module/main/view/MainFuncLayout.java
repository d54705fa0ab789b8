/*
 * Hosts a three-column grid of home function tiles, wired in onFinishInflate from
 * FuncData.alternateHomeFunctions. FuncAdapter binds each item's title, icon, gradient or
 * placeholder image and indicator views. A click goes from the adapter to onItemClick, which looks
 * up the item and hands it to the FuncClickListener set through setCallback.
 */
package com.module.main.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;

import java.util.Arrays;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.FuncData;
import unnamed.ViewHolder;

public class MainFuncLayout extends FrameLayout implements BaseRecyclerAdapter.OnItemClickListener {

    public static interface FuncClickListener {
        public void onFuncClick(FuncData.FuncItem item);
    }

    private int selectedPosition = -1;

    private FuncAdapter adapter;
    private FuncClickListener listener;

    public MainFuncLayout(Context context) {
        this(context, null);
    }

    public MainFuncLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainFuncLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setClipChildren(false);

        setFocusable(true);
        setFocusableInTouchMode(true);
        // This layout takes focus while the grid is made non-focusable in touch mode, keeping
        // focus off the grid when it is laid out.
        requestFocus();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_func_rv);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // Arrays.asList gives a fixed-size list backed by the array, so the adapter's list cannot
        // grow or shrink.
        adapter = new FuncAdapter(getContext(), Arrays.asList(FuncData.alternateHomeFunctions));
        adapter.setOnItemClickListener(this);

        recyclerView.setClipChildren(false);
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the grid does not report its scrolls to an enclosing nested
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.addItemDecoration(new SpaceDecoration());
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter is null before onFinishInflate. A click at that time is dropped, as is one
        // at a position with no item or one with no listener set.
        if (adapter == null) {
            return;
        }

        FuncData.FuncItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        if (listener != null) {
            listener.onFuncClick(item);
        }
    }

    public void setCallback(FuncClickListener listener) {
        this.listener = listener;
    }

    class SpaceDecoration extends RecyclerView.ItemDecoration {

        public SpaceDecoration() {
            super();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);
            // Positions 0, 1 and 2 form the first row of the three-column grid; only those get a
            // top offset.
            if (position < 3) {
                outRect.top = DimenUtils.dp2px(view.getContext(), 0);
            }
        }

    }

    public static class FuncAdapter extends BaseRecyclerAdapter<FuncData.FuncItem> {

        public FuncAdapter(Context context, List<FuncData.FuncItem> items) {
            super(context, items);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_rv_main_func;
        }

        @Override
        public void bindItem(ViewHolder holder, int position, FuncData.FuncItem item) {
            RoundRectGradientView gradientView = (RoundRectGradientView) holder.getView(R.id.main_func_gradient_view);
            ImageView redDotView = (ImageView) holder.getView(R.id.red_dot_view);
            // Only new items switch the red dot on.
            if (item.isNew) {
                redDotView.setVisibility(VISIBLE);
            }
            ViewGroup group = (ViewGroup) holder.getView(R.id.main_func_llyt);
            // Placeholder tiles show the placeholder image with a grey shadow and hide the
            // main_func_llyt group. Regular tiles show that group and apply their gradient colors.
            if (item.isPlaceholder()) {
                gradientView.setImageResource(item.placeholderType);
                gradientView.setShadowColor(0xFF888888);
                group.setVisibility(GONE);
            } else {
                group.setVisibility(VISIBLE);
                gradientView.setGradientColor(item.gradientColors);
            }
            // Title and icon are set for every item, placeholders included.
            holder.findTextView(R.id.main_func_txt).setText(item.titleResId);
            holder.findImageView(R.id.main_func_img).setImageResource(item.iconResId);
            // The main_func_ad image is shown only for items whose type is 5 and hidden for all
            // others.
            holder.findImageView(R.id.main_func_ad)
                  .setVisibility(item.type == 5 ? VISIBLE : GONE);
        }

    }

}
