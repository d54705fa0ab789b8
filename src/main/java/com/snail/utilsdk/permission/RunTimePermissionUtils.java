package com.snail.utilsdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import java.util.List;
import java.util.Set;

/**
 * 运行时权限自动化申请工具类
 */
public class RunTimePermissionUtils {

    /**
     * Shared state read by PermissionActivity; when it is null the activity closes at once.
     */
    private static RunTimePermissionUtils instance;

    private PermissionCallback permissionCallback;
    private ResultCallback resultCallback;
    private RationaleCallback rationaleCallback;
    private List<String> permissions;
    private List<String> grantedPermissions;
    private List<String> deniedPermissions;
    private Set<String> requestedPermissions;
    /**
     * Denied permissions for which the system no longer offers a rationale, filled by
     * classifyPermissions.
     */
    private List<String> permanentlyDeniedPermissions;

    /**
     * Indicate that the task of requesting permission is canceled.
     */
    private void cancelRequest() {
        if (resultCallback != null) {
            resultCallback.onCancel();
        }
    }

    /**
     * Call the callbacks to pass the result.
     *
     * @param context   the context.
     */
    private void checkPermissions(Activity context) {
        classifyPermissions(context);
        dispatchResult();
    }

    /**
     * Show a rationale to explain the permissions if needed.
     *
     * @param context the context.
     * @return true  if needs to show a rationale, otherwise false.
     */
    @TargetApi(23)
    private boolean showRationaleIfNeeded(Activity context) {
        // Only the first permission needing a rationale triggers the callback, and the callback is
        // cleared afterwards, so the rationale is offered at most once per callback.
        boolean isRationaleShown = false;
        if (rationaleCallback != null) {
            for (String permission : permissions) {
                if (context.shouldShowRequestPermissionRationale(permission)) {
                    classifyPermissions(context);

                    rationaleCallback.showRationale(
                            new RationaleCallback.RationaleToken() {

                            }
                    );
                    isRationaleShown = true;
                    break;
                }
            }
            rationaleCallback = null;
        }
        return isRationaleShown;
    }

    /**
     * Classify the permissions as grant, denied and denied permanently.
     *
     * @param context the context.
     */
    @TargetApi(23)
    private void classifyPermissions(Activity context) {
        // Clears the lists first, so every call starts from an empty classification.
        grantedPermissions.clear();
        deniedPermissions.clear();
        permanentlyDeniedPermissions.clear();
        for (String permission : permissions) {
            if (isGranted(context, permission)) {
                grantedPermissions.add(permission);
            } else {
                deniedPermissions.add(permission);

                // A denied permission for which the system asks for no rationale is counted as
                // permanently denied.
                if (!context.shouldShowRequestPermissionRationale(permission)) {
                    permanentlyDeniedPermissions.add(permission);
                }
            }
        }
    }

    /**
     * Dispatch the permission request result.
     */
    private void dispatchResult() {
        if (permissionCallback != null) {
            // All granted means nothing was asked for, or every permission asked for is in
            // grantedPermissions. Each callback is cleared after use, so it fires at
            // most once.
            if (permissions.size() == 0 || permissions.size() == grantedPermissions.size()) {
                permissionCallback.onAllGranted();
            } else if (!deniedPermissions.isEmpty()) {

                permissionCallback.onDenied();
            }

            permissionCallback = null;
        }

        if (resultCallback != null) {
            if (permissions.size() == 0 || permissions.size() == grantedPermissions.size()) {
                resultCallback.onGranted(grantedPermissions);
            } else if (!deniedPermissions.isEmpty()) {

                resultCallback.onPartiallyDenied(permanentlyDeniedPermissions, deniedPermissions);
            }

            resultCallback = null;
        }

        rationaleCallback = null;
    }


    /**
     * Return if the permission is granted or not.
     *
     * @param context    the context.
     * @param permission the required permission.
     * @return true granted, otherwise false.
     */
    private static boolean isGranted(Context context, String permission) {
        // Below API 23 permissions are granted at install, so every permission counts as granted.
        return Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The middleware for request permissions.
     */
    @TargetApi(23)
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            getWindow().addFlags(262160);

            // super.onCreate must run on both paths; an Activity that returns from onCreate
            // without calling it throws.
            if (instance == null) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            } else {
                super.onCreate(savedInstanceState);
            }

            // A rationale was shown instead of a request, so the activity closes without
            // requesting anything.
            if (instance.showRationaleIfNeeded(this)) {
                finish();
                return;
            }

            if (instance.permissions != null) {
                int size = instance.permissions.size();
                if (size > 0) {
                    // Request code 1; onRequestPermissionsResult does not read it.
                    requestPermissions(instance.permissions.toArray(new String[size]), 1);
                    instance.cancelRequest();
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(
                int requestCode,
                String[] permissions,
                int[] grantResults
        ) {
            // The result comes from the current permission state, not from the arrays passed in.
            instance.checkPermissions(this);
            finish();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Any touch closes the activity, and the event is consumed.
            finish();
            return true;
        }
    }


    /**
     * Callback for the result of the requested permissions.
     */
    public interface ResultCallback {

        /**
         * Calls when the permission is granted.
         *
         * @param grantedPermissions the granted permissions.
         */
        void onGranted(List<String> grantedPermissions);

        /**
         * Calls when part of the permissions are denied.
         *
         * @param permanentDenied denied and never ask again permissions.
         * @param denied          denied permissions.
         */
        void onPartiallyDenied(List<String> permanentDenied, List<String> denied);

        /**
         * Calls when the permissions request is canceled.
         */
        void onCancel();
    }

    /**
     * Callback for the result of the functions.
     */
    public interface PermissionCallback {

        /**
         * All permission has been granted
         */
        void onAllGranted();

        /**
         * At least one permission has been denied
         */
        void onDenied();
    }

    /**
     * Callback for showing rationale to users.
     */
    public interface RationaleCallback {

        /**
         * show rationale to explain permission.
         */
        void showRationale(RationaleToken token);

        /**
         * A token for rationale callback to notify the permission request proceeding.
         */
        interface RationaleToken {

        }
    }

}
