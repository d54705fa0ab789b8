/*
 * Wraps one private SharedPreferences file, named by the caller or by a Kit's class name, and
 * hands out its editors. commit persists an editor's changes.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.services.persistence.PreferenceStore;

/**
 * Provides a means by which Fabric SDKs can store data
 */
public class SharedPreferenceStore implements PreferenceStore {
    private final Context context; private final SharedPreferences preferences; private final String preferenceName;
    
    public SharedPreferenceStore(Context context, String name) {
        // A null context is rejected at construction, so every later call can rely on preferences
        // being set.
        if(context == null) {
            throw new IllegalStateException("Cannot get directory before context has been set. Call Fabric.with() first");
        } else {
            this.context = context;
            this.preferenceName = name;
            this.preferences = this.context.getSharedPreferences(this.preferenceName, 0);
        }
    }

    @Deprecated
    public SharedPreferenceStore(Kit kit) {
        this(kit.getContext(), kit.getClass().getName());
    }

    @Override
    public SharedPreferences getPreferences() {
        return this.preferences;
    }

    @Override
    public SharedPreferences.Editor newEditor() {
        return this.preferences.edit();
    }

    @Override
    @TargetApi(9)
    public boolean commit(SharedPreferences.Editor editor) {
        // On API 9 and up the write goes through apply, which returns at once and writes in the
        // background, so true is returned without knowing the disk result. Older versions use the
        // blocking commit and return its result.
        return Build.VERSION.SDK_INT >= 9?this.save(editor):editor.commit();
    }

    @TargetApi(9)
    private boolean save(SharedPreferences.Editor editor) {
        editor.apply();

        return true;
    }
}
