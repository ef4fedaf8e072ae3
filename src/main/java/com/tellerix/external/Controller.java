package com.tellerix.external;

import com.tellerix.model.Data;

/**
 * What the facade drives: caching, showing and consent, with results reported to a Listener.
 */
public interface Controller {
    void cache(Object activity);

    boolean isAdLoaded();

    void setListener(Listener listener);

    void show();

    void showConsentDialog(Object obj, boolean check, ConsentDialogListener consentDialogListener);

    void updateData(Data data);

    interface Listener {
        void initSuccess();

        void initFailure();

        /**
         * The server asks for a new configuration.
         */
        void initUpdate();

        void onAdLoaded();

        void onAdFailed(Throwable throwable);

        void onAdOpened();

        void onAdClicked();

        void onAdClosed();
    }

    interface ConsentDialogListener {
        void onConsentFormOpened();

        void onError(String message);
    }
}
