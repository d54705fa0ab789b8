package unnamed;

import android.app.Activity;

/** The app's side of GDPR: whether the policy was shown, the consent dialog and the privacy page. */
public interface GdprHandler {
    /**
     * Answers only whether the policy was shown, not whether consent was given.
     */
    boolean isPolicyDisplayed();

    void showConsent(Activity activity);

    void showPrivacy(Activity activity);
}
