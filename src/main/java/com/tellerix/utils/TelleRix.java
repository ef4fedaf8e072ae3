/*
 * Static entry point that delegates every call to one SdkController created when the class loads,
 * so all callers share its state. initialize, cache, show and setAdListener log after delegating,
 * and cache and show also send numbered log events. isAdLoaded, showConsentDialog and
 * setLogListener delegate without logging. The private constructor blocks instantiation.
 */
package com.tellerix.utils;

import android.app.Activity;
import android.content.Context;

import com.tellerix.logs.LogListener;
import com.tellerix.logs.Logger;
import com.tellerix.sdk.CaramelAdListener;
import com.tellerix.sdk.ConsentDialogListener;

public final class TelleRix {
    private static SdkController controller = new SdkController();
    private static Logger log = Logger.getLogger(TelleRix.class);

    private TelleRix() {
    }

    public static void initialize(Context context) {
        controller.initialize(context);
        log.log("initialized");
    }

    public static void cache(Activity activity) {
        controller.cache(activity);
        log.log("cache");
        log.send(30, "cache");
    }

    public static void show() {
        controller.show();
        log.log("show");
        log.send(31, "show");
    }

    public static boolean isAdLoaded() {
        return controller.isAdLoaded();
    }

    public static void setAdListener(CaramelAdListener adListener) {
        controller.setAdListener(adListener);
        log.log("set ads listener");
    }

    public static void showConsentDialog(Context context, boolean force, ConsentDialogListener listener) {
        controller.showConsentDialog(context, force, listener);
    }

    public static void setLogListener(LogListener logListener) {
        controller.setLogListener(logListener);
    }
}
