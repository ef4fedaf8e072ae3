/*
 * Adapts the MoPub interstitial. If the MoPub SDK is not yet initialised, loadUnit initialises it
 * with a configuration built from the unit id, and InitListener then applies consent and loads.
 * Otherwise loadUnit loads at once. Consent status 2 revokes MoPub consent, and every other status
 * grants it. adListener forwards SDK events to the base class notify methods, reporting failures
 * as code 0 whatever the MoPub error code.
 */
package com.tellerix.internal.interstitial;

import com.tellerix.internal.consent.ConsentManager;
import com.tellerix.logs.Logger;
import com.tellerix.model.Network;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public final class MoPubInterstitialAdapter extends InterstitialAdapter {
    private MoPubInterstitial interstitial;
    private Logger logger = Logger.getLogger(MoPubInterstitialAdapter.class);

    public MoPubInterstitialAdapter(Network network, Listener listener) {
        super(network, listener);

    }

    @Override
    public void show() {
        if (interstitial != null && interstitial.isReady()) {
            interstitial.show();
            logger.log("open");
        }
    }

    @Override
    protected void loadUnit(String unitId) {
        // Only a load before the SDK is initialised goes through InitListener, so consent is set
        // only during initialisation; later loads skip that step.
        if (!MoPub.isSdkInitialized()) {
            SdkConfiguration.Builder configBuilder =
                    new SdkConfiguration.Builder(unitId);

            SdkConfiguration sdkConfiguration = configBuilder.build();
            MoPub.initializeSdk(getContext(), sdkConfiguration, new InitListener(unitId));
        } else {
            interstitial = new MoPubInterstitial(getActivity(), unitId);
            interstitial.setInterstitialAdListener(adListener);
            interstitial.load();

        }
    }

    /**
     * Detaches adListener before destroying, so later SDK callbacks do not reach the notify
     * methods.
     */
    @Override
    public void destroy() {
        if (interstitial != null) {
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
            interstitial = null;
            logger.log("clear");
        }
    }

    private final MoPubInterstitial.InterstitialAdListener adListener =
            new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    notifyLoaded();
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    notifyFailed(0);
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    notifyOpened();
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    notifyClicked();
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    notifyClosed();
                }
            };

    /**
     * Inner class, so it can reach the adapter's interstitial field, getActivity and adListener;
     * it holds the unit id across the asynchronous initialisation.
     */
    class InitListener implements SdkInitializationListener {


        private String unitId;

        public InitListener(String unitId) {
            this.unitId = unitId;
        }

        @Override
        public void onInitializationFinished() {

            PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
            // With no manager, loading still goes ahead without setting consent.
            if (mPersonalInfoManager != null) {
                final int consentStatus = ConsentManager.getInstance(getContext()).getStatus();

                // Consent is set before the first ad is created, so the first request is made
                // after the grant or revoke.
                if (consentStatus == 2) {
                    mPersonalInfoManager.revokeConsent();

                } else {
                    mPersonalInfoManager.grantConsent();

                }
            }

            interstitial = new MoPubInterstitial(getActivity(), unitId);
            interstitial.setInterstitialAdListener(adListener);
            interstitial.load();

            logger.log("load unit with id = " + unitId);
        }
    }
}
