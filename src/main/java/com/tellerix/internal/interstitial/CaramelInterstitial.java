/*
 * Adapts the tellerix InterstitialAd to the shared adapter. loadUnit creates the ad with the
 * device UID, loads it by the unit key and forwards its callbacks to the notify methods. Load
 * failures report code 0, and the error text is dropped.
 */
package com.tellerix.internal.interstitial;

import com.tellerix.AdListener;
import com.tellerix.InterstitialAd;
import com.tellerix.model.Network;
import com.tellerix.networking.Params;

public class CaramelInterstitial extends InterstitialAdapter {
	private InterstitialAd interstitialAd;


	public CaramelInterstitial(Network network, Listener listener) {
		super(network, listener);
	}

	@Override
	protected void loadUnit(final String key) {
		interstitialAd = new InterstitialAd(getActivity(), Params.DEVICE_UID);
		interstitialAd.setAdListener(adListener);
		interstitialAd.loadAd(key);

	}

	/**
	 * Shows whenever an ad object exists, with no readiness check here.
	 */
	@Override
	public void show() {
		if (interstitialAd != null) {
			interstitialAd.show();
		}
	}

	@Override
	public void destroy() {

	}

	private AdListener adListener = new AdListener() {
		@Override
		public void onAdClicked() {
			notifyClicked();
		}

		@Override
		public void onAdClosed() {
			notifyClosed();
		}

		@Override
		public void onAdFailedToLoad(String error) {
			notifyFailed(0);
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
