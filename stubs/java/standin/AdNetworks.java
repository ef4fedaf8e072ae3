// Stand-in support shared by the ad network SDK stand-ins in stubs/java: no real network is contacted.
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdNetworks {
    /**
     * Ad unit keys that get no fill. Only a test's or the example's own call adds to it.
     */
    public static final Set<String> NO_FILL = ConcurrentHashMap.newKeySet();
    private static volatile Runnable click;
    private static volatile Runnable close;

    private AdNetworks() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Reports a load on the main looper: filled unless the unit key is in NO_FILL.
     */
    public static void load(String unitKey, Runnable loaded, Runnable failed) {
        post(NO_FILL.contains(unitKey) ? failed : loaded);
    }

    /**
     * Remembers what the user's click and close do on the ad just shown.
     */
    public static void shown(Runnable onClick, Runnable onClose) {
        click = onClick;
        close = onClose;
    }

    /**
     * Acts as the user of the ad last shown.
     */
    public static void click() {
        click.run();
    }

    public static void close() {
        close.run();
    }
}
