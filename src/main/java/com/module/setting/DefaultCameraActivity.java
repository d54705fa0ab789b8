package com.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.module.camera.controller.CameraPreviewActivity;

/**
 * The app's handler of the secure still-image intent (STILL_IMAGE_CAMERA_SECURE). Disabled in the
 * manifest; DefaultSetCameraActivity enables it while the system asks for the default camera. It
 * hands the intent, with its extras, on to the camera screen and closes.
 */
public class DefaultCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy of the incoming intent keeps its action and extras; only the target class
        // changes.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, CameraPreviewActivity.class);
        startActivity(intent);
        // Closed at once so this relay never stays on the back stack.
        finish();
    }
}
