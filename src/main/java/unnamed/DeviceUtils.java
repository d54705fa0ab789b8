/*
 * Device and process queries. getNetworkType2 classifies the current connection as WIFI, 2G, 3G,
 * 4G or OTHER, and first asks hasPermission whether network-state access is granted. isMainProcess
 * and isNamedProcess compare a name against getCurrentProcessName, which finds this process's
 * entry among the running app processes by pid.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.snail.statics.SnailStaticsAPI;
import com.snail.utilsdk.LogUtils;

public class DeviceUtils {
    public static String getNetworkType2(Context context) {
        // Without network-state permission no lookup is tried and the answer is OTHER.
        if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            return "OTHER";
        } else {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
            if (cm != null) {
                // Wi-Fi that is connected or still connecting takes precedence over any cellular
                // type.
                NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                    return "WIFI";
                }
            }

            TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
            // Any type not listed below, including unknown, falls to OTHER. HSUPA is handled in
            // its own case but gives the same 3G.
            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return "OTHER";
            }
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (pm != null && packageName != null) {
                // Checks the permission for this app's own package. A denied result logs a
                // manifest hint when logging is on.
                int permState = pm.checkPermission(permission, packageName);
                if (permState != PackageManager.PERMISSION_GRANTED) {
                    if (LogUtils.isLogEnabled()) {
                        LogUtils.logDebug(SnailStaticsAPI.sTAG,
                                "You can fix this by adding the following to your AndroidManifest.xml file:\n" + "<uses-permission android:name=\"" + permission + "\" />");
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                if (LogUtils.isLogEnabled()) {
                    LogUtils.logDebug(SnailStaticsAPI.sTAG,
                            "Can't auto configuration when using a Context with null packageManager or packageName");
                }
                return false;
            }
        } catch (Exception e) {
            // Any exception, such as a failing package manager call, is printed and reported as
            // not granted.
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMainProcess(Context context) {
        String processName = getCurrentProcessName(context.getApplicationContext());
        // An app's default process is named after its package, so this is true only in that
        // process. A null name from getCurrentProcessName gives false.
        return context.getPackageName().equals(processName);
    }

    public static boolean isNamedProcess(Context context, String which) {
        // A null or empty name never matches.
        if (TextUtils.isEmpty(which)) return false;
        String processName = getCurrentProcessName(context.getApplicationContext());
        return which.equals(processName);
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) return null;
            // If no running entry has this pid, the method returns null. A null list from
            // getRunningAppProcesses throws inside the loop and is caught, which also yields null.
            for (android.app.ActivityManager.RunningAppProcessInfo process :
                    manager.getRunningAppProcesses()) {
                if (process != null && process.pid == pid) {
                    return process.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
