/*
 * Adapts the Adt interstitial. initSdk only stores the app key. loadUnit initialises the Adt SDK
 * with that key on first use, then loads the interstitial from the success callback, or loads it
 * directly when the SDK is already initialised. Every failure, whether from init or from load,
 * reports error code 0.
 */
package com.tellerix.internal.interstitial;

import com.aiming.mdt.AdtAds;
import com.aiming.mdt.Callback;
import com.aiming.mdt.interstitial.InterstitialAd;
import com.aiming.mdt.interstitial.InterstitialAdListener;
import com.tellerix.model.Network;

public class AdtInterstitial extends InterstitialAdapter {
    private InterstitialAd interstitialAd;
    private String appId;
    private final String tag = AdtInterstitial.class.getSimpleName();

    public AdtInterstitial(Network network, Listener listener) {
        super(network, listener);
    }

    @Override
    public void initSdk(String key) {
        this.appId = key;
    }

    /**
     * Does nothing unless the ad is ready; the opened notification fires here, right after showAd,
     * because the listener below has no open callback.
     */
    @Override
    public void show() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            notifyOpened();
        }
    }

    /**
     * start calls initSdk before this, so appId is already set when init needs it.
     */
    @Override
    protected void loadUnit(final String unitId) {
        if (!AdtAds.isInit()) {
            AdtAds.init(getActivity(), appId, new Callback() {
                @Override
                public void onSuccess() {
                    loadInterstitial(unitId);
                }

                @Override
                public void onError(String s) {
                    notifyFailed(0);
                }
            });
        } else {
            loadInterstitial(unitId);
        }
    }

    private void loadInterstitial(String unitId) {
        interstitialAd = new InterstitialAd(getActivity(), unitId, new InterstitialAdListener() {
            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onAdReady() {
                notifyLoaded();
            }

            @Override
            public void onAdClosed() {
                notifyClosed();
            }

            @Override
            public void onAdFailed(String s) {
                notifyFailed(0);
            }
        });

        interstitialAd.loadAd();
    }

    /**
     * Releases the SDK ad if one was created; the field itself is not cleared.
     */
    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
