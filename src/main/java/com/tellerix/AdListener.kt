package com.tellerix

/**
 * Receives load results from loadAd and show-time events from onMessageEvent; every call is
 * skipped when no listener is set.
 */
interface AdListener {
    /**
     * Callback method is triggered when ad is loaded and ready to display.
     */
    fun onAdLoaded()

    /**
     * Callback method is triggered when ad is failed to load.
     */
    fun onAdFailedToLoad(error: String)

    /**
     * Callback method is triggered when ad is opened(shown).
     */
    fun onAdOpened()

    /**
     * Callback method is triggered when ad is clicked.
     */
    fun onAdClicked()

    /**
     * Callback method is triggered when ad is hidden(closed).
     */
    fun onAdClosed()
}
