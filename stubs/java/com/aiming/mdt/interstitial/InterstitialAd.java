// Stand-in for the AdTiming SDK: only the members the adapters call, no ads are fetched.
package com.aiming.mdt.interstitial;

import android.app.Activity;

import standin.AdNetworks;

public class InterstitialAd {
    private final String placementId;
    private final InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity, String placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * No ad is fetched here; AdNetworks.NO_FILL alone decides fill, unlike AdTiming's network
     * request.
     */
    public void loadAd() {
        AdNetworks.load(placementId, () -> {
            ready = true;
            listener.onAdReady();
        }, () -> listener.onAdFailed("no fill"));
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        AdNetworks.shown(listener::onAdClicked, listener::onAdClosed);
    }

    public void destroy() {
        ready = false;
    }
}
