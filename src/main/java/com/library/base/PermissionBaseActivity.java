/*
 * Lets subclass activities declare the runtime permissions they need and reacts as those
 * permissions are granted or revoked. The subclass supplies the list through onCenterClick, and
 * checkAndRequestPermissions compares it with the granted state. That method reports changes
 * through onPermissionStateChanged and, when asked to, requests the missing permissions or opens
 * the app's settings page. It runs with requests enabled in onCreate, and without them on every
 * resume after the first and after each permission result. In the second mode, a missing
 * permission shows a ConfirmDialog whose positive button retries with requests, while full grant
 * hides that dialog.
 */
package com.library.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.module.AppApplication;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import unnamed.ConfirmDialog;

/**
 * 为了方便Activity申请必要权限的管理类
 */

public abstract class PermissionBaseActivity extends BaseActivity {
    /**
     * Replaced in onCreate by the subclass's list; every check walks it in order.
     */
    private List<String> permissions = new ArrayList<>();
    private ConfirmDialog permissionDialog;
    /**
     * Starts false, so a first check with missing permissions does not report false, while a first
     * check with everything granted reports true.
     */
    private boolean allPermissionsGranted;
    /**
     * onCreate has just run a check, so the first resume skips a second one.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = onCenterClick();
        checkAndRequestPermissions(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!firstResume) {
            checkAndRequestPermissions(false);
        }

        firstResume = false;
    }


    /**
     * The dialog is built once and reused; its positive button re-runs the check with requests
     * enabled, and the negative button has no action attached.
     */
    private void cancelCapture() {
        if (permissionDialog == null) {
            permissionDialog = new ConfirmDialog(this);
            permissionDialog.setTitle(R.string.dialog_title);
            permissionDialog.setMessage(getPermissionRationaleMessage());
            permissionDialog.setNegativeButton(R.string.dialog_btn_no, null);
            permissionDialog.setPositiveButton(R.string.dialog_btn_yes, new Function1() {
                @Override
                public Object invoke(Object o) {
                    return onClick((View) o);
                }

                public Unit onClick(View v) {
                    PermissionBaseActivity.this.checkAndRequestPermissions(true);
                    return null;
                }
            });
        }
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    // 关闭弹窗
    private void finishCapture() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.hide();
        }
    }

    /**
     * Uses the application context, so it can be called without an activity instance.
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppApplication.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected abstract List<String> onCenterClick();

    protected abstract int getPermissionRationaleMessage();

    protected abstract void onPermissionStateChanged(boolean granted);


    // 检查申请动态权限，申请引导弹窗的管控
    protected void checkAndRequestPermissions(boolean showRequest) {
        List<String> waitPermissions = new ArrayList<>();
        boolean hasPermission = true;
        // Collects every listed permission that is not granted; only this list decides the
        // outcome.
        for (int index = 0; index < permissions.size(); index++) {
            String permission = permissions.get(index);
            hasPermission = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                waitPermissions.add(permission);
            }
        }

        // 无需申请权限
        if (waitPermissions.size() == 0) {
            // 是否从动态权限弹窗关闭
            if (!showRequest) {
                // Reached from a resume or a permission result, so any rationale dialog still
                // showing is hidden.
                finishCapture();
            }
            if (!allPermissionsGranted) {
                onPermissionStateChanged(true);
            }
        } else {
            // Without a request, a missing permission is reported to the user through the dialog
            // instead.
            if (!showRequest) {
                cancelCapture();
            }

            if (allPermissionsGranted) {
                onPermissionStateChanged(false);
            }
        }

        // Stored so the next call can report only changes, for example from all granted to one
        // missing.
        allPermissionsGranted = waitPermissions.size() == 0;

        if (waitPermissions.size() > 0 && showRequest) {
            // Settings are opened only once the dialog exists and the system gives no rationale
            // for the first missing permission, the case where a request would be refused without
            // prompting; only that first entry is checked.
            if (permissionDialog != null && !ActivityCompat.shouldShowRequestPermissionRationale(this, waitPermissions.get(0))) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                try {
                    // A failure to start the settings screen is ignored, and nothing else is
                    // attempted.
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                // Request code 0; the answer arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, waitPermissions.toArray(new String[0]), 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks without requesting, so a denial shows the dialog rather than prompting again
        // in a loop; the request code and result arrays are not used.
        checkAndRequestPermissions(false);
    }
}
