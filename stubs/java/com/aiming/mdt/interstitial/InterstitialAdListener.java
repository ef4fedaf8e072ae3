// Stand-in for the AdTiming SDK: only the members the adapters call, no ads are fetched.
package com.aiming.mdt.interstitial;

public interface InterstitialAdListener {
    void onAdClicked();

    void onAdReady();

    void onAdClosed();

    void onAdFailed(String error);
}
