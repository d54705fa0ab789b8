package com.snail.utilsdk;

import android.content.Context;
import android.content.res.Resources;

public class StatusBarUtils {

    /**
     * The system's status_bar_height dimension in pixels, or 0 when the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looked up by name because this dimension is not public in android.R.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
