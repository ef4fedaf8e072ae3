/*
 * Shows an HTML interstitial taken from the launching intent's htmlBody extra inside
 * BaseAdActivity's closable frame. It posts MessageEvent codes on the default EventBus: 0 once
 * created, 2 when the ad is clicked and 1 on destroy.
 */
package com.tellerix.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.tellerix.MessageEvent
import com.tellerix.webview.InterstitialWebView
import org.greenrobot.eventbus.EventBus

open class AdActivity : BaseAdActivity() {

    /**
     * BaseAdActivity.onCreate calls this, so the web view exists before the onCreate below posts
     * its event.
     */
    override fun getAdView(): View {
        mHtmlInterstitialWebView = InterstitialWebView(this, object : IClickByAds {
            override fun onClickByAd(uri: Uri): Boolean {
                openDefaultBrowser(uri)
                EventBus.getDefault().post(MessageEvent(2))
                finish()
                return false
            }
        })
        mHtmlInterstitialWebView.enablePlugins(true)

        val htmlBody = intent.extras!!.getString("htmlBody")

        mHtmlInterstitialWebView.loadHTML(htmlBody!!)
        return mHtmlInterstitialWebView
    }

    private lateinit var mHtmlInterstitialWebView: InterstitialWebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().post(MessageEvent(0))
    }

    override fun onDestroy() {
        // Closed, also after a click, which was posted when it happened.
        EventBus.getDefault().post(MessageEvent(1))
        super.onDestroy()
    }

    private fun openDefaultBrowser(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // If no app can handle the URI, nothing opens, but the click is still posted and the
        // activity still finishes.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

}
