/*
 * Base for each network interstitial adapter. start stores a weak Activity reference and, on the
 * UI thread, records the unit, calls initSdk with the network key and then loadUnit with the unit
 * key. Subclasses call the package-private notify methods from their SDK callbacks. These pass the
 * stored unit to the Listener and send log events for load, open and failure.
 */
package com.tellerix.internal.interstitial;

import android.app.Activity;
import android.content.Context;

import com.tellerix.logs.Logger;
import com.tellerix.model.Network;
import com.tellerix.model.Unit;

import java.lang.ref.WeakReference;

public abstract class InterstitialAdapter {
    /**
     * Set inside the UI-thread runnable, so notify calls report a null unit until start's runnable
     * has run.
     */
    protected Unit unit;
    private final Network network;
    private WeakReference<Activity> activityRef;
    private Logger logger = Logger.getLogger(getClass());
    private final Listener listener;

    InterstitialAdapter(Network network, Listener listener) {
        this.listener = listener;
        this.network = network;
    }

    final void notifyClicked() {
        if (listener != null) {
            listener.onClicked(unit);
        }
    }

    final void notifyClosed() {
        if (listener != null) {
            listener.onClosed(unit);
        }
    }

    final void notifyFailed(int errorCode) {
        listener.onFailed(unit);
        logger.send(41, getClass().getName() + " ad failed");
    }

    final void notifyLoaded() {
        if (listener != null) {
            listener.onLoaded(unit);
        }
        logger.send(38, "ad loaded");
    }

    final void notifyOpened() {
        if (listener != null) {
            // Every adapter reports the type "1" on open.
            listener.onOpened(unit,"1");
        }
        logger.send(39, "ad opened");
    }


    final Activity getActivity() {
        return activityRef.get();
    }

    final Context getContext() {
        // Returns null before start has stored the reference; after that it gives the Activity's
        // application context.
        return activityRef != null ? activityRef.get().getApplicationContext() : null;
    }

    public Network getNetwork() {
        return network;
    }

    /**
     * Exceptions from initSdk or loadUnit are caught and printed, so a bad key produces no
     * onFailed callback.
     */
    public final void start(final WeakReference<Activity> activityRef, final Unit unit) {
        this.activityRef = activityRef;
        this.activityRef.get().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    InterstitialAdapter.this.unit = unit;
                    initSdk(network.key);
                    loadUnit(unit.key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty by default for networks that need no SDK setup; start always calls it before loadUnit.
     */
    protected void initSdk(String key) {
    }

    protected abstract void loadUnit(String key);

    public abstract void show();

    public abstract void destroy();

    public interface Listener {
        void onLoaded(Unit unit);

        void onOpened(Unit unit, String type);

        void onClicked(Unit unit);

        void onFailed(Unit unit);

        void onClosed(Unit unit);
    }
}
