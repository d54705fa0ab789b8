// Stand-in for MoPub's com.mopub.common.privacy.PersonalInfoManager (MoPub SDK, not served): the consent state
// kept in memory; GDPR applicability is unknown (null) as before MoPub has asked its server.
package com.mopub.common.privacy;

import android.content.Context;

public class PersonalInfoManager {
    private boolean consent;

    public PersonalInfoManager(Context context) {
    }

    public boolean canCollectPersonalInformation() {
        return consent;
    }

    public void grantConsent() {
        consent = true;
    }

    public void revokeConsent() {
        consent = false;
    }

    public Boolean gdprApplies() {
        return null;
    }
}
