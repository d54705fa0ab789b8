package com.st.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.snail.utilsdk.ConfigUtils;

import org.json.JSONObject;

import unnamed.AdManager2;
import unnamed.AdmobCounter;

/**
 * The core of the ad SDK as the base SDK's bridge drives it: starts the SDK-internal load manager
 * (AdManager2), ends it on demand, and answers whether the app runs in the background, whether the display
 * filters report their steps ("ad.statisticStep" of the app config) and the daily limit of AdMob ads.
 */
public class CoreAdController {
    private static Context appContext;

    /** Probed by CoreAdBridge (Class.forName(..).newInstance()) to tell whether the core is present. */
    public CoreAdController() {
    }

    public static void startAd(Context context, Application application) {
        // Stored first so that needStatisticStep can read the app config once the core has
        // started.
        appContext = context.getApplicationContext();
        // Enabling before init lets loads run again after an earlier setForceFinish.
        AdManager2.getInstance().setEnabled(true);
        AdManager2.getInstance().init(appContext);
    }

    /** Ends the core: loads are refused from now on until the next start. */
    public static void setForceFinish() {
        AdManager2.getInstance().setEnabled(false);
    }

    /** Whether no process of the app runs in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity service or process list counts as background.
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // Only this process's entry decides. If no entry matches, the app also counts as in
            // the background.
            if (info.pid == Process.myPid()) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    public static boolean needStatisticStep() {
        // Before startAd there is no context, so steps are not reported.
        if (appContext == null) {
            return false;
        }
        JSONObject ad = ConfigUtils.getConfig(appContext).optJSONObject("ad");
        // A missing "ad" object or "statisticStep" key also means no reporting.
        return ad != null && ad.optBoolean("statisticStep", false);
    }

    public static int getLimitCount() {
        return AdmobCounter.getLimit();
    }
}
