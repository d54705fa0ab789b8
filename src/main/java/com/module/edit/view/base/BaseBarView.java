/*
 * Abstract vertical bar that ties a bottom edit bar and a guide popup to the view's own
 * visibility. With bar type EDIT it appends an EditBottomBarView whose OK and back clicks go to
 * the registered ItemSelectListener along with the subclass's function code. Making the view
 * visible shows the guide, and any other visibility or detaching from the window dismisses it,
 * while subclasses adjust behavior through the protected hooks.
 */
package com.module.edit.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.module.edit.controller.GuidePopupController;
import com.module.edit.view.EditBottomBarView;
import com.module.edit.view.ItemSelectListener;

public abstract class BaseBarView extends LinearLayout implements GuidePopupController.GuideListener, EditBottomBarView.OnBottomBarClickListener {
    protected BarType barType;
    private ItemSelectListener editFinishListener;
    /**
     * Built in the constructor with this view as listener, so subclasses can use it as soon as
     * their own constructor body runs.
     */
    protected GuidePopupController guideController;

    public enum BarType {EDIT, COLLAGE, TEMPLATE}

    //<editor-fold desc="构造方法">
    public BaseBarView(Context context) {
        this(context, null);
    }

    public BaseBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    //</editor-fold>

    //<editor-fold desc="初始化">
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        guideController = new GuidePopupController(getContext(), this);
    }
    //</editor-fold>

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setBarType(BarType barType) {
        this.barType = barType;

        // Only EDIT adds a child; COLLAGE and TEMPLATE just record the type, and calling this with
        // EDIT twice appends a second bar.
        if (barType == BarType.EDIT) {// 编辑
            addEditBar();
        }
    }

    //<editor-fold desc="编辑">
    private void addEditBar() {
        EditBottomBarView barEdit = new EditBottomBarView(getContext());
        barEdit.setCallback(this);
        barEdit.setTitle(getBarTitle());
        // Index getChildCount() appends after existing children, so the bar sits last in this
        // vertical layout.
        addView(barEdit, getChildCount());
    }

    protected String getBarTitle() {
        return null;
    }

    public void setOnEditFinishListener(ItemSelectListener editFinishListener) {
        this.editFinishListener = editFinishListener;
    }

    protected int getEditFun() {
        return 0;
    }

    @Override
    public void onOkClick() {
        if (editFinishListener != null) {
            // OK passes false as the first argument and back passes true, both with the code from
            // getEditFun, 0 unless overridden.
            editFinishListener.onSelect(false, getEditFun());
        }
    }

    @Override
    public void onBackClick() {
        if (editFinishListener != null) {
            editFinishListener.onSelect(true, getEditFun());
        }
    }
    //</editor-fold>

    //<editor-fold desc="引导">
    protected void hideGuide() {
        guideController.dismiss();
    }

    protected void showGuide() {
        guideController.show(getGuideFrom(), this);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // INVISIBLE and GONE both fall through to hideGuide.
        if (visibility == VISIBLE) {
            showGuide();
        } else {
            hideGuide();
        }
    }

    @Override
    public void onGuideShown() {

    }

    @Override
    public void onGuideDismissed() {

    }

    public void resetState() {

    }

    /**
     * This -1 is the source handed to GuidePopupController.show when a subclass does not override
     * it.
     */
    protected int getGuideFrom() {
        return -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps the guide popup from staying up after this view leaves the window.
        hideGuide();
    }
    //</editor-fold>

    //<editor-fold desc="对外部公开">
    public int[] getTransitionExcludeId() {
        return null;
    }

    public void setEnterFuncData(String enterFuncData) {

    }
    //</editor-fold>
}
