/*
 * Hosts the CameraView and ties its camera lifecycle to the activity: open in onStart, resume in
 * onResume, pause in onPause and release in onStop, each only while permissionGranted is true. The
 * base class reports permission through onPermissionStateChanged, which restarts the camera if the
 * grant comes after the first resume. Accelerometer spikes trigger a refocus, and an
 * OrientationEventListener feeds device rotation to the view. Secure-camera intents make the
 * window show over the lock screen and finish it on screen-off. CameraView calls back through
 * setResult2, cancelCapture and finishCapture.
 */
package com.module.camera.controller;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import camera.photo.beauty.editor.R;

import com.library.base.PermissionBaseActivity;
import com.library.utils.DimenUtils;
import com.module.camera.view.CameraView;
import com.module.setting.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraConfig;
import unnamed.CameraDeviceHelper;
import unnamed.EventTracker2;

public class CameraPreviewActivity extends PermissionBaseActivity implements
        SensorEventListener,
        CameraView.CameraDataProcess {

    private CameraView cameraView;
    private OrientationEventListener orientationListener;
    private SensorManager sensorManager;
    private boolean permissionGranted;
    private boolean secureCameraMode; // 安全模式

    public static void start(Context context) {
        Intent intent = new Intent(context, CameraPreviewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //应用程序窗口的可见时间将使设备的屏幕开启
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_preview);
        // Width over height is stored before the camera view is looked up; for example, 1080/1920
        // gives 0.5625.
        float h = (float) DimenUtils.getScreenWidth(this) / DimenUtils.getScreenHeight(this);
        CameraConfig.setScreenRatio(h);
        // 已保存的摄像头不可用时，改用第一个可用的摄像头
        int cameraId = CameraConfig.getCameraId();
        // When no camera reports available, the loop never assigns a new id and the saved id is
        // written back unchanged.
        if (!CameraDeviceHelper.isCameraAvailable(cameraId)) {
            int len = CameraDeviceHelper.getCameraCount();
            for (int i = 0; i < len; i++) {
                if (CameraDeviceHelper.isCameraAvailable(i)) {
                    cameraId = i;
                    break;
                }
            }
            CameraConfig.setCameraId(cameraId);
        }
        cameraView = (CameraView) findViewById(R.id.camera_view);
        cameraView.setICameraViewDataProcess(this);
        // Runs after setContentView and may register the screen-off receiver that onDestroy
        // unregisters.
        configureFromIntent();
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                cameraView.setOrientation(orientation);
            }
        };
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Stays true until the first onResume finishes; while it is true, a permission grant only
     * records the flag instead of restarting the camera.
     */
    private boolean beforeFirstResume = true;

    @Override
    protected void onStart() {
        super.onStart();
        if (permissionGranted) {
            cameraView.openCameraAsync();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionGranted) {
            cameraView.resume();
            orientationListener.enable();
        }
        beforeFirstResume = false;
        // The accelerometer is registered on every resume regardless of permission; onAcceleration
        // checks permission itself before refocusing.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    protected List<String> onCenterClick() {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.CAMERA);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return list;
    }

    @Override
    protected void onPermissionStateChanged(boolean agreePermission) {
        permissionGranted = agreePermission;
        // A grant after the first resume restarts the camera, since onStart and onResume skip the
        // camera while permission is missing.
        if (permissionGranted && !beforeFirstResume) {
            cameraView.restartCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        orientationListener.disable();
        if (permissionGranted) {
            cameraView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (permissionGranted) {
            cameraView.releaseCameraAsync();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only in secure mode, and even then registration is skipped
        // when getWindow() was null. The catch absorbs the IllegalArgumentException that
        // unregisterReceiver throws for a receiver that is not registered.
        if (secureCameraMode) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setResult2(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void cancelCapture() {
        // Routing through onBackPressed makes cancel obey the same interaction block as the back
        // key.
        onBackPressed();
    }

    @Override
    public void finishCapture() {
        EventTracker2.event("camera_setting_c").send();
        SettingActivity.start(this);
    }

    @Override
    public void onBackPressed() {
        if (cameraView.isInteractionBlocked()) {
            return;
        }
        super.onBackPressed();

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            onAcceleration(event);
        }
    }

    /**
     * Compares the squared acceleration magnitude with g squared (about 96.17). At rest the ratio
     * is near 1, and it must reach 1.08, roughly a 4% rise in magnitude, to refocus. Example: x=0,
     * y=10.5, z=0 gives 110.25 / 96.17 ≈ 1.15, so the camera refocuses; y=10 gives about 1.04, so
     * nothing happens.
     */
    private void onAcceleration(SensorEvent event) {
        final double dampingFactor = 0.08;
        final float gravity = SensorManager.GRAVITY_EARTH;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float gravitySquared = x * x + y * y + z * z;
        float f = gravitySquared / (gravity * gravity);
        boolean trigger = f >= 1 + dampingFactor;
        if (trigger && permissionGranted) {
            cameraView.refocus();
        }
    }

    @Override
    public String getPageName() {
        if (cameraView != null && cameraView.isDoneViewShowing()) {
            return "finish";
        }
        return "camera";
    }

    @Override
    protected int getPermissionRationaleMessage() {
        return R.string.tips_of_camera_permission;
    }

    /**
     * Finishes the activity when the screen turns off; it is registered only in secure mode.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CameraPreviewActivity.this.finish();
        }
    };

    /**
     * 根据 Intent 判断是否为安全模式，安全模式下锁屏可见，息屏时关闭页面
     */
    private void configureFromIntent() {
        // Without an intent, neither secureCameraMode nor CameraConfig's secure flag is touched.
        if (getIntent() == null) {
            return;
        }
        String action = getIntent().getAction();
        if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
            secureCameraMode = true;
            // CameraConfig's flag is set on both branches, so it matches this launch rather than
            // an earlier one.
            CameraConfig.setSecureMode(true);
        } else {
            CameraConfig.setSecureMode(false);
        }
        if (secureCameraMode) {
            if (getWindow() == null) {
                return;
            }
            // Lets the window show over the lock screen; the flag is set during onCreate, before
            // the window is shown.
            getWindow().getAttributes().flags
                    |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(broadcastReceiver, filter);
        }
    }

}
