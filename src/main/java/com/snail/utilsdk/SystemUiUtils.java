package com.snail.utilsdk;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class SystemUiUtils {

    /**
     * With apply true, hides the status and navigation bars in sticky immersive mode (API 19 and
     * up); the bars come back over the content on a swipe and hide again by themselves. With
     * apply false nothing changes, so a caller may pass its focus or bar state straight in.
     */
    public static void applyImmersiveMode(Activity activity, boolean apply) {
        // API 19 is the first level with SYSTEM_UI_FLAG_IMMERSIVE_STICKY.
        if (!apply || Build.VERSION.SDK_INT < 19) {
            return;
        }
        // The LAYOUT flags keep the content laid out at full size, so it does not jump when the
        // bars show or hide.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
