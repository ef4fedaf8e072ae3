package com.tellerix.networking;

/**
 * Device values kept when the SDK initializes.
 */
public final class Params {
    public static volatile String DEVICE_UID;
    public static volatile String USER_AGENT;

    private Params() {
    }
}
