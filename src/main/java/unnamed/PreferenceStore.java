package unnamed;

import android.content.SharedPreferences;

/**
 * A storage interface for reading and writing arbitrary preference values.
 */
public interface PreferenceStore {

    /**
     * Returns a preference object that stores arbitrary preference values.
     */
    public SharedPreferences getPreferences();

    /**
     * Commits the Editor's edits.
     */
    public boolean commit(SharedPreferences.Editor editor);

    /**
     * Returns an editor for the preference values.
     *
     * @return A SharedPreferences.Editor instance
     */
    public SharedPreferences.Editor newEditor();

}
