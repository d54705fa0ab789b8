/*
 * Hosts the camera preview and the capture flow. It shows either a plain SurfaceView or, when the
 * config and the device both allow it, a GLSurfaceView rendered by GPUImage with a filter. Camera
 * work (open, preview start and stop, release, switch, focus, flash, filters, capture) is posted
 * to one "camera-op" HandlerThread, and UI changes are posted back to the view. Surface callbacks
 * gate preview start through surfaceReady and pendingStart. A capture goes from raw bytes or a
 * GPU-rendered frame, through rotate, mirror and crop, to either the calling image-capture intent
 * or CameraDoneView, whose callbacks save, edit or discard it. onFinishInflate must run before any
 * async method, because it starts the thread and creates cameraHandler.
 */
package com.module.camera.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.library.exif.ExifHelper;
import com.library.exif.ExifTag;
import com.library.exif.ExifWriter;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.GPUImageOESFilter;
import com.library.gpuimage.OnFilterActualSizeChangeListener;
import com.library.utils.BitmapUtils;
import com.library.utils.DimenUtils;
import com.library.utils.StorageUtils;
import com.library.utils.ThreadUtils;
import com.module.camera.controller.CameraController;
import com.module.camera.controller.FocusController;
import com.module.camera.controller.CameraGestureHandler;
import com.module.camera.controller.ZoomGestureHandler;
import com.module.edit.bean.MediaBean;
import com.module.edit.controller.GuidePopupController;
import com.module.edit.controller.PictureEditActivity;
import com.module.edit.controller.PicturePreviewActivity;
import com.module.share.controller.IntentFrom;
import com.module.share.controller.ShareActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.AdManager;
import unnamed.AppStatsInitializer;
import unnamed.CameraConfig;
import unnamed.CameraDeviceHelper;
import kotlin.jvm.functions.Function1;
import unnamed.ConfirmDialog;
import unnamed.ControlListener;
import unnamed.DetailStatTracker;
import unnamed.EventCallback2;
import unnamed.MessageData;
import unnamed.TemplateChangedEvent;

/**
 * Camera view consist of preview view and none preview view.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback,
        View.OnTouchListener, FocusController.FocusHost, ZoomGestureHandler.ZoomListener, CameraDoneView.Callback,
        ControlPanelView.OnControlListener {
    /**
     * Taken from getContext() in initViews, so it is null until the view is inflated.
     */
    private Context context;

    /**
     * Device orientation snapped by setOrientation to 0, 90, 180 or 270. It feeds
     * getCurrentRotation, the capture snapshot and CameraDoneView.
     */
    private int orientation;
    /**
     * Fixed once in initViews. It picks the GLSurfaceView and GPUImage path over the plain
     * SurfaceView, both for preview and for how startPreview hands the camera over.
     */
    private boolean useGpu;
    /**
     * Copy of orientation taken when a capture starts. applyCaptureTransform and cropBitmap read
     * it on a worker thread, so a rotation during the capture does not change the picture already
     * in flight.
     */
    private int captureRotation;

    /**
     * Written on the UI thread by surfaceCreated and surfaceDestroyed, and read on the camera
     * thread by startPreview and takePicture.
     */
    private boolean surfaceReady;
    /**
     * Holder of whichever surface is visible. Only the non-GPU path passes it to the camera.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Created by openCamera and nulled by releaseCamera, both on the camera thread. Each user
     * checks it for null first.
     */
    private CameraController cameraManager;
    private FocusController focusController;
    private ZoomGestureHandler gestureController;
    private CameraGestureHandler touchFocusController;
    /**
     * When true, applyFilter puts an OES filter in front of every filter that is not already one.
     */
    private boolean needOesFilter;

    private GPUImage gpuImage;
    /**
     * Filter currently set on gpuImage. It stays null when useGpu is false. takePicture compares
     * it with the two default filters to choose between reading the rendered frame and decoding
     * the raw bytes.
     */
    private GPUImageFilter currentFilter;

    /**
     * Host set through setICameraViewDataProcess, giving the launching intent and result delivery.
     * While it is null, captures always go to the done view.
     */
    private CameraDataProcess dataProcess;

    private GuidePopupController editPanelController;
    private AutoFocusView autoFocusView;
    private SurfaceView surfaceView;
    private GLSurfaceView glSurfaceView;
    private CameraDoneView cameraDoneView;
    private ControlPanelView controlPanelView;
    private View loadingView;

    /**
     * Set on the camera thread when a capture begins. It is cleared by handleCapturedBitmap or by
     * the capture failure path, so a second request waits until the first ends.
     */
    private boolean capturing; // 是否已经开始拍摄
    /**
     * Set by startPreview when it finds no surface, and consumed by surfaceCreated, which posts
     * startPreview again. stopPreview clears it so a paused view is not restarted when the surface
     * appears.
     */
    private boolean pendingStart; // the surface is not ready

    /**
     * Started in onFinishInflate and quit in onDetachedFromWindow. Since every camera call runs on
     * this one looper, open, preview, release and capture never overlap.
     */
    private HandlerThread cameraThread = new HandlerThread("camera-op");
    private Handler cameraHandler;

    // The first time opening camera.
    private boolean firstOpen = true;

    /**
     * Message 1 comes from switchCamera and message 2 from refocus. Returning false lets the
     * Handler run its own handleMessage as well.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    switchToNextCamera();
                    break;
                case 2:
                    if (cameraManager != null && focusController != null) {
                        // 判断是否开启闪光灯
                        if (CameraConfig.getFlashIndex() != 1) {
                            // Runs only when the saved flash index is not 1. It issues the same
                            // focusAt(-1, -1) request that startPreview posts after the preview
                            // begins.
                            focusController.focusAt(-1, -1);
                        }
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Added to AdManager under key 1004 by handleCapturedBitmap and removed on detach. Any result
     * triggers loading key 1088.
     */
    private ControlListener resultListener = new EventCallback2() {
        @Override
        public void onResult(int stream, String res, MessageData event) {
            AdManager.getInstance().loadAd(1088);
        }
    };

    public CameraView(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        // initViews needs the inflated children. cameraHandler has to exist before
        // openCameraAsync, resume or any other poster is called.
        super.onFinishInflate();
        initViews();
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper(), messageCallback);
        editPanelController = new GuidePopupController(getContext(), null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lets onEvent receive TemplateChangedEvent while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        AdManager.getInstance().removeListener(1004, resultListener);
        currentFilter = null;
        // quitSafely still runs messages already due, then stops the looper. Posts made after
        // that, including delayed refocus messages, are dropped.
        cameraThread.quitSafely();
    }

    /************************************************************************/
    /** Initiate                                                           **/
    /************************************************************************/

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        surfaceView = findViewById(R.id.surface_view);
        glSurfaceView = findViewById(R.id.gl_surface_view);
        controlPanelView = findViewById(R.id.content_panel_view);
        autoFocusView = findViewById(R.id.auto_focus_view);

        context = getContext();
        // Both the stored setting and device support must hold, otherwise gpuImage stays null and
        // the plain surface is used.
        useGpu = CameraConfig.isGpuEnabled() && CameraDeviceHelper.isGpuSupported();
        if (useGpu) {
            gpuImage = new GPUImage(context);
            // Devices that need OES input start with the OES default filter and set needOesFilter,
            // so that later filters get wrapped.
            if (CameraDeviceHelper.isOesRequired()) {
                needOesFilter = true;
                currentFilter = AppStatsInitializer.oesFilter.filter;
                gpuImage.setFilter(AppStatsInitializer.oesFilter.filter);
            } else {
                currentFilter = AppStatsInitializer.gpuFilter.filter;
                gpuImage.setFilter(AppStatsInitializer.gpuFilter.filter);
            }
            gpuImage.setGLSurfaceView(glSurfaceView);
        }

        switchPreviewSurface(useGpu);

        controlPanelView.setOnControlListener(this);
        focusController = new FocusController(this, autoFocusView);
        // Touches land on the focus overlay, and onTouch passes them to the focus and zoom
        // handlers.
        autoFocusView.setOnTouchListener(this);

        cameraDoneView = findViewById(R.id.camera_done_view);
        cameraDoneView.setCallback(this);
        loadingView = findViewById(R.id.loading_animation);
    }

    public void setOrientation(int orientation) {
        // -1 is ignored, so the last snapped value stays.
        if (orientation == -1) {
            return;
        }
        // Rounds to the nearest quarter turn. 44 gives 89/90*90 = 0, 46 gives 91/90*90 = 90, and
        // 350 gives 395/90*90 = 360, then % 360 = 0.
        this.orientation = ((orientation + 45) / 90 * 90) % 360;
        controlPanelView.setOrientation2(this.orientation);
    }

    /************************************************************************/
    /** LifeCycle Methods                                                  **/
    /************************************************************************/

    public void openCameraAsync() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    /**
     * Start the preview.
     */
    public void resume() {
        // If the surface is not ready yet, startPreview only records pendingStart, and
        // surfaceCreated finishes the start.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                startPreview();
            }
        });
        controlPanelView.setAlbumBitmap(null);
        // Done-view tracking follows the preview, paused in pause and resumed here, but only while
        // that view is visible.
        if (cameraDoneView.getVisibility() == View.VISIBLE) {
            cameraDoneView.resumeTracking();
        }
    }

    /**
     * Stop the preview.
     */
    public void pause() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                stopPreview();
            }
        });
        if (cameraDoneView.getVisibility() == View.VISIBLE) {
            cameraDoneView.pauseTracking();
        }
    }

    public void releaseCameraAsync() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
            }
        });
    }

    public boolean isInteractionBlocked() {
        // Closing the done view comes first. Only when it was not shown is the panel dismissed,
        // and the result tells whether either one consumed the action.
        if (cameraDoneView.closeIfShown()) {
            return true;
        }
        return controlPanelView.dismissPanel();
    }

    /************************************************************************/
    /** LifeCycle Methods, open, close, start, stop, restart               **/
    /************************************************************************/

    /**
     * Switch preview surface.
     * <p>
     * Can be safly called more than once. if {@link #useGpu} is true, using {@link #glSurfaceView},
     * false {@link #surfaceView}.
     *
     * @param useGpu whether using the {@link #glSurfaceView}.
     */
    private void switchPreviewSurface(boolean useGpu) {
        // Both branches hide the other surface and register this view for the chosen holder's
        // callbacks, which drive surfaceReady.
        if (useGpu) {// use gl surface view, hide surface view.
            surfaceView.setVisibility(GONE);
            glSurfaceView.setVisibility(VISIBLE);

            surfaceHolder = glSurfaceView.getHolder();
            surfaceHolder.addCallback(this);
        } else {
            glSurfaceView.setVisibility(GONE);
            surfaceView.setVisibility(VISIBLE);

            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * Open camera.
     * <p>
     * Will open main or front camera. Already handhold exceptions.
     *
     * @see CameraController
     */
    private void openCamera() {
        try {
            // Camera id and preview ratio come from the saved config. If the constructor throws,
            // cameraManager keeps its old value, which is null after releaseCamera, so later calls
            // bail out on their null checks.
            int cameraId = CameraConfig.getCameraId();
            cameraManager = new CameraController(cameraId);
            cameraManager.setPreviewRatio(0, CameraConfig.getAspectRatio());

            // Only the first successful open selects the first filter item. The call is posted
            // because this code runs on the camera thread.
            if (firstOpen) {
                firstOpen = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        controlPanelView.setFirstFilterItem(1);
                    }
                });
            }
        } catch (Exception e) {
            // The toast is posted to the UI thread because openCamera runs on the camera thread.
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Can't start camera, Please restart you phone.",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Release camera
     * <p>
     * Can be safe called more once.
     *
     * @see CameraController
     */
    synchronized private void releaseCamera() {
        // Release and null-out go together, so a second call finds null and does nothing.
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
        if (autoFocusView != null) {
            // The overlay is released on the UI thread, since this method runs on the camera
            // thread.
            post(new Runnable() {
                @Override
                public void run() {
                    autoFocusView.release();
                }
            });
        }
    }

    /**
     * Start preview.
     */
    synchronized private void startPreview() {
        // Only a missing surface sets pendingStart. A missing camera returns without queuing a
        // retry, so openCamera must have run before this.
        if (cameraManager == null || !surfaceReady) {
            if (!surfaceReady) pendingStart = true;
            return;
        }
        pendingStart = false;
        try {
            // Use auto focus mode when it is supported.
            List<String> focusModeList = cameraManager.getSupportedFocusModes();
            // Auto focus is used only if the camera lists it. The focus controller is told either
            // way, so its autoFocus handling matches the camera.
            if (focusModeList != null && focusModeList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraManager.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                if (focusController != null) {
                    focusController.setAutoFocusEnabled(true);
                }
            } else {
                if (focusController != null) {
                  focusController.setAutoFocusEnabled(false);
                }
            }

            // The plain path binds the camera to the SurfaceView holder and starts the preview
            // itself. The GPU path hands the camera to GPUImage with a rotation instead.
            if (!useGpu) {
                try {
                    cameraManager.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                cameraManager.startPreview();
            } else {
                int rotation = cameraManager.getSensorOrientation();
                boolean mirror = CameraDeviceHelper.isFrontFacing(CameraConfig.getCameraId());
                // Front cameras are mirrored and use the reverse rotation. A sensor at 270 gives
                // (360 - 270) % 360 = 90, and a back sensor at 90 stays 90.
                rotation = mirror ? (360 - rotation) % 360 : rotation;
                gpuImage.setUpCamera(cameraManager.getCamera(), rotation, mirror, false);
            }

            // Gesture handlers are rebuilt on every preview start, so they are bound to the
            // current cameraManager after a switch or restart.
            gestureController = new ZoomGestureHandler(getContext(), cameraManager);
            gestureController.setListener(this);
            // init touch focus
            touchFocusController = new CameraGestureHandler(getContext(), focusController);
            touchFocusController.setCallback(controlPanelView.getPanelFilterView());
            // The saved flash index selects the mode key, so the flash setting survives camera
            // reopen.
            cameraManager.setFlashMode(CameraConfig.FlashModes.KEYS[
                    CameraConfig.getFlashIndex()]);
        } catch (RuntimeException e) {
            // A RuntimeException anywhere above is only logged. The delayed focus and guide posts
            // below still run.
            e.printStackTrace();
        }

        // The first focus after each preview start is delayed 500 ms and runs on the UI thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                focusController.focusAt(-1, -1);
            }
        }, 500);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                editPanelController.show(6, CameraView.this);
            }
        }, 500);
    }

    /**
     * Focus camera again
     */
    public void refocus() {
        // Runs on the camera thread. A new autoFocus is asked for only while the controller
        // reports it is focusing.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraManager != null && focusController != null) {
                    if (focusController.getFocusing()) {
                        try {
                            cameraManager.autoFocus();
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
                // Removing before sending keeps one pending message 2. Repeated calls push the
                // delayed focus back by 500 ms each time.
                cameraHandler.removeMessages(2);
                cameraHandler.sendEmptyMessageDelayed(2, 500);
            }
        });
    }

    /**
     * Stop preview.
     * <p>
     * can be safely call more once.
     */
    synchronized private void stopPreview() {
        // Cleared before the null check, so a pause also cancels a start that was waiting for the
        // surface.
        pendingStart = false;
        if (cameraManager == null) {
            return;
        }
        cameraManager.stopPreview();
    }

    /************************************************************************/
    /** Take picture                                                       **/
    /************************************************************************/

    /**
     * 拍摄照片
     */
    @Override
    public void takePicture() {
        // when capturing, ignore new request, wait for the last result.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // Requests while no camera or surface exists, or while a capture is running, are
                // dropped rather than queued.
                if (cameraManager == null || !surfaceReady || capturing) {
                    return;
                }
                capturing = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(VISIBLE);
                    }
                });
                try {
                    // The JPEG rotation is computed from the sensor and the device orientation by
                    // getCurrentRotation.
                    cameraManager.setRotation(getCurrentRotation());
                    final boolean mirror = cameraManager.isFrontFacing();
                    final CameraController.CameraSize size = cameraManager.getPictureSize();
                    captureRotation = CameraView.this.orientation;
                    cameraManager.takePicture(null, new CameraController.RawPictureCallback() {
                        @Override
                        public void onCapture(final byte[] data) {
                            // Decoding and transforming run on a parallel worker, which keeps the
                            // camera thread free.
                            ThreadUtils.executeParallel(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a filter other than the two defaults makes the GPU
                                    // frame worth reading. That path uses captureRotation and no
                                    // mirror, since the rendered frame already shows the preview
                                    // as displayed. Otherwise the JPEG bytes are decoded with
                                    // their EXIF rotation.
                                    if (currentFilter != null &&
                                            currentFilter != AppStatsInitializer.gpuFilter.filter &&
                                            currentFilter != AppStatsInitializer.oesFilter.filter) {
                                        gpuImage.takePicture(new GPUImage.PictureCallback() {
                                            @Override
                                            public void onPictureTaken(Bitmap bitmap) {
                                                Bitmap bitmapRotated = applyCaptureTransform(
                                                        bitmap, false, captureRotation, size);
                                                handleCapturedBitmap(bitmapRotated);
                                            }
                                        });
                                        // Requesting a render makes GPUImage produce the frame
                                        // that its picture callback then reads.
                                        gpuImage.requestRender();
                                    } else {
                                        Bitmap bitmapRotated = decodeCapturedBytes(data, mirror, size);
                                        handleCapturedBitmap(bitmapRotated);
                                    }
                                }
                            });
                        }
                    }, CameraConfig.getCaptureQuality());
                } catch (RuntimeException e) {
                    // Failure clears the capture flag and hides the loading view, so the next
                    // takePicture is accepted.
                    capturing = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(GONE);
                            Toast.makeText(context, "Can't take photo, Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * handle capture result
     */
    private void handleCapturedBitmap(Bitmap bitmap) {
        // Runs off the UI thread. A null bitmap shows nothing, but the flag is still cleared and
        // loading hidden below.
        if (bitmap != null) {
            boolean ok = false;
            if (dataProcess != null && dataProcess.getIntent() != null) {
                String action = dataProcess.getIntent().getAction();
                // Only the two MediaStore capture actions send the picture back to the launching
                // app. Any other launch goes to the done view.
                ok = TextUtils.equals(action, MediaStore.ACTION_IMAGE_CAPTURE) ||
                        TextUtils.equals(action, MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
            }
            if (ok) {
                returnBitmapViaIntent(bitmap);
            } else {
                // save later, which depends on the result.
                cameraDoneView.show(bitmap, orientation);
                post(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.getInstance().addListener(1004, resultListener);
                        AdManager.getInstance().loadAd(1004);
                    }
                });
            }
        }

        capturing = false;
        post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(GONE);
            }
        });
    }

    /**
     * Return captured bitmap to caller activity.
     *
     * @param bitmap
     */
    private void returnBitmapViaIntent(Bitmap bitmap) {
        // Writes the full image to the caller's EXTRA_OUTPUT uri, unless that uri points back at
        // this app, and then returns a small copy inline.
        Bundle myExtras = dataProcess.getIntent().getExtras();
        Uri saveUri = null;
        if (myExtras != null) {
            saveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
        }
        OutputStream outputStream = null;
        // An app-owned uri is skipped, so only outside targets are opened for writing.
        if (saveUri != null && !isAppOwnedUri(saveUri)) {
            try {
                outputStream = context.getContentResolver()
                        .openOutputStream(saveUri);
            } catch (Exception ex) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "fail", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        }
        if (outputStream != null) {
            saveBitmap(bitmap, outputStream);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scales so the width becomes 128 pixels. A 3000x4000 picture gives scale 128/3000 ≈
        // 0.0427 and about 128x171. Narrower bitmaps are sent unchanged.
        if (width > 128) {
            float scale = 128f / width;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                    true);
        }
        final Bitmap resultBitmap = bitmap;
        post(new Runnable() {
            @Override
            public void run() {
                // The result is set on the UI thread with the small bitmap under "data".
                dataProcess.setResult2(Activity.RESULT_OK,
                        new Intent("inline-data")
                                .putExtra("data", resultBitmap));
            }
        });
    }

    /**
     * Whether the uri points at a provider or a file that belongs to this app.
     */
    private boolean isAppOwnedUri(Uri uri) {
        String scheme = uri.getScheme();
        // content uris count as app-owned when their authority resolves to a provider of this
        // package. A null authority counts as app-owned.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String authority = uri.getAuthority();
            if (authority == null) {
                return true;
            }
            ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, 0);
            return info != null && context.getPackageName().equals(info.packageName);
        }
        // file uris count as app-owned when their canonical path is the data dir or below it. With
        // data dir /a/b, the path /a/b/x qualifies and /a/bc does not, because of the separator
        // check. A null path or a canonicalization error also returns true.
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                return true;
            }
            try {
                String target = new File(path).getCanonicalPath();
                String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
                return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
            } catch (IOException e) {
                return true;
            }
        }
        // Any other scheme is not app-owned.
        return false;
    }

    public int getCurrentRotation() {
        // 0 without an open camera. Camera info is read fresh on each call.
        if (cameraManager == null) {
            return 0;
        }
        int rotation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraManager.getCameraId(), info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras subtract the device orientation: sensor 270 with device 90 gives (270
            // - 90 + 360) % 360 = 180. Back cameras add it: sensor 90 with device 90 gives 180.
            rotation = (info.orientation - orientation + 360) % 360;
        } else {
            rotation = (info.orientation + orientation) % 360;
        }
        return rotation;
    }

    /**
     * Decode the raw bytes from camera, rotate and mirror if needed.
     *
     * @param bytes  the raw bytes from camera
     * @param mirror should mirror the result
     * @param size   the raw size
     * @return bitmap Bitmap, if already finish using bitmap should recycle it!!!
     */
    private Bitmap decodeCapturedBytes(byte[] bytes, boolean mirror,
                                       CameraController.CameraSize size) {
        // The EXIF orientation is read from the raw bytes before decoding and is used as the
        // rotation to apply.
        int exifMirror = ExifHelper.readOrientation(bytes);
        Bitmap bitmap = BitmapUtils.decodeBytes(context, bytes);
        // Mirroring happens only for a front camera when the config also enables it.
        mirror = mirror && CameraConfig.shouldMirror();
        return applyCaptureTransform(bitmap, mirror, exifMirror, size);
    }

    /**
     * Apply rotate, mirror and other transformation.
     *
     * @param bitmap        the input bitmap
     * @param mirror        whether should mirror the input bitmap
     * @param bitmapRotation the input rotation
     * @param originalSize  the rotation CameraSize
     * @return bitmap Bitmap object
     */
    private Bitmap applyCaptureTransform(Bitmap bitmap, boolean mirror, int bitmapRotation,
                                         CameraController.CameraSize originalSize) {
        // A null input, or a failed rotate, yields null, and handleCapturedBitmap then shows
        // nothing.
        if (bitmap == null) {
            return null;
        }

        // Need rotate and mirror when mirror is true or bitmap rotation is not 0.
        if (mirror || bitmapRotation != 0) {
            bitmap = BitmapUtils.rotate(bitmap, bitmapRotation, mirror, false);
            if (bitmap == null) {
                return null;
            }
        }

        // srcRect is the bitmap bounds. dstRect starts as the view size, with width and height
        // swapped when the captured orientation was 90 or 270.
        RectF srcRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dstRect;
        if (Math.abs(captureRotation % 360) == 90 ||
                Math.abs(captureRotation % 360) == 270) {
            dstRect = new RectF(0, 0, getHeight(), getWidth());
        } else {
            dstRect = new RectF(0, 0, getWidth(), getHeight());
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(captureRotation);
        // setRectToRect maps the view-shaped rectangle, scaled to fit and centered, into the
        // bitmap. A 1080x1920 view on a 3000x4000 bitmap scales by min(2.78, 2.08) = 2.08, giving
        // about (375, 0, 2625, 4000).
        matrix.setRectToRect(dstRect, srcRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(dstRect);
        int mode = CameraConfig.getSizeMode();

        float ratio = 4.0f / 3.0f;
        // Mode 1 targets a square. Mode 2 crops to the visible view area. Any other mode keeps
        // 4:3.
        if (mode == 1) {
            ratio = 1;
        } else if (mode == 2) {
            // In mode 2 the bitmap is returned unchanged when the view area covers it to within a
            // pixel on every side. Otherwise it is cut to that area.
            if (Math.abs(srcRect.left - dstRect.left) < 1 &&
                    Math.abs(srcRect.top - dstRect.top) < 1 &&
                    Math.abs(srcRect.right - dstRect.right) < 1 &&
                    Math.abs(srcRect.bottom - dstRect.bottom) < 1) {
                return bitmap;
            }
            return Bitmap.createBitmap(bitmap, (int) dstRect.left, (int) dstRect.top,
                    (int) dstRect.width(), (int) dstRect.height());
        }

        // Crops only when the target ratio differs from the configured aspect ratio and from the
        // raw picture's own width/height ratio. A 4000x3000 raw size gives 1.333, so a 4:3 target
        // leaves it uncropped.
        if (ratio != CameraConfig.getAspectRatio() &&
                Math.abs(ratio - originalSize.width * 1.0f / originalSize.height) > 0.01f) {
            return cropBitmap(bitmap, dstRect, ratio, captureRotation);
        }

        return bitmap;
    }

    /**
     * Cuts a region of ratio times the short edge of rect from the edge that matches the rotation.
     * Square crops are moved inward by a scaled 56dp, the same offset setAspectRatio uses for the
     * square preview.
     */
    public Bitmap cropBitmap(Bitmap bitmap, RectF rect, float ratio, float rotation) {
        if (bitmap == null) {
            return null;
        }
        Bitmap dstBitmap = bitmap;
        // Java's remainder keeps the sign, so only 0, 90 and 270 get their own branches. Every
        // other value, 180 included, takes the bottom-aligned branch.
        rotation = rotation % 360;

        int w = (int) rect.width();
        int h = (int) rect.height();
        int offset = DimenUtils.dp2px(getContext(), 56);
        if (w > h) {
            // The 56dp offset is scaled from view pixels to bitmap pixels by the long edge over
            // the view height, and the compound assignment truncates back to int. At density 3,
            // 168px on a 4000-high rect with a 1920 view becomes 350.
            offset *= w * 1.0f / getHeight();
        } else {
            offset *= h * 1.0f / getHeight();
        }

        Rect target;
        if (rotation == 0) {
            // Top-aligned. For rect (375, 0, 2625, 4000) with ratio 1, w is 2250, so the target is
            // (375, 0, 2625, 2250), moved down 350 to (375, 350, 2625, 2600).
            target = new Rect(
                    (int) rect.left,
                    (int) rect.top,
                    (int) rect.right,
                    (int) rect.top + (int) (w * ratio));
            if (ratio == 1) {
                target.offset(0, offset);
            }
        } else if (rotation == 90) {
            // Right-aligned, with a width of h*ratio, and moved left for a square.
            target = new Rect(
                    (int) (rect.right - (int) (h * ratio)),
                    (int) rect.top,
                    (int) rect.right,
                    (int) rect.bottom);
            if (ratio == 1) {
                target.offset(-offset, 0);
            }
        } else if (rotation == 270) {
            // Left-aligned, with a width of h*ratio, and moved right for a square.
            target = new Rect(
                    (int) rect.left,
                    (int) rect.top,
                    (int) (rect.left + (int) (h * ratio)),
                    (int) rect.bottom);
            if (ratio == 1) {
                target.offset(offset, 0);
            }
        } else {
            // Bottom-aligned, with a height of w*ratio, and moved up for a square.
            target = new Rect(
                    (int) rect.left,
                    (int) (rect.bottom - (int) (w * ratio)),
                    (int) rect.right,
                    (int) rect.bottom);
            if (ratio == 1) {
                target.offset(0, -offset);
            }
        }

        Bitmap finalBitmap = Bitmap.createBitmap(bitmap, target.left, target.top,
                target.width(), target.height());
        if (finalBitmap != null) {
            System.gc();
            dstBitmap = finalBitmap;
        }
        return dstBitmap;
    }

    /**
     * Save bitmap to out stream.
     *
     * @param bitmap
     */
    private MediaBean saveBitmap(Bitmap bitmap, OutputStream outStream) {
        // With no stream given, the photo goes to this new file. When a stream is given, the bytes
        // go to that stream instead, and no file is named or registered.
        File file = outStream == null ? StorageUtils.createMediaFile(1) : null;
        if (outStream == null && file != null) {
            try {
                outStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        boolean ok = false;
        if (outStream != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The image and its EXIF tags (size, time in EXIF date format, app name as
                // software) are encoded into memory first. The whole buffer is then written to the
                // stream in one call.
                ExifWriter writer = new ExifWriter();

                ExifTag tagWidth = writer.createTag(ExifWriter.TAG_IMAGE_WIDTH,
                        bitmap.getWidth());
                ExifTag tagHeight = writer.createTag(ExifWriter.TAG_IMAGE_LENGTH,
                        bitmap.getHeight());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                String dateTime = sdf.format(new Date(System.currentTimeMillis()));
                ExifTag tagDateTime = writer.createTag(ExifWriter.TAG_DATETIME,
                        dateTime);
                ExifTag tagSoftware = writer.createTag(ExifWriter.TAG_SOFTWARE,
                        getContext().getApplicationInfo().name);
                writer.addTag(tagWidth);
                writer.addTag(tagHeight);
                writer.addTag(tagDateTime);
                writer.addTag(tagSoftware);
                writer.write(bitmap, baos);

                outStream.write(baos.toByteArray());
                outStream.flush();
                // The stream is closed only on success. ok stays false if any step throws.
                outStream.close();
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a new file is registered as a JPEG in the media store and described by a MediaBean
        // with type 3. A written caller stream returns null without a toast.
        if (ok && file != null) {
            final Uri contentUri = CameraDeviceHelper.insertImage(
                    context, file, "image/jpeg", System.currentTimeMillis(),
                    null, 0, bitmap.getWidth(), bitmap.getHeight());

            MediaBean bean = new MediaBean();
            bean.uri = contentUri;
            bean.path = file.getAbsolutePath();
            bean.date = System.currentTimeMillis();
            bean.width = bitmap.getWidth();
            bean.height = bitmap.getHeight();
            bean.type = 3;
            return bean;
        } else {
            final boolean finalOk = ok;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The failure toast is posted to the main thread because saving may run on a
                    // worker.
                    if (!finalOk) {
                        Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return null;
    }

    /************************************************************************/
    /** Settings change                                                    **/
    /************************************************************************/

    /**
     * Apply filter
     */
    @Override
    public void applyFilter(final GPUImageFilter filter) {
        // Runs on the camera thread and does nothing while there is no camera or no GPU path.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraManager == null || gpuImage == null) {
                    return;
                }
                GPUImageFilter f = filter;
                // On OES devices a non-OES filter is wrapped in a group with an OES filter first,
                // so that camera frames are converted before the chosen filter.
                if (needOesFilter && !(filter instanceof GPUImageOESFilter)) {
                    f = new GPUImageFilterGroup();
                    ((GPUImageFilterGroup) f).addFilter(new GPUImageOESFilter());
                    ((GPUImageFilterGroup) f).addFilter(filter);
                }
                currentFilter = f;
                // Size listeners in the new filter are told the visible area before the filter is
                // set on gpuImage.
                setAspectRatio(CameraConfig.getSizeMode());
                gpuImage.setFilter(f);
            }
        });
    }

    @Override
    public void previewMedia(MediaBean bean) {
        PicturePreviewActivity.start(context, bean, false);
    }

    /**
     * Switch camera.
     */
    @Override
    public void switchCamera() {
        // Removing a pending message first collapses rapid taps into one pending switch.
        cameraHandler.removeMessages(1);
        cameraHandler.sendEmptyMessage(1);
    }

    /**
     * Set camera flash mode
     */
    @Override
    public void setFlashMode(final String flashMode) {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraManager == null) {
                    return;
                }
                // Errors from the camera when setting flash are swallowed, so a rejected mode
                // leaves the old one.
                try {
                    cameraManager.setFlashMode(flashMode);
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }

    @Override
    public void cancelCapture() {
        if (dataProcess != null) {
            dataProcess.cancelCapture();
        }
    }

    @Override
    public void finishCapture() {
        if (dataProcess != null) {
            dataProcess.finishCapture();
        }
    }

    @Override
    public boolean isFrontCamera() {
        if (cameraManager != null) {
            return cameraManager.isFrontFacing();
        }
        return false;
    }

    /**
     * Runs on the camera thread through message 1. With no cameras it does nothing.
     */
    private void switchToNextCamera() {
        int count = CameraDeviceHelper.getCameraCount();
        if (count < 1) {
            return;
        }
        stopPreview();
        releaseCamera();
        int cameraId = CameraConfig.getCameraId();
        // Cycles through the ids and saves the choice. With 2 cameras, id 1 becomes (1 + 1) % 2 =
        // 0.
        cameraId = (cameraId + 1) % count;
        CameraConfig.setCameraId(cameraId);
        openCamera();
        // The stop, release, open, start order is required: startPreview needs the new
        // cameraManager, and the old one must be freed before opening another.
        startPreview();
    }

    /**
     * Close camera and open again.
     */
    public void restartCamera() {
        // The same sequence as a camera switch, but keeping the saved camera id.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                stopPreview();
                releaseCamera();
                openCamera();
                startPreview();
            }
        });
    }

    /************************************************************************/
    /** SurfaceHolder.Callback, View.OnTouchListener, ZoomListener         **/
    /************************************************************************/

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (glSurfaceView != null) {
            glSurfaceView.setWillNotDraw(true);
        }
        if (surfaceView != null) {
            surfaceView.setWillNotDraw(true);
        }
        // Once the surface exists, a start that was waiting on it is posted back to the camera
        // thread.
        surfaceReady = true;
        if (pendingStart) {
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                }
            });
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared at once on the UI thread so a takePicture still queued returns early. Release of
        // the camera itself is left to the camera thread.
        surfaceReady = false;
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tap focus gets the event first. Zoom sees it only when focus did not consume it.
        if (touchFocusController != null && touchFocusController.onTouch(event)) {
            return true;
        }

        if (gestureController != null && gestureController.onTouch(event)) {
            return true;
        }

        return false;
    }

    @Override
    public void onZoomChanged(int percent, int zoomLevel) {
    }

    /************************************************************************/
    /** FocusHost                                                          **/
    /************************************************************************/

    @Override
    public CameraController getCameraController() {
        // May be null while the camera is closed or has failed to open.
        return cameraManager;
    }

    @Override
    public int getPreviewWidth() {
        return getWidth();
    }

    @Override
    public int getPreviewHeight() {
        return getHeight();
    }

    /************************************************************************/
    /** For data process, Capture result and others.                       **/
    /************************************************************************/

    public void setICameraViewDataProcess(CameraDataProcess dataProcess) {
        this.dataProcess = dataProcess;
    }

    @Override
    public void onSave(Bitmap bitmap) {
        // Saves to a new media file. Share opens only when the save produced a bean, while the
        // album thumbnail and the stat are updated either way.
        MediaBean bean = saveBitmap(bitmap, null);
        if (bean != null) {
            ShareActivity.Companion.start((Activity) getContext(), bean, 0, null);
        }
        controlPanelView.setAlbumBitmap(bitmap);
        DetailStatTracker.trackShareClick();
    }

    @Override
    public void onEdit(Bitmap bitmap) {
        // The bitmap is handed to the editor through a static cache rather than the launch intent.
        PictureEditActivity.cacheBitmap(bitmap);
        PictureEditActivity.launchWithType(getContext(), null, IntentFrom.CAMERA_PREVIEW_EDIT, null);
        DetailStatTracker.trackEditClick();
    }

    @Override
    public void onClose(final CameraDoneView view) {
        // Asks before discarding. "No" just closes the dialog.
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.camera_done_dialog_content);
        dialog.setNegativeButton(R.string.dialog_btn_no, null);
        dialog.setPositiveButton(R.string.dialog_btn_yes, new Function1() {
            @Override
            public Object invoke(Object target) {
                return onConfirm((View) target);
            }

            // On confirm, drops the GPU image, restarts the camera, hides the done view and
            // records the delete. Null is returned in place of Unit.
            public Unit onConfirm(View target) {
                if (gpuImage != null) {
                    gpuImage.deleteImage();
                }
                restartCamera();
                view.hide();
                DetailStatTracker.trackDeleteClick();
                return null;
            }
        });
        dialog.show();
    }

    @Override
    public void setAspectRatio(int mode) {
        // Listeners in the merged list of a group, and a filter that is itself a listener, are
        // notified. Non-group filters that are not listeners return early.
        if (currentFilter != null) {
            List<OnFilterActualSizeChangeListener> sizeChangeListenerList = new ArrayList<>();
            if (currentFilter instanceof GPUImageFilterGroup) {
                List<GPUImageFilter> filters = ((GPUImageFilterGroup) currentFilter).getMergedFilters();
                for (GPUImageFilter filter : filters) {
                    if (filter instanceof OnFilterActualSizeChangeListener) {
                        sizeChangeListenerList.add((OnFilterActualSizeChangeListener) filter);
                    }
                }
            }
            if (currentFilter instanceof OnFilterActualSizeChangeListener) {
                sizeChangeListenerList.add((OnFilterActualSizeChangeListener) currentFilter);
            }
            if (sizeChangeListenerList.size() <= 0) {
                return;
            }
            int width = getPreviewWidth();
            int height = getPreviewHeight();
            RectF actualRect = new RectF();
            // The visible preview area depends on the mode. Mode 1 is a square 56dp below the top,
            // for example (0, 168, 1080, 1248) on a 1080-wide view at density 3. Mode 0 is 4:3
            // from the top, (0, 0, 1080, 1440). Any other mode is the whole view.
            if (mode == 1) {
                int offset = DimenUtils.dp2px(getContext(), 56);
                actualRect.set(0, offset, width, offset + width);
            } else {
                if (mode == 0) {
                    actualRect.set(0, 0, width, width * 4f / 3);
                } else {
                    actualRect.set(0, 0, width, height);
                }
            }

            for (OnFilterActualSizeChangeListener sizeChangeListener : sizeChangeListenerList) {
                sizeChangeListener.onFilterActualSizeChanged(width, height, actualRect);
            }
        }
    }

    public boolean isDoneViewShowing() {
        // False before inflation finds the done view.
        return cameraDoneView != null && cameraDoneView.getVisibility() == VISIBLE;
    }

    @Subscribe
    public void onEvent(TemplateChangedEvent event) {
        // A template change resets the capture the same way a confirmed close does, without the
        // dialog. Errors are only logged.
        try {
            if (gpuImage != null) {
                gpuImage.deleteImage();
            }
            restartCamera();
            cameraDoneView.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************************************************/
    /** Inner Class                                                       **/
    /************************************************************************/

    /**
     * Intent interact.
     */
    public interface CameraDataProcess {
        /**
         * Sets the activity result. returnBitmapViaIntent calls it on the UI thread with the
         * inline thumbnail.
         */
        void setResult2(int resultCode, Intent data);

        /**
         * The launching intent. Its action decides whether a capture is returned to the caller,
         * and its extras may name the output uri.
         */
        Intent getIntent();

        void finishCapture();

        void cancelCapture();
    }
}
