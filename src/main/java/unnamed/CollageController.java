/*
 * Holds the collage drawing parameters and pushes them into a CollageLayout: each setter stores
 * its value, then asks the layout to refresh the affected part (layout, border, background or
 * overlay). Source bitmaps, filter bitmaps and media beans are spread over the layout's
 * CollageView children by child index, and the last item is reused when there are more views than
 * items. Setting a template rebuilds the border helper, and the scale mode decides whether that
 * helper is enabled. Getters expose the stored state, including the internal bitmap and bean
 * lists.
 */
package unnamed;

import android.graphics.Bitmap;

import com.module.collage.bean.CropRatio;
import com.module.collage.bean.PolygonList;
import com.module.collage.view.CollageLayout;
import com.module.collage.view.CollageView;
import com.module.edit.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制拼图的类，将一些绘图参数控制交由本类处理
 */

public class CollageController {

    /**
     * 背景图片
     */
    private Bitmap backgroundBitmap;
    /**
     * 覆盖图片
     */
    private Bitmap overlayBitmap;

    /**
     * 背景颜色
     */
    private int backgroundColor;

    /**
     * 背景是否是颜色
     */
    private boolean backgroundIsColor;

    /**
     * 间距
     */
    private int padding;

    /**
     * 边框宽度
     */
    private int borderWidth;

    /**
     * 拼图模板引用
     */
    private PolygonList template;

    /**
     * 所有拼图用到的边框绘制器
     */
    private CollageSnapHelper borderDrawer;

    /**
     * 拼图元素选定的比例样式
     */
    private CropRatio layoutStyle = CropRatio.CropRatioPresets.square;

    /**
     * 用于绘制的拼图元素图片数据引用
     */
    private List<Bitmap> sourceBitmaps = new ArrayList<>();

    /**
     * Assigned to views by index in applyMediaBeans; updateFilterBitmap later finds views by
     * identity with these beans.
     */
    private List<MediaBean> mediaBeans = new ArrayList<>();

    private CollageLayout layout;

    /**
     * -1 means no target size; setTargetSize accepts only positive pairs.
     */
    private int targetWidth = -1;
    private int targetHeight = -1;

    /**
     * 1 disables the border helper, 2 enables it, and any other value disables it.
     */
    private int scaleMode = 1;

    public CollageController(CollageLayout layout) {
        this.layout = layout;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
        // Affects the border helper only once setTemplate has created it; setTemplate re-applies
        // the mode each time it runs.
        applyScaleMode();
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setSourceBitmaps(List<Bitmap> sourceBitmaps) {
        // Null or empty input is ignored and the previous bitmaps stay.
        if (sourceBitmaps == null || sourceBitmaps.size() == 0) {
            return;
        }
        // Elements are copied into the owned list, so later edits to the caller's list do not
        // reach the views.
        this.sourceBitmaps.clear();
        this.sourceBitmaps.addAll(sourceBitmaps);

        applySourceBitmaps();
    }

    private void applySourceBitmaps() {
        if (sourceBitmaps == null || sourceBitmaps.size() == 0) {
            return;
        }
        int childrenCount = layout.getChildCount();
        int bitmapCount = sourceBitmaps.size();
        // Child indexes map to bitmap indexes, and non-CollageView children still use up an index;
        // extra views reuse the last bitmap, so with 3 bitmaps and 5 children, children 3 and 4
        // both get bitmap 2.
        for (int i = 0; i < childrenCount; i++) {
            if (layout.getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView) layout.getChildAt(i);
                if (i < bitmapCount) {
                    collageView.setSourceBitmap(sourceBitmaps.get(i));
                } else {
                    collageView.setSourceBitmap(sourceBitmaps.get(bitmapCount - 1));
                }
            }
        }
        layout.updateLayout(false, false);
    }

    public void setFilterBitmaps(List<Bitmap> filterBitmaps) {
        if (filterBitmaps == null || filterBitmaps.size() == 0) {
            return;
        }
        // The filter bitmaps replace the stored source list, so getSourceBitmaps returns them
        // afterwards; they are handed to views as filter bitmaps, and no layout update is
        // requested.
        this.sourceBitmaps.clear();
        this.sourceBitmaps.addAll(filterBitmaps);

        int childrenCount = layout.getChildCount();
        int bitmapCount = sourceBitmaps.size();
        for (int i = 0; i < childrenCount; i++) {
            if (layout.getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView) layout.getChildAt(i);
                if (i < bitmapCount) {
                    collageView.setFilterBitmap(sourceBitmaps.get(i));
                } else {
                    collageView.setFilterBitmap(sourceBitmaps.get(bitmapCount - 1));
                }
            }
        }
    }

    public void updateFilterBitmap(Bitmap filteredBitmap, MediaBean bean) {
        int childrenCount = layout.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            if (layout.getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView) layout.getChildAt(i);
                // Reference comparison: only views holding this exact bean get the bitmap, and
                // several views can match because applyMediaBeans repeats the last bean on extra
                // views.
                if (bean == collageView.getMediaBean()) {
                    collageView.setFilterBitmap(filteredBitmap);
                }
            }
        }
    }

    public void setMediaBeans(List<MediaBean> mediaBeans) {
        if (mediaBeans == null || mediaBeans.size() == 0) {
            return;
        }
        this.mediaBeans.clear();
        this.mediaBeans.addAll(mediaBeans);

        applyMediaBeans();
    }

    private void applyMediaBeans() {
        if (mediaBeans == null || mediaBeans.size() == 0) {
            return;
        }
        int childrenCount = layout.getChildCount();
        int beansCount = mediaBeans.size();
        for (int i = 0; i < childrenCount; i++) {
            if (layout.getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView) layout.getChildAt(i);
                // Same index rule as the bitmaps: extra views reuse the last bean.
                if (i < beansCount) {
                    collageView.setMediaBean(mediaBeans.get(i));
                } else {
                    collageView.setMediaBean(mediaBeans.get(beansCount - 1));
                }
            }
        }
    }

    private void applyScaleMode() {
        if (borderDrawer != null) {
            if (scaleMode == 1) {
                borderDrawer.setEnabled(false);
            } else if (scaleMode == 2) {
                borderDrawer.setEnabled(true);
            } else {
                borderDrawer.setEnabled(false);
            }
        }
    }

    public void setTemplate(PolygonList template) {
        if(template==null){
            return;
        }

        boolean isSameTemplate = false;
        // Only the polygon count is compared, and the first template ever set is always treated as
        // different.
        if (this.template != null && template.getPolygonCount() == this.template.getPolygonCount()) {
            isSameTemplate = true;
        }
        this.template = template.copy();
        // The border helper is rebuilt on the stored copy, so the scale mode must be applied again
        // to the new helper.
        borderDrawer = new CollageSnapHelper(this.template);
        applyScaleMode();

        if (isSameTemplate) {
            // With a single source bitmap the views are rebuilt and refilled as for a new
            // template; otherwise only the layout refreshes, and beans and bitmaps are not
            // reassigned here.
            if (sourceBitmaps.size() == 1) {
                layout.updateLayout(true, true);
                applyMediaBeans();
                applySourceBitmaps();
            } else {
                layout.updateLayout(false, true);
            }
        } else {
            layout.updateLayout(true, true);
            applyMediaBeans();
            applySourceBitmaps();
        }

    }

    public void setLayoutStyle(CropRatio layoutStyle) {
        if (layoutStyle == null) {
            return;
        }
        this.layoutStyle = layoutStyle;
        layout.updateLayout(false, true);

    }

    public void setPadding(int padding) {
        this.padding = padding;
        layout.updateLayout(false, false);

    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        layout.updateBorder();
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
        // A null or recycled bitmap is still stored, but it neither leaves color mode nor triggers
        // a redraw.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundIsColor = false;
            layout.updateBackground();
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        // Both values are stored before updateBackground, so any read during the refresh sees the
        // new background.
        this.backgroundIsColor = true;
        this.backgroundColor = backgroundColor;
        layout.updateBackground();
    }

    public boolean isBackgroundColor() {
        return backgroundIsColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public List<Bitmap> getSourceBitmaps() {
        // Returns the internal list itself, so changes made by the caller alter the controller's
        // state.
        return sourceBitmaps;
    }

    public PolygonList getTemplate() {
        return template;
    }

    public CropRatio getLayoutStyle() {
        return layoutStyle;
    }

    public int getPadding() {
        return padding;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public List<MediaBean> getMediaBeans() {
        return mediaBeans;
    }

    public CollageSnapHelper getBorderDrawer() {
        return borderDrawer;
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
        layout.updateOverlay();
    }

    public void setTargetSize(int targetWidth, int targetHeight) {
        // Non-positive values are ignored, so a size once set cannot be cleared back to -1.
        if (targetWidth <= 0 || targetHeight <= 0) {
            return;
        }
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    public boolean hasTargetSize() {
        return targetWidth > 0 && targetHeight > 0;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }
}
