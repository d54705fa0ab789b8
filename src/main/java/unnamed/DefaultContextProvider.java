/*
 * Returns the given context unchanged and ignores the package name.
 */
package unnamed;

import android.content.Context;

public class DefaultContextProvider implements ContextProvider {
    @Override
    public Context createContext(Context packageContext, String packageName) {
        return packageContext;
    }
}
