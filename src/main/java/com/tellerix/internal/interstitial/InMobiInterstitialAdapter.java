/*
 * Adapts the InMobi interstitial. initSdk builds a GDPR consent object from ConsentManager's
 * status and then calls InMobiSdk.init. loadUnit parses the unit key as a numeric placement id and
 * loads with adEventListener. Load failures and display failures both map to notifyFailed(0), so
 * the Listener cannot tell them apart.
 */
package com.tellerix.internal.interstitial;

import com.tellerix.internal.consent.ConsentManager;
import com.tellerix.model.Network;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiInterstitialAdapter extends InterstitialAdapter {
	private InMobiInterstitial interstitialAd;
	private final String tag = InMobiInterstitialAdapter.class.getSimpleName();

	public InMobiInterstitialAdapter(Network network, Listener listener) {
		super(network, listener);

	}

	@Override
	protected void loadUnit(String key) {
		// A non-numeric key throws NumberFormatException here; start catches and prints it, so no
		// failure reaches the Listener.
		long placementId = Long.parseLong(key);
		interstitialAd = new InMobiInterstitial(getContext(), placementId,adEventListener);
		interstitialAd.load();
	}

	@Override
	public void show() {
		interstitialAd.show();
	}

	@Override
	public void destroy() {

	}

	@Override
	public void initSdk(String key) {
		// Status 0 gives gdpr "0" with consent available, 1 gives gdpr "1" with consent available,
		// and any other value, such as 2, gives gdpr "1" with consent unavailable.
		JSONObject consentObject = new JSONObject();
		try {
			int consentStatus = ConsentManager.getInstance(getContext()).getStatus();
			if (consentStatus == 0) {
				consentObject.put("gdpr", "0");
				consentObject.put("gdpr_consent_available", true);
			} else {
				consentObject.put("gdpr", "1");
				if (consentStatus == 1) {
					consentObject.put("gdpr_consent_available", true);
				} else {
					consentObject.put("gdpr_consent_available", false);
				}
			}
		}catch (JSONException e){
			// A JSONException leaves the object partly filled, and it is still passed to init
			// below.
			e.printStackTrace();
		}

		InMobiSdk.init(getContext(), key, consentObject);
	}

	private final InterstitialAdEventListener adEventListener = new InterstitialAdEventListener() {
		@Override
		public void onAdDismissed(InMobiInterstitial interstitial) {
			notifyClosed();
		}

		@Override
		public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
			notifyFailed(0);
		}

		// Receiving ad data is not reported; only onAdLoadSucceeded counts as loaded.
		@Override
		public void onAdReceived(InMobiInterstitial interstitial) {
		}

		@Override
		public void onAdWillDisplay(InMobiInterstitial interstitial) {

		}

		@Override
		public void onAdDisplayFailed(InMobiInterstitial interstitial) {
			notifyFailed(0);
		}

		@Override
		public void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> arguments) {
			notifyClicked();
		}

		@Override
		public void onAdDisplayed(InMobiInterstitial interstitial) {
			notifyOpened();
		}

		@Override
		public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
			notifyLoaded();
		}

		@Override
		public void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
		}

		@Override
		public void onUserLeftApplication(InMobiInterstitial interstitial) {
		}
	};
}
