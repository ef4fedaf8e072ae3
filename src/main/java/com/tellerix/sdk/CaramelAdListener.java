package com.tellerix.sdk;

/**
 * The app's callbacks; all arrive on the main thread.
 */
public interface CaramelAdListener {
    void initSuccess();

    void initFailure();

    void onAdLoaded();

    void onAdFailed(Throwable throwable);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
