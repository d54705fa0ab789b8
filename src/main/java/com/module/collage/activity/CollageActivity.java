/*
 * Runs the collage editor for the photos passed in the intent. It first checks that templates
 * exist for their count, then waits for the first layout of the collage view to size a transparent
 * overlay bitmap, and then loads scaled bitmaps off the main thread and hands template, media
 * beans and bitmaps to the collage controller. Tool bars are inflated from view stubs when first
 * chosen, cached by an id tag and wired back to this activity, whose callbacks change the
 * controller or re-run the filters. The sticker, text and mosaic layers share the overlay bitmap
 * and are clipped to the collage cells after each layout change. Export merges the collage render
 * with a copy of those layers, saves it on a worker thread and opens the share dialog.
 */
package com.module.collage.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import camera.photo.beauty.editor.R;

import com.library.base.BaseActivity;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.utils.BitmapUtils;
import com.library.utils.DimenUtils;
import com.library.utils.ThreadUtils;
import com.module.camera.view.LongTimeLoadingView;
import com.module.collage.bean.CropRatio;
import com.module.collage.bean.PolygonList;
import com.module.collage.view.CollageBgBarView;
import com.module.collage.view.CollageBorderBarView;
import com.module.collage.view.CollageChooseBarView;
import com.module.collage.view.CollageLayout;
import com.module.collage.view.CollageScaleDragView;
import com.module.collage.view.CollageView;
import com.module.collage.view.CollageViewListener;
import com.module.edit.bean.MediaBean;
import com.module.edit.view.AdjustBarView;
import com.module.edit.view.EditBarView;
import com.module.edit.view.EditTopBarView;
import com.module.edit.view.FilterBarView;
import com.module.edit.view.ItemSelectListener;
import com.module.edit.view.MosaicBarView;
import com.module.edit.view.StickerAdditiveView;
import com.module.edit.view.StickerChooseBarView;
import com.module.edit.view.TextAdditiveView;
import com.module.edit.view.TextChooseBarView;
import com.module.edit.view.base.BaseBarView;
import com.module.edit.view.mosaic.MosaicView;
import com.module.gallery.controller.GalleryActivity;
import com.module.share.controller.IntentFrom;
import com.module.store.activity.StoreActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AdjustFilter;
import unnamed.CollageController;
import unnamed.CollageRectUtils;
import unnamed.CollageTemplates;

/**
 * The free collage: the picked photos in the grid layouts of collage_data for their count (free
 * mode: shared edges drag), with the collage tools of the edit bar (layout and ratio, border and
 * corners, background, sticker, filter, text, mosaic, adjust, add a photo), saved like a template.
 */
public class CollageActivity extends BaseActivity implements EditBarView.OnBarItemSelectedListener,
        EditTopBarView.OnTopBarClickListener, ItemSelectListener, StoreActivity.TabSelectListener,
        FilterBarView.OnFilterChangedListener, AdjustBarView.OnAdjustChangedListener,
        CollageChooseBarView.OnTemplateSelectedListener, CollageChooseBarView.OnRatioChangeListener,
        CollageBorderBarView.OnBorderSizeChangeListener, CollageBorderBarView.OnRoundSizeChangeListener,
        CollageBgBarView.OnBgChangeListener {

    /**
     * Request code for the gallery pick of one extra photo; onActivityResult ignores results that
     * carry any other code.
     */
    private static final int REQUEST_ADD = 2;

    private CollageLayout collageLayout;
    private CollageController collageController;
    private CollageScaleDragView collageCover;
    private EditBarView editBar;
    private LongTimeLoadingView loadingView;
    private FrameLayout contentPlaceholder;
    private View contrastView;
    /**
     * Tool bars inflated so far, each tagged with the Integer id of its stub so findBar can find
     * it again; onItemSelected inflates a bar only when findBar returns null for its id.
     */
    private final List<BaseBarView> bars = new ArrayList<>();
    private StickerAdditiveView stickerView;
    private TextAdditiveView textView;
    private MosaicView mosaicView;
    /**
     * ARGB_8888 bitmap the size of the collage layout, created in the first global layout pass
     * with a non-zero width; the sticker, text and mosaic views all show it, and export draws
     * their content on a copy of it.
     */
    private Bitmap overlayBitmap;

    private ArrayList<MediaBean> mediaBeans;
    /**
     * Unfiltered source bitmaps, index-aligned with mediaBeans; reapplyFilters starts from these,
     * and onRotated swaps both lists together so they stay in the same order.
     */
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private GPUImage gpuImage;
    private GPUImageFilter currentFilter;
    private AdjustFilter adjustFilter;
    /**
     * Touch point of the latest scale or scroll callback; onTranslated measures the cover's offset
     * from it.
     */
    private float lastTouchX, lastTouchY;

    /**
     * Passes the photos under the "media_bean" extra that onCreate reads back;
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an instance of this activity already in
     * the task.
     */
    public static void launch(Activity context, ArrayList<MediaBean> mediaBeans) {
        Intent intent = new Intent(context, CollageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra("media_bean", mediaBeans);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_edit);
        mediaBeans = getIntent().getParcelableArrayListExtra("media_bean");
        // With no photos, or with a count whose template group is missing or empty, there is
        // nothing to lay out, so the activity closes before any view is touched.
        if (mediaBeans == null || layoutsFor(mediaBeans.size()) == null) {
            finish();
            return;
        }
        gpuImage = new GPUImage(this);
        collageLayout = (CollageLayout) findViewById(R.id.collage_view);
        collageController = collageLayout.getCollageController();
        collageController.setBackgroundColor(Color.WHITE);
        collageController.setScaleMode(1);
        collageController.setBorderWidth(25); // the border bar's default
        collageLayout.setCollage(collageListener);
        collageCover = (CollageScaleDragView) findViewById(R.id.collage_cover);
        collageCover.setListener(new CollageScaleDragView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean shown) {
                // Once the floating cover is hidden again, the collage layout is resumed.
                if (!shown) {
                    collageLayout.resumeCollage();
                }
            }
        });
        contentPlaceholder = (FrameLayout) findViewById(R.id.edit_content_placeholder);
        contrastView = findViewById(R.id.contrast_view);
        loadingView = (LongTimeLoadingView) findViewById(R.id.loading_animation);
        ((EditTopBarView) findViewById(R.id.edit_top_bar)).setOnEditTopBarClickListener(this);
        editBar = (EditBarView) findViewById(R.id.edit_bar_view);
        editBar.setBarType(EditBarView.BarType.COLLAGE);
        editBar.setOnEditBarClickListener(this);
        collageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This listener fires on every layout pass; the null check lets the overlay, the
                // bitmap load and the first bar selection happen once, and only when the view has
                // a width, because the overlay must match the view's size. The clip update outside
                // the check runs on every pass, so the layers follow cell changes.
                if (overlayBitmap == null && collageLayout.getWidth() > 0) {
                    overlayBitmap = Bitmap.createBitmap(collageLayout.getWidth(), collageLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    loadBitmaps();
                    // Opens the layout bar and marks it selected in the edit bar, as if the user
                    // had tapped it.
                    onItemSelected(R.id.collage_choose_bar);
                    editBar.selectById(R.id.collage_choose_bar);
                }
                updateOverlayRects();
            }
        });
    }

    /**
     * Returns the template group for a photo count, or null when that count has no group or the
     * group is empty, so callers test a single value; onCreate and onActivityResult use it to
     * refuse counts without layouts.
     */
    private static List<PolygonList> layoutsFor(int count) {
        List<PolygonList> layouts = CollageTemplates.collageGroups.get(count);
        return layouts == null || layouts.isEmpty() ? null : layouts;
    }

    private void loadBitmaps() {
        loadingView.setVisibility(View.VISIBLE);
        // Decoding runs on the serial executor, with the photo count passed to the scaler; the
        // finished list is handed to the main thread in one step, so the views never see a
        // half-filled list.
        ThreadUtils.executeSerial(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> loaded = new ArrayList<>();
                for (MediaBean bean : mediaBeans) {
                    loaded.add(BitmapUtils.loadScaledBitmap(CollageActivity.this, bean.uri, bean.degree, mediaBeans.size()));
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced rather than appended because loadBitmaps runs again
                        // after a photo is added and decodes every photo anew.
                        bitmaps.clear();
                        bitmaps.addAll(loaded);
                        // Each load sets the first template of the group for the current count, so
                        // adding a photo resets the layout choice.
                        collageController.setTemplate(layoutsFor(mediaBeans.size()).get(0));
                        collageController.setMediaBeans(mediaBeans);
                        collageController.setSourceBitmaps(bitmaps);
                        // The add item is shown only while the photo count is below the number of
                        // entries in collageGroups; at or above that number it is removed.
                        if (mediaBeans.size() >= CollageTemplates.collageGroups.size()) {
                            editBar.removeAddItem();
                        } else {
                            editBar.ensureAddItem();
                        }
                        // The layout bar may not have been inflated yet; if it has, it receives
                        // the template group for the new count.
                        CollageChooseBarView chooseBar = (CollageChooseBarView) findBar(R.id.collage_choose_bar);
                        if (chooseBar != null) {
                            chooseBar.setCollageTemplates(layoutsFor(mediaBeans.size()));
                        }
                        // The filters run again on the fresh bitmaps, so an active filter or
                        // adjustment also covers a newly added photo.
                        reapplyFilters();
                    }
                });
            }
        });
    }

    /**
     * Gesture callbacks of the collage cells: scale and scroll show a semi-transparent render of
     * the touched cell in the cover view, translate shifts that render, release and finish hide
     * it, and rotate keeps the bitmap and bean lists in step with swapped cells.
     */
    private final CollageViewListener collageListener = new CollageViewListener() {
        @Override
        public void onScaled(CollageView collage, float x, float y, float scaleX, float scaleY) {
            lastTouchX = x;
            lastTouchY = y;
            RectF src = CollageRectUtils.getCollageRect(collage);
            RectF view = collageLayout.getViewRect();
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // The cell rect is scaled around the touch point shifted into view coordinates; for
            // example, a 100x100 rect at 0,0 scaled by 1.1 around 50,50 maps to -5,-5 to 105,105,
            // the rect the cover animates to.
            matrix.postScale(scaleX, scaleY, x + view.left, y + view.top);
            RectF dst = new RectF();
            matrix.mapRect(dst, src);
            collageCover.setImageBitmap(collage.renderWithAlpha(175));
            collageCover.animateShowFrom(src, dst, src);
        }

        @Override
        public void onScrolled(CollageView collage, float x, float y) {
            // A scroll starts the same cover animation as a scale of 1.1 on both axes.
            onScaled(collage, x, y, 1.1f, 1.1f);
        }

        @Override
        public void onTranslated(float x, float y) {
            // The cover is offset by the distance from the last scale or scroll point; a start at
            // 100,50 and a touch now at 130,40 give an offset of 30,-10.
            collageCover.setContentSize(x - lastTouchX, y - lastTouchY);
        }

        @Override
        public void onRelease() {
            collageCover.setShow(false);
        }

        @Override
        public void onFinished() {
            collageCover.animateHideTo();
        }

        @Override
        public void onRotated(int from, int to) {
            // The swap happens only when both indices are below the number of loaded bitmaps, so
            // it is skipped while that list is still short; swapping both lists keeps each bitmap
            // next to its bean.
            if (from < bitmaps.size() && to < bitmaps.size()) {
                java.util.Collections.swap(bitmaps, from, to);
                java.util.Collections.swap(mediaBeans, from, to);
            }
        }

        @Override
        public void onAttached(CollageView collage) {
        }

        @Override
        public void onChanged() {
        }

        @Override
        public void onDetached() {
        }
    };

    @Override
    public void onItemSelected(int id) {
        // The add item opens the gallery for one photo instead of a bar; the chosen photo arrives
        // in onActivityResult.
        if (id == R.id.collage_media_add) {
            GalleryActivity.startTemplateChangeForResult(this, REQUEST_ADD);
            return;
        }
        // Only one bar is visible at a time: every bar is hidden and every layer deselected before
        // the chosen bar is shown.
        for (BaseBarView bar : bars) {
            bar.setVisibility(View.GONE);
        }
        deselectLayers();
        BaseBarView bar = findBar(id);
        if (bar == null) {
            // On first use the id names a ViewStub, which is inflated here; the tag stores the id
            // for findBar, and setUpBar wires the new bar's listeners.
            bar = (BaseBarView) ((ViewStub) findViewById(id)).inflate();
            bar.setTag(id);
            bar.setBarType(BaseBarView.BarType.COLLAGE);
            bar.setOnEditFinishListener(this);
            bars.add(bar);
            setUpBar(id, bar);
        }
        bar.setVisibility(View.VISIBLE);
        // The bar's state is reset on each opening, then addLayer attaches the layer that belongs
        // to that bar.
        bar.resetState();
        addLayer(id);
    }

    private BaseBarView findBar(int id) {
        for (BaseBarView bar : bars) {
            // Tags hold boxed Integers, so the id is boxed before equals is called; a bar without
            // a tag never matches.
            if (Integer.valueOf(id).equals(bar.getTag())) {
                return bar;
            }
        }
        return null;
    }

    private void setUpBar(int id, BaseBarView bar) {
        // Connects each bar to this activity's listener interfaces by id; bars with any other id
        // get no extra wiring.
        if (id == R.id.collage_choose_bar) {
            CollageChooseBarView chooseBar = (CollageChooseBarView) bar;
            chooseBar.setOnCollageTemplateSelectedListener(this);
            chooseBar.setOnRatioChangeListener(this);
            chooseBar.setStoreEnterClickListenter(this);
            chooseBar.setCollageTemplates(layoutsFor(mediaBeans.size()));
        } else if (id == R.id.collage_border_bar) {
            ((CollageBorderBarView) bar).setOnBorderSizeChangeListener(this);
            ((CollageBorderBarView) bar).setOnRoundSizeChangeListener(this);
        } else if (id == R.id.collage_bg_bar) {
            ((CollageBgBarView) bar).setOnCollageBgChangeListener(this);
        } else if (id == R.id.filter_bar) {
            ((FilterBarView) bar).setOnFilterChangedListener(this);
            ((FilterBarView) bar).setStoreEnterClickListenter(this);
        } else if (id == R.id.adjust_bar) {
            // The adjust filter is created together with its bar, so reapplyFilters receives null
            // for it until the adjust bar is first opened.
            adjustFilter = new AdjustFilter();
            ((AdjustBarView) bar).setOnAdjustChangedListener(this);
            ((AdjustBarView) bar).setAdjustFilter(adjustFilter);
        } else if (id == R.id.sticker_choose_bar) {
            ((StickerChooseBarView) bar).setStoreEnterClickListenter(this);
            ((StickerChooseBarView) bar).initView();
        }
    }

    /** The sticker, text and mosaic layers over the collage, created by their bar's first use. */
    private void addLayer(int id) {
        // Each layer view is created once, with zoom turned off and overlayBitmap as its image,
        // and is reused when its bar opens again; the bar is handed the layer on every opening.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (id == R.id.sticker_choose_bar) {
            if (stickerView == null) {
                stickerView = new StickerAdditiveView(this);
                stickerView.getAttacher().setZoomable(false);
                stickerView.setImageBitmap(overlayBitmap);
                contentPlaceholder.addView(stickerView, lp);
            }
            ((StickerChooseBarView) findBar(id)).setStickerAdditiveView(stickerView);
        } else if (id == R.id.text_choose_bar) {
            if (textView == null) {
                textView = new TextAdditiveView(this);
                textView.setManualMode(true);
                textView.getAttacher().setZoomable(false);
                textView.setImageBitmap(overlayBitmap);
                textView.initDrawables();
                contentPlaceholder.addView(textView, lp);
            }
            ((TextChooseBarView) findBar(id)).setTextAdditiveView(textView);
        } else if (id == R.id.view_mosaic_bar) {
            if (mosaicView == null) {
                mosaicView = new MosaicView(this);
                mosaicView.setScalable(false);
                mosaicView.setSrcBitmap(overlayBitmap);
                mosaicView.setHistoryView((com.module.edit.view.HistoryView) findViewById(R.id.history_layout));
                contentPlaceholder.addView(mosaicView, lp);
            }
            // The mosaic takes input only while its bar is open; deselectLayers disables it again.
            mosaicView.setEnabled(true);
            ((MosaicBarView) findBar(id)).setMosaicView(mosaicView);
        }
        // A newly created layer needs its cell clip right away instead of waiting for the next
        // layout pass.
        updateOverlayRects();
    }

    private void deselectLayers() {
        collageLayout.deselect();
        contrastView.setVisibility(View.INVISIBLE);
        if (stickerView != null) {
            stickerView.deselect();
        }
        if (textView != null) {
            textView.deselect();
        }
        if (mosaicView != null) {
            mosaicView.setEnabled(false);
        }
    }

    /**
     * Clips each layer that exists to the rects from getAllChildRect, so stickers, text and mosaic
     * stay inside the collage cells; called after layout passes and after template or ratio
     * changes.
     */
    private void updateOverlayRects() {
        if (stickerView != null) {
            stickerView.setClipBounds(collageLayout.getAllChildRect());
        }
        if (textView != null) {
            textView.setClipBounds(collageLayout.getAllChildRect());
        }
        if (mosaicView != null) {
            mosaicView.setClipRects(collageLayout.getAllChildRect());
        }
    }

    @Override
    public void onSelect(boolean back, int itemId) {
        // Runs when a bar reports that it is finished: that bar is hidden, the layers are
        // deselected and the edit bar clears its selection.
        BaseBarView bar = findBar(itemId);
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        deselectLayers();
        editBar.clearSelection();
    }

    @Override
    public void onTemplateSelected(PolygonList template, int position) {
        // A new template changes the cells, so the layer clips are computed again.
        collageController.setTemplate(template);
        updateOverlayRects();
    }

    @Override
    public void onRatioChanged(CropRatio ratio) {
        collageController.setLayoutStyle(ratio);
        updateOverlayRects();
    }

    @Override
    public void onBorderSizeChanged(int progress) {
        // The bar's progress value is passed on unchanged as the border width.
        collageController.setBorderWidth(progress);
    }

    @Override
    public void onRoundSizeChanged(int progress) {
        // 0..100 of the bar: up to a 40 dp radius
        collageLayout.setCornerRadius(DimenUtils.dp2px(40f) * progress / 100f);
    }

    @Override
    public void onPictureSelected(int res, int index) {
        // The drawable resource is decoded again each time a background picture is chosen.
        collageController.setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), res));
    }

    @Override
    public void onColorSelected(int color, int index) {
        collageController.setBackgroundColor(color);
    }

    @Override
    public void onFilterChanged(GPUImageFilter filter) {
        // The filter is kept in a field so later reloads apply it again.
        currentFilter = filter;
        reapplyFilters();
    }

    @Override
    public void onAdjustChanged(AdjustFilter adjustFilter) {
        this.adjustFilter = adjustFilter;
        reapplyFilters();
    }

    /** The global filter and the adjustments over every photo, from the unfiltered bitmaps. */
    private void reapplyFilters() {
        // Copies of both lists and an empty per-photo filter map are passed, so the helper works
        // on a snapshot and applies only the global filter and the adjustment.
        CollageEditHelper.reapplyFilters(gpuImage, new ArrayList<>(bitmaps), new ArrayList<>(mediaBeans),
                new HashMap<MediaBean, GPUImageFilter>(), currentFilter, adjustFilter, loadingView, collageController);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of the add request that carry data are handled.
        if (requestCode != REQUEST_ADD || data == null) {
            return;
        }
        MediaBean bean = data.getParcelableExtra("change_media_bean");
        // The photo is added only if it has a uri and a template group exists for the new count;
        // if, say, no group exists for ten photos, a pick that would make ten is dropped.
        if (bean == null || bean.uri == null || layoutsFor(mediaBeans.size() + 1) == null) {
            return;
        }
        mediaBeans.add(bean);
        // Every photo is reloaded, including the new one, which also resets the template to the
        // first one of the larger group.
        loadBitmaps();
    }

    @Override
    public void onTabSelected(int position) {
        // Opens the store on the tapped tab as an entry from the collage, with the current photos
        // passed along.
        StoreActivity.start(this, StoreActivity.EnterStoreType.EDIT_FROM_COLLAGE, position, mediaBeans);
    }

    @Override
    public void onTopBarClick(View view, int type) {
        // Type 0 asks before leaving and type 1 exports; any other type does nothing.
        if (type == 0) {
            confirmExit();
        } else if (type == 1) {
            exportCollage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same exit confirmation, and returning true stops the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        CollageEditHelper.confirmExit(this, mediaBeans);
    }

    /** The collage with its layers, as a JPEG with EXIF in the media store, then the share screen. */
    private void exportCollage() {
        loadingView.setVisibility(View.VISIBLE);
        // The collage render is taken on the main thread, before the worker draws the layers onto
        // it.
        final Bitmap collage = collageLayout.getCollageBitmap();
        // the layer views show overlayBitmap and the mosaic paints over it, so the layers are drawn on a copy
        Bitmap layers = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Each layer view returns the bitmap with its items drawn in, and that result becomes the
        // next view's input; the mosaic's effect bitmap is drawn last, at 0,0 without scaling.
        if (stickerView != null) {
            layers = stickerView.applyBitmap(layers);
        }
        if (textView != null) {
            layers = textView.applyBitmap(layers);
        }
        if (mosaicView != null) {
            new Canvas(layers).drawBitmap(mosaicView.getMosaicEffectBitmap(), 0, 0, null);
        }
        final Bitmap overlay = layers;
        // The merge and the save run on the parallel executor; the UI thread only hides the loader
        // and shows the dialog.
        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                // the layers cover the whole collage view; its content box is the exported picture
                RectF content = collageLayout.getContentRect();
                RectF dst = new RectF(0, 0, collage.getWidth(), collage.getHeight());
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                // FILL maps the content rect onto the whole render, scaling x and y separately; a
                // 540x540 content box at 0,100 on a 1080x1080 render scales by 2, so the layer
                // point 0,100 lands at 0,0.
                matrix.setRectToRect(content, dst, android.graphics.Matrix.ScaleToFit.FILL);
                new Canvas(collage).drawBitmap(overlay, matrix, null);
                // The helper returns the bean of the saved photo, which is then passed to the
                // share dialog.
                final MediaBean saved = CollageEditHelper.saveCollageBitmap(CollageActivity.this, collage, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        CollageEditHelper.showShareDialog(CollageActivity.this, saved, IntentFrom.NORMAL);
                    }
                });
            }
        });
    }

    @Override
    public String getPageName() {
        return "collage";
    }
}
