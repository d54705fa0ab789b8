/*
 * Finds the current process's name by matching its pid in ActivityManager's list of running app
 * processes. isMainProcess treats the process as main when that name equals the package name. No
 * service, no match, or any exception gives null, and isMainProcess turns a null name into false.
 */
package com.snail.utilsdk;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtil {

    /**
     * 判断进程是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context.getApplicationContext());
        String packageName = context.getPackageName();
        // Comparing from packageName avoids calling equals on a null processName.
        return packageName.equals(processName);
    }

    public static String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process != null && process.pid == pid) {
                    return process.processName;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
