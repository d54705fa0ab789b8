/*
 * Briefly enables DefaultCameraActivity, fires the STILL_IMAGE_CAMERA_SECURE action, and resets
 * that component right after the start call returns. Whichever of onActivityResult or onStop runs
 * re-checks DefaultCameraHelper.isDefaultCamera. It reports a positive result to DetailStatTracker
 * and finishes.
 */
package com.module.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import unnamed.DetailStatTracker;

public class DefaultSetCameraActivity extends Activity {
    /**
     * Same action string as DefaultCameraHelper's constant.
     */
    private static final String CAMERA_SECURE_CALM = "android.media.action.STILL_IMAGE_CAMERA_SECURE";

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // DONT_KILL_APP keeps the process alive through both component changes; the finally block
        // restores the manifest default state whether or not the start succeeds.
        PackageManager pmToUse = getPackageManager();
        ComponentName compName = new ComponentName(this,
                DefaultCameraActivity.class);
        pmToUse.setComponentEnabledSetting(compName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Intent startIntent = new Intent(CAMERA_SECURE_CALM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startIntent.putExtra("intent_extra_choose_default_camera",
                true);
        startIntent.putExtra("intent_extra_camera_activity_from_internal",
                true);
        try {
            // Only SecurityException is caught; any other failure propagates after the finally
            // block has reset the component.
            startActivityForResult(startIntent, 0);
        } catch (SecurityException e) {
            finish();
        } finally {
            pmToUse.setComponentEnabledSetting(compName,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        finishAndSyncDefault();
    }

    /**
     * Called when the default camera chooser exits. Records whether this app
     * is now the default camera and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finishAndSyncDefault();
    }

    private void finishAndSyncDefault() {
        if (DefaultCameraHelper.isDefaultCamera(this)) {
            DetailStatTracker.trackDefaultCamera(true);
        }
        finish();
    }
}
