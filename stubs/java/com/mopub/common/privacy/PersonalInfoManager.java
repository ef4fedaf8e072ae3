// Stand-in for the MoPub SDK: only the members the adapters call, no ads are fetched.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    /**
     * Null until consent is granted or revoked.
     */
    public volatile Boolean consentGranted;

    public void grantConsent() {
        consentGranted = true;
    }

    public void revokeConsent() {
        consentGranted = false;
    }
}
