package unnamed;

import android.app.Activity;
import android.content.Context;

import com.st.adsdk.AdItem;
import com.st.adsdk.NActivity;

/** Makes the AdItems of module loads, with the context loaders need: the current activity if there is one. */
public class AdLoader {
    private final Context context;

    public AdLoader(Context context) {
        this.context = context;
    }

    public AdItem createItem(int moduleId, AdCallback callback) {
        // The current activity is preferred. The stored context is used only when no activity is
        // set.
        Activity activity = NActivity.getCurrentActivity();
        return new AdItem(activity != null ? activity : context, moduleId, callback);
    }
}
