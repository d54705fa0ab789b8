/*
 * Settings screen with a shutter sound switch, a default camera entry, and contact, rating and
 * privacy links. onCreate binds the views once. onResume re-reads the default camera state and the
 * rate config every time, so chooser results or a late config fetch appear on the next resume.
 * Tapping the default camera row first makes sure the CAMERA permission is held, through the
 * permission dialog or the app details screen. Only with the permission granted does it start
 * DefaultCameraHelper's chooser flow.
 */
package com.module.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.library.base.BaseActivity;
import com.module.rate.RateBean;
import com.module.rate.RateLauncher;
import com.snail.utilsdk.LogUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.CameraConfig;
import unnamed.EventTracker2;
import unnamed.ConfigCenter;
import unnamed.DetailStatTracker;
import unnamed.EmailHelper;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ImageView backButton;
    private TextView defaultCameraView;
    private TextView shutterSoundView;
    private Switch shutterSoundSwitch;
    private Switch defaultCameraSwitch;
    private Group defaultCameraGroup;
    private boolean cameraGranted;
    private TextView contactUsView;
    private TextView supportView;
    private TextView privacyPolicyView;

    /**
     * Starts without NEW_TASK, so the context must be one that can start activities directly, such
     * as an Activity.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        defaultCameraView = (TextView) this.findViewById(R.id.default_camera);
        defaultCameraSwitch = (Switch) this.findViewById(R.id.default_camera_switch);
        defaultCameraView = (TextView) this.findViewById(R.id.default_camera);
        shutterSoundView = (TextView) this.findViewById(R.id.shutter_sound);
        shutterSoundSwitch = (Switch) this.findViewById(R.id.shutter_sound_switch);
        contactUsView = (TextView) this.findViewById(R.id.contact_us);
        supportView = (TextView) findViewById(R.id.support_us);
        defaultCameraGroup = (Group) findViewById(R.id.default_camera_group);
        privacyPolicyView = (TextView) findViewById(R.id.privacy_policy);
        // defaultCameraSwitch gets no listener; it only mirrors the state set in onResume, and
        // taps on the row text drive the flow.
        defaultCameraView.setOnClickListener(this);
        shutterSoundView.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
        supportView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        // The saved value is applied before the listener is attached, so the initial state is not
        // written back to CameraConfig or tracked as a change.
        shutterSoundSwitch.setChecked(CameraConfig.isShutterSoundOn());
        shutterSoundSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (defaultCameraView == v) {
            requestCameraPermission(true);
        } else if (shutterSoundView == v) {
            // Tapping the label flips the switch, which then goes through onCheckedChanged exactly
            // like a direct toggle.
            toggleSwitch(shutterSoundSwitch);
        } else if (contactUsView == v) {
            EmailHelper.sendEmail(this, "support@mail.example");
            DetailStatTracker.trackContactUs();
        } else if (supportView == v) {
            EventTracker2.event("setting_support_c").send();
            RateLauncher.showRate(this, "setting", 100L, true);
        } else if (privacyPolicyView == v) {
            AdManager.getInstance().openPrivacyPolicy(this);

        }
    }

    private void toggleSwitch(Switch aSwitch) {
        boolean checked = aSwitch.isChecked();
        aSwitch.setChecked(!checked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the app is default, the switch is checked and the group hidden; otherwise the group
        // is shown so the user can start the flow.
        if (isDefaultCameraSet()) {
            defaultCameraSwitch.setChecked(true);
            defaultCameraGroup.setVisibility(View.GONE);
        } else {
            defaultCameraSwitch.setChecked(false);
            defaultCameraGroup.setVisibility(View.VISIBLE);
        }
        updateSupportVisibility();
    }

    private void updateSupportVisibility() {
        // With no cached bean, a fetch is requested and the support row stays hidden until a later
        // resume finds the bean.
        RateBean rateBean = ConfigCenter.getInstance().getBean(408, RateBean.class);
        if (rateBean == null) {
            LogUtils.logWarn("GpReview", "bean == null");
            ConfigCenter.getInstance().requestConfig(408);
            supportView.setVisibility(View.GONE);
            return;
        }
        // The row is shown only when funSwitch is exactly 1; any other value hides it.
        if (rateBean.getFunSwitch() != 1) {
            LogUtils.logWarn("GpReview", "funSwitch != 1");
            supportView.setVisibility(View.GONE);
            return;
        }
        supportView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == shutterSoundSwitch) {
            // Persists and tracks the new state for both direct toggles and toggleSwitch.
            CameraConfig.setShutterSoundOn(isChecked);
            //update log
            DetailStatTracker.trackShutterSound(isChecked);
        }
    }

    private boolean isDefaultCameraSet() {
        return DefaultCameraHelper.isDefaultCamera(this);
    }

    private void requestCameraPermission(boolean isOnCLick) {
        cameraGranted =
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;
        // Holds at most CAMERA, so a non-empty list means the permission is missing.
        final List<String> permissions = new ArrayList<String>();
        if (!cameraGranted) {
            permissions.add(Manifest.permission.CAMERA);
        }

        // Prompting happens only for taps; a call from onRequestPermissionsResult with the
        // permission still missing skips both branches, so a denial opens nothing further.
        if (permissions.size() > 0 && isOnCLick) {
            String firstNeedPer = permissions.get(0);
            // The rationale check is false both before the first request and after the user chose
            // not to be asked again; in either case the app details settings screen opens instead
            // of the dialog.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(SettingActivity.this, firstNeedPer)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // If no activity handles the settings intent, the exception is ignored and the
                // screen stays as it is.
                try {
                    startActivity(intent);
                } catch (Exception ignore) {
                    // Do nothing
                }
            } else {
                ActivityCompat.requestPermissions(SettingActivity.this,
                        permissions.toArray(new String[permissions.size()]),

                        0);

            }
        } else if (cameraGranted) {
            DefaultCameraHelper.launchDefaultCameraChooser(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode and the result arrays are not read; the permission is checked again, and a
        // grant goes straight on to the chooser.
        requestCameraPermission(false);
    }

    @Override
    public String getPageName() {
        return "setting";
    }
}
