/*
 * Runs a single-image editor. The image comes either from a MediaBean in the launching Intent or
 * from a bitmap left in the static cache by cacheBitmap; it becomes currentBitmap and is shown in
 * a non-zoomable PhotoView. Picking a tool goes through hideBars, clearEditor,
 * showBar/animateToBar, openBar and restoreBar: openBar builds a fresh editing view inside
 * editContainer, and restoreBar hands that view to the tool's lazily inflated bar. When the bar
 * calls back through onSelect, a confirm may replace currentBitmap with the tool's rendered
 * result, and then the editor is torn down. Saving encodes currentBitmap with EXIF tags on a
 * worker thread, and store events that arrive while paused are replayed in onResume.
 */
package com.module.edit.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.library.base.BaseActivity;
import com.library.exif.ExifTag;
import com.library.exif.ExifWriter;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageView;
import com.library.photoview.PhotoView;
import com.library.utils.BitmapUtils;
import com.library.utils.DimenUtils;
import com.library.utils.StorageUtils;
import com.library.utils.ThreadUtils;
import com.module.AppApplication;
import com.module.camera.view.LongTimeLoadingView;
import com.module.edit.bean.MediaBean;
import com.module.edit.utils.MediaTypeChecker;
import com.module.edit.view.AdjustBarView;
import com.module.edit.view.BeautyBarView;
import com.module.edit.view.BlurBarView;
import com.module.edit.view.BlurView;
import com.module.edit.view.ContrastView;
import com.module.edit.view.CropBarView;
import com.module.edit.view.CropView;
import com.module.edit.view.EditBarView;
import com.module.edit.view.EditTopBarView;
import com.module.edit.view.FilterBarView;
import com.module.edit.view.HistoryView;
import com.module.edit.view.ItemSelectListener;
import com.module.edit.view.MosaicBarView;
import com.module.edit.view.RotateBarView;
import com.module.edit.view.RotationView;
import com.module.edit.view.StickerAdditiveView;
import com.module.edit.view.StickerChooseBarView;
import com.module.edit.view.TextAdditiveView;
import com.module.edit.view.TextChooseBarView;
import com.module.edit.view.base.BaseBarView;
import com.module.edit.view.beauty.BeautyView;
import com.module.edit.view.mosaic.MosaicView;
import com.module.rate.RateLauncher;
import com.module.share.controller.IntentFrom;
import com.module.share.controller.ShareActivity;
import com.module.store.LocalResManager;
import com.module.store.activity.StoreActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.AdjustFilter;
import unnamed.AdManager;
import unnamed.CameraDeviceHelper;
import kotlin.jvm.functions.Function1;
import unnamed.ConfirmDialog;
import unnamed.ControlListener;
import unnamed.CloseEvent;
import unnamed.DetailStatTracker;
import unnamed.EventCallback2;
import unnamed.EventTracker2;
import unnamed.FilterChangedEvent;
import unnamed.AppStatsInitializer;
import unnamed.MessageData;
import unnamed.PageTracker;
import unnamed.ResourceStatusEvent;
import unnamed.ShareDialog;

/**
 * Listens to its own image view's layout changes, the edit bar, the top bar, the finish callback
 * of every tool bar (set in getBarView) and the store entry of the sticker and filter bars.
 */
public class PictureEditActivity extends BaseActivity
        implements View.OnLayoutChangeListener,
        EditBarView.OnBarItemSelectedListener,
        EditTopBarView.OnTopBarClickListener,
        ItemSelectListener,
        StoreActivity.TabSelectListener {

    /**
     * Holds an IntentFrom ordinal, not the enum. readIntent and onSelect compare it with
     * CAMERA_PREVIEW_EDIT to decide whether they drive the save button, and showShareDialog turns
     * it back into a constant through IntentFrom.values().
     */
    private int intentType = IntentFrom.NORMAL.ordinal();

    /**
     * Source media taken from the Intent. It is null when the image came from cachedBitmap, and
     * onTabSelected then passes an empty list to the store.
     */
    private MediaBean mediaBean;
    /**
     * Entry data for the opening bar, such as a resource name or a beauty page index. switchBar
     * overwrites it with every close event it handles.
     */
    private String enterExtra;

    private ViewGroup editRoot;
    private View contentZone;
    private EditTopBarView topBar;
    private EditBarView editBarView;

    private PhotoView imageView;
    private FrameLayout editContainer;
    private FrameLayout cropContainer;

    /**
     * These are static so that the static saveEditedImage can read the edited image and
     * cacheBitmap can fill cachedBitmap before any instance exists. currentBitmap is replaced by
     * confirmed edits and by the beauty tool's scaling. cachedBitmap is emptied as soon as
     * readIntent takes it, and again in onDestroy.
     */
    private static Bitmap currentBitmap, cachedBitmap;
    private CropView cropView;
    private GPUImageView gpuImageView;
    private RotationView rotationView;
    private BlurView blurView;
    private AdjustFilter adjustFilter;
    /**
     * Carries the 800 ms render-and-hide tasks posted by openBar. onSelect removes every callback
     * on it, so a late task cannot hide imageView after the plain image has been shown again.
     */
    private Handler handler3 = new Handler();

    private StickerAdditiveView stickerAdditiveView;
    private TextAdditiveView textAdditiveView;
    private MosaicView mosaicView;
    private BeautyView beautyView;

    private StickerChooseBarView stickerChooseBar;
    private TextChooseBarView textChooseBar;
    private FilterBarView filterBar;
    private AdjustBarView adjustBar;
    private CropBarView cropBar;
    private RotateBarView rotateBar;
    private BlurBarView blurBar;
    private MosaicBarView mosaicBar;
    private BeautyBarView beautyBar;

    private HistoryView historyView;
    private ContrastView contrastView;
    private LongTimeLoadingView loadingView;

    /**
     * Last id given to showBar. switchBar compares against it to keep the current editor when the
     * same tool is asked for again.
     */
    private int currentBarId;

    private EditLayoutTransition transitionManager;

    /**
     * True between onPause and onResume. While it is set, the two store event handlers park their
     * event instead of touching views.
     */
    private boolean paused;
    /**
     * Sticky OR of every confirmed tool's hasEdit flag. It enables the save button and makes
     * leaving the screen ask for confirmation.
     */
    private boolean hasEdits;
    /**
     * Only the latest close event is kept. A second one arriving while paused replaces the first,
     * and onResume replays it once.
     */
    private CloseEvent pendingCloseEvent;
    /**
     * Latest resource-change event received while paused, replayed by onResume before any pending
     * close event.
     */
    private FilterChangedEvent pendingResUpdate;
    /**
     * Left padding of contentZone, read once in initViews. onSelect applies it to all four sides
     * to undo the zero padding set by the crop branch of openBar.
     */
    private int contentPadding;

    //统计相关
    private String currentMode = "edit";
    /**
     * Timer for the current tool mode. openBar creates and starts it for any mode other than
     * "edit", onSelect stops and drops it, and the pause and resume callbacks stop and restart it.
     */
    private PageTracker pageTracker;

    /**
     * Registered for ad event 1004 in onCreate and removed in onDestroy. Whatever eventId, paras
     * or data arrive, it asks AdManager to load 1088.
     */
    private ControlListener funcCallback = new EventCallback2() {
        @Override
        public void onResult(int eventId, String paras, MessageData data) {
            AdManager.getInstance().loadAd(1088);
        }
    };

    /**
     * Glide's memory cache is cleared and a GC requested before the possibly large image is
     * decoded. The layout, views and EventBus registration come before readIntent because
     * readIntent uses imageView and topBar. The ad listener is only added when readIntent
     * succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hasCachedBitmap is static and outlives instances, so it starts false here. readIntent
        // sets it true again only when it takes a non-null cachedBitmap.
        hasCachedBitmap = false;
        // 主动回收内存
        Glide.get((Context) this).clearMemory();
        System.gc();

        setContentView(R.layout.activity_picture_edit);
        initViews();
        EventBus.getDefault().register(this);
        if (!readIntent()) {
            finish();
        } else {
            AdManager.getInstance().addListener(1004, funcCallback);
            AdManager.getInstance().loadAd(1004);
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the static cache state so the next launch starts without a cached bitmap.
        // currentBitmap is left as is and stays readable by saveEditedImage.
        super.onDestroy();
        hasCachedBitmap = false;
        AdManager.getInstance().removeListener(1004, funcCallback);
        EventBus.getDefault().unregister(this);
        cachedBitmap = null;
    }

    @Subscribe
    public void onEvent(ResourceStatusEvent rei) {
        if (rei.status != 0) {
            finish();
        }
    }

    @Subscribe
    public void onEvent(CloseEvent phz) {
        if (phz.resType == LocalResManager.ResType.TEMPLATE) {
            return;
        }

        if (paused){
            pendingCloseEvent = phz;
            return;
        }

        // 显示对应的菜单
        int func = 0;
        if (phz.resType == LocalResManager.ResType.STICKER) {
            func = R.id.sticker_choose_bar;
        } else if (phz.resType == LocalResManager.ResType.FILTER) {
            func = R.id.filter_bar;
        }
        switchBar(func, phz.resName);
    }

    @Subscribe
    public void onEvent(FilterChangedEvent ux) {
        if (paused) {
            pendingResUpdate = ux;
            return;
        }
        if (ux.resType == LocalResManager.ResType.STICKER && stickerChooseBar != null) {
            stickerChooseBar.initView();
        }
        if (ux.resType == LocalResManager.ResType.FILTER && filterBar != null) {
            filterBar.initView();
        }
    }

    @Override
    protected void onResume() {
        // paused is cleared first so the replayed events run instead of being parked again. The
        // resource update is replayed before the close event, so the bar is rebuilt before
        // switchBar shows it. Both pending fields are cleared afterwards, so each event is
        // replayed at most once.
        super.onResume();
        paused = false;
        if (pendingResUpdate != null){
            onEvent(pendingResUpdate);
        }

        if (pendingCloseEvent != null) {
            onEvent(pendingCloseEvent);
        }

        pendingResUpdate = null;
        pendingCloseEvent = null;

        if (pageTracker != null) {
            pageTracker.start();
        }
    }

    @Override
    protected void onPause() {
        // From here until onResume, store events are deferred and the page timer is stopped.
        super.onPause();
        paused = true;

        if (pageTracker != null) {
            pageTracker.stop();
        }
    }

    /**
     * Static entry for a caller that already holds a bitmap, used before launching with a null
     * MediaBean. It stores a mutable ARGB_8888 copy, so later edits work on the activity's own
     * pixels, and sets the cached flag. A null bitmap throws at bitmap.copy.
     */
    public static void cacheBitmap(Bitmap bitmap) {
        hasCachedBitmap = true;
        cachedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Set by cacheBitmap and by readIntent when a cached bitmap is taken. Cleared in onCreate, in
     * onDestroy and after saveEditedImage succeeds.
     */
    private static boolean hasCachedBitmap;

    public static boolean onCenterClick() {
        // Reports whether the image being edited came from the static cache.
        return hasCachedBitmap;
    }

    /**
     * Saves the static currentBitmap without needing an instance, all on a parallel worker thread.
     * onStart is posted to the main thread first, then exactly one of onSaved or onSaveFailed is
     * posted after the encode. A null callback returns at once and nothing is saved.
     */
    public static void saveEditedImage(SaveCallback callback) {
        if (callback == null) {
            return;
        }
        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                // start
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
                // save
                boolean success = true;
                // A null file, or a file whose stream cannot be opened, both end in onSaveFailed
                // with nothing written.
                File file = StorageUtils.createMediaFile(1);
                OutputStream stream = null;
                if (file != null) {
                    try {
                        stream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                if (stream != null) {
                    try {
                        ExifWriter writer = new ExifWriter();
                        // The whole encoded image is built in memory first, then written to the
                        // file in one call and closed.
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                        ExifTag tag1 = writer.createTag(ExifWriter.TAG_IMAGE_WIDTH, currentBitmap.getWidth());
                        ExifTag tag2 = writer.createTag(ExifWriter.TAG_IMAGE_LENGTH, currentBitmap.getHeight());
                        // The EXIF DateTime field uses colons in the date part. Locale.US keeps
                        // the digits ASCII whatever the device locale is.
                        SimpleDateFormat exifDateTimeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                        String exifDateTime = exifDateTimeFormat.format(new Date(System.currentTimeMillis()));
                        ExifTag tag3 = writer.createTag(ExifWriter.TAG_DATETIME, exifDateTime);
                        ExifTag tag4 = writer.createTag(ExifWriter.TAG_SOFTWARE, AppApplication.getAppContext().getApplicationInfo().name);

                        writer.addTag(tag1);
                        writer.addTag(tag2);
                        writer.addTag(tag3);
                        writer.addTag(tag4);
                        // Any exception while tagging, encoding or writing, including a null
                        // currentBitmap, turns into onSaveFailed through the catch below.
                        writer.write(currentBitmap, outputStream);

                        stream.write(outputStream.toByteArray());
                        stream.flush();
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }
                } else {
                    success = false;
                }
                if (success && file != null) {
                    // The file is handed to CameraDeviceHelper.insertImage with the current time
                    // and the bitmap size, and the returned Uri goes into the bean given to
                    // onSaved.
                    Uri uri = CameraDeviceHelper.insertImage(
                            AppApplication.getAppContext(),
                            file,
                            "image/jpeg",
                            System.currentTimeMillis(),
                            null,
                            0,
                            currentBitmap.getWidth(),
                            currentBitmap.getHeight());
                    final MediaBean bean = new MediaBean();
                    bean.uri = uri;
                    bean.path = file.getAbsolutePath();
                    bean.date = System.currentTimeMillis();
                    bean.width = currentBitmap.getWidth();
                    bean.height = currentBitmap.getHeight();
                    bean.type = 3;
                    // After a successful save, onCenterClick reports false.
                    hasCachedBitmap = false;
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved(bean);
                        }
                    });
                } else {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaveFailed();
                        }
                    });
                }
            }
        });
    }

    private void initViews() {
        // The views are looked up once and kept in fields. contentPadding is read here, before the
        // crop tool zeroes the padding.
        editRoot = findViewById(R.id.edit_root);
        contentZone = findViewById(R.id.content_zone);
        contentPadding = contentZone.getPaddingLeft();

        imageView = findViewById(R.id.image_view);
        // Zoom is turned off so the image matrix stays at the fitted layout that updateLayoutSize
        // reads. The layout listener calls updateLayoutSize on every layout of the image view.
        imageView.getAttacher().setZoomable(false);
        imageView.addOnLayoutChangeListener(this);
        editContainer = findViewById(R.id.edit_content_placeholder);

        contrastView = findViewById(R.id.contrast_view);
        historyView = findViewById(R.id.history_layout);

        editBarView = findViewById(R.id.edit_bar_view);
        editBarView.setOnEditBarClickListener(this);
        editBarView.setBarType(EditBarView.BarType.EDIT);

        topBar = findViewById(R.id.edit_top_bar);
        topBar.setOnEditTopBarClickListener(this);

        loadingView = findViewById(R.id.loading_animation);
        transitionManager = new EditLayoutTransition();
        // editRoot must be a ConstraintLayout, because both the transition manager and
        // stickerChooseBar.bindLayout cast it.
        transitionManager.attach((ConstraintLayout) editRoot);
    }

    private void updateLayoutSize() {
        // Sizes the GL-backed editors to the on-screen size of the displayed image, and only runs
        // when one of them exists. The drawable bounds are mapped through the image matrix to get
        // the displayed rectangle. Its width rounds into the view width, and the height follows
        // the bitmap's aspect ratio. For example, a displayed width of 720.4 gives 720, and a
        // 1000x1500 bitmap then gives 720*1500/1000 = 1080 px tall.
        if (gpuImageView == null && blurView == null) {
            return;
        }
        // The drawable is the one set by readIntent, which runs before any tool can create a GL or
        // blur view.
        Drawable drawable = imageView.getDrawable();
        Rect imageTbounds = drawable.getBounds();
        Matrix m = imageView.getImageMatrix();
        final RectF newBounds = new RectF(imageTbounds);
        m.mapRect(newBounds);
        if (gpuImageView != null) {
            // Posted so it runs after the current layout pass. The fields are checked again
            // because clearEditor may have nulled them in the meantime.
            gpuImageView.post(new Runnable() {
                @Override
                public void run() {
                    if (gpuImageView != null && currentBitmap != null) {
                        ViewGroup.LayoutParams params = gpuImageView.getLayoutParams();
                        if (params == null) {
                            return;
                        }
                        int width = params.width;
                        int height = params.height;
                        float s = newBounds.width();
                        // Adding 0.5 before the int cast rounds to the nearest pixel instead of
                        // truncating.
                        params.width = (int) (s + 0.5);
                        params.height = (int) (params.width * currentBitmap.getHeight() * 1.0 / currentBitmap.getWidth() + 0.5);
                        // When the size is unchanged, only a new frame is requested and the layout
                        // params are left alone, so no further relayout is triggered.
                        if (width == params.width && height == params.height) {
                            gpuImageView.requestRender();
                            return;
                        }
                        gpuImageView.setLayoutParams(params);
                        gpuImageView.requestLayout();
                        gpuImageView.requestRender();
                    }
                }
            });
        }
        if (blurView != null) {
            // Same sizing rule as for the GPU view, applied to the blur view.
            blurView.post(new Runnable() {
                @Override
                public void run() {
                    if (blurView != null && currentBitmap != null) {
                        ViewGroup.LayoutParams params = blurView.getLayoutParams();
                        if (params == null) {
                            return;
                        }
                        int width = params.width;
                        int height = params.height;
                        float s = newBounds.width();
                        params.width = (int) (s + 0.5);
                        params.height = (int) (params.width * currentBitmap.getHeight() * 1.0 / currentBitmap.getWidth() + 0.5);
                        if (width == params.width && height == params.height) {
                            blurView.requestRender();
                            return;
                        }
                        blurView.setLayoutParams(params);
                        blurView.requestLayout();
                        blurView.requestRender();
                    }
                }
            });
        }
    }

    // ########### bar数据处理 #######

    private boolean readIntent() {
        // Returns false, and onCreate then finishes, when there is no Intent or no bitmap could be
        // produced. On success the image is shown and any tool requested through "edit_func" is
        // opened.
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        // launchWithFunc does not put this extra, so those launches count as NORMAL.
        intentType = intent.getIntExtra("intent_type", IntentFrom.NORMAL.ordinal());
        enterExtra = intent.getStringExtra("intent_type_extra");

        mediaBean = intent.getParcelableExtra("media_bean");

        if (mediaBean == null) {
            // Without a MediaBean the image comes from the static cache. The cache is emptied
            // after being taken, so a later launch cannot pick up the same bitmap.
            if (cachedBitmap != null) {
                hasCachedBitmap = true;
            }
            currentBitmap = cachedBitmap;
            cachedBitmap = null;
        } else {
            currentBitmap = loadBitmap(this, mediaBean);
        }

        if (currentBitmap == null) {
            return false;
        }

        imageView.setImageBitmap(currentBitmap);
        applyEditFunc(intent);

        // The save button starts disabled except for camera preview launches. For other launches
        // onSelect enables it once hasEdits becomes true.
        if (intentType != IntentFrom.CAMERA_PREVIEW_EDIT.ordinal()) {
            topBar.setSaveViewEnabled(false);
        }

        return true;
    }

    private void applyEditFunc(Intent intent) {
        // "edit_func" holds a bar view id, and 0 means open with no tool. showBar runs before
        // openBar because the crop and mosaic branches of openBar use bars that getBarView
        // inflates. No teardown is needed here because no editor exists yet.
        int func = intent.getIntExtra("edit_func", 0);
        if (func != 0) {
            animateToBar(showBar(func));
            openBar(func, enterExtra);
            restoreBar(func, enterExtra);
        }
    }

    private void switchBar(final int func, final String extra) {
        // enterExtra is recorded even when func is 0. When func equals currentBarId, the existing
        // editor and its state are kept, and the bar is only shown and rebound to it. For example,
        // returning from the store to the sticker bar keeps the stickers already placed and passes
        // the new resName to setEnterFuncData.
        enterExtra = extra;
        if (func != 0) {
            hideBars();
            if (func != currentBarId) {
                clearEditor();
                openBar(func, enterExtra);
            }
            animateToBar(showBar(func));
            restoreBar(func, enterExtra);
        }
    }

    private Bitmap loadBitmap(Context context, MediaBean bean) {
        // Returns null for a null bean or a non-image type. Otherwise it decodes the Uri and, when
        // bean.degree is nonzero, rotates the pixels by that angle so the editor works on an
        // upright image.
        Bitmap bitmap = null;

        if (bean != null && MediaTypeChecker.isImage(bean.type)) {
            bitmap = BitmapUtils.decodeUri(context, bean.uri, true, true);

            // 纠正旋转角度
            if (bean.degree != 0) {
                bitmap = BitmapUtils.rotate(bitmap, bean.degree, false, false);
            }
        }

        return bitmap;
    }

    public static void launch(Context context, MediaBean bean) {
        // Opens the editor as a NORMAL launch with no entry data.
        launchWithType(context, bean, IntentFrom.NORMAL, null);
    }

    public static void launchWithType(Context context, MediaBean bean, IntentFrom type, final String resName) {
        // The MediaBean may be null, in which case readIntent falls back to the static cached
        // bitmap. resName is stored as enterExtra.
        Intent intent = new Intent(context, PictureEditActivity.class);
        intent.putExtra("media_bean", bean);
        intent.putExtra("intent_type", type.ordinal());
        intent.putExtra("intent_type_extra", resName);
        context.startActivity(intent);
    }

    public static void launchWithFunc(Context context, MediaBean bean, int func, final String extra) {
        // func must be one of the bar ids handled in getBarView, because showBar calls resetState
        // on the view it returns. For the beauty tool, extra is parsed as a page index in openBar.
        Intent intent = new Intent(context, PictureEditActivity.class);
        intent.putExtra("media_bean", bean);
        intent.putExtra("edit_func", func);
        intent.putExtra("intent_type_extra", extra);
        context.startActivity(intent);
    }

    private void trackBarOpen(int barId) {
        // Sends one detail event per tool opened from the edit bar, and ignores unknown ids.
        switch (barId) {
            case R.id.adjust_bar:
                DetailStatTracker.trackAdjust();
                break;
            case R.id.crop_bar:
                DetailStatTracker.trackCrop();
                break;
            case R.id.filter_bar:
                DetailStatTracker.trackFilter();
                break;
            case R.id.rotate_bar:
                DetailStatTracker.trackRotate();
                break;
            case R.id.sticker_choose_bar:
                DetailStatTracker.trackSticker();
                break;
            case R.id.text_choose_bar:
                DetailStatTracker.trackText();
                break;
            case R.id.view_beauty_bar:
                DetailStatTracker.trackBeauty();
                break;
            case R.id.view_blur_bar:
                DetailStatTracker.trackBlur();
                break;
            case R.id.view_mosaic_bar:
                DetailStatTracker.trackMosaic();
                break;
            default:
                break;
        }
    }

    // ########### 不同模式处理 ########
    @Override
    public void onItemSelected(int barId) {
        // The previous editor is cleared before openBar builds the new one. Otherwise clearEditor
        // would drop the new view, since it nulls every editor field and may schedule removal of
        // all of editContainer's children. The tool opens with no entry data.
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);

        hideBars();
        clearEditor();

        animateToBar(showBar(barId));

        openBar(barId, (String) null);

        restoreBar(barId, null);

        trackBarOpen(barId);
    }

    @Override
    public void onSelect(boolean isSelect, int barId) {
        // Drops the delayed render-and-hide tasks from openBar. If one fired after this method, it
        // would hide the image that showEditContent is about to show.
        handler3.removeCallbacksAndMessages(null);
        reportBarState(isSelect, barId);
        if (pageTracker != null) {
            pageTracker.stop();
            pageTracker = null;
        }
        currentMode = "edit";

        // When isSelect is false, the tool's result is merged into currentBitmap. When it is true
        // the result is dropped. Either way, the editor is torn down and the plain image is shown
        // again at the end.
        if (!isSelect) {
            // Starts as true, and the crop and blur branches never change it, so confirming those
            // always counts as an edit. The final else counts nothing when the bar id is unknown
            // or its editor is already null.
            boolean hasEdit = true;
            if (barId == R.id.sticker_choose_bar && stickerAdditiveView != null) {
                hasEdit = stickerAdditiveView.hasItems();
                if (hasEdit) {
                    // Stickers are drawn onto the result of scaleBitmap, an enlarged copy when a
                    // side is under half the screen width. If no sticker was added, currentBitmap
                    // is left unchanged, but the confirm event is still sent.
                    currentBitmap = stickerAdditiveView.applyBitmap(scaleBitmap(currentBitmap));
                }
                EventTracker2.event("sticker_confirm_c")
                        .put("eb_key1", stickerAdditiveView.getAllAddedStickerString())
                        .send();
            } else if (barId == R.id.text_choose_bar && textAdditiveView != null) {
                hasEdit = textAdditiveView.hasText();
                if (hasEdit) {
                    // Same rule as stickers: text is drawn onto the scaled bitmap only when some
                    // text exists.
                    currentBitmap = textAdditiveView.applyBitmap(scaleBitmap(currentBitmap));
                }

                EventTracker2.event("text_confirm_c")
                        .put("eb_key1", textChooseBar.getFontPos())
                        .put("eb_key2", textChooseBar.getColorPos())
                        .send();
            } else if (barId == R.id.adjust_bar && gpuImageView != null) {
                hasEdit = adjustFilter.isChanged();
                // The GPU render replaces currentBitmap even when the adjust filter reports no
                // change. Only hasEdit depends on isChanged.
                currentBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                EventTracker2.event("adjust_confirm_c")
                        .put("eb_key1", adjustBar.getStatisticsValue())
                        .send();
            } else if (barId == R.id.crop_bar && cropView != null) {
                // The cropped image always replaces currentBitmap and always counts as an edit.
                currentBitmap = cropView.getCroppedImage();
                EventTracker2.event("crop_confirm_c")
                        .put("eb_key1", cropBar.getStatisticsValue())
                        .send();
            } else if (barId == R.id.rotate_bar && rotationView != null) {
                hasEdit = rotationView.isTransformed();
                // The rotated bitmap replaces currentBitmap whatever isTransformed returned.
                currentBitmap = rotationView.getRotateBitmap();
                EventTracker2.event("rotate_confirm_c")
                        .put("eb_key1", rotationView.getRotate())
                        .send();
            } else if (barId == R.id.view_blur_bar && blurView != null) {
                currentBitmap = blurView.getBlurBitmap();
                EventTracker2.event("blur_confirm_c")
                        .put("eb_key1", blurBar.getStatisticsValue())
                        .send();
            } else if (barId == R.id.view_mosaic_bar && mosaicView != null) {
                hasEdit = mosaicView.hasChanges();
                currentBitmap = mosaicView.getMosaicEffectBitmap();
                EventTracker2.event("mosaic_confirm_c")
                        .put("eb_key1", mosaicBar.getStatisticsValue())
                        .send();
            }else if (barId == R.id.view_beauty_bar && beautyView != null) {
                hasEdit = beautyView.canUndo();
                currentBitmap = beautyView.getBeautyBitmap();
                EventTracker2.event("body_confirm_c")
                        .put("eb_key1", beautyView.getCurrentPageName())
                        .send();
            } else if (barId == R.id.filter_bar && gpuImageView != null) {
                // Counts as an edit only when a filter is set and it is a different object from
                // the one held in AppStatsInitializer.gpuFilter. The rendered bitmap replaces
                // currentBitmap either way.
                hasEdit = gpuImageView.getFilter() != null && gpuImageView.getFilter() != AppStatsInitializer.gpuFilter.filter;
                currentBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                EventTracker2.event("filter_confirm_c")
                        .put("eb_key1", filterBar.getCurrentFilterName())
                        .send();
            } else {
                hasEdit = false;
            }

            // OR-ing keeps hasEdits true once any earlier confirm counted, so a later unchanged
            // confirm cannot clear it.
            hasEdits |= hasEdit;

            if (intentType != IntentFrom.CAMERA_PREVIEW_EDIT.ordinal()) {
                topBar.setSaveViewEnabled(hasEdits);
            }

            imageView.setVisibility(View.VISIBLE);

            imageView.setImageBitmap(currentBitmap);
            // Schedules the rate prompt 500 ms after every confirm.
            RateLauncher.scheduleShow(this, "edit", 500L);
        }

        // The crop branch of openBar zeroed the padding, so it is restored on both the confirm and
        // the cancel path.
        if (barId == R.id.crop_bar) {
            contentZone.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
        }
        // The editor is cleared before showEditContent makes imageView visible and animates the
        // layout back.
        clearEditor();
        hideBars();
        showEditContent();
    }

    /**
     * Returns null for a null or empty bitmap. Returns the bitmap itself when both sides are at
     * least half the screen width. Otherwise it returns a filtered copy scaled so its width is
     * half the screen width, or its height when the width already is. Example: a 1080 px screen and
     * a 300x800 image give a factor of 1.8 and a 540x1440 copy.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }

        int screenWidth = DimenUtils.getScreenWidth(this);
        // screenWidth / 2 is integer division, so a 1081 px screen gives a 540 px threshold.
        if (bitmap.getWidth() >= screenWidth / 2 && bitmap.getHeight() >= screenWidth / 2) {
            return bitmap;
        }
        float scale = DimenUtils.getScreenWidth(this) / 2.0f / (bitmap.getWidth() >= screenWidth / 2 ? bitmap.getHeight() : bitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    private void reportBarState(boolean isSelect, int barId) {
        // Maps bar ids to tracking names. An unknown id is still reported, with an empty name.
        String name = "";
        if (barId == R.id.sticker_choose_bar) {
            name = "sticker";
        }else if(barId == R.id.text_choose_bar){
            name = "text";
        } else if (barId == R.id.adjust_bar) {
            name = "adjust";
        }else if(barId == R.id.crop_bar) {
            name = "crop";
        }else if(barId == R.id.rotate_bar) {
            name = "rotate";
        } else if (barId == R.id.view_blur_bar) {
            name = "blur";
        }else if(barId == R.id.view_mosaic_bar){
            name = "mosaic";
        }else if(barId == R.id.view_beauty_bar){
            name = "beauty";
        }else if(barId == R.id.filter_bar){
            name = "filter";
        }

        if (isSelect) {
            DetailStatTracker.trackBarEnter(name);
        } else {
            DetailStatTracker.trackBarExit(name);
        }
    }

    @Override
    public String getPageName() {
        // Returns "edit" outside tools and the tool's mode name while one is open. openBar sets it
        // and onSelect resets it.
        return currentMode;
    }

    private void restoreBar(int func, final String resName) {
        // Must run after openBar, since it hands each bar the editor field that openBar has just
        // assigned; run first, it would pass null or a stale view. Entry data reaches only the
        // sticker, beauty and filter bars, and the mosaic bar is reset again after binding.
        if (func == R.id.sticker_choose_bar) {
            stickerChooseBar.setStickerAdditiveView(stickerAdditiveView);
            stickerChooseBar.setEnterFuncData(resName);
        } else if (func == R.id.text_choose_bar) {
            textChooseBar.setTextAdditiveView(textAdditiveView);
        } else if (func == R.id.adjust_bar) {
            adjustBar.attach(gpuImageView, adjustFilter);
        } else if (func == R.id.crop_bar) {
            cropBar.setCropImageView(cropView);
        } else if (func == R.id.rotate_bar) {
            rotateBar.setRotationView(rotationView);
            rotateBar.setVisibility(View.VISIBLE);
        } else if (func == R.id.view_blur_bar) {
            blurBar.setBlurView(blurView);
        } else if (func == R.id.view_mosaic_bar) {
            mosaicBar.setMosaicView(mosaicView);
            mosaicBar.resetState();
        } else if (func == R.id.view_beauty_bar) {
            beautyBar.setBeautyView(beautyView);
            beautyBar.setEnterFuncData(resName);
        } else if (func == R.id.filter_bar) {
            filterBar.setGPUImageView(gpuImageView);
            filterBar.setEnterFuncData(resName);
        }
    }

    private void hideBars() {
        // Every bar, inflated or not, goes through setViewsVisibility, which skips null fields.
        setViewsVisibility(View.GONE,
                stickerChooseBar,
                textChooseBar,
                adjustBar,
                cropBar,
                rotateBar,
                blurBar,
                mosaicBar,
                beautyBar,
                filterBar
        );

        if (stickerChooseBar != null && stickerChooseBar.getVisibility() == View.VISIBLE) {
            stickerChooseBar.setVisibility(View.GONE);
        }
    }

    private BaseBarView showBar(final int barId) {
        // Records the id for switchBar, inflates the bar on first use, resets it and makes it
        // visible. The bar is returned for animateToBar.
        currentBarId = barId;
        BaseBarView newBarView = getBarView(barId);
        newBarView.resetState();

        setViewsVisibility(View.VISIBLE, newBarView);
        return newBarView;
    }

    private void setViewsVisibility(int visibility, View... views) {
        // Null entries are skipped, so bars that have not been inflated yet can be passed.
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public void openBar(int barId, final String resName) {
        // Builds a new editor for the tool inside editContainer and sets currentMode. When
        // placeholderPending is true, clearEditor has scheduled removal of every child of
        // editContainer 500 ms ahead. Each branch therefore defers its add by 500 ms so it lands
        // after that removal, and skips it if the editor field was nulled meanwhile. removeView
        // before addView keeps the view from being added twice.
        switch (barId) {
            case R.id.adjust_bar:
                //assume the width and height are both 0.
                gpuImageView = new GPUImageView(this);
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuImageView.setBackgroundColor(Color.WHITE);
                // The view starts at 0x0, centred. updateLayoutSize, run on image view layout
                // changes, later gives it the displayed image's size.
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
                params.gravity = Gravity.CENTER;
                // The original image stays visible while the GL view starts. The 800 ms task
                // renders a frame and then hides the original, so the screen is never left empty.
                imageView.setVisibility(View.VISIBLE);
                if (placeholderPending) {
                    editContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gpuImageView != null) {
                                editContainer.removeView(gpuImageView);
                                editContainer.addView(gpuImageView, params);
                                editContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    editContainer.addView(gpuImageView, params);
                    editContainer.setVisibility(View.VISIBLE);
                }

                // A fresh AdjustFilter every time the tool opens. onSelect asks it isChanged, and
                // restoreBar hands it to the adjust bar.
                adjustFilter = new AdjustFilter();
                gpuImageView.setFilter(adjustFilter);
                gpuImageView.setImage(currentBitmap);
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gpuImageView != null) {
                            gpuImageView.requestRender();
                        }
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }, 800);

                // Pressing the contrast button shows the unedited image view, and releasing hides
                // it again. Holding on the GL view does the same through the hold listener below.
                contrastView.setVisibility(View.VISIBLE);
                contrastView.setOnContrastViewTouchListener(new ContrastView.ContrastTouchListener() {
                    @Override
                    public void onContrastDown() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onContrastUp() {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "adjust";
                    }
                });

                gpuImageView.setHoldListener(new GPUImageView.OnHoldListener() {
                    @Override
                    public void onHoldStart() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onHoldStop() {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "adjust";
                    }
                });
                // Each mode string is also the name of the PageTracker started at the end of this
                // method.
                currentMode = "adjust";
                break;
            case R.id.crop_bar:
                cropContainer = new FrameLayout(this);
                cropContainer.setBackgroundColor(0x7ff2f2f2);
                cropView = new CropView(this);
                int padding = getResources().getDimensionPixelOffset(R.dimen.edit_content_padding);
                // The padding is applied to the crop view itself, inside its container.
                cropView.setPadding(padding, padding, padding, padding);

                cropContainer.addView(cropView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                if (placeholderPending) {
                    editContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cropContainer != null) {
                                editContainer.removeView(cropContainer);
                                editContainer.addView(cropContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                editContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    editContainer.addView(cropContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    editContainer.setVisibility(View.VISIBLE);
                }

                cropView.setImageBitmap(currentBitmap);

                // The crop container gets the whole content area. onSelect puts contentPadding
                // back when the crop bar closes.
                contentZone.setPadding(0, 0, 0, 0);

                // cropBar is non-null here because showBar inflated it before openBar was called.
                cropBar.setVisibility(View.VISIBLE);
                currentMode = "crop";
                break;
            case R.id.filter_bar:
                //assume the width and height are both 0.
                gpuImageView = new GPUImageView(this);
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuImageView.setBackgroundColor(Color.WHITE);

                imageView.setVisibility(View.VISIBLE);

                final FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(0, 0);
                params3.gravity = Gravity.CENTER;

                if (placeholderPending) {
                    editContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gpuImageView != null) {
                                editContainer.removeView(gpuImageView);
                                editContainer.addView(gpuImageView, params3);
                                editContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    editContainer.addView(gpuImageView, params3);
                    editContainer.setVisibility(View.VISIBLE);
                }
                gpuImageView.setImage(currentBitmap);
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gpuImageView != null) {
                            gpuImageView.requestRender();
                        }
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }, 800);

                contrastView.setVisibility(View.VISIBLE);
                contrastView.setOnContrastViewTouchListener(new ContrastView.ContrastTouchListener() {
                    @Override
                    public void onContrastDown() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onContrastUp() {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "filter";
                    }
                });

                gpuImageView.setHoldListener(new GPUImageView.OnHoldListener() {
                    @Override
                    public void onHoldStart() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onHoldStop() {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "filter";
                    }
                });
                currentMode = "filter";
                break;
            case R.id.rotate_bar:
                // Rotation works on its own copy of the input. onSelect takes the result through
                // getRotateBitmap.
                rotationView = new RotationView(this);
                if (placeholderPending) {
                    editContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rotationView != null) {
                                editContainer.removeView(rotationView);
                                editContainer.addView(rotationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                editContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    editContainer.addView(rotationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    editContainer.setVisibility(View.VISIBLE);
                }
                rotationView.setImageBitmap(currentBitmap);
                currentMode = "rotate";
                break;
            case R.id.sticker_choose_bar:
                // The sticker view receives the current image and also serves as the contrast
                // listener itself.
                stickerAdditiveView = new StickerAdditiveView(this);
                stickerAdditiveView.setImageBitmap(currentBitmap);

                contrastView.setVisibility(View.VISIBLE);
                contrastView.setOnContrastViewTouchListener(stickerAdditiveView);

                if (placeholderPending) {
                    editContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (stickerAdditiveView != null) {
                                editContainer.removeView(stickerAdditiveView);
                                editContainer.addView(stickerAdditiveView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                editContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    editContainer.addView(stickerAdditiveView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    editContainer.setVisibility(View.VISIBLE);
                }
                currentMode = "sticker";
                break;
            case R.id.text_choose_bar:
                // initDrawables runs before the view is attached, in both the immediate and the
                // deferred path.
                textAdditiveView = new TextAdditiveView(this);
                textAdditiveView.setImageBitmap(currentBitmap);
                textAdditiveView.setVisibility(View.VISIBLE);
                textAdditiveView.initDrawables();
                if (placeholderPending) {
                    editContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (textAdditiveView != null) {
                                editContainer.removeView(textAdditiveView);
                                editContainer.addView(textAdditiveView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                editContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    editContainer.addView(textAdditiveView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    editContainer.setVisibility(View.VISIBLE);
                }
                currentMode = "text";
                break;
            case R.id.view_blur_bar:
                // Sized and rendered like the GPU view, with the same 0x0 start and 800 ms hide.
                // It has no hold listener, only the contrast button.
                blurView = new BlurView(this);
                blurView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                blurView.setBackgroundColor(Color.WHITE);
                imageView.setVisibility(View.VISIBLE);
                final FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(0, 0);
                params2.gravity = Gravity.CENTER;
                if (placeholderPending) {
                    editContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (blurView != null) {
                                editContainer.removeView(blurView);
                                editContainer.addView(blurView, params2);
                                editContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    editContainer.addView(blurView, params2);
                    editContainer.setVisibility(View.VISIBLE);
                }
                blurView.setImage(currentBitmap);
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (blurView != null) {
                            blurView.requestRender();
                        }
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }, 800);

                contrastView.setVisibility(View.VISIBLE);
                contrastView.setOnContrastViewTouchListener(new ContrastView.ContrastTouchListener() {
                    @Override
                    public void onContrastDown() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onContrastUp() {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "blur";
                    }
                });

                currentMode = "blur";
                break;
            case R.id.view_mosaic_bar:
                // The mosaic view is given the shared history view, which becomes visible. The
                // contrast button makes the mosaic view draw its source image while pressed.
                mosaicView = new MosaicView(this);
                if (placeholderPending) {
                    editContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mosaicView != null) {
                                editContainer.removeView(mosaicView);
                                editContainer.addView(mosaicView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                editContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    editContainer.addView(mosaicView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    editContainer.setVisibility(View.VISIBLE);
                }

                mosaicView.setSrcBitmap(currentBitmap);
                mosaicView.setHistoryView(historyView);
                historyView.setVisibility(View.VISIBLE);
                mosaicBar.resetState();

                contrastView.setVisibility(View.VISIBLE);
                contrastView.setOnContrastViewTouchListener(new ContrastView.ContrastTouchListener() {
                    @Override
                    public void onContrastDown() {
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

                currentMode = "mosaic";
                break;
            case R.id.view_beauty_bar:
                beautyView = new BeautyView(this);
                if (placeholderPending) {
                    editContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (beautyView != null) {
                                editContainer.removeView(beautyView);
                                editContainer.addView(beautyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                editContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    editContainer.addView(beautyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    editContainer.setVisibility(View.VISIBLE);
                }

                // A null or non-numeric resName leaves the index at 0, because parseInt throws and
                // the exception is swallowed. 1 selects REFINE, 2 BUTTOCKS, 3 LEGGY, and any other
                // value BUSTY.
                int index = 0;
                try {
                    index = Integer.parseInt(resName);
                } catch (Exception e) {
                }

                // currentBitmap itself is replaced by the scaled copy, so it stays enlarged even
                // if the tool is left without confirming.
                currentBitmap = this.scaleBitmap(currentBitmap);

                if (index == 1) {
                    beautyView.setBitmap(currentBitmap, BeautyView.BeautyType.REFINE);
                } else if (index == 2) {
                    beautyView.setBitmap(currentBitmap, BeautyView.BeautyType.BUTTOCKS);
                } else if (index == 3) {
                    beautyView.setBitmap(currentBitmap, BeautyView.BeautyType.LEGGY);
                } else {
                    beautyView.setBitmap(currentBitmap, BeautyView.BeautyType.BUSTY);
                }

                beautyView.setHistoryView(historyView);
                historyView.setVisibility(View.VISIBLE);

                contrastView.setVisibility(View.VISIBLE);
                // While the contrast button is pressed, the beauty view's adjust mode is switched
                // on. Its tracking name includes the current beauty page.
                contrastView.setOnContrastViewTouchListener(new ContrastView.ContrastTouchListener() {
                    @Override
                    public void onContrastDown() {
                        beautyView.setAdjustEnabled(true);
                    }

                    @Override
                    public void onContrastUp() {
                        beautyView.setAdjustEnabled(false);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "body_" + beautyView.getCurrentPageName();
                    }
                });

                currentMode = "body";
                break;
            default:
                break;
        }
        // Not reached with "edit" after a tool case has run. If the id matched no case,
        // currentMode keeps whatever value it had.
        if (!TextUtils.equals(currentMode, "edit")) {
            pageTracker = new PageTracker(currentMode);
            pageTracker.start();
        }
    }

    // ########## 资源释放处理 #######

    private Runnable removePlaceholderTask = new Runnable() {
        // Removes every child of editContainer. placeholderPending is cleared only on a later
        // message, so an openBar call made before then still defers its add past this removal.
        @Override
        public void run() {
            if (editContainer != null) {
                editContainer.removeAllViews();
                editContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        placeholderPending = false;
                    }
                });
            }
        }
    };
    /**
     * True from the moment clearEditor hides a GPU or blur editor until the delayed removal has
     * run.
     */
    private boolean placeholderPending;

    public void clearEditor() {
        // When a GPU or blur editor exists, the container is hidden and its children are removed
        // 500 ms later through removePlaceholderTask; other editors are removed at once. All
        // editor fields are then nulled, so any deferred add or delayed render posted by openBar
        // finds null and does nothing.
        historyView.setVisibility(View.INVISIBLE);
        historyView.setOnHistoryViewListener(null);
        contrastView.setVisibility(View.INVISIBLE);
        contrastView.setOnContrastViewTouchListener(null);
        if (gpuImageView != null || blurView != null) {
            editContainer.setVisibility(View.GONE);
            placeholderPending = true;
            editContainer.postDelayed(removePlaceholderTask, 500);
        } else {
            editContainer.removeAllViews();
        }

        // The blur view's filters are released while it is still referenced, right before the
        // field is nulled.
        if (blurView != null) {
            blurView.releaseFilters();
        }

        cropContainer = null;
        cropView = null;
        blurView = null;
        gpuImageView = null;
        stickerAdditiveView = null;
        textAdditiveView = null;
        rotationView = null;
        mosaicView = null;
        beautyView = null;
    }

    // ########## 显示view处理 #######

    public BaseBarView getBarView(int resId) {
        // Each bar sits in a ViewStub whose id is the bar id. The stub is inflated only on the
        // first call for that bar, and later calls return the cached field. An unknown id returns
        // null.
        ViewStub stub = findViewById(resId);
        BaseBarView barView = null;
        switch (resId) {
            case R.id.sticker_choose_bar:
                if (stickerChooseBar == null) {
                    stickerChooseBar = (StickerChooseBarView) stub.inflate();
                    stickerChooseBar.setBarType(BaseBarView.BarType.EDIT);
                    stickerChooseBar.setOnEditFinishListener(this);
                    stickerChooseBar.setStoreEnterClickListenter(this);
                    // Only the sticker bar runs initView at inflation. The filter bar relies on
                    // its own setup and on resource-change events.
                    stickerChooseBar.initView();
                }
                barView = stickerChooseBar;
                break;
            case R.id.text_choose_bar:
                if (textChooseBar == null) {
                    textChooseBar = (TextChooseBarView) stub.inflate();
                    textChooseBar.setBarType(BaseBarView.BarType.EDIT);
                    textChooseBar.setOnEditFinishListener(this);
                }
                barView = textChooseBar;
                break;
            case R.id.adjust_bar:
                if (adjustBar == null) {
                    adjustBar = (AdjustBarView) stub.inflate();
                    adjustBar.setBarType(BaseBarView.BarType.EDIT);
                    adjustBar.setOnEditFinishListener(this);
                }
                barView = adjustBar;
                break;
            case R.id.crop_bar:
                if (cropBar == null) {
                    cropBar = (CropBarView) stub.inflate();
                    cropBar.setBarType(BaseBarView.BarType.EDIT);
                    cropBar.setOnEditFinishListener(this);
                }
                barView = cropBar;
                break;
            case R.id.rotate_bar:
                if (rotateBar == null) {
                    rotateBar = (RotateBarView) stub.inflate();
                    rotateBar.setBarType(BaseBarView.BarType.EDIT);
                    rotateBar.setOnEditFinishListener(this);
                }
                barView = rotateBar;
                break;
            case R.id.view_blur_bar:
                if (blurBar == null) {
                    blurBar = (BlurBarView) stub.inflate();
                    blurBar.setBarType(BaseBarView.BarType.EDIT);
                    blurBar.setOnEditFinishListener(this);
                }
                barView = blurBar;
                break;
            case R.id.view_mosaic_bar:
                if (mosaicBar == null) {
                    mosaicBar = (MosaicBarView) stub.inflate();
                    mosaicBar.setBarType(BaseBarView.BarType.EDIT);
                    mosaicBar.setOnEditFinishListener(this);
                }
                barView = mosaicBar;
                break;
            case R.id.view_beauty_bar:
                if (beautyBar == null) {
                    beautyBar = (BeautyBarView) stub.inflate();
                    beautyBar.setBarType(BaseBarView.BarType.EDIT);
                    beautyBar.setOnEditFinishListener(this);
                }
                barView = beautyBar;
                break;
            case R.id.filter_bar:
                if (filterBar == null) {
                    filterBar = (FilterBarView) stub.inflate();
                    filterBar.setBarType(BaseBarView.BarType.EDIT);
                    filterBar.setOnEditFinishListener(this);
                    filterBar.setStoreEnterClickListenter(this);
                }
                barView = filterBar;
                break;
            default:
                break;
        }
        return barView;
    }

    private void animateToBar(BaseBarView view) {
        // The unedited image is hidden while a bar is shown. The bar's exclusion ids are passed to
        // the transition before the constraints are applied. When the sticker bar exists, it is
        // bound to the root layout again.
        imageView.setVisibility(View.INVISIBLE);
        if (view != null) {
            transitionManager.excludeViews(view.getTransitionExcludeId());
        }
        transitionManager.applyConstraints();
        if (stickerChooseBar != null) {
            stickerChooseBar.bindLayout((ConstraintLayout) editRoot);
        }

    }

    private void showEditContent() {
        // Shows the plain image and animates the constraints back to the layout without a tool.
        imageView.setVisibility(View.VISIBLE);
        transitionManager.animateLayout();
    }

    // ########### listeners #######

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Every layout of the image view, including those caused by bar transitions, resizes any
        // GPU or blur editor to match.
        updateLayoutSize();
    }

    @Override
    public void onTopBarClick(View v, int position) {
        // Position 0 leaves the screen and position 1 saves and opens sharing; other positions do
        // nothing. The save event is tracked right after the background save starts.
        switch (position) {
            case 0:
                exitWithConfirm();
                break;
            case 1:
                saveAndShare();
                DetailStatTracker.trackSave();
                break;
            default:
                break;
        }
    }

    private void saveAndShare() {
        // The loading view covers the screen while saveBitmap runs on a worker thread. It is
        // hidden on the UI thread before the share dialog appears.
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                final MediaBean bean = saveBitmap(currentBitmap, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.INVISIBLE);
                        showShareDialog(bean);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Goes through the same confirmation as the top bar's exit.
        exitWithConfirm();
    }

    private void showShareDialog(final MediaBean bean) {
        // A null bean means saveBitmap failed and already showed a toast, so no dialog is shown.
        // However the dialog is dismissed, ShareActivity then starts with the saved bean and the
        // IntentFrom constant rebuilt from intentType.
        if (bean == null) {
            return;
        }
        ShareDialog dialog = new ShareDialog(this);
        dialog.setup();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ShareActivity.Companion.startWithFinish(PictureEditActivity.this, bean, 1, IntentFrom.values()[intentType], true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so exitWithConfirm decides whether the screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitWithConfirm() {
        // Finishes at once when no confirmed tool counted as an edit. Otherwise the positive
        // button finishes, and the negative button has no action of its own.
        if (!hasEdits) {
            finish();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.camera_done_dialog_content);
        dialog.setNegativeButton(R.string.dialog_btn_no, null);
        // ConfirmDialog takes a Kotlin Function1. invoke casts its argument to View and forwards
        // to onClick, which finishes the activity.
        dialog.setPositiveButton(R.string.dialog_btn_yes, new Function1() {
            @Override
            public Object invoke(Object o) {
                return onClick((View) o);
            }

            public Unit onClick(View view) {
                finish();
                return null;
            }
        });
        dialog.show();
    }

    /**
     * saveEditedImage posts onStart and then one of onSaved or onSaveFailed, all on the main
     * thread.
     */
    public interface SaveCallback {
        void onStart();

        void onSaved(MediaBean bean);

        void onSaveFailed();
    }

    private MediaBean saveBitmap(Bitmap bitmap, OutputStream outputStream) {
        // Called from a worker thread. With a null stream it creates a media file, encodes the
        // bitmap with EXIF tags and registers the file, returning the new MediaBean. With a given
        // stream it writes and closes that stream, but no file exists, so it toasts "success" and
        // returns null. Any failure toasts "fail" and returns null.
        boolean success = true;
        File file = outputStream == null ? StorageUtils.createMediaFile(1) : null;
        if (outputStream == null && file != null) {
            try {
                outputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Null here means either no file could be created or the file could not be opened, and
        // both are treated as failure.
        if (outputStream != null) {
            try {
                ExifWriter writer = new ExifWriter();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                ExifTag tag1 = writer.createTag(ExifWriter.TAG_IMAGE_WIDTH, bitmap.getWidth());
                ExifTag tag2 = writer.createTag(ExifWriter.TAG_IMAGE_LENGTH, bitmap.getHeight());
                SimpleDateFormat exifDateTimeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                String exifDateTime = exifDateTimeFormat.format(new Date(System.currentTimeMillis()));
                ExifTag tag3 = writer.createTag(ExifWriter.TAG_DATETIME, exifDateTime);
                ExifTag tag4 = writer.createTag(ExifWriter.TAG_SOFTWARE, getApplicationInfo().name);

                writer.addTag(tag1);
                writer.addTag(tag2);
                writer.addTag(tag3);
                writer.addTag(tag4);
                writer.write(bitmap, byteArrayOutputStream);

                outputStream.write(byteArrayOutputStream.toByteArray());
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = false;
        }
        if (success && file != null) {
            // The file is registered through CameraDeviceHelper with the bitmap size, and the
            // returned Uri becomes the bean's uri.
            Uri uri = CameraDeviceHelper.insertImage(
                    this,
                    file,
                    "image/jpeg",
                    System.currentTimeMillis(),
                    null,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight());
            MediaBean mediaBean = new MediaBean();
            mediaBean.uri = uri;
            mediaBean.path = file.getAbsolutePath();
            mediaBean.date = System.currentTimeMillis();
            mediaBean.width = bitmap.getWidth();
            mediaBean.height = bitmap.getHeight();
            mediaBean.type = 3;
            return mediaBean;
        } else {
            // Copied into a final local so the anonymous Runnable can read it on the main thread.
            final boolean finalSuccess = success;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (finalSuccess) {
                        Toast.makeText(PictureEditActivity.this, "success", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PictureEditActivity.this, "fail", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return null;
    }

    @Override
    public void onTabSelected(int tab) {
        // The list carries the current MediaBean, and is left empty when the image came from the
        // static cache.
        ArrayList<MediaBean> list = new ArrayList<>();
        if (mediaBean != null) {
            list.add(mediaBean);
        }

        // Opens the store on the chosen tab as an entry from the editor.
        StoreActivity.start(this, StoreActivity.EnterStoreType.EDIT_FROM_NORMAL, tab, list);
    }

}
