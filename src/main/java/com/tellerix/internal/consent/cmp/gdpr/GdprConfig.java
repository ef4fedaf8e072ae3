package com.tellerix.internal.consent.cmp.gdpr;

/**
 * What a CMP hands to the networks: the GDPR status, the CMP's address and the consent string,
 * which may be null.
 */
public class GdprConfig {
    public final GdprStatus status;
    public final String cmpUrl;
    public final String consentString;

    public GdprConfig(GdprStatus status, String cmpUrl, String consentString) {
        this.status = status;
        this.cmpUrl = cmpUrl;
        this.consentString = consentString;
    }
}
