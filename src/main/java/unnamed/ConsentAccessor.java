package unnamed;

import android.content.Context;

/** The ad SDK's side of GDPR: whether GDPR applies (null while unknown) and the user's consent. */
public interface ConsentAccessor {
    /**
     * Boxed: null means not known yet, so check for null before unboxing.
     */
    Boolean queryGdprApplicable();

    void updateConsent(Context context, boolean isConsent);
}
