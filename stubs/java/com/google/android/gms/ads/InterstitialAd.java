// Stand-in for the Google Mobile Ads SDK: only the members the adapters call, no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;

import standin.AdNetworks;

public class InterstitialAd {
    /**
     * The request of the last load, kept so a run can see what it carried.
     */
    public static volatile AdRequest lastRequest;
    private AdListener listener = new AdListener() {
    };
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener != null ? adListener : new AdListener() {
        };
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        AdNetworks.load(adUnitId, () -> {
            loaded = true;
            listener.onAdLoaded();
        }, () -> listener.onAdFailedToLoad(3));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        AdNetworks.shown(() -> listener.onAdClicked(), () -> listener.onAdClosed());
        listener.onAdOpened();
    }
}
