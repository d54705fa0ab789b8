package unnamed;

import android.content.Context;

/**
 * Makes the context under which a package's resources are used.
 */
public interface ContextProvider {
    Context createContext(Context packageContext, String packageName);
}
