/*
 * Hosts the camera screen's controls and routes every button tap through canSwitchTo, which
 * updates CameraConfig settings, logs CameraStats events and hands camera work to the
 * OnControlListener host. onFinishInflate wires the background, the filter panel with its
 * FilterPanelController and the buttons. It then pushes the saved size mode through onThemeChanged
 * and registers for EventBus filter events, which onDetachedFromWindow unregisters. A self-timer
 * shot sets countingDown, which blocks all but type 0 buttons until the shot. A worker thread
 * finds the album thumbnail and also stores lastMedia for the album tap.
 */
package com.module.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.library.gpuimage.GPUImageFilter;
import com.library.utils.ThreadUtils;
import com.module.camera.controller.FilterPanelController;
import com.module.camera.controller.PanelController;
import com.module.edit.bean.MediaBean;
import com.module.store.LocalResManager;
import com.module.store.activity.StoreActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.CameraConfig;
import unnamed.CameraStats;
import unnamed.ControlItems;
import unnamed.FilterItem;
import unnamed.AppStatsInitializer;
import unnamed.MediaScanner;
import com.module.store.OnStoreResEvent;
import unnamed.FilterChangedEvent;
import unnamed.EventTracker2;
import com.library.utils.StorageUtils;

/**
 * 拍照界面控件面板
 */

public class ControlPanelView extends ConstraintLayout implements PanelController.Callback, ControlPanelFilterView.FilterCallback, ControlPanelImgView.ModeSwitchGuard, PanelThemeListener {
    //背景
    private ControlPanelBgView bgView;

    //点击事件回调
    private OnControlListener controlListener;

    // 功能按钮
    private ControlPanelImgView closeButton;
    private ControlPanelImgView sizeModeButton;
    private ControlPanelImgView rotateButton;
    private ControlPanelImgView flashButton;
    private ControlPanelImgView timerButton;
    private ControlPanelImgView settingButton;
    private ControlPanelImgView filterButton;

    //滤镜面板
    private ControlPanelFilterView filterView;

    //滤镜名称提示
    private TextView toastView;

    // 拍摄按钮
    private TakePhotoButton takePhotoButton;
    private SmallTakePhotoButton smallTakeButton;

    //相册按钮
    private AlbumImageView albumButton;

    // 滤镜面板控制器
    private FilterPanelController controller;
    // 启动计时器任务
    private CountDownTimer countDownTimer;
    // 是否正在倒数
    private volatile boolean countingDown;

    // 最新的一张媒体文件
    private MediaBean lastMedia;


    public ControlPanelView(Context context) {
        this(context, null);
    }

    public ControlPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor, the view returns here with none of its ids, config or EventBus
        // wired.
        if (isInEditMode()) {
            return;
        }

        bgView = findViewById(R.id.bg_main);
        bgView.setCallback(this);
        bgView.setModeIndex(CameraConfig.getSizeMode());

        Group photoGroup = findViewById(R.id.group_photo);
        // Puts the filter, album and main take-photo buttons into one Group, so their visibility
        // is controlled together.
        photoGroup.setReferencedIds(new int[]{R.id.ibtn_filter, R.id.ibtn_album, R.id.ibtn_take_photo});

        filterView = findViewById(R.id.panel_filter_view);
        filterView.setData(AppStatsInitializer.getInstance().loadFilterGroups(true));
        filterView.setCallback(this);
        filterView.setPosition(ControlPanelFilterView.FilterPosition.CAMERA);

        toastView = findViewById(R.id.txt_filter_toast);
        controller = new FilterPanelController();
        controller.attach(this);

        // initViews must run before onThemeChanged, which touches every button and the
        // controller.
        initViews();

        // Sends the saved size mode to the buttons, the filter view and the controller. The host
        // is only told if setOnControlListener has already been called.
        onThemeChanged(CameraConfig.getSizeMode());

        // Paired with the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(FilterChangedEvent event) {
        if (event.resType != LocalResManager.ResType.FILTER) {
            return;
        }
        // Closes the popup before the list is replaced. It then re-applies the shared
        // AppStatsInitializer.gpuFilter filter, so the camera preview matches the reloaded
        // selection.
        filterView.dismissPopup();
        filterView.setData(AppStatsInitializer.getInstance().loadFilterGroups(true));

        if (controlListener != null) {
            controlListener.applyFilter(AppStatsInitializer.gpuFilter.filter);
        }
    }

    @Subscribe
    public void onEvent(OnStoreResEvent event) {
        if (event.resType != LocalResManager.ResType.FILTER) {
            return;
        }

        // A store resource that arrives for filters selects the group whose title matches its key.
        filterView.selectTitle(event.resKey);
    }

    private void initViews() {
        closeButton = findViewById(R.id.ibtn_close);
        closeButton.setModes(new ControlItems.Item[]{ControlItems.CLOSE});
        closeButton.setCallback(this);

        sizeModeButton = findViewById(R.id.ibtn_size_mode);
        // Multi-mode buttons start at their saved index, and single-mode buttons get a one-item
        // array.
        sizeModeButton.setModes(CameraConfig.getSizeMode(), ControlItems.SIZE_MODES);
        sizeModeButton.setCallback(this);

        rotateButton = findViewById(R.id.ibtn_rotate_camera);
        rotateButton.setModes(new ControlItems.Item[]{ControlItems.ROTATE_CAMERA});
        rotateButton.setCallback(this);

        flashButton = findViewById(R.id.ibtn_flash);

        int mode = getCurrentFlashMode();
        // 初始状态不使用模式3，切换到下一个模式
        if (mode == 3) {
            // cycleFlashMode also saves the new index, so the skip past mode 3 is persisted.
            mode = cycleFlashMode();
        }
        flashButton.setModes(mode, ControlItems.FLASH_MODES);
        flashButton.setCallback(this);

        timerButton = findViewById(R.id.ibtn_timer);
        timerButton.setModes(CameraConfig.getTimerMode(), ControlItems.TIMER_MODES);
        timerButton.setCallback(this);

        settingButton = findViewById(R.id.ibtn_setting);
        settingButton.setModes(new ControlItems.Item[]{ControlItems.SETTING});
        settingButton.setCallback(this);

        filterButton = findViewById(R.id.ibtn_filter);
        filterButton.setModes(new ControlItems.Item[]{ControlItems.FILTER});
        filterButton.setCallback(this);

        takePhotoButton = findViewById(R.id.ibtn_take_photo);
        takePhotoButton.setModes(new ControlItems.Item[]{ControlItems.TAKE_PHOTO});
        takePhotoButton.setCallback(this);

        smallTakeButton = findViewById(R.id.ibtn_small_take_photo);
        smallTakeButton.setModes(new ControlItems.Item[]{ControlItems.TAKE_PHOTO});
        smallTakeButton.setCallback(this);

        albumButton = findViewById(R.id.ibtn_album);
        albumButton.setModes(new ControlItems.Item[]{ControlItems.ALBUM});
        albumButton.setCallback(this);
    }

    /**
     * 获取当前的闪光灯模式
     */
    private int getCurrentFlashMode() {
        return CameraConfig.getFlashIndex();
    }

    /**
     * 设置事件监听接口
     *
     * @param listener 监听接口
     */
    public void setOnControlListener(OnControlListener listener) {
        this.controlListener = listener;
    }

    /**
     * 设置第一个效果
     *
     * @param index
     */
    public void setFirstFilterItem(int index) {
        if (filterView != null) {
            // The null check covers calls made before onFinishInflate has found the filter view.
            filterView.setFirstFilterItem(index);
        }
    }

    @Override
    public boolean canSwitchTo(ControlItems.Item button) {
        // 倒数期间内，只响应类型为0的按钮
        if (countingDown && button.getType() != 0) {
            // Returning false refuses the switch, so the button keeps its current mode.
            return false;
        }

        // controlListener must be set before any tap, because no branch checks it for null.
        switch (button.getType()) {
            case 0:
                controlListener.cancelCapture();
                break;
            case 1: // 切换预览比例
                bgView.cycleMode();
                // The background cycles its own mode, while the button's value is saved and
                // logged.
                CameraConfig.setSizeMode(button.getValue());
                applyRatioMode(button.getValue());
                break;
            case 2: // 切换前后摄像头
                // isFrontCamera is read before switchCamera, so true means the camera is moving to
                // the back and the saved flash index is restored. Moving to the front forces flash
                // index 0 and saves it, so a later return to the back also starts at 0.
                if (controlListener.isFrontCamera()) {
                    controlListener.setFlashMode(CameraConfig.FlashModes.KEYS[getCurrentFlashMode()]);
                    flashButton.setModeIndex(getCurrentFlashMode());
                    CameraStats.logSwitchCamera("back");
                } else {
                    controlListener.setFlashMode(CameraConfig.FlashModes.KEYS[0]);
                    flashButton.setModeIndex(0);
                    CameraConfig.setFlashMode(0);
                    CameraStats.logSwitchCamera("front");
                }
                controlListener.switchCamera();
                break;
            case 3: // 闪光灯
                if (controlListener.isFrontCamera()) {
                    // Flash taps are ignored on the front camera.
                    return false;
                }
                // cycleFlashMode advances and saves the index, for example 1 becomes 2 and the
                // last index wraps to 0. KEYS then maps that index to the mode string sent to the
                // host.
                String mode = CameraConfig.FlashModes.KEYS[cycleFlashMode()];
                controlListener.setFlashMode(mode);
                applyFlashMode(mode);
                break;
            case 4: // 定时
                EventTracker2.event("camera_time_c").send();
                CameraConfig.setTimerMode(button.getValue());
                break;
            case 5:
                controlListener.finishCapture();
                break;
            case 6: // 滤镜
                EventTracker2.event("camera_filter_c").send();
                toggleCamera();
                break;
            case 7: // 拍照
                // startCountDown either shoots at once or starts the timer. The logging below runs
                // immediately in both cases, using the current settings.
                startCountDown();
                boolean isFront = controlListener.isFrontCamera();
                String size = "3:4";
                int modeIndex = CameraConfig.getSizeMode();
                // Size index 1 logs "1:1" and 2 logs "full". Any other index keeps "3:4".
                if (modeIndex == 1) {
                    size = "1:1";
                } else if (modeIndex == 2) {
                    size = "full";
                }
                String timerState = "unknown";
                int timer = CameraConfig.getTimerMode();
                // A timer value that matches none of the four items is logged as "unknown".
                if (timer == ControlItems.TIMER_OFF.getValue()) {
                    timerState = "off";
                } else if (timer == ControlItems.TIMER_3S.getValue()) {
                    timerState = "3s";
                } else if (timer == ControlItems.TIMER_5S.getValue()) {
                    timerState = "5s";
                } else if (timer == ControlItems.TIMER_10S.getValue()) {
                    timerState = "10s";
                }
                String flash = CameraConfig.FlashModes.KEYS[getCurrentFlashMode()];
                CameraStats.logTakePhoto(filterView.getCurrentFilter().title, isFront ? "front" : "back", size, flash, timerState);
                break;
            case 8: // 相册
                if (CameraConfig.isExternalCapture()) {
                    // During external capture the album tap is accepted but does nothing.
                    return true;
                }
                // lastMedia is whatever the last setAlbumBitmap(null) scan found, or null if no
                // scan has found anything.
                controlListener.previewMedia(lastMedia);
                CameraStats.logOpenAlbum();
                break;
        }
        return true;
    }

    /**
     * @param mode 闪光灯模式
     */
    private void applyFlashMode(String mode) {
        // This only records statistics; the camera mode was already set through
        // controlListener.setFlashMode. An unrecognised mode string logs nothing.
        switch (mode) {
            case Camera.Parameters.FLASH_MODE_OFF:
                CameraStats.logFlashMode("off");
                break;
            case Camera.Parameters.FLASH_MODE_AUTO:
                CameraStats.logFlashMode("auto");
                break;
            case Camera.Parameters.FLASH_MODE_ON:
                CameraStats.logFlashMode("on");
                break;
            case Camera.Parameters.FLASH_MODE_TORCH:
                CameraStats.logFlashMode("t");
                break;
        }
    }

    /**
     * @param mode 预览比例
     */
    private void applyRatioMode(int mode) {
        // Index 0, 1 and 2 log "3:4", "1:1" and "full". Other values log nothing.
        switch (mode) {
            case 0:
                CameraStats.logSizeMode("3:4");
                break;
            case 1:
                CameraStats.logSizeMode("1:1");
                break;
            case 2:
                CameraStats.logSizeMode("full");
                break;
        }
    }

    /**
     * 切换闪光灯
     */
    private int cycleFlashMode() {
        int mode = getCurrentFlashMode();
        mode = (mode + 1) % CameraConfig.FlashModes.ITEMS.length;
        CameraConfig.setFlashMode(mode);
        return mode;
    }

    /**
     * 启动倒计时
     */
    private void startCountDown() {
        // Without a listener, nothing is shot and no timer starts.
        if (controlListener == null) {
            return;
        }
        // Any open filter popup is closed before shooting.
        filterView.dismissPopup();
        int val = CameraConfig.getTimerMode();
        // 不需要倒计时，直接回调
        if (val == ControlItems.TIMER_OFF.getValue()) {
            controlListener.takePicture();
            return;
        }

        // 倒计时 3 5 10
        long time = 0;
        // A timer value that matches none of the three items leaves time at 0, which gives a 500
        // ms countdown before the shot.
        if (val == ControlItems.TIMER_3S.getValue()) {
            time = 3000;
        } else if (val == ControlItems.TIMER_5S.getValue()) {
            time = 5000;
        } else if (val == ControlItems.TIMER_10S.getValue()) {
            time = 10000;
        }

        // The extra 500 ms keeps each tick's truncated seconds from dropping early. For 3 s the
        // timer runs 3500 ms, the first tick reads 3500 / 1000 = 3, and ticks about a second apart
        // then read 2 and 1.
        countDownTimer = new CountDownTimer(time + 500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // countingDown becomes true at the first tick, not at start. From then until
                // onFinish or detach, canSwitchTo accepts only type 0 buttons.
                countingDown = true;
                int sec = (int) (millisUntilFinished / 1000);
                bgView.showToast(String.format(Locale.getDefault(), "%ds", sec));
            }

            @Override
            public void onFinish() {
                countingDown = false;
                bgView.hideToast();
                controlListener.takePicture();
            }
        };
        countDownTimer.start();
    }

    //设置媒体缩略图
    /*bitmap为空时在后台查找最新的媒体文件*/
    public void setAlbumBitmap(Bitmap bitmap) {
        if (CameraConfig.isExternalCapture()) {
            return;
        }

        // The button must already be measured, because createScaledBitmap rejects a zero width or
        // height.
        if (bitmap != null) {
            //缩放到按钮大小后显示
            albumButton.setImageBitmap(Bitmap.createScaledBitmap(bitmap, albumButton.getMeasuredWidth(), albumButton.getMeasuredHeight(), true));
        } else {
            //没有传入图片 查找最新的媒体文件
            ThreadUtils.executeParallel(new Runnable() {
                @Override
                public void run() {
                    // The new media file is used only for its parent directory, which is then
                    // scanned. A null result means nothing is scanned and the thumbnail is left as
                    // it is.
                    File dir = StorageUtils.createMediaFile(1);
                    if (dir == null) {
                        return;
                    }

                    List<MediaBean> medias = MediaScanner.queryMedia(getContext(), dir.getParent());
                    if (medias != null && medias.size() > 0) {
                        // Entry 0 is taken as the newest, so this relies on the order queryMedia
                        // returns.
                        final MediaBean media = medias.get(0);
                        //记录最新的媒体文件
                        lastMedia = media;
                        try {
                            // The Glide load is posted to the button, because Glide's into(view)
                            // must run on the main thread. If the load fails, the previous
                            // thumbnail stays.
                            albumButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        //用Glide加载缩略图
                                        Glide.with(getContext())
                                                .load(media.path)
                                                .asBitmap()
                                                //按按钮的宽高加载
                                                .override(albumButton.getMeasuredWidth(), albumButton.getMeasuredHeight())
                                                .into(albumButton);
                                    } catch (Exception ignore) {
                                    }
                                }
                            });
                        } catch (Exception ignore) {
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示滤镜面板
     */
    private void toggleCamera() {
        // The controller's expanded state is what dismissPanel later checks.
        controller.show();
    }

    public ControlPanelFilterView getPanelFilterView() {
        return filterView;
    }

    @Override
    public void onThemeChanged(int sizeMode) {
        //把预览比例模式同步给各个控件
        closeButton.onThemeChanged(sizeMode);
        sizeModeButton.onThemeChanged(sizeMode);
        rotateButton.onThemeChanged(sizeMode);
        flashButton.onThemeChanged(sizeMode);
        timerButton.onThemeChanged(sizeMode);
        settingButton.onThemeChanged(sizeMode);
        takePhotoButton.onThemeChanged(sizeMode);
        smallTakeButton.onThemeChanged(sizeMode);
        filterView.onThemeChanged(sizeMode);
        // Besides the views, the filter controller and the host also get the new ratio.
        controller.setAspectRatio(sizeMode);
        if (controlListener != null) {
            controlListener.setAspectRatio(sizeMode);
        }
    }

    public void setOrientation2(int orientation) {
        closeButton.setRotationWithAnimation(orientation);
        sizeModeButton.setRotationWithAnimation(orientation);
        rotateButton.setRotationWithAnimation(orientation);
        flashButton.setRotationWithAnimation(orientation);
        timerButton.setRotationWithAnimation(orientation);
        settingButton.setRotationWithAnimation(orientation);
        filterButton.setRotationWithAnimation(orientation);
        albumButton.setRotationWithAnimation(orientation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the timer stops a pending takePicture from firing after detach. Resetting
        // countingDown unblocks the buttons again.
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countingDown = false;
        }
    }

    @Override
    public void onFilterSelected(FilterItem filter) {
        showToast(filter.title);
        // Each selection flashes the filter's title and applies its GPU filter through the host,
        // which must already be set.
        controlListener.applyFilter(filter.filter);
    }

    @Override
    public void dismissPopup() {
        // The filter view calls this through FilterCallback. It opens the store with the EDIT
        // entry type and the value 2.
        StoreActivity.start(getContext(), StoreActivity.EnterStoreType.EDIT, 2);
    }

    private void showToast(String filterTitle) {
        toastView.setText(filterTitle);
        toastView.setAlpha(1.0f);
        toastView.setVisibility(View.VISIBLE);
        // The running fade is cancelled and alpha is reset to 1, so a quick second selection
        // restarts the full 1 s fade instead of continuing the old one.
        toastView.animate().cancel();
        toastView.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        toastView.setVisibility(View.GONE);
                    }
                })
                .alpha(0.f)
                .setDuration(1000)
                .start();
    }

    public boolean dismissPanel() {
        // Returns true only when an expanded filter panel was closed, so the caller knows whether
        // the event was used.
        if (controller != null && controller.getExpanded()) {
            filterView.dismissPopup();
            controller.hide();
            return true;
        }
        return false;
    }

    @Override
    public boolean onBgClicked() {
        // A tap on the background is consumed only when it closes the filter panel.
        return dismissPanel();
    }

    @Override
    public void onPanelOpened() {
        filterView.onPanelOpened();
    }

    @Override
    public void onPanelClosed() {
        // Scrolling in the filter list is stopped whenever the panel closes.
        filterView.stopScrolling();
    }

    /**
     * 拍照界面按钮点击回调
     */
    public interface OnControlListener {
        /**
         * Camera actions the host implements for this panel. isFrontCamera must report the camera
         * in use before switchCamera runs.
         */
        void cancelCapture();

        boolean isFrontCamera();

        void finishCapture();

        void applyFilter(GPUImageFilter filter);

        void previewMedia(MediaBean mediaBean);

        void setFlashMode(String mode);

        void takePicture();

        void switchCamera();

        void setAspectRatio(int sizeMode);
    }

}
