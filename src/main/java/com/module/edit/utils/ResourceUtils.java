/*
 * Reads application info and resources from an APK file path through reflection on platform
 * classes, then looks up resource values by name. parseApplicationInfo picks the PackageParser
 * constructor and parsePackage signature by SDK level. createResources points a new AssetManager
 * at the APK and wraps it in Resources using the calling context's display metrics and
 * configuration. The getters resolve an identifier with getIdentifier and return 0 or null on any
 * failure, so a missing resource looks the same as a zero value.
 */
package com.module.edit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Method;

public class ResourceUtils {

    // Parses an APK file through the hidden PackageParser API.
    public static ApplicationInfo parseApplicationInfo(String packagePath) {
        if (TextUtils.isEmpty(packagePath)) {
            return null;
        }
        ApplicationInfo info = null;
        try {
            Class<?> cls = Class.forName("android.content.pm.PackageParser");
            Object packageParser = null;
            Object packageObj = null;
            // Below API 21, the parser takes the path in its constructor and parsePackage takes
            // the file, the path, default display metrics and flags 0; from API 21 on, the
            // no-argument constructor and the (File, int) overload are used.
            if (Build.VERSION.SDK_INT < 21) {
                packageParser = cls.getConstructor(String.class).newInstance(packagePath);
                Method method = cls.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, Integer.TYPE);
                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();
                packageObj = method.invoke(packageParser, new File(packagePath), packagePath, metrics, 0);
            } else {
                packageParser = cls.getConstructor(new Class[0]).newInstance(new Object[0]);
                Method method = cls.getDeclaredMethod("parsePackage", File.class, int.class);
                packageObj = method.invoke(packageParser, new File(packagePath), 0);
            }
            // If parsePackage returned null, the resulting NullPointerException is caught below
            // and the method returns null.
            info = (ApplicationInfo) packageObj.getClass().getDeclaredField("applicationInfo").get(packageObj);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return info;
    }

    // Builds a Resources object backed by the assets of the given APK path.
    public static Resources createResources(Context ctx, String apkPath) throws Exception {
        // Unlike parseApplicationInfo, an empty path here throws instead of returning null.
        if (TextUtils.isEmpty(apkPath)) {
            throw new Exception("package path is empty");
        }

        Resources srcRes = null;

        try {
            Class<?> cls = Class.forName("android.content.res.AssetManager");
            Object assetManager = cls.getConstructor().newInstance();
            Method addAssetPath = cls.getDeclaredMethod("addAssetPath", new Class[]{String.class});
            addAssetPath.invoke(assetManager, new Object[]{apkPath});
            Resources oriRes = ctx.getResources();
            // The constructor is looked up by the runtime classes of the metrics and configuration
            // objects taken from the context.
            srcRes = Resources.class.getConstructor(new Class[]{assetManager.getClass(), oriRes.getDisplayMetrics().getClass(), oriRes.getConfiguration().getClass()})
                .newInstance(new Object[]{assetManager,
                    oriRes.getDisplayMetrics(),
                    oriRes.getConfiguration()});
        } catch (Exception ex) {
            // Any reflection failure is rethrown as a plain Exception that carries only the
            // message, so the original type and stack trace are lost.
            throw new Exception(ex.getMessage());
        }
        return srcRes;
    }

    public static int getIntegerResource(Resources res, String name, String packageName) {
        if (res != null) {
            try {
                // getIdentifier yields 0 for an unknown name, getInteger(0) then throws, and the
                // catch turns that into a return value of 0.
                int id = res.getIdentifier(name, "integer", packageName);
                return res.getInteger(id);
            } catch (Throwable ignored) {
            }
        }
        return 0;
    }

    public static String getStringResource(Resources res, String name, String packageName) {
        if (res != null) {
            try {
                int id = res.getIdentifier(name, "string", packageName);
                return res.getString(id);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static String[] getStringArrayResource(Resources res, String name, String packageName) {
        if (res != null) {
            try {
                int id = res.getIdentifier(name, "array", packageName);
                return res.getStringArray(id);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static float getDimensionResource(Resources res, String name, String packageName) {
        if (res != null) {
            try {
                int id = res.getIdentifier(name, "dimen", packageName);
                return res.getDimension(id);
            } catch (Throwable ignored) {
            }
        }
        return 0;
    }

    public static int getResourceId(Resources res, String name, String type, String packageName) {
        if (res != null) {
            try {
                // An unknown name also yields 0, the same value returned when res is null.
                return res.getIdentifier(name, type, packageName);
            } catch (Throwable ignored) {
            }
        }
        return 0;
    }
}
