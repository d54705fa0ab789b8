package unnamed;

import android.content.Context;

public class ConsentProvider implements ConsentAccessor {

    /**
     * Each call creates a new stateless provider that forwards to AdHelper.
     */
    public static ConsentAccessor create() {
        return new ConsentProvider();
    }

    @Override
    public Boolean queryGdprApplicable() {
        return AdHelper.isGdprApplicable();
    }

    @Override
    public void updateConsent(Context context, boolean isConsent) {
        AdHelper.setUserConsent(context, isConsent);
    }
}
