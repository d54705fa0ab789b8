/*
 * Keeps a stack of AdditiveItem rectangles in a LinkedList whose last entry is on top, tracks one
 * selected item plus a mode value, and turns MotionEvents into changes to each item's unrotated
 * bounds and its rotation. onTouchEvent drives the flow. A down picks an item through findItemAt
 * or a handle on the current item, and moves then call moveBy, dragScaleRotate, a stretch method,
 * or rotateBy with scaleBy. Up or cancel fires an armed delete, flip or copy, or reports a click.
 * Every geometry change ends in layoutHandles, which rebuilds the handle rects and resets the
 * lastBounds that scaleBy starts from. The listener gets selection and action callbacks, and
 * onInvalidate after each state change.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.library.utils.DimenUtils;
import com.library.utils.GeometryUtils;
import com.library.utils.LinearFunction;
import com.module.AppApplication;

import java.util.LinkedList;

/**
 * Keeps the item list, the selection and the touch state. It turns touches into select, move,
 * rotate, scale, stretch, delete, flip and copy, and reports each change to the listener.
 */
public class StickerEditor {
    /**
     * 未选中元素（画布上有元素）
     */
    private static final int EDIT_MODE_ITEM_SELECTED = 1;

    /**
     * 移动元素
     */
    private static final int EDIT_MODE_ITEM_MOVING = 2;

    /**
     * 已选择元素
     */
    private static final int EDIT_MODE_ITEM_SELECTED_DONE = 3;

    /**
     * 双指旋转缩放
     */
    private static final int EDIT_MODE_ITEM_ROTATING = 4;

    /**
     * 拖动右下角缩放
     */
    private static final int EDIT_MODE_ITEM_RT = 5;

    /**
     * 左边拉伸
     */
    private static final int EDIT_MODE_ITEM_LEFT = 6;

    /**
     * 右边拉伸
     */
    private static final int EDIT_MODE_ITEM_RIGHT = 7;

    /**
     * 顶部拉伸
     */
    private static final int EDIT_MODE_ITEM_TOP = 8;

    /**
     * 底部拉伸
     */
    private static final int EDIT_MODE_ITEM_BOTTOM = 9;

    /**
     *  画布上没有元素
     */
    private static final int EDIT_MODE_CLICKED_AREA = -1;

    /**
     * 触摸阈值 9
     */
    public final static int defaultHandleRadius = DimenUtils.dp2px(AppApplication.getAppContext(), 9);

    /**
     * 触摸容差 3
     */
    public final static int touchTolerance = DimenUtils.dp2px(AppApplication.getAppContext(), 3);

    /**
     * An up or cancel counts as a click only when the finger ended less than this many pixels from
     * the down point on both axes.
     */
    private static final int tapSlop = DimenUtils.dp2px(AppApplication.getAppContext(), 3);
    /**
     * Lower limit for width in scaleBy, stretchLeft and stretchRight; stretchTop and stretchBottom
     * compare heights against it too, through Math.min with the current height.
     */
    private final static float defaultMinWidth = DimenUtils.dp2px(AppApplication.getAppContext(), 20);//默认最小宽度
    /**
     * Upper width limit, checked only by scaleBy; the stretch methods can make an item wider than
     * this.
     */
    private final static float defaultMaxWidth = DimenUtils.getScreenWidth(AppApplication.getAppContext());//默认最大宽度

    /**
     * -1 means no selection; any index outside the list forces a new hit search on the next down.
     */
    private int selectedIndex;//选择索引
    /**
     * Holds one of the EDIT_MODE constants. It decides which branch ACTION_MOVE takes and whether
     * an up ends a gesture or counts as a click.
     */
    private int editMode;//编辑模式
    /**
     * These three flags are set by a down on the flip, copy or delete handle and cleared when the
     * up fires that action; while any of them is set, ACTION_MOVE consumes moves without changing
     * the item.
     */
    private boolean flipArmed;//翻转武装
    private boolean copyArmed;//复制武装
    private boolean deleteArmed;//删除武装
    /**
     * The down point, used only at up or cancel to decide whether the touch was a tap.
     */
    private float downX;
    private float downY;
    /**
     * Previous point of the first finger. Moves take their deltas from it, and ACTION_POINTER_DOWN
     * uses it to choose which item the two-finger gesture acts on.
     */
    private float lastX;
    private float lastY;
    /**
     * Distance and angle between pointers 0 and 1 at the last two-finger event; each rotating move
     * uses the ratio of spans and the difference of angles against these values.
     */
    private float lastSpan;
    private float lastAngle;
    private ItemChangeListener listener;
    /**
     * Every method that changes bounds or rotation acts on this item and returns at once when it
     * is null; it is set alongside selectedIndex on each hit search.
     */
    private AdditiveItem selectedItem;//选择的元素
    /**
     * Public and also rewritten by applyMatrix, so these limits are in the same coordinate space
     * as the item bounds.
     */
    public float minWidth = defaultMinWidth;//最小宽度
    public float maxWidth = defaultMaxWidth;//最大宽度

    /**
     * Sets both the size of the corner handles and the hit distance for all handles.
     */
    protected float handleRadius = defaultHandleRadius;//捕捉边界半径
    /**
     * This is the Rect object passed to the constructor, not a copy, so changes the caller makes
     * to it affect where placeItem puts later items.
     */
    protected Rect containerBounds;//容器边界
    /**
     * ACTION_MOVE undoes any move that would leave an item wholly outside this rect.
     */
    private Rect initialBounds;//初始边界
    /**
     * How far the edge handles stick out past their edge. It is 0 until setHandleOffset is called,
     * so until then edge handles have no thickness.
     */
    private float handleOffset;//处理补偿
    /**
     * Length of each edge handle along its edge, centred on the edge midpoint; also 0 until set.
     */
    private float handleLength;//处理长度
    /**
     * Draw and hit order, with the last entry on top. findItemAt may move entries, so an index is
     * only good until the next hit search.
     */
    protected LinkedList<AdditiveItem> items = new LinkedList<>();
    /**
     * When false, a scale-handle drag ignores any point left of or above the item centre, so the
     * corner cannot be pulled across to the opposite side.
     */
    private boolean flipOverCenterAllowed = true;//允许翻转的中心
    /**
     * When true, every hit test grows each item by half its scale handle width, and every down
     * runs a full hit search instead of keeping the current selection.
     */
    private boolean hitPaddingEnabled = false;//扩大点击区域
    /**
     * When true, findItemAt leaves the list order alone, hits are padded as with hit padding, and
     * every down runs a full hit search.
     */
    private boolean stackingLocked = false;//锁定

    /**
     * The container rect is kept by reference and a separate copy is taken as the fixed move
     * limit; that copy is not updated later.
     */
    public StickerEditor(Rect bounds) {
        containerBounds = bounds;
        initialBounds = new Rect(containerBounds);
    }

    /**
     * Only one listener is held; null is allowed, and every callback site checks for it first.
     */
    public void setListener(ItemChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 添加
     * @param item 布局样式类
     * @param placement 布局样式配置类
     */
    public void addItem(AdditiveItem item, ItemPlacement placement) {
        // A new item goes to the end of the list, the top of the hit order, and becomes the
        // selection.
        items.addLast(item);
        // placeItem sets the bounds from the container and lays out the handles before any
        // listener callback, so the listener already sees a placed item.
        placeItem(item, placement);
        // The item was appended, so its index is the last one.
        selectedIndex = items.size() - 1;
        selectedItem = item;
        editMode = EDIT_MODE_ITEM_SELECTED_DONE;
        // A new item gets onItemSelected and then onItemClick, followed by onInvalidate from
        // notifyChanged.
        if (listener != null) {
            listener.onItemSelected(item);
            listener.onItemClick(item);
        }
        notifyChanged();
    }

    /**
     * Read only by the scale-handle branch of ACTION_MOVE; changing it mid-drag takes effect on
     * the next move.
     */
    public void setFlipOverCenterAllowed(boolean allow) {
        this.flipOverCenterAllowed = allow;
    }

    /**
     * 设置 捕捉边界
     * @param handleRadius
     */
    public void setHandleRadius(float handleRadius) {
        // Every item's handles are rebuilt so they match the new radius.
        this.handleRadius = handleRadius;
        for (AdditiveItem item : items){
            layoutHandles(item);
        }
        notifyChanged();
    }

    /**
     * Returns the live list, not a copy: adding, removing or reordering through it changes hit
     * order and can make selectedIndex point at a different item.
     */
    public LinkedList<AdditiveItem> getItems() {
        return items;
    }

    public AdditiveItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * 设置位置
     * @param offset
     */
    public void setHandleOffset(float offset) {
        // Edge handle rects depend on the offset, so every item's handles are rebuilt, which also
        // resets each item's lastBounds to its current bounds.
        handleOffset = offset;
        for (AdditiveItem item : items){
            layoutHandles(item);
        }
        notifyChanged();
    }

    public void setHandleLength(float length) {
        // Same rebuild as setHandleOffset, because edge handle length is baked into each item's
        // handle rects.
        handleLength = length;
        for (AdditiveItem item : items){
            layoutHandles(item);
        }
        notifyChanged();
    }

    /**
     * 应用矩阵
     * @param matrix
     */
    public void applyMatrix(Matrix matrix) {
        // Widths are mapped through the matrix using a 1-high rect. With a 2x scale, maxWidth 1080
        // becomes 2160.
        RectF maxWidthRect = new RectF(0, 0, maxWidth, 1);
        // mapRect replaces the rect with the bounding box of the mapped one, so for a rotating
        // matrix the width taken here is that of the box, not of the scaled segment.
        matrix.mapRect(maxWidthRect);
        maxWidth = maxWidthRect.width();
        RectF minWidthRect = new RectF(0, 0, minWidth, 1);
        matrix.mapRect(minWidthRect);
        minWidth = minWidthRect.width();

        // Only item bounds and the two width limits are mapped; containerBounds and initialBounds
        // keep their previous values.
        for (AdditiveItem item : items) {
            // Bounds are mapped in place, then the handles are rebuilt from the new bounds.
            matrix.mapRect(item.getBounds());
            layoutHandles(item);
        }
        notifyChanged();
    }

    /**
     * 布局
     * @param item
     * @param placement
     */
    public void placeItem(AdditiveItem item, ItemPlacement placement) {
        // Does not call notifyChanged; addItem does that after choosing the selection.
        RectF bounds = new RectF();
        // Width is a fraction of the container width, and height follows the content aspect ratio,
        // centred on the xRatio/yRatio point. For a 1000x800 container at the origin, maxWidth 0.5
        // and 400x200 content, this gives 500x250 with left 250 and top 275 when both ratios are
        // 0.5.
        float dstWidth = containerBounds.width() * placement.maxWidth;
        // A content height of 0 makes the ratio infinite and the height 0. placement.maxWidth is
        // used as a fraction of the container width, not as a pixel size.
        float ar = item.getContentWidth() * 1f / item.getContentHeight(); // aspect ratio
        float h = dstWidth / ar; // Height
        bounds.left = (float)containerBounds.left + containerBounds.width() * placement.xRatio - dstWidth / 2;
        bounds.top = (float)containerBounds.top + containerBounds.height() * placement.yRatio - h / 2;
        bounds.right = bounds.left + dstWidth;
        bounds.bottom = bounds.top + h;
        // layoutHandles has to run after setBounds because it reads the bounds to place the
        // handles; the rotation does not affect handle layout.
        item.setBounds(bounds);
        item.setRotation(placement.rotation);
        layoutHandles(item);
    }

    /**
     * 开启扩大点击区域
     * @param enable
     */
    public void setHitPaddingEnabled(boolean enable) {
        // Takes effect on the next down: findItemAt pads every hit rect and ACTION_DOWN always
        // runs a full hit search.
        hitPaddingEnabled = enable;
    }

    /**
     * @return 是否开启扩大点击区域
     */
    public boolean isHitPaddingEnabled() {
        return hitPaddingEnabled;
    }

    /**
     * 触摸事件
     * @param event
     * @return
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Becomes the return value. Several branches return directly instead, so this value is
        // only what is left when a case breaks out.
        boolean processed = false;
        boolean itemHit = false;

        // Masking out the pointer index lets a down by any extra finger match ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // 当一个非主要指针经过屏幕时出现 && 计算当前选中的元素
            case MotionEvent.ACTION_POINTER_DOWN:
                // Stored as the base for the first two-finger move, so the first step scales by 1
                // and rotates by 0 unless the fingers have moved.
                lastSpan = getSpan(event);
                lastAngle = getAngle(event);
                // The target is taken from lastX/lastY, the first finger's down point, not from
                // the second finger.
                selectedIndex = findItemAt(lastX, lastY);

                if (selectedIndex != -1) {//被选中了
                    editMode = EDIT_MODE_ITEM_ROTATING;
                    // findItemAt may have moved the item to the end of the list, so it is read
                    // again by the index just returned.
                    selectedItem = items.get(selectedIndex);
                    notifyChanged();
                    // Returns straight away; the rest of the two-finger gesture runs in the
                    // rotating branch of ACTION_MOVE.
                    return true;
                }

                // A second finger that hits no item clears the selection.
                clearSelection();
                // No items means the empty-canvas mode; otherwise the mode says items exist but
                // none is selected.
                if (items.size() == 0) {//没有元素
                    editMode = EDIT_MODE_CLICKED_AREA;
                } else {
                    editMode = EDIT_MODE_ITEM_SELECTED;
                }
                notifyChanged();
                break;

            // 有一个屏幕触摸点
            case MotionEvent.ACTION_DOWN:
                // A down with more than one pointer is ignored.
                if (event.getPointerCount() != 1)//触摸点变化
                    break;
                // lastX/lastY are the base for move deltas and get updated as the finger moves,
                // while downX/downY stay fixed for the tap test at up.
                lastX = event.getX();
                lastY = event.getY();
                downX = event.getX();
                downY = event.getY();

                // The selection is picked again on every down when hit padding or stacking lock is
                // on, or when selectedIndex is not a valid index. Otherwise the current item is
                // kept, so its handles can be grabbed even where another item lies on top.
                if (stackingLocked || hitPaddingEnabled || selectedIndex < 0 || selectedIndex >= items.size()) {
                    // Unless stacking is locked, the hit item is also moved to the top of the list
                    // here.
                    selectedIndex = findItemAt(lastX, lastY);
                    if (selectedIndex == -1) {
                        clearSelection();
                        if (items.size() == 0) {
                            editMode = EDIT_MODE_CLICKED_AREA;
                        } else {
                            editMode = EDIT_MODE_ITEM_SELECTED;
                        }
                        notifyChanged();
                        // A down on empty space returns false, so the caller sees this touch as
                        // unused.
                        return false;
                    }
                    editMode = EDIT_MODE_ITEM_SELECTED_DONE;
                    selectedItem = items.get(selectedIndex);
                    notifyChanged();
                    itemHit = true;
                    // onItemSelected fires here, before any handle test further down.
                    if (listener != null) listener.onItemSelected(selectedItem);
                }

                // Without hit padding or stacking lock, the down that picks a new item only
                // selects it. Handle hits are checked on a later down, once selectedIndex already
                // points at that item.
                if (itemHit && !hitPaddingEnabled && !stackingLocked) {//不满足
                    processed = true;
                    break;
                }

                // selectedIndex is in range here: either it was just found, or it was kept because
                // the check above showed it in range.
                selectedItem = items.get(selectedIndex);
                float input[] = new float[2];
                input[0] = lastX;
                input[1] = lastY;
                // The down point is mapped through the item's touch matrix and then compared with
                // the stored bounds and handle rects, which are not rotated.
                Matrix itemMatrix = selectedItem.getTouchMatrix();
                itemMatrix.mapPoints(input, input);
                // Copied so that growing it below leaves the item's own bounds unchanged.
                RectF bounds = new RectF(selectedItem.getBounds());
                Matrix m = new Matrix();
                // Grows the bounds by handleRadius on every side so the corner and edge handles,
                // which straddle the edges, count as inside. For example, 100x50 with radius 9
                // becomes 118x68 around the same centre.
                float newW = bounds.width() + 2 * handleRadius;
                float origW = bounds.width();
                float newH = bounds.height() + 2 * handleRadius;
                float origH = bounds.height();
                m.setScale(newW / origW, newH / origH, bounds.centerX(), bounds.centerY());
                m.mapRect(bounds);//放大后用来判断拖拽状态

                if (bounds.contains(input[0], input[1])) {
                    // Corner handles hit within handleRadius of their centre; edge handles get
                    // touchTolerance more. With handleRadius 27 and touchTolerance 9, an edge
                    // handle hits within 36 px of its centre.
                    float touchSlop = handleRadius;
                    float distRT = (float) GeometryUtils.distance(input[0], input[1], selectedItem.getScaleHandle().centerX(), selectedItem.getScaleHandle().centerY());
                    float distDELETE = (float) GeometryUtils.distance(input[0], input[1], selectedItem.getDeleteHandle().centerX(), selectedItem.getDeleteHandle().centerY());
                    float distFLIP = (float) GeometryUtils.distance(input[0], input[1], selectedItem.getFlipHandle().centerX(), selectedItem.getFlipHandle().centerY());
                    float distCOPY = (float) GeometryUtils.distance(input[0], input[1], selectedItem.getCopyHandle().centerX(), selectedItem.getCopyHandle().centerY());
                    float distLEFT = (float) GeometryUtils.distance(input[0], input[1], selectedItem.getLeftHandle().centerX(), selectedItem.getLeftHandle().centerY());
                    float distRIGHT = (float) GeometryUtils.distance(input[0], input[1], selectedItem.getRightHandle().centerX(), selectedItem.getRightHandle().centerY());
                    float distTOP = (float) GeometryUtils.distance(input[0], input[1], selectedItem.getTopHandle().centerX(), selectedItem.getTopHandle().centerY());
                    float distBOTTOM = (float) GeometryUtils.distance(input[0], input[1], selectedItem.getBottomHandle().centerX(), selectedItem.getBottomHandle().centerY());

                    // Order sets priority when handles overlap: scale, delete, flip, copy, then
                    // the four edges. Delete, flip and copy only arm on down and act on up.
                    if (distRT <= touchSlop) {
                        editMode = EDIT_MODE_ITEM_RT;
                        // onScaleHandleDown fires at once on the down, unlike delete, flip and
                        // copy, which wait for the up.
                        if (listener != null) { listener.onScaleHandleDown(selectedItem); }
                    } else if (distDELETE <= touchSlop) {
                        // editMode is left unchanged; the delete step at up sets the mode after
                        // removing the item.
                        deleteArmed = true;
                    } else if (distFLIP <= touchSlop) {
                        editMode = EDIT_MODE_ITEM_SELECTED_DONE;
                        flipArmed = true;
                    } else if (distCOPY <= touchSlop) {
                        editMode = EDIT_MODE_ITEM_SELECTED_DONE;
                        copyArmed = true;
                    } else if (distLEFT <= touchSlop + touchTolerance) {
                        editMode = EDIT_MODE_ITEM_LEFT;
                    } else if (distRIGHT <= touchSlop + touchTolerance) {
                        editMode = EDIT_MODE_ITEM_RIGHT;
                    } else if (distTOP <= touchSlop + touchTolerance) {
                        editMode = EDIT_MODE_ITEM_TOP;
                    } else if (distBOTTOM <= touchSlop + touchTolerance) {
                        editMode = EDIT_MODE_ITEM_BOTTOM;
                    } else {
                        editMode = EDIT_MODE_ITEM_SELECTED_DONE;
                    }

                    // Any down inside the grown bounds is consumed, even one that hits no handle.
                    processed = true;
                    notifyChanged();
                    // Fires whenever the mode is now selected-done, which covers body, flip and
                    // copy hits, and a delete hit when the mode was already selected-done.
                    if (editMode == EDIT_MODE_ITEM_SELECTED_DONE && listener != null) listener.onItemSelected(selectedItem);

                } else {
                    // A touch outside the current item's grown bounds falls back to the full hit
                    // search, which may select and raise another item.
                    selectedIndex = findItemAt(lastX, lastY);
                    if (selectedIndex != -1) {
                        editMode = EDIT_MODE_ITEM_SELECTED_DONE;
                        selectedItem = items.get(selectedIndex);
                        processed = true;
                        notifyChanged();
                        if (listener != null) listener.onItemSelected(selectedItem);
                    } else {
                        clearSelection();
                        if (items.size() == 0) {
                            editMode = EDIT_MODE_CLICKED_AREA;
                        } else {
                            editMode = EDIT_MODE_ITEM_SELECTED;
                        }
                        notifyChanged();
                        processed = true;
                    }
                }
                break;

            // 当最后一个主指针执行时发生 ||　最后一个触摸点 || Android从父视图窃取|| 当前触摸点活动已收回
            case MotionEvent.ACTION_UP:
                // Fall through.

            case MotionEvent.ACTION_CANCEL:
                // Measured from the down point, not from lastX/lastY, so a drag that ends back
                // near where it began still counts as a tap.
                float tapXDelta = Math.abs(event.getX() - downX);
                float tapYDelta = Math.abs(event.getY() - downY);
                // Up and cancel act the same way: at most one armed action fires. Delete runs even
                // without a listener; flip and copy need one.
                if (deleteArmed) {
                    AdditiveItem deletedItem = selectedItem;
                    // removeItem clears selectedItem, so the item is saved first for the
                    // onItemDeleted callback.
                    removeItem(selectedIndex);
                    if (items.size() == 0) {
                        editMode = EDIT_MODE_CLICKED_AREA;
                    } else {
                        editMode = EDIT_MODE_ITEM_SELECTED;
                    }
                    if (listener != null) listener.onItemDeleted(deletedItem);
                    deleteArmed = false;
                } else if (flipArmed && listener != null) {
                    // Flip and copy only notify the listener; nothing here changes the item or the
                    // list.
                    listener.onItemFlip(selectedItem);
                    flipArmed = false;
                } else if (copyArmed && listener != null) {
                    listener.onItemCopy(selectedItem);
                    copyArmed = false;
                } else if ((editMode == EDIT_MODE_ITEM_MOVING || editMode == EDIT_MODE_ITEM_SELECTED_DONE) && tapXDelta < tapSlop && tapYDelta < tapSlop && listener != null) {
                    listener.onItemClick(selectedItem);
                }
                // Any active gesture ends in the selected-done state, keeping the item selected
                // for the next touch.
                processed =
                        editMode == EDIT_MODE_ITEM_MOVING || // 已移动元素框
                        editMode == EDIT_MODE_ITEM_ROTATING || // 已旋转元素框
                        editMode == EDIT_MODE_ITEM_RT || // 已点击放大
                        editMode == EDIT_MODE_ITEM_LEFT || // 已点击左边拉伸
                        editMode == EDIT_MODE_ITEM_RIGHT || // 已点击右边拉伸
                        editMode == EDIT_MODE_ITEM_TOP || // 已点击顶部拉伸
                        editMode == EDIT_MODE_ITEM_BOTTOM; // 已点击底部拉伸
                if (processed) editMode = EDIT_MODE_ITEM_SELECTED_DONE; // 已选择元素
                notifyChanged();
                // The listener learns of a lost selection here, after a delete or a touch on empty
                // canvas.
                if ((editMode == EDIT_MODE_CLICKED_AREA || editMode == EDIT_MODE_ITEM_SELECTED) && listener != null) listener.onSelectionCleared();
                // Up and cancel are always reported as used, whatever happened above.
                processed = true;
                break;

            // 当指针移动
            case MotionEvent.ACTION_MOVE:
                float x, y, dx, dy;
                // With no selection, moves are reported as unused.
                if (selectedItem == null) {
                    return false;
                }
                // While a button is armed, moves are consumed so the item does not drag under the
                // finger.
                if (deleteArmed || flipArmed || copyArmed) {
                    return true;
                }

                x = event.getX();
                y = event.getY();
                if (editMode == EDIT_MODE_ITEM_ROTATING) {
                    // After one of two fingers lifts, the mode stays rotating and moves are
                    // consumed without change until the gesture ends.
                    if (event.getPointerCount() > 1) {
                        // Only pointers 0 and 1 are read; with a third finger down, its movement
                        // is ignored.
                        float span = getSpan(event);
                        float angle = getAngle(event);
                        float deltaAngle = angle - lastAngle;
                        // The span ratio is the scale step: fingers going from 100 px apart to 200
                        // px give 2.
                        float deltaSpan = span / lastSpan;
                        // rotateBy changes only the angle and scaleBy only the bounds, so the
                        // order of the two calls does not change the result of a step.
                        rotateBy(deltaAngle);
                        scaleBy(deltaSpan);
                        // The bases move every step, so each step applies only the change since
                        // the previous event.
                        lastAngle = angle;
                        lastSpan = span;
                        notifyChanged();
                    }
                    processed = true;
                    break;
                }

                // Screen-space deltas; only the moving branch uses them directly.
                dx = x - lastX;
                dy = y - lastY;
                if (editMode == EDIT_MODE_ITEM_RT) {
                    // With flipping over the centre disallowed, a corner drag left of or above the
                    // item centre is ignored. lastX/lastY are not updated, so the next accepted
                    // move is measured from the last accepted point.
                    if (!flipOverCenterAllowed && (x < selectedItem.getBounds().centerX() || y < selectedItem.getBounds().centerY())) {//不允许和是左上角之外
                        return true;
                    }

                    // Both points are screen points; dragScaleRotate measures them against the
                    // centre of the item bounds.
                    dragScaleRotate(lastX, lastY, x, y);
                    lastX = x;
                    lastY = y;
                    processed = true;
                    notifyChanged();

                } else if (editMode == EDIT_MODE_ITEM_LEFT) {
                    // Both the previous and the current point go through the touch matrix, so the
                    // delta is taken along the item's own axes. Only x is used for left and right,
                    // only y for top and bottom.
                    float input1[] = new float[2];
                    input1[0] = lastX;
                    input1[1] = lastY;
                    Matrix transform = selectedItem.getTouchMatrix();
                    transform.mapPoints(input1, input1);
                    float input2[] = new float[2];
                    input2[0] = x;
                    input2[1] = y;
                    transform = selectedItem.getTouchMatrix();
                    transform.mapPoints(input2, input2);

                    // For an unrotated item the delta goes straight to the left corners, so
                    // dragging right by 10 moves the left edge right by 10 and narrows the item by
                    // 10.
                    stretchLeft(input2[0] - input1[0]);
                    lastX = x;
                    lastY = y;
                    processed = true;
                    notifyChanged();

                } else if (editMode == EDIT_MODE_ITEM_RIGHT) {
                    float input1[] = new float[2];
                    input1[0] = lastX;
                    input1[1] = lastY;
                    Matrix transform = selectedItem.getTouchMatrix();
                    transform.mapPoints(input1, input1);
                    float input2[] = new float[2];
                    input2[0] = x;
                    input2[1] = y;
                    transform = selectedItem.getTouchMatrix();
                    transform.mapPoints(input2, input2);

                    // For an unrotated item, dragging right by 10 moves the right edge right by 10
                    // and widens the item by 10.
                    stretchRight(input2[0] - input1[0]);
                    lastX = x;
                    lastY = y;
                    processed = true;
                    notifyChanged();

                } else if (editMode == EDIT_MODE_ITEM_TOP) {
                    float input1[] = new float[2];
                    input1[0] = lastX;
                    input1[1] = lastY;
                    Matrix transform = selectedItem.getTouchMatrix();
                    transform.mapPoints(input1, input1);
                    float input2[] = new float[2];
                    input2[0] = x;
                    input2[1] = y;
                    transform = selectedItem.getTouchMatrix();
                    transform.mapPoints(input2, input2);

                    // For an unrotated item, dragging down by 10 moves the top edge down by 10 and
                    // makes the item 10 shorter.
                    stretchTop(input2[1] - input1[1]);
                    lastX = x;
                    lastY = y;
                    processed = true;
                    notifyChanged();

                } else if (editMode == EDIT_MODE_ITEM_BOTTOM) {
                    float input1[] = new float[2];
                    input1[0] = lastX;
                    input1[1] = lastY;
                    Matrix transform = selectedItem.getTouchMatrix();
                    transform.mapPoints(input1, input1);
                    float input2[] = new float[2];
                    input2[0] = x;
                    input2[1] = y;
                    transform = selectedItem.getTouchMatrix();
                    transform.mapPoints(input2, input2);

                    // For an unrotated item, dragging down by 10 moves the bottom edge down by 10
                    // and makes the item 10 taller.
                    stretchBottom(input2[1] - input1[1]);
                    lastX = x;
                    lastY = y;
                    processed = true;
                    notifyChanged();

                } else if (editMode == EDIT_MODE_ITEM_MOVING) {
                    // The move is undone when the item would lie completely outside initialBounds,
                    // so part of it always overlaps the starting container area.
                    moveBy(dx, dy);

                    if (isOutOfBounds(selectedItem.getBounds())) {
                        // Moving back by the negated deltas returns the bounds to where they were
                        // and rebuilds the handles again.
                        moveBy(-dx, -dy);
                    }
                    lastX = x;
                    lastY = y;
                    notifyChanged();
                    processed = true;
                } else {
                    // In any mode not handled above, the first move only switches to moving.
                    // lastX/lastY still hold the down point, so the next move applies the whole
                    // distance from there.
                    editMode = EDIT_MODE_ITEM_MOVING;
                    processed = true;
                }
                break;

            default:
                break;
        }
        return processed;
    }

    /**
     * 移除
     * @param index
     */
    public void removeItem(int index) {
        // The selection is always cleared, even when the index is out of range and nothing is
        // removed.
        removeItemAt(index);
        clearSelection();
    }

    /**
     * An index out of range is ignored with no error and no redraw.
     */
    private void removeItemAt(int i) {
        if (i < items.size() && i >= 0) {
            // LinkedList.remove(int) removes by position, not by object.
            items.remove(i);
            selectedIndex = -1;
            notifyChanged();
        }
    }

    /**
     * Deletes the selected item as the delete handle does.
     */
    public void deleteSelected() {
        // Does nothing without a selection. Unlike the touch path, it never calls
        // onSelectionCleared; the listener only gets onItemDeleted and onInvalidate.
        if (selectedItem == null) return;
        AdditiveItem deletedItem = selectedItem;
        removeItem(selectedIndex);
        editMode = items.size() == 0 ? EDIT_MODE_CLICKED_AREA : EDIT_MODE_ITEM_SELECTED;
        if (listener != null) listener.onItemDeleted(deletedItem);
    }

    /**
     * 清除
     */
    public void clearSelection() {
        // Leaves editMode and the armed flags alone; callers set the mode themselves after calling
        // this.
        selectedItem = null;
        selectedIndex = -1;
        notifyChanged();
    }

    private int findItemAt(float x, float y) {
        if (items != null) {
            int touchedItem = -1;
            AdditiveItem item=null;
            // Index of the last, topmost item; it is -1 for an empty list, so the loop does not
            // run and -1 is returned.
            int sz = items.size() - 1;
            // Scans from the end of the list so the last item wins where items overlap.
            for (int i = sz; i >= 0; i--) {
                item = items.get(i);
                float[] input = new float[2];
                input[0] = x;
                input[1] = y;
                // The touch point goes through the item's touch matrix before it is compared with
                // the unrotated bounds, as done for handle hits.
                item.getTouchMatrix().mapPoints(input, input);// 计算选择区域，包括拖拽区域
                RectF bounds = new RectF(item.getBounds());
                if (hitPaddingEnabled || stackingLocked) {
                    // The scale handle is 2 * handleRadius wide, so this padding equals
                    // handleRadius on each side.
                    float padding = item.getScaleHandle().width() / 2;
                    bounds.left -= padding;
                    bounds.top -= padding;
                    bounds.right += padding;
                    bounds.bottom += padding;
                }
                if (bounds.contains(input[0], input[1])) {
                    if (!stackingLocked) {
                        // Without stacking lock, a hit item is moved to the end of the list and
                        // its new index, the last one, is returned. This reorders items, so any
                        // index taken before this call may point at a different item afterwards.
                        items.remove(i);
                        items.addLast(item);
                        // The list size is unchanged by the remove and addLast, so sz is still the
                        // index of the last entry.
                        touchedItem = sz;
                    } else {
                        touchedItem = i;
                    }
                    break;
                }
            }
            // -1 when no item contains the point.
            return touchedItem;
        }
        return -1;
    }

    /**
     * Needs at least two pointers, reading pointers 0 and 1 only.
     */
    private float getSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private float getAngle(MotionEvent event) {
        // Angle of the line from pointer 1 to pointer 0. ACTION_MOVE only uses the difference
        // between two calls, so the origin of the angle does not matter.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        // atan2 gives a value in degrees between -180 and 180.
        return (float) Math.toDegrees(radians);
    }

    /**
     * True only when the rect is entirely outside. Touching an edge exactly also counts as
     * outside. initialBounds is a copy taken in the constructor, so applyMatrix never moves it.
     */
    private boolean isOutOfBounds(RectF bounds) {
        return initialBounds != null
                && (initialBounds.top >= bounds.bottom
                || initialBounds.bottom <= bounds.top
                || initialBounds.left >= bounds.right
                || initialBounds.right <= bounds.left);
    }

    public void notifyChanged() {
        // Only asks the listener to redraw; it says nothing about what changed.
        if (listener != null) listener.onInvalidate();
    }

    /**
     * 拖动缩放并旋转
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    public void dragScaleRotate(float x1, float y1, float x2, float y2) {
        if (selectedItem == null) return;
        // Centre of the unrotated bounds; both finger points are measured from this point for
        // distance and for angle.
        float centerX = selectedItem.getBounds().centerX();
        float centerY = selectedItem.getBounds().centerY();
        float dx1 = x1 - centerX;
        float dy1 = y1 - centerY;
        float dx2 = x2 - centerX;
        float dy2 = y2 - centerY;
        // The scale is the ratio of the finger's distances from the item centre. With the centre
        // at (100,100), going from (150,150) to (200,200) gives 141.4 / 70.7 = 2.
        float scale = (float) (Math.sqrt(dx2 * dx2 + dy2 * dy2) / Math.sqrt(dx1 * dx1 + dy1 * dy1));

        // refX with centerY gives a point one unit right of the centre, so both finger angles are
        // measured against the same horizontal reference line.
        float refX = centerX + 1;

        // 计算旋转角度
        double rotationAngle1 = GeometryUtils.computeAngle(centerX, centerY, x1, y1, refX, centerY);
        double rotationAngle2 = GeometryUtils.computeAngle(centerX, centerY, x2, y2, refX, centerY);

        int quad1 = GeometryUtils.getQuadrant(dx1, dy1);
        int quad2 = GeometryUtils.getQuadrant(dx2, dy2);

        // The angle is negated when getQuadrant returns 1 or 2 for a point, so both angles share
        // one signed convention before they are subtracted.
        if (quad2 == 1 || quad2 == 2) {
            rotationAngle2 = -rotationAngle2;
        }

        if (quad1 == 1 || quad1 == 2) {
            rotationAngle1 = -rotationAngle1;
        }

        // The change in finger angle between the two points is passed straight to rotateBy, which
        // adds it to the raw rotation and may snap it.
        float rotationDelta = (float) (rotationAngle2 - rotationAngle1);

        // Scales around the lastBounds centre, then rotates by the change in finger angle around
        // the centre.
        scaleBy(scale);
        rotateBy(rotationDelta);
    }

    /**
     * 左边
     * @param delta
     */
    public void stretchLeft(float delta){
        if (selectedItem == null) return;
        RectF bounds = selectedItem.getBounds();
        // The shown, possibly snapped, rotation is used, so the stretch follows the angle the user
        // sees.
        float rotationAngle = selectedItem.getRotation();
        float input1[] = new float[2];
        float input2[] = new float[2];
        float input3[] = new float[2];
        float input4[] = new float[2];
        float output1[] = new float[2];
        float output2[] = new float[2];
        float output3[] = new float[2];
        float output4[] = new float[2];
        input1[0] = bounds.left;
        input1[1] = bounds.top;
        input2[0] = bounds.right;
        input2[1] = bounds.top;
        input3[0] = bounds.left;
        input3[1] = bounds.bottom;
        input4[0] = bounds.right;
        input4[1] = bounds.bottom;

        // Rotating the four corners around the centre gives their screen positions; the edge is
        // shifted in screen space and the result is turned back afterwards.
        Matrix m = new Matrix();
        m.postRotate(rotationAngle,bounds.centerX(), bounds.centerY());
        m.mapPoints(output1, input1);
        m.mapPoints(output2, input2);
        m.mapPoints(output3, input3);
        m.mapPoints(output4, input4);

        // 计算额外偏移
        double deltaX = 0, deltaY = 0;
        // y is negated when building the line, turning screen y (growing down) into y growing up.
        LinearFunction topLine = new LinearFunction(output1[0], -output1[1], output2[0], -output2[1]);

        // For an axis-aligned edge, the delta moves straight along x or y and skips the angle
        // math.
        if(topLine.isHorizontal()){ //水平
            deltaX = delta;
            deltaY = 0;
        } else if (topLine.isVertical()) { //垂直
            deltaX = 0;
            deltaY = delta;
        } else {
            // The quadrant comes from the vector from the top-right to the top-left corner;
            // together with the top line it gives an angle in degrees that selects one of four
            // ways to split delta into x and y.
            int quadrant = GeometryUtils.getQuadrant(output1[0] - output2[0], output1[1] - output2[1]);
            double angle = GeometryUtils.getQuadrantAngle(topLine, quadrant);
            // Each branch folds the angle into 0–90 degrees and splits delta with its cosine and
            // sine; the signs differ per branch so the shift follows the rotated edge.
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (delta < 0) {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                } else {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (delta < 0) {
                    deltaX = delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                } else {
                    deltaX = delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (delta < 0) {
                    deltaX = delta * Math.sin(angle);
                    deltaY = -delta * Math.cos(angle);
                } else {
                    deltaX = delta * Math.sin(angle);
                    deltaY = -delta * Math.cos(angle);
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (delta < 0) {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                } else {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                }
            }
        }

        float input5[] = new float[2];
        float input6[] = new float[2];
        // Only the top-left and bottom-left corners move; the right corners stay where they are.
        input5[0] = output1[0] + (float)deltaX;
        input5[1] = output1[1] + (float)deltaY;
        input6[0] = output3[0] + (float)deltaX;
        input6[1] = output3[1] + (float)deltaY;
        // The moved left corners and the fixed right corners are joined while still rotated.
        // Rotating back around the new centre and joining again gives the new unrotated bounds.
        RectF newBounds = GeometryUtils.unionBounds(input5, input6, output2, output4);
        m.reset();
        m.postRotate(-rotationAngle,newBounds.centerX(), newBounds.centerY());
        m.mapPoints(input5);
        m.mapPoints(input6);
        m.mapPoints(output2);
        m.mapPoints(output4);
        newBounds = GeometryUtils.unionBounds(input5, input6, output2, output4);

        // Only the width is compared against minWidth; a stretch that would go below it is dropped
        // whole.
        if (newBounds.width() < minWidth) {
            return;
        }
        selectedItem.setBounds(newBounds);
        layoutHandles(selectedItem);
    }

    /**
     * 右边
     * @param delta
     */
    public void stretchRight(float delta){
        if (selectedItem == null) return;
        RectF bounds = selectedItem.getBounds();
        float rotationAngle = selectedItem.getRotation();
        float input1[] = new float[2];
        float input2[] = new float[2];
        float input3[] = new float[2];
        float input4[] = new float[2];
        float output1[] = new float[2];
        float output2[] = new float[2];
        float output3[] = new float[2];
        float output4[] = new float[2];

        input1[0] = bounds.left;
        input1[1] = bounds.top;
        input2[0] = bounds.right;
        input2[1] = bounds.top;
        input3[0] = bounds.left;
        input3[1] = bounds.bottom;
        input4[0] = bounds.right;
        input4[1] = bounds.bottom;

        Matrix m = new Matrix();
        m.postRotate(rotationAngle, bounds.centerX(), bounds.centerY());
        m.mapPoints(output1, input1);
        m.mapPoints(output2, input2);
        m.mapPoints(output3, input3);
        m.mapPoints(output4, input4);

        // 计算额外偏移
        double deltaX = 0, deltaY = 0;
        // Same top-edge line as stretchLeft, but the quadrant vector runs from left to right, so
        // the sign patterns in the branches differ.
        LinearFunction topLine = new LinearFunction(output1[0], -output1[1], output2[0], -output2[1]);

        if(topLine.isHorizontal()){ //水平
            deltaX = delta;
            deltaY = 0;
        } else if (topLine.isVertical()) { //垂直
            deltaX = 0;
            deltaY = delta;
        } else {
            int quadrant = GeometryUtils.getQuadrant(output2[0] - output1[0], output2[1] - output1[1]);
            double angle = GeometryUtils.getQuadrantAngle(topLine, quadrant);
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (delta < 0) {
                    deltaX = delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                } else {
                    deltaX = delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (delta < 0) {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                } else {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (delta < 0) {
                    deltaX = -delta * Math.sin(angle);
                    deltaY = delta * Math.cos(angle);
                } else {
                    deltaX = -delta * Math.sin(angle);
                    deltaY = delta * Math.cos(angle);
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (delta < 0) {
                    deltaX = delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                } else {
                    deltaX = delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                }
            }
        }


        float input5[] = new float[2];
        float input6[] = new float[2];
        // Only the top-right and bottom-right corners move; the left corners stay fixed.
        input5[0]=output2[0]+(float)deltaX;
        input5[1]=output2[1]+(float)deltaY;
        input6[0]=output4[0]+(float)deltaX;
        input6[1]=output4[1]+(float)deltaY;

        // Boxed while rotated, then rotated back around the new centre and boxed again, as in
        // stretchLeft.
        RectF newBounds = GeometryUtils.unionBounds(output1, output3, input5, input6);
        m.reset();
        m.postRotate(-rotationAngle,newBounds.centerX(), newBounds.centerY());
        m.mapPoints(output1);
        m.mapPoints(output3);
        m.mapPoints(input5);
        m.mapPoints(input6);
        newBounds = GeometryUtils.unionBounds(output1, output3, input5, input6);

        // Only the width is checked here, as in stretchLeft.
        if (newBounds.width() < minWidth) {
            return;
        }
        selectedItem.setBounds(newBounds);
        layoutHandles(selectedItem);
    }

    /**
     * 顶部
     * @param delta
     */
    public void stretchTop(float delta){
        if (selectedItem == null) return;
        RectF bounds = selectedItem.getBounds();
        float rotationAngle = selectedItem.getRotation();
        float input1[] = new float[2];
        float input2[] = new float[2];
        float input3[] = new float[2];
        float input4[] = new float[2];
        float output1[] = new float[2];
        float output2[] = new float[2];
        float output3[] = new float[2];
        float output4[] = new float[2];

        input1[0] = bounds.left;
        input1[1] = bounds.top;
        input2[0] = bounds.right;
        input2[1] = bounds.top;
        input3[0] = bounds.left;
        input3[1] = bounds.bottom;
        input4[0] = bounds.right;
        input4[1] = bounds.bottom;

        Matrix m = new Matrix();
        m.postRotate(rotationAngle, bounds.centerX(), bounds.centerY());
        m.mapPoints(output1, input1);
        m.mapPoints(output2, input2);
        m.mapPoints(output3, input3);
        m.mapPoints(output4, input4);

        // 计算额外偏移
        double deltaX = 0, deltaY = 0;
        // This line runs down the left edge, through the top-left and bottom-left corners, so it
        // is vertical for an unrotated item and the delta goes entirely to y.
        LinearFunction topLine = new LinearFunction(output1[0], -output1[1], output3[0], -output3[1]);

        if(topLine.isHorizontal()){ //水平
            deltaX = delta;
            deltaY = 0;
        } else if (topLine.isVertical()) { //垂直
            deltaX = 0;
            deltaY = delta;
        } else {
            int quadrant = GeometryUtils.getQuadrant(output1[0] - output3[0], output1[1] - output3[1]);
            double angle = GeometryUtils.getQuadrantAngle(topLine, quadrant);
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (delta < 0) {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                } else {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (delta < 0) {
                    deltaX = delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                } else {
                    deltaX = delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (delta < 0) {
                    deltaX = delta * Math.sin(angle);
                    deltaY = -delta * Math.cos(angle);
                } else {
                    deltaX = delta * Math.sin(angle);
                    deltaY = -delta * Math.cos(angle);
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (delta < 0) {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                } else {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                }
            }
        }

        float input5[] = new float[2];
        float input6[] = new float[2];
        // Only the top-left and top-right corners move; the bottom corners stay fixed.
        input5[0]=output1[0]+(float)deltaX;
        input5[1]=output1[1]+(float)deltaY;
        input6[0]=output2[0]+(float)deltaX;
        input6[1]=output2[1]+(float)deltaY;

        RectF newBounds = GeometryUtils.unionBounds(input5, output3, input6, output4);
        m.reset();
        m.postRotate(-rotationAngle,newBounds.centerX(), newBounds.centerY());
        m.mapPoints(input5);
        m.mapPoints(output3);
        m.mapPoints(input6);
        m.mapPoints(output4);
        newBounds = GeometryUtils.unionBounds(input5, output3, input6, output4);

        // The floor is the smaller of minWidth and the current height. With minWidth 60 and height
        // 40 the floor is 40, so a short item can grow but cannot shrink further.
        if (newBounds.height() < Math.min(minWidth, bounds.height())) {
            return;
        }
        selectedItem.setBounds(newBounds);
        layoutHandles(selectedItem);
    }

    /**
     * 底部
     * @param delta
     */
    public void stretchBottom(float delta){
        if (selectedItem == null) return;
        RectF bounds = selectedItem.getBounds();
        float rotationAngle = selectedItem.getRotation();

        float input1[] = new float[2];
        float input2[] = new float[2];
        float input3[] = new float[2];
        float input4[] = new float[2];
        float output1[] = new float[2];
        float output2[] = new float[2];
        float output3[] = new float[2];
        float output4[] = new float[2];

        input1[0] = bounds.left;
        input1[1] = bounds.top;
        input2[0] = bounds.right;
        input2[1] = bounds.top;
        input3[0] = bounds.left;
        input3[1] = bounds.bottom;
        input4[0] = bounds.right;
        input4[1] = bounds.bottom;

        Matrix m = new Matrix();
        m.postRotate(rotationAngle, bounds.centerX(), bounds.centerY());
        m.mapPoints(output1, input1);
        m.mapPoints(output2, input2);
        m.mapPoints(output3, input3);
        m.mapPoints(output4, input4);

        // 计算额外偏移
        double deltaX = 0, deltaY = 0;
        // The same left-edge line as stretchTop, built from bottom-left to top-left, and the
        // quadrant vector runs the same way.
        LinearFunction topLine = new LinearFunction(output3[0], -output3[1], output1[0], -output1[1]);

        if(topLine.isHorizontal()){ //水平
            deltaX = delta;
            deltaY = 0;
        } else if (topLine.isVertical()) { //垂直
            deltaX = 0;
            deltaY = delta;
        } else {
            int quadrant = GeometryUtils.getQuadrant(output3[0] - output1[0], output3[1] - output1[1]);
            double angle = GeometryUtils.getQuadrantAngle(topLine, quadrant);
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (delta < 0) {
                    deltaX = delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                } else {
                    deltaX = delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (delta < 0) {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                } else {
                    deltaX = -delta * Math.cos(angle);
                    deltaY = -delta * Math.sin(angle);
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (delta < 0) {
                    deltaX = -delta * Math.sin(angle);
                    deltaY = delta * Math.cos(angle);
                } else {
                    deltaX = -delta * Math.sin(angle);
                    deltaY = delta * Math.cos(angle);
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (delta < 0) {
                    deltaX = delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                } else {
                    deltaX = delta * Math.cos(angle);
                    deltaY = delta * Math.sin(angle);
                }
            }
        }

        float input5[] = new float[2];
        float input6[] = new float[2];
        // Only the bottom-left and bottom-right corners move; the top corners stay fixed.
        input5[0]=output3[0]+(float)deltaX;
        input5[1]=output3[1]+(float)deltaY;
        input6[0]=output4[0]+(float)deltaX;
        input6[1]=output4[1]+(float)deltaY;

        RectF newBounds = GeometryUtils.unionBounds(output1, input5, output2, input6);
        m.reset();
        m.postRotate(-rotationAngle,newBounds.centerX(), newBounds.centerY());
        m.mapPoints(output1);
        m.mapPoints(input5);
        m.mapPoints(output2);
        m.mapPoints(input6);
        newBounds = GeometryUtils.unionBounds(output1, input5, output2, input6);

        // Same floor as stretchTop: the smaller of minWidth and the current height.
        if (newBounds.height() < Math.min(minWidth, bounds.height())) {
            return;
        }
        selectedItem.setBounds(newBounds);
        layoutHandles(selectedItem);
    }

    /**
     * 平移
     * @param x
     * @param y
     */
    public void moveBy(float x, float y) {
        if (selectedItem == null) return;
        // Shifts the unrotated bounds in place; the rotation is stored separately, so the angle
        // stays as it was.
        selectedItem.getBounds().offset(x, y);
        layoutHandles(selectedItem);
    }

    /**
     * 缩放矩阵
     * @param gamma
     */
    public void scaleBy(float gamma) {
        if (selectedItem == null) return;
        // Starts from lastBounds, not from the bounds. layoutHandles makes them equal after every
        // real change, and only a rejected scale step leaves them apart.
        RectF bounds = selectedItem.getLastBounds();
        Matrix m = new Matrix();
        // Scales about the centre: gamma 2 on a 100x50 rect centred at (200,200) gives 200x100
        // spanning (100,150) to (300,250).
        m.setScale(gamma, gamma, bounds.centerX(), bounds.centerY());
        RectF newBounds = new RectF();
        m.mapRect(newBounds, bounds);

        // Scaling is applied only while the new width stays within [minWidth, maxWidth].
        if (newBounds.width() >= minWidth && newBounds.width() <= maxWidth) {
            selectedItem.setBounds(newBounds);
            layoutHandles(selectedItem);
        } else if (gamma > 1 && bounds.width() <= minWidth) {
            selectedItem.setBounds(newBounds);
            layoutHandles(selectedItem);
        }
        // lastBounds takes the scaled rect even when it was rejected, so later scale steps in the
        // same gesture build on this rect. The item only follows again once that rect is back
        // inside the width range; any layoutHandles call resets lastBounds to the real bounds.
        selectedItem.setLastBounds(newBounds);
    }

    /**
     * 旋转矩阵并提供磁吸效果
     * @param theta
     */
    public void rotateBy(float theta) {
        if (selectedItem == null) return;
        // The raw rotation is the unsnapped sum of all deltas; the rotation set below is the
        // snapped value that is drawn and used by the stretch methods.
        float newAngle = selectedItem.getRawRotation() + theta;
        float finalAngle = newAngle;
        // Snaps to the nearest multiple of 90 when within 5 degrees of it. Java's % keeps the sign
        // of newAngle, so 93 gives remain 3 and snaps to 90, 88 gives remain 88 and snaps to 90 +
        // 88 - 88 = 90, and -88 gives remain -88 and snaps to -88 - 90 + 88 = -90.
        float remain = newAngle % 90; // 一个轴的磁性角度数

        // 调整角度
        if (Math.abs(remain) >= 0 && Math.abs(remain) < 5) {
            finalAngle = newAngle - remain;
        } else if (Math.abs(remain) > 85) {
            finalAngle = remain > 0 ? 90 + newAngle - remain : newAngle - 90 - remain;
        }
        // The unsnapped angle is kept as the raw rotation so small deltas keep adding up, and a
        // slow twist can leave the snap zone instead of sticking at the snapped value.
        selectedItem.setRawRotation(newAngle);
        selectedItem.setRotation(finalAngle);
    }

    public void setItemBorder(float weight, float radius) {
        if (selectedItem == null) return;
        selectedItem.setScaleX(weight);
        selectedItem.setScaleY(radius);
        notifyChanged();
    }

    public void setItemRadius(float radius) {
        if (selectedItem == null) return;
        selectedItem.setAlpha(radius);
        notifyChanged();
    }

    // 在对象的边界内布置切换和控制元素
    protected void layoutHandles(AdditiveItem item) {
        // Called after every bounds change in this class; skipping it leaves the handles at their
        // old places and lastBounds stale for scaleBy.
        RectF bounds = item.getBounds();
        // lastBounds is reset to the current bounds here, so the next scaleBy starts from the real
        // rect after any move, stretch or resize.
        item.setLastBounds(new RectF(bounds));
        // Handle rects are taken from the item and filled in place, so anyone holding one of these
        // rects sees the new values.
        RectF rt = item.getScaleHandle();
        // Corner handles are 2 * handleRadius squares centred on the corners: scale at
        // bottom-right, delete at top-left, copy at top-right, flip at bottom-left.
        rt.left = bounds.right - handleRadius;
        rt.top  = bounds.bottom - handleRadius;
        rt.right = bounds.right + handleRadius;
        rt.bottom = bounds.bottom + handleRadius;
        // The scale and delete handles are always laid out; copy, flip and the four edge handles
        // depend on the item's has...Handle flags.
        RectF delete = item.getDeleteHandle();
        delete.left = bounds.left - handleRadius;
        delete.top  = bounds.top - handleRadius;
        delete.right = bounds.left + handleRadius;
        delete.bottom = bounds.top + handleRadius;
        RectF copy = item.getCopyHandle();
        if (item.hasCopyHandle()) {
            copy.left = bounds.right - handleRadius;
            copy.top  = bounds.top - handleRadius;
            copy.right = bounds.right + handleRadius;
            copy.bottom = bounds.top + handleRadius;
        } else {
            // An absent handle is collapsed to an empty rect at the origin.
            copy.set(0, 0, 0, 0);
        }
        RectF flip = item.getFlipHandle();
        if (item.hasFlipHandle()) {
            flip.left = bounds.left - handleRadius;
            flip.top = bounds.bottom - handleRadius;
            flip.right = bounds.left + handleRadius;
            flip.bottom = bounds.bottom + handleRadius;
        } else {
            flip.set(0, 0, 0, 0);
        }
        // For bounds (0,0)-(100,50) with handleLength 20 and handleOffset 10, the left handle
        // spans x from -10 to 0 and y from 15 to 35.
        RectF left = item.getLeftHandle();
        if (item.hasLeftHandle()) {
            // Edge handles reach handleOffset outside the edge and are handleLength long, centred
            // on that edge.
            left.left = bounds.left - handleOffset;
            left.top = (bounds.top + bounds.bottom) / 2 - handleLength / 2;
            left.right = bounds.left;
            left.bottom = (bounds.top + bounds.bottom) / 2 + handleLength / 2;
        } else {
            left.set(0,0,0,0);
        }
        RectF right = item.getRightHandle();
        if ( item.hasRightHandle() ) {
            // The right handle lies just outside the right edge, from bounds.right to bounds.right
            // + handleOffset.
            right.left = bounds.right;
            right.top = (bounds.top + bounds.bottom) / 2 - handleLength / 2;
            right.right = bounds.right + handleOffset;
            right.bottom = (bounds.top + bounds.bottom) / 2 + handleLength / 2;
        } else {
            right.set(0,0,0,0);
        }
        RectF top = item.getTopHandle();
        if (item.hasTopHandle()) {
            // Top and bottom handles run handleLength along the horizontal centre; top reaches
            // handleOffset above the edge, bottom handleOffset below it.
            top.left = (bounds.left + bounds.right) / 2 - handleLength / 2;
            top.top = bounds.top - handleOffset;
            top.right = (bounds.left + bounds.right) / 2 + handleLength / 2;
            top.bottom = bounds.top;
        } else {
            top.set(0,0,0,0);
        }
        RectF bottom = item.getBottomHandle();
        if (item.hasBottomHandle()) {
            bottom.left = (bounds.left + bounds.right) / 2 - handleLength / 2;
            bottom.top = bounds.bottom;
            bottom.right = (bounds.left + bounds.right) / 2 + handleLength / 2;
            bottom.bottom = bounds.bottom + handleOffset;
        } else {
            bottom.set(0,0,0,0);
        }
    }
}
