/*
 * Adapts the Smaato multi-format interstitial. initSdk creates the AdSettings with the network key
 * as publisher id. loadUnit adds the unit key as ad space id, applies a GDPR config through
 * CmpManager and then loads. The order in start matters, because loadUnit uses the settings that
 * initSdk created. adListener maps opening the landing page to a click and load failures to code
 * -1.
 */
package com.tellerix.internal.interstitial;

import com.tellerix.internal.consent.ConsentManager;
import com.tellerix.internal.consent.cmp.CmpManager;
import com.tellerix.internal.consent.cmp.gdpr.GdprConfig;
import com.tellerix.internal.consent.cmp.gdpr.GdprStatus;
import com.tellerix.logs.Logger;
import com.tellerix.model.Network;
import com.smaato.soma.AdSettings;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.multiadformat.MultiFormatInterstitial;

public final class SmaatoInterstitialAdapter extends InterstitialAdapter {

    private MultiFormatInterstitial interstitial;
    private Logger logger = Logger.getLogger(SmaatoInterstitialAdapter.class);
    /**
     * Null until initSdk runs; loadUnit depends on it being set first.
     */
    private AdSettings adSettings;
    private static final String CMP_URL = "https://demofiles.smaato.com/cmp/index.html";
    private CmpManager cmpManager;

    public SmaatoInterstitialAdapter(Network network, Listener listener) {
        super(network, listener);
    }

    private void loadInterstitial() {
        interstitial = new MultiFormatInterstitial(getContext());
        interstitial.setAdSettings(adSettings);
        interstitial.setInterstitialAdListener(adListener);
        interstitial.asyncLoadNewBanner();
    }

    @Override
    protected void loadUnit(String unitId) {
        // Both ids must be numeric strings; Long.valueOf throws otherwise, and start catches it.
        final long adSpaceId = Long.valueOf(unitId);
        adSettings.setAdspaceId(adSpaceId);

        final int consentStatus = ConsentManager.getInstance(getContext()).getStatus();
        // A new CmpManager is made for each load and kept in the field for applyConsent.
        cmpManager = new CmpManager(getActivity());

        // Consent status 2 maps to CMPGDPREnabled; every other status, including 0 and 1, maps to
        // CMPGDPRDisabled.
        if (consentStatus == 2) {
            applyConsent(GdprStatus.CMPGDPREnabled);
        } else {
            applyConsent(GdprStatus.CMPGDPRDisabled);
        }

        loadInterstitial();
        logger.log("load unit with id = " + unitId);
    }

    @Override
    public void initSdk(String key) {
        final long publisherId = Long.valueOf(key);

        adSettings = new AdSettings();
        adSettings.setPublisherId(publisherId);

        logger.log("preload");
    }

    @Override
    public void show() {
        // Shows only when the SDK reports the ad ready; otherwise the call is dropped.
        if (interstitial != null && interstitial.isReadyToShow()) {
            interstitial.show();
            logger.log("open");
        }
    }

    @Override
    public void destroy() {
        if (interstitial != null) {
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
            interstitial = null;
            logger.log("clear");
        }
    }

    private final InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onWillOpenLandingPage() {
            notifyClicked();
        }

        @Override
        public void onFailedToLoadAd() {
            notifyFailed(-1);
        }

        @Override
        public void onReadyToShow() {
            notifyLoaded();
        }

        @Override
        public void onWillShow() {
            notifyOpened();
        }

        @Override
        public void onWillClose() {
            notifyClosed();
        }
    };

    private void applyConsent(GdprStatus status) {
        // Passes the status with the fixed CMP page and null as the third argument.
        GdprConfig gdpr = new GdprConfig(status, CMP_URL, null);
        cmpManager.apply(gdpr);
    }
}
