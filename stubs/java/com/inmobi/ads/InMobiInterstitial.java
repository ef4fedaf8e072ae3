// Stand-in for the InMobi SDK: only the members the adapters call, no ads are fetched.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

import standin.AdNetworks;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * No ad is fetched here; AdNetworks.NO_FILL alone decides fill, unlike InMobi's network
     * request.
     */
    public void load() {
        AdNetworks.load(String.valueOf(placementId), () -> {
            ready = true;
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        }, () -> listener.onAdLoadFailed(this, new InMobiAdRequestStatus()));
    }

    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        AdNetworks.shown(() -> listener.onAdClicked(this, new HashMap<>()), () -> listener.onAdDismissed(this));
        listener.onAdWillDisplay(this);
        listener.onAdDisplayed(this);
    }
}
