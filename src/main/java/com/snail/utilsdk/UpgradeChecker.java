package com.snail.utilsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Questions about installed packages: this app's update state, other apps, resources by name.
 */
public class UpgradeChecker {

    /**
     * Resource types in the order of the R classes, so an index names a type: 11 is "layout".
     */
    private static final String[] RES_TYPES = {"anim", "animator", "array", "attr", "bool", "color",
            "dimen", "drawable", "id", "integer", "interpolator", "layout", "menu", "mipmap", "plurals",
            "raw", "string", "style", "xml"};

    /**
     * True when the app was updated after its first install.
     */
    public static boolean isUpgradeUser(Context context, PackageInfo packageInfo) {
        // The two times are equal on a fresh install; uninstalling and installing again resets
        // firstInstallTime.
        return packageInfo.lastUpdateTime > packageInfo.firstInstallTime;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The id of this app's resource with the given name and type index (see RES_TYPES), or 0 when
     * there is none.
     */
    public static int getResourceId(Context context, String name, int type) {
        // An index outside RES_TYPES gives 0, the same as a missing resource. Reordering RES_TYPES
        // changes what every index passed in means.
        if (type < 0 || type >= RES_TYPES.length) {
            return 0;
        }
        // getIdentifier gives 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, RES_TYPES[type], context.getPackageName());
    }
}
