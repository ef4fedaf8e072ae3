// Stand-in for the AdTiming SDK: only the members the adapters call, no ads are fetched.
package com.aiming.mdt;

import android.app.Activity;

import standin.AdNetworks;

public class AdtAds {
    public static volatile String appKey;
    private static volatile boolean init;

    public static boolean isInit() {
        return init;
    }

    public static void init(Activity activity, String appKey, Callback callback) {
        AdtAds.appKey = appKey;
        AdNetworks.post(() -> {
            init = true;
            callback.onSuccess();
        });
    }
}
