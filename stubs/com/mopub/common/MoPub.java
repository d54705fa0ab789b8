// Stand-in for MoPub's com.mopub.common.MoPub (MoPub SDK, not served): initialisation and the consent manager.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

import adstandin.AdFill;

public class MoPub {
    private static PersonalInfoManager personalInfoManager;

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    /**
     * An empty body here, unlike MoPub, which passes the activity's creation on to its lifecycle
     * listeners.
     */
    public static void onCreate(Activity activity) {
    }

    /**
     * The configuration and its ad unit are ignored.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        personalInfoManager = new PersonalInfoManager(context);
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }
}
