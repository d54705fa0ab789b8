/*
 * Checks and tries to set which app handles the STILL_IMAGE_CAMERA_SECURE action. The app counts
 * as default only when two lookups both name its own package: the last chosen activity, read by
 * reflection on the hidden IPackageManager, and a normal PackageManager resolve.
 * launchDefaultCameraChooser records CameraPreviewActivity as the last choice when the app is not
 * default yet, then always hands off to DefaultSetCameraActivity.
 */
package com.module.setting;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.module.camera.controller.CameraPreviewActivity;

import java.lang.reflect.Method;

/**
 * Helper that lets the Camera make itself the default still image camera.
 */
public class DefaultCameraHelper {
    /**
     * Action string used by every lookup and write here; DefaultSetCameraActivity keeps its own
     * copy of the same value.
     */
    private static final String CAMERA_SECURE_CALM =
            "android.media.action.STILL_IMAGE_CAMERA_SECURE";

    /**
     * Reads the last chosen activity for the action by reflection, using default-only matching.
     * Any failure ends in the catch and gives an empty result that no package name equals. This
     * includes a missing hidden class or method, or a null ResolveInfo that makes
     * result.activityInfo throw.
     */
    @SuppressLint("WrongConstant")
    private static String getLastChosenPackageName(Context context) {
        ContentResolver cr = context.getContentResolver();
        Intent intent = new Intent(CAMERA_SECURE_CALM);
        // The query has no explicit component and the exclude-from-recents flag cleared, so only
        // the action and its resolved type are matched.
        intent.setComponent(null);
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        try {
            Class<?> appGlobalsClz = Class.forName("android.app.AppGlobals");
            Method getPackageManagerMtd = appGlobalsClz.getMethod("getPackageManager");
            Object packageManager = getPackageManagerMtd.invoke(appGlobalsClz);
            Class<?> pkgManangerCompatClz = Class.forName("android.content.pm.IPackageManager");
            Method getLastChosenMtd = pkgManangerCompatClz.getMethod("getLastChosenActivity",
                    Intent.class, String.class, int.class);

            ResolveInfo result = (ResolveInfo) getLastChosenMtd.invoke(packageManager,
                    intent, intent.resolveTypeIfNeeded(cr), PackageManager.MATCH_DEFAULT_ONLY);

            return result.activityInfo.packageName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The reflective check runs first, and && skips the resolve when it already fails; a failure
     * in either gives false.
     */
    public static boolean isDefaultCamera(Context context) {
        return (TextUtils.equals(context.getPackageName(),
                getLastChosenPackageName(context)))
                && isResolvedToThisApp(context);
    }

    /**
     * Records this app as the last chosen still image camera if it is not the
     * default yet, then starts {@link DefaultSetCameraActivity}.
     */
    @SuppressLint("WrongConstant")
    public static void launchDefaultCameraChooser(Context context) {
        // When the app is already default the write is skipped, but DefaultSetCameraActivity is
        // still started below.
        if (!isDefaultCamera(context)) {

            Intent chooseIntent = new Intent();
            chooseIntent.setAction(CAMERA_SECURE_CALM);

            try {
                ContentResolver cr = context.getContentResolver();
                String type = chooseIntent.resolveTypeIfNeeded(cr);

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(CAMERA_SECURE_CALM);

                Class<?> appGlobalsClz = Class.forName("android.app.AppGlobals");
                Method getPackageManagerMtd = appGlobalsClz.getMethod("getPackageManager");
                Object packageManager = getPackageManagerMtd.invoke(appGlobalsClz);
                Class<?> pkgManangerCompatClz = Class.forName("android.content.pm.IPackageManager");
                Method setLastChosenMtd = pkgManangerCompatClz.getMethod("setLastChosenActivity",
                        Intent.class, String.class, int.class, IntentFilter.class,
                        int.class, ComponentName.class);
                int match = IntentFilter.MATCH_CATEGORY_EMPTY | IntentFilter.MATCH_ADJUSTMENT_NORMAL;
                // Records CameraPreviewActivity as the last choice; the filter holds only the
                // action, and a platform rejection throws into the catch.
                setLastChosenMtd.invoke(packageManager, chooseIntent, type,
                        PackageManager.MATCH_DEFAULT_ONLY, intentFilter, match,
                        new ComponentName(context, CameraPreviewActivity.class));

            } catch (Exception e) {
                new StringBuilder("error message: ").append(e.getMessage());
            }
        }
        Intent startIntent = new Intent(context, DefaultSetCameraActivity.class);
        // NEW_TASK lets this start work from a non-Activity context such as the application
        // context.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }


    /**
     * Returns whether the Still Image Camera intent resolves to this app.
     */
    private static boolean isResolvedToThisApp(Context context) {
        try {
            Intent intent = new Intent(CAMERA_SECURE_CALM);
            PackageManager manager = context.getPackageManager();
            // A null result when nothing matches and any exception both give false.
            ResolveInfo info = manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            return ((info != null) &&
                    TextUtils.equals(context.getPackageName(), info.activityInfo.packageName));
        } catch (Exception e) {
            return false;
        }
    }

}
