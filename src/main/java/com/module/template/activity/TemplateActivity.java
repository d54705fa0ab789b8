/*
 * Runs the template-mode photo editor. It checks that the intent's photos match the chosen
 * template package, loads scaled bitmaps off the main thread and hands them to the CollageLayout's
 * controller. The user then moves between bottom bars for templates, stickers, text, adjust,
 * mosaic and filters. bitmaps and mediaBeans stay index-aligned and, with itemFilters,
 * currentFilter and adjustFilter, feed reapplyFilters whenever a filter input changes. Sticker,
 * text and mosaic layers are views stacked in contentPlaceholder, each built on overlayBitmap and
 * clipped to the collage cells. Export flattens collage, layers and mosaic into one saved bitmap,
 * and store events that arrive while paused are replayed on resume.
 */
package com.module.template.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.library.base.BaseActivity;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.utils.BitmapUtils;
import com.library.utils.ThreadUtils;
import com.library.utils.ViewUtils;
import com.module.additive.view.AdditiveView;
import com.module.camera.view.LongTimeLoadingView;
import com.module.collage.bean.CropRatio;
import com.module.collage.activity.CollageEditHelper;
import com.module.collage.bean.PolygonList;
import com.module.collage.view.CollageLayout;
import com.module.collage.view.CollageViewListener;
import com.module.collage.view.CollageScaleDragView;
import com.module.collage.view.CollageView;
import com.module.collage.view.FilterPopup;
import com.module.collage.view.RotatePopup;
import com.module.db.Template;
import com.module.edit.bean.MediaBean;
import com.module.edit.view.AdjustBarView;
import com.module.edit.view.ContrastView;
import com.module.edit.view.EditBarView;
import com.module.edit.view.EditTopBarView;
import com.module.edit.view.FilterBarView;
import com.module.edit.view.HistoryView;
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
import com.module.store.LocalResManager;
import com.module.store.activity.StoreActivity;
import com.module.template.bean.TemplatePackageDataBean;
import com.module.template.view.TemplateChooseBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.AdjustFilter;
import unnamed.AdManager;
import unnamed.CloseEvent;
import unnamed.CollageController;
import unnamed.CollageRectUtils;
import unnamed.ControlListener;
import unnamed.EventCallback2;
import unnamed.EventTracker2;
import unnamed.FilterChangedEvent;
import unnamed.MessageData;
import unnamed.ResourceStatusEvent;
import unnamed.AppStatsInitializer;
import unnamed.TemplateListUtils;

/**
 * 模板模式编辑界面
 */

public class TemplateActivity extends BaseActivity
        implements AdjustBarView.OnAdjustChangedListener,
        EditBarView.OnBarItemSelectedListener,
        EditTopBarView.OnTopBarClickListener,
        FilterBarView.OnFilterChangedListener,
        ItemSelectListener, StoreActivity.TabSelectListener,
        TemplateChooseBarView.OnTemplateSelectedListener {


    private CollageLayout collageLayout;//图片拼图展示布局容器
    /**
     * Obtained from collageLayout in initViews; it receives source bitmaps, media beans, the
     * template polygons, the overlay and filtered bitmaps.
     */
    private CollageController collageController;
    /**
     * Set when a cell is attached (selected) and cleared on onChanged; the rotate and filter
     * popups act only while this is non-null.
     */
    private CollageView selectedCollage;
    /**
     * Holds unfiltered source bitmaps at the same index as their MediaBean in mediaBeans;
     * reapplyFilters and the filter popup start from these, so filtered results must never be
     * stored here.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();//当前拼图要显示的图片资源对应的bitmap列表
    /**
     * Replaced wholesale by the intent list in loadIntentData; its size is the template's cell
     * count and is passed to the template bar and bitmap loader.
     */
    private ArrayList<MediaBean> mediaBeans = new ArrayList<>();//当前拼图要显示的图片资源对应的mediabean列表

    private EditBarView editBar;
    private EditTopBarView topBar;
    private LongTimeLoadingView loadingView;
    private ViewGroup rootView;
    private FrameLayout contentPlaceholder;//拼图操作与贴图操作的Layout容器
    private View contentZone;
    private View controlZone;//图片调整菜单的Layout容器
    private View editMenu;//编辑模式下底部的菜单布局
    private View menuContent;//编辑模式下底部的菜单布局
    private View swapHint;//换位模式下底部的提示栏
    private String enterFuncData;//进入功能时携带的数据
    private View swapButton;
    private TemplateChooseBarView templateChooseBar;//模板选择操作菜单栏
    /**
     * Resource id of the bar last passed to selectBar; showEditBar compares against it to skip
     * re-initialising a bar that is already open.
     */
    private int currentBarId;//当前显示的图片编辑操作菜单栏
    /**
     * Read once from contentZone in initViews.
     */
    private int contentPaddingLeft;//内容区域的左内边距
    private HistoryView historyView;//历史功能面板
    private ContrastView contrastView;//对比布局功能面板

    private GPUImageFilter currentFilter;//当前全局滤镜
    private AdjustFilter adjustFilter;//调节色彩效果

    private View menuBackButton;//编辑界面底部功能面板的底部菜单的后退按钮
    private MosaicBarView mosaicBar;//马赛克菜单栏
    private MosaicView mosaicView;//马赛克处理Layout

    private StickerAdditiveView stickerView;//贴图模式的贴纸模块
    private TextAdditiveView textAdditiveView;//贴图模式的文字添加模块
    private StickerChooseBarView stickerChooseBar;//贴纸选择菜单栏
    private TextChooseBarView textChooseBar;//贴图模式的文字选择菜单栏
    private AdjustBarView adjustBar;//色彩调整菜单栏
    private FilterBarView filterBar;//滤镜功能菜单栏
    private FilterPopup filterPopup;//滤镜菜单栏选择弹出框

    private RotatePopup rotatePopup;//模板模式选择好模板时，点击Layout图片变换菜单栏

    private Handler handler = new Handler();
    /**
     * Stores an IntentFrom ordinal, later turned back into the enum with
     * IntentFrom.values()[intentFrom] when the share dialog opens.
     */
    private int intentFrom = IntentFrom.NORMAL.ordinal();
    private GPUImage gpuImage;

    /**
     * Created on the first global layout with the collage layout's width and height; the sticker,
     * text and mosaic layers use it as their base image, and export copies it.
     */
    private Bitmap overlayBitmap;//与拼图容器同尺寸的叠加层位图
    /**
     * Updated to the tool whose layer view or bar was last set up in initBarContent.
     */
    private String currentFuncName = "template";

    /**
     * Compared with a newly selected template so reselecting the same one does nothing; its
     * templateId is also sent with the save event.
     */
    private TemplatePackageDataBean currentTemplate;
    /**
     * Seeded from the intent, then overwritten with the templateId of each applied template; used
     * to mark the selection when the template list reloads.
     */
    private String templatePkgName;//模板包名
    /**
     * Latest store events received while paused; only one of each kind is kept, and onResume
     * replays them and then clears both.
     */
    private FilterChangedEvent pendingResourceEvent;
    private CloseEvent pendingCloseEvent;
    /**
     * True between onPause and onResume; the EventBus handlers check it to defer work until the
     * screen is visible.
     */
    private boolean paused;
    private int state = 0;

    /**
     * When the ad listener reports any result, it requests a load for id 1088; it is registered
     * for id 1004 in onCreate and removed in onDestroy.
     */
    private ControlListener adListener = new EventCallback2() {
        @Override
        public void onResult(int type, String data, MessageData extra) {
            AdManager.getInstance().loadAd(1088);
        }
    };

    /**
     * Handles the per-cell menu shown while a cell is selected: back, swap, replace, rotate/flip
     * and filter.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Back deselects the cell and restores the main edit bar and control zone.
            if (id == R.id.edit_menu_back) {
                collageLayout.deselect();
                showDefaultControls();
            } else if (id == R.id.menu_swap) {
                //换位
                EventTracker2.event("template_single_c")
                        .put("eb_key1", "swap")
                        .send();
                // The hint replaces the menu content until the swap completes and a later
                // selection calls hideSwapHint.
                showSwapHint();
                collageLayout.enterSwapMode();
            } else if (id == R.id.menu_change) {
                //替换
                EventTracker2.event("template_single_c")
                        .put("eb_key1", "replace")
                        .send();
                // Request code 1 is the one onActivityResult checks for the chosen replacement
                // photo.
                GalleryActivity.startTemplateChangeForResult(TemplateActivity.this, 1);

            } else if (id == R.id.menu_rotate) {
                //翻转
                EventTracker2.event("template_single_c")
                        .put("eb_key1", "rotate")
                        .send();
                // Without a selected cell both popups are skipped, since they act on that cell.
                if (selectedCollage != null) {
                    // The popup and its listener are created once and reused; the listener reads
                    // selectedCollage at call time, so it always acts on whichever cell is
                    // currently selected.
                    if (rotatePopup == null) {
                        rotatePopup = new RotatePopup(TemplateActivity.this);
                        rotatePopup.setOnRotateListener(new RotatePopup.OnRotateListener() {
                            @Override
                            public void onRotate(float degree, boolean hor, boolean ver) {
                                // Flips are applied before the rotation; with both flags set the
                                // cell is mirrored horizontally, then vertically, then rotated by
                                // the degree cast to int.
                                if (selectedCollage != null) {
                                    if (hor) {
                                        selectedCollage.flip(true);
                                    }
                                    if (ver) {
                                        selectedCollage.flip(false);
                                    }
                                    selectedCollage.rotate((int) degree);
                                }
                            }
                        });
                    }
                    if (!rotatePopup.isShowing()) {
                        rotatePopup.show();
                        // The preview is the selected cell rendered at full alpha (255 of 255).
                        rotatePopup.setPreviewBitmap(selectedCollage.renderWithAlpha(255));
                    }
                }
            } else if (id == R.id.menu_filter) {
                //滤镜效果
                EventTracker2.event("template_single_c")
                        .put("eb_key1", "filter")
                        .send();
                if (selectedCollage != null) {
                    // Created once; the result listener stores the chosen filter per photo and
                    // pushes the already filtered bitmap to the controller without re-running the
                    // whole pipeline.
                    if (filterPopup == null) {
                        filterPopup = new FilterPopup(TemplateActivity.this);
                        filterPopup.setActivity(TemplateActivity.this);
                        filterPopup.setOnFilterResultListener(new FilterPopup.OnFilterResultListener() {
                            @Override
                            public void onFilterResult(GPUImageFilter gpuFilter, Bitmap filteredBmp) {
                                //保存滤镜效果
                                if (selectedCollage == null) {
                                    return;
                                }
                                MediaBean mediaBean = selectedCollage.getMediaBean();
                                if (mediaBean == null) {
                                    return;
                                }
                                // Keyed by MediaBean, so the filter stays with its photo after
                                // swaps and is found again by reapplyFilters and onActivityResult.
                                itemFilters.put(mediaBean, gpuFilter);
                                collageController.updateFilterBitmap(filteredBmp, mediaBean);
                            }
                        });
                    }
                    if (!filterPopup.isShowing()) {
                        MediaBean mediaBean = selectedCollage.getMediaBean();
                        // The cell's bean is looked up in mediaBeans to find its unfiltered source
                        // bitmap; if it is not in the list, the popup is not shown.
                        int index = mediaBeans.indexOf(mediaBean);
                        if (index >= 0) {
                            // The group holds the global filter and then the colour adjustment, so
                            // the popup's previews include the effects already applied to the
                            // whole collage; the photo's own filter is passed separately as the
                            // current choice.
                            GPUImageFilterGroup group = new GPUImageFilterGroup();

                            if (currentFilter != null) {
                                group.addFilter(currentFilter);
                            }

                            if (adjustFilter != null) {
                                group.addFilter(adjustFilter);
                            }

                            GPUImageFilter filter = itemFilters.get(mediaBean);
                            filterPopup.show();
                            filterPopup.showFilters(group, filter, bitmaps.get(index));
                        }

                    }
                }
            }
        }
    };
    /**
     * Overlay that shows an enlarged, translucent copy of a cell while it is being dragged or
     * scaled.
     */
    private CollageScaleDragView collageCover;
    /**
     * Per-photo filters chosen in the filter popup; cleared when the filter resources change.
     */
    private Map<MediaBean, GPUImageFilter> itemFilters = new HashMap<>();

    /**
     * When the cover finishes hiding, the collage is told to resume normal drawing of the dragged
     * cell.
     */
    private CollageScaleDragView.VisibilityListener coverListener = new CollageScaleDragView.VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean shown) {
            if (!shown) {
                collageLayout.resumeCollage();
            }
        }
    };

    /**
     * Touch point of the last scale or scroll start, relative to the collage view; onTranslated
     * measures drag offsets from it.
     */
    private float lastTouchX;
    private float lastTouchY;

    private CollageViewListener collageListener = new CollageViewListener() {

        @Override
        public void onScaled(CollageView collage, float dx, float dy, float scaleX, float scaleY) {
            lastTouchX = dx;
            lastTouchY = dy;

            RectF src = CollageRectUtils.getCollageRect(collage);
            Matrix matrix = new Matrix();
            RectF viewRect = collageLayout.getViewRect();
            matrix.postScale(1.1F, 1.1F, dx + viewRect.left, dy + viewRect.top);
            RectF dst = new RectF();
            matrix.mapRect(dst, src);

            Bitmap bmp = collage.renderWithAlpha(175);
            collageCover.setImageBitmap(bmp);
            collageCover.animateShowFrom(src, dst, src);
        }

        @Override
        public void onScrolled(CollageView collage, float dx, float dy) {
            lastTouchX = dx;
            lastTouchY = dy;
            RectF src = CollageRectUtils.getCollageRect(collage);
            Matrix matrix = new Matrix();
            RectF viewRect = collageLayout.getViewRect();
            matrix.postScale(1.1F, 1.1F, dx + viewRect.left, dy + viewRect.top);
            RectF dst = new RectF();
            matrix.mapRect(dst, src);

            Bitmap bmp = collage.renderWithAlpha(175);
            collageCover.setImageBitmap(bmp);
            collageCover.animateShowFrom(src, dst, src);
        }

        @Override
        public void onTranslated(float dx, float dy) {
            float dltX = dx - lastTouchX;
            float dltY = dy - lastTouchY;
            collageCover.setContentSize(dltX, dltY);
        }

        @Override
        public void onAttached(CollageView collage) {
            // Selecting a cell swaps the bottom edit bar for the per-cell menu.
            selectedCollage = collage;
            showSelectedMenu();

        }

        @Override
        public void onChanged() {
            selectedCollage = null;
            showDefaultControls();
        }

        @Override
        public void onRelease() {
            if (collageCover != null) {
                collageCover.setShow(false);
            }
        }

        @Override
        public void onFinished() {
            if (collageCover != null) {
                collageCover.animateHideTo();
            }
        }

        @Override
        public void onDetached() {
            // Detaching a cell closes any open tool bar and layer selection.
            exitAdditiveMode();
        }

        // Keeps bitmaps and mediaBeans aligned with the collage after two cells swap photos;
        // indices outside either end of bitmaps are ignored.
        @Override
        public void onRotated(int fromIndex, int toIndex) {
            if (bitmaps == null)
                return;
            if (fromIndex < 0 || toIndex < 0
                    || fromIndex > bitmaps.size() - 1
                    || toIndex > bitmaps.size() - 1)
                return;

            // Swaps both entries by remove and insert. Example with [A, B, C], from 0, to 2: swap
            // is C, removing index 0 gives [B, C], inserting C at 0 gives [C, B, C], removing
            // index 2 gives [C, B], and inserting A at 2 gives [C, B, A]. The same steps are
            // applied to mediaBeans.
            Bitmap swap = bitmaps.get(toIndex);
            Bitmap removed = bitmaps.remove(fromIndex);
            bitmaps.add(fromIndex, swap);
            bitmaps.remove(toIndex);
            bitmaps.add(toIndex, removed);
            MediaBean swapbean = mediaBeans.get(toIndex);
            MediaBean removedbean = mediaBeans.remove(fromIndex);
            mediaBeans.add(fromIndex, swapbean);
            mediaBeans.remove(toIndex);
            mediaBeans.add(toIndex, removedbean);
        }
    };
    /**
     * Guards the one-time setup done on the collage's first global layout.
     */
    private boolean firstLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frees Glide's memory cache and requests a garbage collection before this screen loads
        // its bitmaps.
        Glide.get((Context) this).clearMemory();
        System.gc();
        setContentView(R.layout.activity_template_edit);
        initViews();
        // Registration comes before loadIntentData so store events are received from the start;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new ResourceStatusEvent(2));
        // Invalid intent data (no ready template, or a photo count that differs from the
        // template's cell count) closes the screen before any ad listener is added.
        if (loadIntentData() == false) {
            finish();
        } else {
            AdManager.getInstance().addListener(1004, adListener);
            AdManager.getInstance().loadAd(1004);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AdManager.getInstance().removeListener(1004, adListener);
    }

    @Subscribe
    public void onEvent(CloseEvent msg) {
        // While paused only the latest close event is kept; onResume replays it after any pending
        // resource event.
        if (paused) {
            pendingCloseEvent = msg;
            return;
        }
        int barId = 0;
        if (msg.resType == LocalResManager.ResType.STICKER) {
            barId = R.id.sticker_choose_bar;
        } else if (msg.resType == LocalResManager.ResType.FILTER) {
            barId = R.id.filter_bar;
        } else if (msg.resType == LocalResManager.ResType.TEMPLATE) {
            barId = R.id.template_choose_bar;
        }
        showEditBar(barId, msg.resName);
    }

    @Subscribe
    public void onEvent(final FilterChangedEvent msg) {
        if (paused) {
            pendingResourceEvent = msg;
            return;
        }
        if (msg.resType == LocalResManager.ResType.STICKER && stickerChooseBar != null) {
            stickerChooseBar.initView();
        }

        // A change to filter resources drops the global and per-photo filters and refreshes the
        // filter bar and popup lists.
        if (msg.resType == LocalResManager.ResType.FILTER) {
            itemFilters.clear(); // Clear all previous filters
            currentFilter = null;
            if (filterBar != null) {
                filterBar.initView();
            }

            if (filterPopup != null) {
                filterPopup.refresh();
            }

            // When a filter close event is also pending, reapplying is skipped here, because
            // replaying that event in onResume calls showEditBar, which reapplies the filters
            // itself; pendingCloseEvent is still set at that moment.
            if (pendingCloseEvent == null || pendingCloseEvent.resType != LocalResManager.ResType.FILTER) {
                reapplyFilters();
            }
        }

        if (msg.resType == LocalResManager.ResType.TEMPLATE) {
            if (templateChooseBar != null) {
                // If the event names the template package in use, the overlay and current template
                // are cleared and the list is reloaded with nothing selected; otherwise the list
                // is reloaded keeping the current package selected.
                if (msg.resName != null && msg.resName.equals(templatePkgName)) {
                    if (collageController != null) {
                        collageController.setOverlayBitmap((Bitmap) null);
                    }
                    currentTemplate = null;
                    templatePkgName = null;
                    templateChooseBar.loadTemplates(mediaBeans.size(), null);
                } else {
                    templateChooseBar.loadTemplates(mediaBeans.size(), templatePkgName);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before replay so the handlers run instead of storing the events
        // again; the resource event is replayed first so bars are refreshed before the close event
        // opens one.
        paused = false;
        if (pendingResourceEvent != null) {
            onEvent(pendingResourceEvent);
        }
        if (pendingCloseEvent != null) {
            onEvent(pendingCloseEvent);
        }
        pendingResourceEvent = null;
        pendingCloseEvent = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    private void initViews() {
        // Looks up the views from activity_template_edit once and wires listeners; it must run
        // before loadIntentData, which uses collageLayout.
        TextView titleView = (TextView) findViewById(R.id.edit_top_bar_title);
        titleView.setText(R.string.template_top_bar_title);
        rootView = (ViewGroup) findViewById(R.id.edit_root);
        contentZone = findViewById(R.id.content_zone);
        contentPaddingLeft = contentZone.getPaddingLeft();
        contentPlaceholder = (FrameLayout) findViewById(R.id.edit_content_placeholder);
        contrastView = (ContrastView) findViewById(R.id.contrast_view);
        historyView = (HistoryView) findViewById(R.id.history_layout);
        collageLayout = (CollageLayout) findViewById(R.id.collage_view);
        // Wires the collage's gesture callbacks to collageListener and sets up the controller:
        // white background, zero padding and scale mode 2.
        collageLayout.setCollage(collageListener);//设置点击监听回调
        collageController = collageLayout.getCollageController();
        collageController.setBackgroundColor(Color.WHITE);
        collageController.setPadding(0);
        collageController.setScaleMode(2);

        collageCover = (CollageScaleDragView) findViewById(R.id.collage_cover);
        collageCover.setListener(coverListener);

        editBar = (EditBarView) findViewById(R.id.edit_bar_view);
        editBar.setBarType(EditBarView.BarType.TEMPLATE);
        editBar.setOnEditBarClickListener(this);
        topBar = (EditTopBarView) findViewById(R.id.edit_top_bar);
        topBar.setOnEditTopBarClickListener(this);
        loadingView = (LongTimeLoadingView) findViewById(R.id.loading_animation);
        loadingView.setClickable(true);
        loadingView.setFocusable(true);
        controlZone = findViewById(R.id.control_zone);
        editMenu = findViewById(R.id.edit_menu);
        menuContent = findViewById(R.id.menu_content);
        swapHint = findViewById(R.id.swap_photo_hint);
        // Each per-cell menu button shares menuClickListener, which dispatches on the view id.
        menuBackButton = findViewById(R.id.edit_menu_back);
        swapButton = findViewById(R.id.menu_swap);
        menuBackButton.setOnClickListener(menuClickListener);
        findViewById(R.id.menu_swap).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_change).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_rotate).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_filter).setOnClickListener(menuClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && data != null) {
            final MediaBean mediaBean = data.getParcelableExtra("change_media_bean");
            if (mediaBean != null && mediaBean.uri != null && mediaBean.path != null) {
                loadingView.setVisibility(View.VISIBLE);
                // The bitmap is loaded and filtered on a background thread, and the collage is
                // updated back on the main thread.
                ThreadUtils.executeSerial(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bmp = BitmapUtils.loadScaledBitmap(TemplateActivity.this,
                                mediaBean.uri, mediaBean.degree, mediaBeans.size());

                        //新的图片应用原有的滤镜效果
                        GPUImageFilterGroup group = new GPUImageFilterGroup();
                        // The new photo gets the global filter unless it is the same instance as
                        // AppStatsInitializer.gpuFilter.filter, then the colour adjustment, then
                        // any filter stored for this bean.
                        if (currentFilter != null && currentFilter != AppStatsInitializer.gpuFilter.filter) {
                            group.addFilter(currentFilter);
                        }

                        if (adjustFilter != null) {
                            group.addFilter(adjustFilter);
                        }

                        if (itemFilters.get(mediaBean) != null) {
                            group.addFilter(itemFilters.get(mediaBean));
                        }

                        // With an empty group the filtering step is skipped and the unfiltered
                        // bitmap is shown.
                        final Bitmap filteredBmp = group.getFilters() != null && group.getFilters().size() > 0 ? gpuImage.getBitmapWithFilterApplied(bmp, group) : null;
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                int index;
                                if (filteredBmp != null) {
                                    // replaceBitmap returns the cell's index, or a negative value,
                                    // in which case the lists are left unchanged.
                                    index = collageLayout.replaceBitmap(filteredBmp, mediaBean);
                                } else {
                                    index = collageLayout.replaceBitmap(bmp, mediaBean);
                                }
                                if (index >= 0) {
                                    mediaBeans.set(index, mediaBean);
                                    // The unfiltered bitmap is stored so later calls to
                                    // reapplyFilters start from the source image.
                                    bitmaps.set(index, bmp);
                                }
                                loadingView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        }
    }

    private void showSelectedMenu() {
        // Leaving swap mode is needed here because the hint and the menu content share the same
        // space.
        hideSwapHint();
        controlZone.setVisibility(View.INVISIBLE);
        editBar.setVisibility(View.INVISIBLE);
        editMenu.setVisibility(View.VISIBLE);
    }

    private void showDefaultControls() {
        editBar.setVisibility(View.VISIBLE);
        controlZone.setVisibility(View.VISIBLE);
        editMenu.setVisibility(View.INVISIBLE);
    }

    private void showSwapHint() {
        swapHint.setVisibility(View.VISIBLE);
        menuContent.setVisibility(View.INVISIBLE);
    }

    private void hideSwapHint() {
        swapHint.setVisibility(View.INVISIBLE);
        menuContent.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the intent and returns false when the screen cannot be built. The template package
     * must be known to LocalResManager with a ready resource, and the photo count must equal the
     * template's cell count. Example: a three-cell template with two photos fails.
     */
    private boolean loadIntentData() {
        final Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        int typeInt = intent.getIntExtra("intent_type", IntentFrom.NORMAL.ordinal());
        // Unset extras fall back to the NORMAL ordinal.
        intentFrom = typeInt;
        enterFuncData = intent.getStringExtra("intent_type_extra");

        mediaBeans = intent.getParcelableArrayListExtra("media_bean");
        templatePkgName = intent.getStringExtra("template_pkg_name");
        int count = 0;
        if (!TextUtils.isEmpty(templatePkgName)) {
            Template template = LocalResManager.getInstance().findTemplate(templatePkgName);
            if (template != null && template.getResource().isReady()) {
                count = template.getResource().getCount();
            }
        }

        if (count <= 0) {
            return false;
        }

        if (mediaBeans == null) {
            return false;
        }

        if (mediaBeans.size() != count) {
            return false;
        }

        // The overlay bitmap needs the collage's measured size, so loading waits for the first
        // global layout. The listener is never removed, so each later layout re-applies the clip
        // rectangles.
        collageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    firstLayout = false;
                    overlayBitmap = Bitmap.createBitmap(collageLayout.getWidth(), collageLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    loadBitmaps();
                    applyEditFunc(intent);
                }
                updateOverlayRects();
            }
        });

        // Created before returning; the layout callback that leads to reapplyFilters runs later on
        // the main thread, so gpuImage is set by then.
        gpuImage = new GPUImage(this);

        return true;
    }

    private void loadBitmaps() {
        // The loading view stays visible until reapplyFilters, called at the end, takes over the
        // loading view.
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.executeSerial(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread, so the bitmap list is rebuilt there and only given
                // to the controller on the main thread.
                bitmaps.clear();
                System.gc();
                for (MediaBean mediaBean : mediaBeans) {
                    bitmaps.add(BitmapUtils.loadScaledBitmap(TemplateActivity.this, mediaBean.uri, mediaBean.degree, mediaBeans.size()));
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // With one photo there is nothing to swap with, so the swap button is
                        // hidden.
                        if (mediaBeans.size() == 1) {
                            swapButton.setVisibility(View.GONE);
                        } else {
                            swapButton.setVisibility(View.VISIBLE);
                        }
                        collageController.setMediaBeans(mediaBeans);
                        collageController.setSourceBitmaps(bitmaps);
                        collageLayout.requestLayout();
                        reapplyFilters();
                    }
                });
            }
        });
    }

    private void applyEditFunc(final Intent intent) {
        // The bar to open comes from the edit_func extra, defaulting to the template bar; a value
        // of 0 opens nothing.
        int barId = intent.getIntExtra("edit_func", R.id.template_choose_bar);
        if (barId != 0) {
            resetBar(selectBar(barId));
            initBarContent(barId, enterFuncData);
            setBarEnterData(barId, enterFuncData);
            editBar.selectById(barId);
        }
    }

    /**
     * Opens the bar for a resource the store just closed with, passing its name as enter data.
     * Zero or unknown ids only clear enterFuncData.
     */
    private void showEditBar(int barId, String extraData) {
        enterFuncData = extraData;
        if (barId != 0) {
            // For stickers and templates the cell selection and filter popup are closed first,
            // because these bars work on the whole collage.
            if (barId == R.id.sticker_choose_bar) {
                collageLayout.deselect();
                showDefaultControls();
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }

                editBar.selectById(barId);
                hideAllBars();

                // A bar that is already current keeps its content; otherwise the previous tool's
                // state is reset and the new bar's content is built.
                if (barId != currentBarId) {
                    onCenterClick();
                    initBarContent(barId, enterFuncData);
                }
                resetBar(selectBar(barId));
                setBarEnterData(barId, enterFuncData);
            } else if (barId == R.id.filter_bar) {
                // If the filter popup is open, the chosen filter is picked inside the popup for
                // the selected cell instead of opening the bar.
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.selectFilter(extraData);
                } else {
                    editBar.selectById(barId);
                    hideAllBars();

                    if (barId != currentBarId) {
                        onCenterClick();
                        initBarContent(barId, enterFuncData);
                    }
                    resetBar(selectBar(barId));
                    setBarEnterData(barId, enterFuncData);
                }

                reapplyFilters();
            } else if (barId == R.id.template_choose_bar) {
                collageLayout.deselect();
                showDefaultControls();
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }

                editBar.selectById(barId);
                hideAllBars();

                if (barId != currentBarId) {
                    onCenterClick();
                    initBarContent(barId, enterFuncData);
                }
                resetBar(selectBar(barId));
                setBarEnterData(barId, enterFuncData);
                reapplyFilters();
            }

            // Any open rotate popup is dismissed whenever a known bar is opened.
            if (rotatePopup != null && rotatePopup.isShowing()) {
                rotatePopup.dismiss();
            }
        }
    }

    /**
     * Starts the editor with the photos and template package name that loadIntentData checks.
     * CLEAR_TOP brings an existing instance to the top instead of stacking a new one.
     */
    public static void launch(Activity context, ArrayList<MediaBean> pathList, String template) {
        Intent intent = new Intent(context, TemplateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra("media_bean", pathList);
        intent.putExtra("template_pkg_name", template);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onItemSelected(int resId) {
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);
        hideAllBars();
        onCenterClick();
        BaseBarView bar = selectBar(resId);
        resetBar(bar);
        initBarContent(resId, (String) null);
        setBarEnterData(resId, (String) null);
        reportBarClick(resId);
    }

    /**
     * Hands each bar the objects it edits. These come from initBarContent, so it must run after
     * that method for the same id.
     */
    private void setBarEnterData(int resId, String extraData) {
        if (resId == R.id.sticker_choose_bar) {
            stickerChooseBar.setStickerAdditiveView(stickerView);
            stickerChooseBar.setEnterFuncData(extraData);
        } else if (resId == R.id.text_choose_bar) {
            textChooseBar.setTextAdditiveView(textAdditiveView);
        } else if (resId == R.id.adjust_bar) {
            adjustBar.setAdjustFilter(adjustFilter);
        } else if (resId == R.id.view_mosaic_bar) {
            mosaicBar.setMosaicView(mosaicView);
        } else if (resId == R.id.filter_bar) {
            filterBar.setEnterFuncData(extraData);
        } else if (resId == R.id.template_choose_bar) {
            templateChooseBar.setEnterFuncData(extraData);
        }
    }

    private void resetBar(BaseBarView bar) {
    }

    private void hideAllBars() {
        // Bars that were never inflated are still null; setViewsVisibility skips them.
        setViewsVisibility(View.GONE,
                templateChooseBar, stickerChooseBar,
                textChooseBar, adjustBar, mosaicBar, filterBar);
    }

    /**
     * Records the bar as current, inflates it if needed and shows it; unknown ids return null,
     * which is then simply not shown.
     */
    private BaseBarView selectBar(int resId) {
        this.currentBarId = resId;
        BaseBarView bar = inflateBar(resId);
        setViewsVisibility(View.VISIBLE, bar);

        return bar;
    }

    private void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Creates the layer view for a layer tool the first time it is opened, or when its view is no
     * longer in contentPlaceholder. Each layer view shows overlayBitmap, so it needs the first
     * layout to have run.
     */
    public void initBarContent(int id, String extraData) {
        // -1 makes addView append the view after all existing children.
        int indexOfGoofyPlaceholder = -1;
        switch (id) {
            case R.id.sticker_choose_bar:
                if (!ViewUtils.containsView(contentPlaceholder, stickerView)) {
                    stickerView = new StickerAdditiveView(this);
                    stickerView.getAttacher().setZoomable(false);
                    stickerView.setImageBitmap(overlayBitmap);

                    // The contrast view forwards its touches to the sticker layer while the
                    // sticker tool is active.
                    contrastView.setVisibility(View.VISIBLE);
                    contrastView.setOnContrastViewTouchListener(stickerView);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Stickers go in at child index 0, under any text or mosaic layer already
                    // added.
                    contentPlaceholder.addView(stickerView, 0, lp);
                    currentFuncName = "sticker";
                }


                break;
            case R.id.text_choose_bar:
                if (!ViewUtils.containsView(contentPlaceholder, textAdditiveView)) {
                    textAdditiveView = new TextAdditiveView(this);
                    textAdditiveView.setManualMode(true);
                    textAdditiveView.getAttacher().setZoomable(false);
                    textAdditiveView.setImageBitmap(overlayBitmap);
                    textAdditiveView.setVisibility(View.VISIBLE);
                    textAdditiveView.initDrawables();
                    textAdditiveView.addChangeListener(new TextAdditiveView.OnChangeListener() {
                        @Override
                        public void onChanged() {
                            // A change reported by the text layer closes the open tool bar like a
                            // detached collage cell.
                            exitAdditiveMode();
                        }
                    });
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
                    int index = 0;
                    // Text goes in at index 1 when more than one child exists, otherwise it is
                    // appended at the end.
                    if (contentPlaceholder.getChildCount() > 1) {
                        index = 1;
                    } else {
                        index = -1;
                    }
                    contentPlaceholder.addView(textAdditiveView, index, lp);
                    currentFuncName = "text";
                } else {
                    textAdditiveView.initDrawables();
                }
                break;
            case R.id.adjust_bar:
                // The adjust filter is created once and reused, so earlier adjustments stay in
                // place when the bar is reopened.
                if (adjustFilter == null) {
                    adjustFilter = new AdjustFilter();
                }
                currentFuncName = "adjust";
                break;
            case R.id.filter_bar:
                currentFuncName = "filter";
                break;
            case R.id.view_mosaic_bar:
                if (!ViewUtils.containsView(contentPlaceholder, mosaicView)) {
                    mosaicView = new MosaicView(this);
                    mosaicView.setScalable(false);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    int index = indexOfGoofyPlaceholder;
                    // The mosaic layer goes in at index 2 when more than two children exist,
                    // otherwise it is appended at the end.
                    if (contentPlaceholder.getChildCount() > 2) {
                        index = 2;
                    }
                    contentPlaceholder.addView(mosaicView, index, lp);
                    mosaicView.setSrcBitmap(overlayBitmap);
                    mosaicView.setHistoryView(historyView);
                    historyView.setVisibility(View.VISIBLE);
                    mosaicBar.setMosaicView(mosaicView);
                    mosaicBar.resetState();
                    contrastView.setVisibility(View.VISIBLE);
                    contrastView.setOnContrastViewTouchListener(new ContrastView.ContrastTouchListener() {
                        @Override
                        public void onContrastDown() {
                            // While the contrast view is pressed, the mosaic shows the original
                            // image; releasing shows the effect again.
                            mosaicView.setShowOrigin(true);
                        }

                        @Override
                        public void onContrastUp() {
                            mosaicView.setShowOrigin(false);
                        }

                        @Override
                        public String getStatisticsName() {
                            return "mosaic";
                        }
                    });
                    currentFuncName = "mosaic";
                } else {
                    // A mosaic layer that already exists is re-enabled, since onCenterClick
                    // disables it when another tool opens.
                    mosaicView.setEnabled(true);
                }
                break;
        }
        // Gives a newly created layer the current cell clip rectangles at once, without waiting
        // for a layout pass.
        updateOverlayRects();
    }


    private void exitAdditiveMode() {
        // Closes the active tool and clears the edit bar's selection; called when a cell is
        // detached or the text layer changes.
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);
        hideAllBars();
        onCenterClick();
        editBar.clearSelection();
    }

    /**
     * Clips every existing layer view to the combined rectangles of the collage cells.
     */
    private void updateOverlayRects() {
        if (collageLayout == null) {
            return;
        }
        if (stickerView != null) {
            stickerView.setClipBounds(collageLayout.getAllChildRect());
        }
        if (textAdditiveView != null) {
            textAdditiveView.setClipBounds(collageLayout.getAllChildRect());
        }
        if (mosaicView != null) {
            mosaicView.setClipRects(collageLayout.getAllChildRect());
        }
    }

    /**
     * Returns every layer tool to idle: it hides and unhooks the history and contrast panels,
     * disables mosaic layers and deselects sticker and text items in contentPlaceholder.
     */
    public void onCenterClick() {
        historyView.setVisibility(View.INVISIBLE);
        historyView.setOnHistoryViewListener(null);
        contrastView.setVisibility(View.INVISIBLE);
        contrastView.setOnContrastViewTouchListener(null);
        //禁用马赛克视图，并取消贴图的选中状态
        int cnt = contentPlaceholder.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View view = contentPlaceholder.getChildAt(i);
            if (view instanceof MosaicView) {
                view.setEnabled(false);
            }
            if (view instanceof AdditiveView) {
                ((AdditiveView) view).deselect();
            }
        }
    }

    /**
     * Inflates the bar's ViewStub only on first use and configures it once; later calls return the
     * cached view. The stub lookup is only used while the field is still null.
     */
    public BaseBarView inflateBar(int barId) {
        ViewStub stub = (ViewStub) findViewById(barId);
        BaseBarView ret = null;
        switch (barId) {
            case R.id.sticker_choose_bar:
                if (stickerChooseBar == null) {
                    stickerChooseBar = (StickerChooseBarView) stub.inflate();
                    stickerChooseBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    stickerChooseBar.setOnEditFinishListener(this);
                    stickerChooseBar.setStoreEnterClickListenter(this);
                    stickerChooseBar.initView();
                }
                ret = stickerChooseBar;
                break;
            case R.id.text_choose_bar:
                if (textChooseBar == null) {
                    textChooseBar = (TextChooseBarView) stub.inflate();
                    textChooseBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    textChooseBar.setOnEditFinishListener(this);
                }
                ret = textChooseBar;
                break;
            case R.id.adjust_bar:
                if (adjustBar == null) {
                    adjustBar = (AdjustBarView) stub.inflate();
                    adjustBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    adjustBar.setOnEditFinishListener(this);
                    adjustBar.setOnAdjustChangedListener(this);
                }
                ret = adjustBar;
                break;
            case R.id.view_mosaic_bar:
                if (mosaicBar == null) {
                    mosaicBar = (MosaicBarView) stub.inflate();
                    mosaicBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    mosaicBar.setOnEditFinishListener(this);
                }
                ret = mosaicBar;
                break;
            case R.id.filter_bar:
                if (filterBar == null) {
                    filterBar = (FilterBarView) stub.inflate();
                    filterBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    filterBar.setOnEditFinishListener(this);
                    filterBar.setOnFilterChangedListener(this);
                    filterBar.setStoreEnterClickListenter(this);
                }
                ret = filterBar;
                break;
            case R.id.template_choose_bar:
                if (templateChooseBar == null) {
                    templateChooseBar = (TemplateChooseBarView) stub.inflate();
                    templateChooseBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    templateChooseBar.setOnTemplateSelectedListener(this);
                    // The list is loaded for the current photo count with the current package
                    // marked as selected.
                    templateChooseBar.loadTemplates(mediaBeans.size(), templatePkgName);
                }
                ret = templateChooseBar;
                break;
        }

        return ret;
    }

    /**
     * Maps the bar id to a statistics label; ids not listed are sent as "unknown".
     */
    private void reportBarClick(int id) {
        String value = "unknown";
        switch (id) {
            case R.id.template_choose_bar:
                value = "template";
                break;
            case R.id.sticker_choose_bar:
                value = "stickers";
                break;
            case R.id.text_choose_bar:
                value = "text";
                break;
            case R.id.adjust_bar:
                value = "adjust";
                break;
            case R.id.view_mosaic_bar:
                value = "mosaic";
                break;
            case R.id.filter_bar:
                value = "filters";
                break;
        }
        EventTracker2.event("template_c")
                .put("eb_key1", value)
                .send();
    }

    @Override
    public void onTopBarClick(View topBar, int resId) {
        switch (resId) {
            case 0:
                confirmExit();
                break;
            case 1:
                exportCollage();
                break;
        }
    }

    private void exportCollage() {
        // Export runs on a background thread; the loading view blocks input until the UI runnable
        // posted in finally hides it.
        loadingView.setVisibility(android.view.View.VISIBLE);
        // Single-element arrays let the background runnable pass results to the UI runnable, since
        // captured locals must be effectively final.
        final MediaBean[] savedBean = new MediaBean[1];
        final String[] effects = new String[]{""};

        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                MediaBean mediaBean;

                try {
                    // Effect names are gathered before rendering so the save event reports them
                    // even if rendering fails.
                    effects[0] = getUsedEffectNames();
                    Bitmap bmp = collageLayout.getCollageBitmap();
                    Canvas canvas = new Canvas(bmp);

                    //贴纸模式
                    // Stickers and then text are rendered into a copy of the shared overlayBitmap,
                    // which the layer views show and the mosaic paints over, and the copy is drawn
                    // over the collage.
                    Bitmap layers = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (stickerView != null) {
                        layers = stickerView.applyBitmap(layers);
                    }

                    if (textAdditiveView != null) {
                        layers = textAdditiveView.applyBitmap(layers);
                    }

                    //确定位置矩形
                    RectF dstf = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                    // fitRect gives the rectangle in tmpf where the layer bitmap fits inside the
                    // whole collage bitmap.
                    RectF tmpf = new RectF();
                    BitmapUtils.fitRect(layers, dstf, tmpf);
                    canvas.drawBitmap(layers, null, tmpf, null);

                    //马赛克模式代替
                    if (mosaicView != null) {
                        // When a mosaic view exists, its effect bitmap is drawn over the collage
                        // as well, in the same rectangle.
                        canvas.drawBitmap(mosaicView.getMosaicEffectBitmap(), null, tmpf, null);
                    }

                    // Any exception above leaves savedBean[0] null; finally still posts the UI
                    // update that reports the failure.
                    mediaBean = CollageEditHelper.saveCollageBitmap(TemplateActivity.this, bmp, null);
                    savedBean[0] = mediaBean;
                } catch (Exception e) {
                    // 失败时 savedBean[0] 为空，下方会提示失败
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The save event carries the template id and the effect list, each
                            // falling back to "unknown".
                            EventTracker2.event("template_save_c")
                                    .put("eb_key1", currentTemplate != null ? String.valueOf(currentTemplate.templateId) : "unknown")
                                    .put("eb_key2", effects != null && effects[0] != null ? effects[0] : "unknown")
                                    .send();

                            loadingView.setVisibility(android.view.View.INVISIBLE);
                            if (savedBean[0] == null) {
                                Toast.makeText(TemplateActivity.this, "fail", Toast.LENGTH_SHORT).show();
                            } else {
                                // intentFrom, stored as an ordinal, is turned back into its enum
                                // for the share dialog.
                                CollageEditHelper.showShareDialog(TemplateActivity.this, savedBean[0], IntentFrom.values()[intentFrom]);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a comma-separated list of the effects in use, in the order stickers, filters, text,
     * mosaic, adjust. Example: stickers and text give "stickers,text"; no effects give an empty
     * string.
     */
    private String getUsedEffectNames() {
        List<String> effects = new ArrayList<String>();
        if (stickerView != null && stickerView.hasItems()) {
            effects.add("stickers");
        }

        // The filter counts only when gpuImage's filter is set and is not the
        // AppStatsInitializer.gpuFilter.filter instance.
        if (gpuImage != null && gpuImage.getFilter() != null && gpuImage.getFilter() != AppStatsInitializer.gpuFilter.filter) {
            effects.add("filters");
        }

        if (textAdditiveView != null && textAdditiveView.hasText()) {
            effects.add("text");
        }

        if (mosaicView != null && mosaicView.hasChanges()) {
            effects.add("mosaic");
        }

        if (adjustFilter != null && adjustFilter.isChanged()) {
            effects.add("adjust");
        }

        StringBuffer sb = new StringBuffer();
        int size = 0;
        if (effects.size() > 0 && effects != null) {
            size = effects.size();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    sb.append(effects.get(i));
                } else {
                    sb.append(effects.get(i) + ",");
                }
            }
        }

        return sb.toString();
    }

    @Override
    public String getPageName() {
        return "template";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // Passes the current photos so the confirmation can act on them.
        CollageEditHelper.confirmExit(this, mediaBeans);
    }

    @Override
    public void onSelect(boolean added, int position) {

    }

    @Override
    public void onFilterChanged(GPUImageFilter filter) {
        currentFilter = filter;
        reapplyFilters();
    }

    @Override
    public void onAdjustChanged(AdjustFilter adjustFilter) {
        this.adjustFilter = adjustFilter;
        reapplyFilters();
    }

    /**
     * Rebuilds every cell from its unfiltered source using the global filter, adjust filter and
     * per-photo filters; bitmaps, mediaBeans and itemFilters must be consistent when this is
     * called.
     */
    public void reapplyFilters() {
        CollageEditHelper.reapplyFilters(gpuImage, bitmaps, mediaBeans, itemFilters, currentFilter, adjustFilter,
                loadingView, collageController);
    }

    @Override
    public void onTabSelected(int position) {
        StoreActivity.start(this, StoreActivity.EnterStoreType.EDIT_FROM_TEMPLATE, position, mediaBeans);
    }

    @Override
    public void onTemplateSelected(TemplatePackageDataBean data) {
        // Reselecting the template already applied does nothing, which avoids reloading its
        // overlay bitmap.
        if (currentTemplate != null && currentTemplate.equals(data)) {
            return;
        }

        applyTemplate(data);
    }

    private void applyTemplate(TemplatePackageDataBean data) {
        // Only the first polygon layout of the package is used; without one, or without a
        // controller, nothing changes.
        PolygonList collage = TemplateListUtils.firstCollageOf(data);

        if (collageController == null || collage == null) {
            return;
        }

        templatePkgName = data.templateId;
        collageController.setTemplate(collage);
        currentTemplate = data;
        int width = data.info.getWidth();
        int height = data.info.getHeight();
        // The crop ratio is width over height as a float with a "width:height" label. Example:
        // 1080 by 1350 gives 0.8 and "1080:1350".
        collageController.setLayoutStyle(new CropRatio(width / (float) height,
                String.valueOf(width) + ":" + String.valueOf(height),
                R.drawable.icon_cutting_free));
        collageController.setTargetSize(width, height);
        // The template's picture is loaded at the template's target size and set as the collage
        // overlay.
        collageController.setOverlayBitmap(BitmapUtils.loadTemplateBitmap(data.info.getUri().getPath(),
                data.info.getDegree(),
                width, height));
    }
}
