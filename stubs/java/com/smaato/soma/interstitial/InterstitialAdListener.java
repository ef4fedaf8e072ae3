// Stand-in for the Smaato SDK: only the members the adapters call, no ads are fetched.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    void onWillOpenLandingPage();

    void onFailedToLoadAd();

    void onReadyToShow();

    void onWillShow();

    void onWillClose();
}
