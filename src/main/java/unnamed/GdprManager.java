/*
 * Process-wide singleton that exposes the consent and privacy calls of com.st.gdpr.GdprManager
 * through the GdprHandler interface. The two calls that show UI first make sure AdManager is
 * initialized.
 */
package unnamed;

import android.app.Activity;

public class GdprManager implements GdprHandler {

    private static volatile GdprManager instance;

    /**
     * Double-checked locking; the volatile field lets the first, unlocked null check see a fully
     * built instance.
     */
    public static GdprHandler getInstance() {
        if (instance == null) {
            synchronized (GdprManager.class) {
                if (instance == null) {
                    instance = new GdprManager();
                }
            }
        }
        return instance;
    }

    private GdprManager() {
    }

    @Override
    public boolean isPolicyDisplayed() {
        return com.st.gdpr.GdprManager.isPolicyShown();
    }

    @Override
    public void showConsent(Activity activity) {
        // Initialization runs before the consent UI is shown.
        AdManager.ensureInitialized();
        com.st.gdpr.GdprManager.showConsentIfNeeded(activity);
    }

    @Override
    public void showPrivacy(Activity activity) {
        AdManager.ensureInitialized();
        com.st.gdpr.GdprManager.openPrivacyPage(activity);
    }
}
