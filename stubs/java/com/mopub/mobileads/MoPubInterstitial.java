// Stand-in for the MoPub SDK: only the members the adapters call, no ads are fetched.
package com.mopub.mobileads;

import android.app.Activity;

import standin.AdNetworks;

public class MoPubInterstitial {
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdNetworks.load(adUnitId, () -> {
            ready = true;
            if (listener != null) listener.onInterstitialLoaded(this);
        }, () -> {
            if (listener != null) listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows even when no ad is ready and returns nothing, unlike MoPub, whose show returns false
     * and shows nothing before a load succeeds.
     */
    public void show() {
        ready = false;
        InterstitialAdListener shownTo = listener;
        AdNetworks.shown(() -> shownTo.onInterstitialClicked(this), () -> shownTo.onInterstitialDismissed(this));
        shownTo.onInterstitialShown(this);
    }

    public void destroy() {
        ready = false;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
