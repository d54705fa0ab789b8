package com.snail.utilsdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * The installed version code of the package, or 0 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // versionCode is an int; on newer platforms it is the low 32 bits of the long version
            // code.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
