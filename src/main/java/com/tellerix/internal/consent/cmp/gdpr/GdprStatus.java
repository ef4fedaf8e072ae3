/*
 * Maps each GDPR consent status to a string code: fromValue looks it up by code ("1" gives
 * CMPGDPREnabled, and an unmatched or null code gives null), while parse looks it up by constant
 * name.
 */
package com.tellerix.internal.consent.cmp.gdpr;

public enum GdprStatus {
    CMPGDPRUnknown("-1"),
    CMPGDPRDisabled("0"),
    CMPGDPREnabled("1");

    private final String value;

    GdprStatus(String value) {
        this.value = value;
    }


    public static GdprStatus fromValue(String value) {
        for (int i=0;i<GdprStatus.values().length;i++) {
            GdprStatus status = GdprStatus.values()[i];
            if(status.value.equals(value)) {
                return status;
            }
        }

        return null;
    }

    /**
     * Matches the constant name, not the code, and throws for an unknown name.
     */
    public static GdprStatus parse(String code) {
        return Enum.valueOf(GdprStatus.class, code);
    }

    public String getValue() {
        return this.value;
    }
}
