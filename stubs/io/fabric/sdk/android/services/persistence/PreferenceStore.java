// Stand-in for Fabric's PreferenceStore (Fabric is not served): where a kit keeps its preferences.
package io.fabric.sdk.android.services.persistence;

import android.content.SharedPreferences;

public interface PreferenceStore {
    SharedPreferences getPreferences();

    SharedPreferences.Editor newEditor();

    boolean commit(SharedPreferences.Editor editor);
}
