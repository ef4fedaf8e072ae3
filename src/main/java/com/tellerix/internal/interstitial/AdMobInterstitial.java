/*
 * Wraps the AdMob interstitial for the shared adapter. start in the base class calls initSdk with
 * the network key, then loadUnit with the unit key. loadUnit builds a fresh InterstitialAd and
 * request, adding the "npa" extra when the consent status is 2. The SDK callbacks in adListener go
 * to the base class notify methods, which report to the adapter's Listener. show acts only once
 * the ad has loaded, and destroy detaches the listener before dropping the ad.
 */
package com.tellerix.internal.interstitial;

import android.os.Bundle;

import com.tellerix.internal.consent.ConsentManager;
import com.tellerix.logs.Logger;
import com.tellerix.model.Network;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public final class AdMobInterstitial extends InterstitialAdapter {
    /**
     * A new one is created on each loadUnit call and set to null by destroy; show and destroy do
     * nothing while it is null.
     */
    private InterstitialAd interstitialAd;
    private Logger logger = Logger.getLogger(AdMobInterstitial.class);

    public AdMobInterstitial(Network network, Listener listener) {
        super(network, listener);

    }

    @Override
    protected void loadUnit(String unitId) {
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdListener(adListener);
        interstitialAd.setAdUnitId(unitId);

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Status 2 requests non-personalized ads.
        int consentStatus = ConsentManager.getInstance(getContext()).getStatus();
        if (consentStatus == 2) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // Build the ad request.
        AdRequest adRequest = adRequestBuilder.build();

        // Start loading the ad.
        interstitialAd.loadAd(adRequest);
        logger.log("load unit with id = " + unitId);
    }

    @Override
    public void initSdk(String key) {
        MobileAds.initialize(getContext(), key);
    }

    @Override
    public void show() {
        // Calling show before onAdLoaded does nothing, so no opened event is logged either.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            logger.log("open");
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
            logger.log("clear");
        }
    }

    /**
     * Forwards clicks, closes, load failures with the SDK error code, loads and opens; impressions
     * and leaving the application are ignored.
     */
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            notifyClicked();
        }

        @Override
        public void onAdClosed() {
            notifyClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            notifyFailed(errorCode);
        }

        @Override
        public void onAdImpression() {

        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdLoaded() {
            notifyLoaded();
        }

        @Override
        public void onAdOpened() {
            notifyOpened();
        }
    };
}
