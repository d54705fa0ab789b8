package com.snail.utilsdk;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Device and user identifiers sent with requests and stats. An id that cannot be read is "".
 */
public class DeviceIds {

    /**
     * The SDKs need Android 2.3 (API 9) or later.
     */
    public static boolean sdkVersionSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    private static final String PREFS = "st_device_ids";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_CONSENT = "user_consent";

    private static final String AID_SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String AID_SERVICE_PACKAGE = "com.google.android.gms";
    private static final String AID_SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Only a non-empty id is kept, so a failed read is tried again on the next call.
     */
    private static String googleAid;

    public static String getImsi(Context context) {
        // Checked first so that without the permission the telephony service is not touched.
        if (!canReadPhoneState(context)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId gives null when there is no SIM, which becomes "".
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            // Android 10 and later keep it for privileged apps.
            return "";
        }
    }

    public static String getImei(Context context) {
        if (!canReadPhoneState(context)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The same Android 10 rule as for the IMSI applies to the device id.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // Since Android 8 this value differs per app signing key and per user.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * A random id made on the first call and kept in this app's preferences from then on.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = prefs(context);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            // apply() updates the in-memory preferences at once, and synchronized keeps two
            // threads from creating two different ids.
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * The Google advertising id, asked of Google Play services' id service and kept for the
     * process once read. On the main thread only a kept id is returned, since the service answers
     * on that thread; "" when there is none yet, or no Play services.
     */
    public static String getGoogleAid(Context context) {
        if (googleAid != null) {
            return googleAid;
        }
        // Binding completes through onServiceConnected on the main thread, so waiting for it here
        // would block that thread for the full 2 s and never connect.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return "";
        }
        String id = readAdvertisingId(context.getApplicationContext());
        // An empty reply is not cached, so the next call asks again.
        if (id == null || id.length() == 0) {
            return "";
        }
        googleAid = id;
        return id;
    }

    /**
     * Keeps the user's answer to the personal data consent.
     */
    public static void saveConsent(Context context, boolean consent) {
        // apply() writes to disk later; the value is in memory at once.
        prefs(context).edit().putBoolean(KEY_CONSENT, consent).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // The application context, so an Activity may be passed without being held.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean canReadPhoneState(Context context) {
        // During an IPC call this checks the calling process as well, not only this app.
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static String readAdvertisingId(Context context) {
        Intent intent = new Intent(AID_SERVICE_ACTION);
        intent.setPackage(AID_SERVICE_PACKAGE);
        // Without Play services no component answers the action, so there is nothing to bind.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return null;
        }
        // Capacity 1: only the first binder is kept, and a later offer returns false instead of
        // blocking the main thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            // Waits at most 2 s for the connection; null means it timed out.
            IBinder binder = binders.poll(2, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // Transaction 1 of the id service returns the id as a string.
                data.writeInterfaceToken(AID_SERVICE_DESCRIPTOR);
                binder.transact(1, data, reply, 0);
                // Rethrows an exception the service wrote into the reply; it is caught below and
                // becomes null.
                reply.readException();
                return reply.readString();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (InterruptedException | RemoteException | RuntimeException e) {
            return null;
        } finally {
            // Runs on every path after a successful bind, including a timeout, so the connection
            // is always released.
            context.unbindService(connection);
        }
    }
}
