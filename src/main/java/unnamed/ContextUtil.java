/*
 * Returns the given context unchanged; the package name is ignored.
 */
package unnamed;

import android.content.Context;

public class ContextUtil {

    public static Context wrapContext(final Context context, final String packageName) {
        return context;
    }
}
