// Stand-in for the Smaato SDK: only the members the adapters call, no ads are fetched.
package com.smaato.soma.multiadformat;

import android.content.Context;

import com.smaato.soma.AdSettings;
import com.smaato.soma.interstitial.InterstitialAdListener;

import standin.AdNetworks;

/**
 * Loads via AdNetworks by ad space id and reports to the listener; show clears ready and registers
 * click and close callbacks.
 */
public class MultiFormatInterstitial {
    private AdSettings adSettings;
    private InterstitialAdListener listener;
    private boolean ready;

    public MultiFormatInterstitial(Context context) {
    }

    public void setAdSettings(AdSettings adSettings) {
        this.adSettings = adSettings;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void asyncLoadNewBanner() {
        AdNetworks.load(String.valueOf(adSettings.adspaceId), () -> {
            ready = true;
            if (listener != null) listener.onReadyToShow();
        }, () -> {
            if (listener != null) listener.onFailedToLoadAd();
        });
    }

    public boolean isReadyToShow() {
        return ready;
    }

    public void show() {
        ready = false;
        InterstitialAdListener shownTo = listener;
        AdNetworks.shown(shownTo::onWillOpenLandingPage, shownTo::onWillClose);
        shownTo.onWillShow();
    }

    public void destroy() {
        ready = false;
    }
}
