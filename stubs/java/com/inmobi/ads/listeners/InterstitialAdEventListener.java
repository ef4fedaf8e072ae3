// Stand-in for the InMobi SDK: only the members the adapters call, no ads are fetched.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public abstract class InterstitialAdEventListener {
    public void onAdDismissed(InMobiInterstitial interstitial) {
    }

    public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
    }

    public void onAdReceived(InMobiInterstitial interstitial) {
    }

    public void onAdWillDisplay(InMobiInterstitial interstitial) {
    }

    public void onAdDisplayFailed(InMobiInterstitial interstitial) {
    }

    public void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> arguments) {
    }

    public void onAdDisplayed(InMobiInterstitial interstitial) {
    }

    public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
    }

    public void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
    }

    public void onUserLeftApplication(InMobiInterstitial interstitial) {
    }
}
