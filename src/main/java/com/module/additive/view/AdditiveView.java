package com.module.additive.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import camera.photo.beauty.editor.R;

import com.library.photoview.OnMatrixChangedListener;
import com.library.photoview.PhotoView;
import com.library.utils.DimenUtils;
import com.module.edit.view.SeekBarPopup;

import java.util.LinkedList;

import unnamed.AdditiveItem;
import unnamed.ItemChangeListener;
import unnamed.StickerEditor;
import unnamed.StickerItem;
import unnamed.TextItem;

/**
 * PhotoView that draws the editor's sticker and text items over the image. It can also burn those
 * items into a bitmap.
 */
public class AdditiveView extends PhotoView implements OnMatrixChangedListener, ItemChangeListener {

    /**
     * Last image bounds reported by the attacher. Used to remap items when pan or zoom changes,
     * and as the fallback clip.
     */
    protected RectF originBounds;
    /**
     * True only inside applyBitmap. It hides borders and handles and stops onItemsUpdated from
     * invalidating.
     */
    private boolean suppressInvalidate;

    private RectF clipBounds;
    private boolean showOriginOnly;

    protected StickerEditor controller;

    protected SeekBarPopup popup;

    private Drawable operationDrawable;
    protected Drawable deleteDrawable;
    private Drawable touchTopDrawable;
    private Drawable touchLeftDrawable;
    private Drawable touchRightDrawable;
    private Drawable touchBottomDrawable;
    private Drawable settingDrawable;
    private Drawable flipDrawable;

    private Bitmap touchBitmap;

    protected Paint borderPaint;
    private Path borderPath;

    private Paint bitmapPaint;

    private RectF tmpRect;

    /**
     * Reused per frame: tmpRect holds item bounds in canvas coordinates, tmpRectF the border
     * rectangle.
     */
    private RectF tmpRectF = new RectF();

    private boolean touchDown;

    private Rect viewRect;

    public AdditiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    public AdditiveView(Context context) {
        this(context, null);
    }

    public AdditiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getTouchTopDrawable must run before the left, right and bottom getters. It decodes
     * touchBitmap, which they rotate; without it they fall back to the launcher icon.
     */
    private void initDrawables() {
        operationDrawable = getOperationDrawable();
        deleteDrawable = getDeleteDrawable();
        touchTopDrawable = getTouchTopDrawable();
        touchLeftDrawable = getTouchLeftDrawable();
        touchRightDrawable = getTouchRightDrawable();
        touchBottomDrawable = getTouchBottomDrawable();
        settingDrawable = getSettingDrawable();
        flipDrawable = getFlipDrawable();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        borderPaint = getBorderPaint();
        borderPath = new Path();
        tmpRect = new RectF();
        // Lets items follow the image as it is panned or zoomed.
        getAttacher().setOnMatrixChangeListener(this);
    }

    protected Paint getBorderPaint() {
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xCCFFFFFF);
        borderPaint.setStrokeWidth(DimenUtils.dp2px(getContext(), 1.33f));
        return borderPaint;
    }

    /**
     * Top handle icon rotated -90 degrees about its center. createBitmap sizes the result to the
     * rotated bounds, so a 40x20 icon becomes 20x40.
     */
    private Drawable getTouchLeftDrawable() {
        if (touchBitmap == null) {
            return getResources().getDrawable(R.mipmap.ic_launcher);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(-90, touchBitmap.getWidth() / 2, touchBitmap.getHeight() / 2);
        Bitmap bitmap = Bitmap.createBitmap(touchBitmap, 0, 0, touchBitmap.getWidth(), touchBitmap.getHeight(), matrix, false);
        return new BitmapDrawable(getResources(), bitmap);

    }

    private Drawable getTouchTopDrawable() {
        touchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_frame_icon_label);
        return new BitmapDrawable(getResources(), touchBitmap);
    }

    private Drawable getTouchRightDrawable() {
        if (touchBitmap == null) {
            return getResources().getDrawable(R.mipmap.ic_launcher);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(90, touchBitmap.getWidth() / 2, touchBitmap.getHeight() / 2);
        Bitmap bitmap = Bitmap.createBitmap(touchBitmap, 0, 0, touchBitmap.getWidth(), touchBitmap.getHeight(), matrix, false);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Top handle icon turned 180 degrees. Needs touchBitmap, otherwise the launcher icon is
     * returned.
     */
    public Drawable getTouchBottomDrawable() {
        if (touchBitmap == null) {
            return getResources().getDrawable(R.mipmap.ic_launcher);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(180, touchBitmap.getWidth() / 2, touchBitmap.getHeight() / 2);
        Bitmap bitmap = Bitmap.createBitmap(touchBitmap, 0, 0, touchBitmap.getWidth(), touchBitmap.getHeight(), matrix, false);
        return new BitmapDrawable(getResources(), bitmap);
    }

    protected Drawable getOperationDrawable() {
        return getResources().getDrawable(R.drawable.icon_frame_drag);
    }

    public Drawable getDeleteDrawable() {
        return getResources().getDrawable(R.drawable.icon_frame_delete);
    }

    public Drawable getSettingDrawable() {
        return getResources().getDrawable(R.drawable.icon_frame_transparency);
    }

    public Drawable getFlipDrawable() {
        return getResources().getDrawable(R.drawable.icon_frame_symmetry);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction includes pointer index bits, so pointer down and up events fall through to the
        // shared path below.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Read by onDraw to hide items while a finger is down and nothing is selected.
                touchDown = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves go only to the editor when an item is selected, otherwise only to the
                // attacher. They return without invalidating.
                if (controller != null && controller.getSelectedItem() != null)
                    return controller.onTouchEvent(event);
                else
                    return getAttacher().onTouch(this, event);

        }

        invalidate();
        boolean handled = false;
        if (controller != null) {
            handled = controller.onTouchEvent(event);
        }
        // Non-short-circuit | so the attacher always sees the event, even when the editor handled
        // it.
        return handled | getAttacher().onTouch(this, event);
    }

    /**
     * Returns null for null input. An immutable input is copied to a mutable ARGB_8888 bitmap
     * because a Canvas needs a mutable target; a mutable input is drawn on in place.
     */
    public Bitmap applyBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (popup != null) {
            popup.dismiss();
        }
        suppressInvalidate = true;
        if (controller != null && controller.getItems().size() > 0) {
            // Remaps items from the displayed bounds into bitmap space, e.g. to (0,0,1080,1440)
            // for a 1080x1440 bitmap. Afterwards originBounds holds that rect, and later matrix
            // changes map from it.
            onMatrixChanged(new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight()));
            Canvas canvas = new Canvas(bitmap);
            drawItems(canvas);

        }
        suppressInvalidate = false;
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //控制器存在且不只显示原图时才绘制元素
        if (controller != null && !showOriginOnly) {
            // With hit padding on, a finger down with no selection draws no items at all.
            if (controller.isHitPaddingEnabled() && touchDown && controller.getSelectedItem() == null) {
                //按下且没有选中项时不绘制
                return;
            }
            drawItems(canvas);
        }
    }


    /**
     * Items draw in list order, so later ones appear on top. Requires controller and viewRect,
     * both created in the first onLayout.
     */
    protected void drawItems(Canvas canvas) {
        LinkedList<AdditiveItem> items = controller.getItems();
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            AdditiveItem item = items.get(i);
            if (item instanceof StickerItem) {
                //如果抑制绘制为false说明是正常绘制,如果控制器选中项现在需要显示边框
                if (!suppressInvalidate && (item == controller.getSelectedItem() || controller.isHitPaddingEnabled())) {
                    //获取贴纸的边界
                    RectF bounds = item.getBounds();
                    //实现坐标系的转换
                    tmpRect.left = bounds.left - viewRect.left;
                    tmpRect.top = bounds.top - viewRect.top;
                    tmpRect.right = bounds.right - viewRect.left;
                    tmpRect.bottom = bounds.bottom - viewRect.top;


                    //  先画图片
                    int canvasSaver = canvas.save();
                    // Clip to clipBounds when set, else to the image bounds, so sticker parts
                    // outside the photo stay hidden.
                    if (clipBounds != null) {
                        canvas.clipRect(clipBounds);
                    } else if (originBounds != null) {
                        canvas.clipRect(originBounds);
                    }
                    //这部分是绕图片中心坐标点进行旋转和缩放
                    canvas.rotate(item.getRotation(), tmpRect.centerX(), tmpRect.centerY());
                    //设置缩放
                    canvas.scale(item.getScaleX(), item.getScaleY(), tmpRect.centerX(), tmpRect.centerY());
                    //设置透明度
                    bitmapPaint.setAlpha((int) (255 * item.getAlpha()));
                    //进行获取这个贴纸项中的图片
                    StickerItem stickerItem = (StickerItem) item;
                    //获取图片
                    Bitmap bitmap = stickerItem.getBitmap();
                    //判断图片存在就绘制上去
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // A null source rect scales the whole bitmap into tmpRect.
                        canvas.drawBitmap(stickerItem.getBitmap(), null, tmpRect, bitmapPaint);
                    }

                    //把画布返回
                    canvas.restoreToCount(canvasSaver);


                    //  再边框 添加图标
                    RectF operationRect = item.getScaleHandle();
                    RectF deleteRect = item.getDeleteHandle();
                    RectF settingRect = item.getCopyHandle();
                    RectF flipRect = item.getFlipHandle();
                    RectF LeftRect = item.getLeftHandle();
                    RectF RightRect = item.getRightHandle();
                    RectF TopRect = item.getTopHandle();
                    RectF BottomRect = item.getBottomHandle();


                    // Handles are rotated with the item but not scaled, so icon size does not
                    // depend on item scale.
                    canvasSaver = canvas.save();

                    if (clipBounds != null) {
                        canvas.clipRect(clipBounds);
                    } else if (originBounds != null) {
                        canvas.clipRect(originBounds);
                    }

                    //分别对边框，删除图标，操作图标进行绘制
                    canvas.rotate(item.getRotation(), tmpRect.centerX(), tmpRect.centerY());
                    // Border runs from the delete handle center to the operation handle center.
                    // Delete at (100,100) and operation at (300,200) give the rect
                    // (100,100,300,200).
                    tmpRectF.set(deleteRect.centerX(), deleteRect.centerY(), operationRect.centerX(), operationRect.centerY());
                    drawBorder(canvas, tmpRectF);
                    operationDrawable.setBounds((int) (operationRect.left - viewRect.left), (int) (operationRect.top - viewRect.top), (int) (operationRect.right - viewRect.left), (int) (operationRect.bottom - viewRect.top));
                    operationDrawable.draw(canvas);
                    deleteDrawable.setBounds((int) (deleteRect.left - viewRect.left), (int) (deleteRect.top - viewRect.top), (int) (deleteRect.right - viewRect.left), (int) (deleteRect.bottom - viewRect.top));
                    deleteDrawable.draw(canvas);
                    //设置透明图标
                    if (item.hasCopyHandle()) {
                        settingDrawable.setBounds((int) (settingRect.left - viewRect.left), (int) (settingRect.top - viewRect.top), (int) (settingRect.right - viewRect.left), (int) (settingRect.bottom - viewRect.top));
                        settingDrawable.draw(canvas);
                    }
                    //翻转图标
                    if (item.hasFlipHandle()) {
                        flipDrawable.setBounds((int) (flipRect.left - viewRect.left), (int) (flipRect.top - viewRect.top), (int) (flipRect.right - viewRect.left), (int) (flipRect.bottom - viewRect.top));
                        flipDrawable.draw(canvas);
                    }


                    if (item.hasLeftHandle()) {
                        touchLeftDrawable.setBounds((int) (LeftRect.left - viewRect.left), (int) (LeftRect.top - viewRect.top), (int) (LeftRect.right - viewRect.left), (int) (LeftRect.bottom - viewRect.top));
                        touchLeftDrawable.draw(canvas);

                    }

                    if (item.hasRightHandle()) {
                        touchRightDrawable.setBounds((int) (RightRect.left - viewRect.left), (int) (RightRect.top - viewRect.top), (int) (RightRect.right - viewRect.left), (int) (RightRect.bottom - viewRect.top));
                        touchRightDrawable.draw(canvas);
                    }

                    if (item.hasTopHandle()) {
                        touchTopDrawable.setBounds((int) (TopRect.left - viewRect.left), (int) (TopRect.top - viewRect.top), (int) (TopRect.right - viewRect.left), (int) (TopRect.bottom - viewRect.top));
                        touchTopDrawable.draw(canvas);

                    }
                    if (item.hasBottomHandle()) {
                        touchBottomDrawable.setBounds((int) (BottomRect.left - viewRect.left), (int) (BottomRect.top - viewRect.top), (int) (BottomRect.right - viewRect.left), (int) (BottomRect.bottom - viewRect.top));
                        touchBottomDrawable.draw(canvas);
                    }

                    canvas.restoreToCount(canvasSaver);


                } else {
                    //仅仅绘制图片的部分

                    //还是先进行裁剪图片
                    if (clipBounds != null) {
                        canvas.clipRect(clipBounds);
                    } else if (originBounds != null) {
                        canvas.clipRect(originBounds);
                    }
                    RectF bounds = item.getBounds();
                    //对坐标系进行更新
                    tmpRect.left = bounds.left - viewRect.left;
                    tmpRect.top = bounds.top - viewRect.top;
                    tmpRect.right = bounds.right - viewRect.left;
                    tmpRect.bottom = bounds.bottom - viewRect.top;
                    int canvasSaver = canvas.save();

                    //同样设置旋转,缩放等
                    canvas.rotate(item.getRotation(), tmpRect.centerX(), tmpRect.centerY());
                    canvas.scale(item.getScaleX(), item.getScaleY(), tmpRect.centerX(), tmpRect.centerY());

                    //设置透明度
                    bitmapPaint.setAlpha((int) (255 * item.getAlpha()));
                    StickerItem stickerItem = (StickerItem) item;
                    Bitmap bitmap = stickerItem.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(stickerItem.getBitmap(), null, tmpRect, bitmapPaint);
                    }
                    canvas.restoreToCount(canvasSaver);
                }
            } else if (item instanceof TextItem) {
                // Text items use the same selection rule and receive clipBounds, or originBounds
                // when no clip is set.
                boolean isSelect = !suppressInvalidate && (item == controller.getSelectedItem() || controller.isHitPaddingEnabled());
                ((TextItem) item).draw(canvas, viewRect, clipBounds == null ? originBounds : clipBounds, isSelect);
            }

        }
    }

    protected void drawBorder(Canvas canvas, RectF rectF) {
        borderPath.reset();
        borderPath.moveTo(rectF.left, rectF.top);
        borderPath.lineTo(rectF.right, rectF.top);
        borderPath.lineTo(rectF.right, rectF.bottom);
        borderPath.lineTo(rectF.left, rectF.bottom);
        borderPath.lineTo(rectF.left, rectF.top);
        borderPath.close();
        canvas.drawPath(borderPath, borderPaint);
    }

    /**
     * Editor is built once, on the first layout, from the view size at that moment. Later size
     * changes do not rebuild it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //创建一个与view大小一致的矩形和控制器供后续绘图使用
        if (viewRect == null) {
            viewRect = getViewRect();
            controller = createController(viewRect);
            controller.setHandleRadius(DimenUtils.dp2px(getContext(), 14));
            controller.setHandleLength(DimenUtils.dp2px(getContext(), 14));
            controller.setHandleOffset(DimenUtils.dp2px(getContext(), 9));
            controller.setListener(this);
            initController();
        }
    }

    //控制器创建后调用,子类可进行初始化
    protected void initController() {
    }

    /**
     * Subclasses can override this to supply their own editor.
     */
    protected StickerEditor createController(Rect ViewRect) {
        return new StickerEditor(ViewRect);
    }

    //获取原有的coordinate
    public Rect getViewRect() {
        // View-local rect, so the origin is always 0,0.
        int ViewLeft = 0;
        int ViewTop = 0;
        int ViewRight = getWidth();
        int ViewBottom = getHeight();
        return new Rect(ViewLeft, ViewTop, ViewRight, ViewBottom);
    }


    @Override
    public void onInvalidate() {
        // Skips redraws while items are being burned into a bitmap.
        if (suppressInvalidate) {
            return;
        }
        invalidate();
    }

    @Override
    public void onItemClick(AdditiveItem item) {

    }

    @Override
    public void onScaleHandleDown(AdditiveItem item) {
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void onSelectionCleared() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void onItemDeleted(AdditiveItem item) {
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void onItemSelected(AdditiveItem item) {
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void onItemCopy(AdditiveItem item) {
        if (item == null) {
            return;
        }
        // Popup is created once and reused. Its listener passes progress/100 to the editor, e.g.
        // 40 becomes 0.4.
        if (popup == null) {
            SeekBarPopup.ProgressListener progressListener = new SeekBarPopup.ProgressListener() {
                @Override
                public void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser) {
                    controller.setItemRadius(((float) (progress * 1.0) / 100));
                }
            };
            popup = new SeekBarPopup(getContext(), progressListener);
        }
        // Seeds the bar from the item's alpha, e.g. 0.75 shows 75.
        popup.setProgress((int) (item.getAlpha() * 100));
        popup.showDelayed(this, 0L, 80);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hidden windows must not keep the popup showing.
        if (visibility != View.VISIBLE && popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void onItemFlip(AdditiveItem item) {
        if (item == null) {
            return;
        }
        if (popup != null) {
            popup.dismiss();
        }
        if (controller != null) {
            controller.setItemBorder(item.getScaleX() * -1, item.getScaleY());
        }
    }

    @Override
    public void onMatrixChanged(RectF newBounds) {
        // The first call only records the bounds, so the mapping is identity. Later calls map the
        // old bounds to the new with CENTER fit; (0,0,100,100) to (0,0,200,200) scales items by 2.
        if (originBounds == null) {
            originBounds = new RectF(newBounds);
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(originBounds, newBounds, Matrix.ScaleToFit.CENTER);
        if (controller != null) {
            controller.applyMatrix(matrix);
        }
        // A copy, so later changes to the caller's rect do not move the stored bounds.
        originBounds = new RectF(newBounds);
    }


    public void setClipBounds(RectF clipBounds) {
        // Keeps the caller's rect, not a copy. Null falls back to clipping at the image bounds.
        this.clipBounds = clipBounds;
        invalidate();
    }

    public void deleteSelected() {
        if (controller != null && controller.getSelectedItem() != null) {
            controller.deleteSelected();
        }
    }

    public void setShowOriginOnly(boolean showOriginOnly) {
        this.showOriginOnly = showOriginOnly;
        invalidate();
    }

}
