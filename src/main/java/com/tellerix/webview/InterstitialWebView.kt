/*
 * The gesture detector sees each touch and sets userTapped on a single tap. The WebViewClient then
 * treats the next URL load as the click, clears the flag and cancels that load, so one tap counts
 * for at most one click. Loads that no tap comes before go ahead in the view.
 */
package com.tellerix.webview

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tellerix.common.ViewGestureDetector
import com.tellerix.ui.IClickByAds

/**
 * Shows an HTML ad. A link that loads after the user has tapped the view goes to clickByAds and
 * is not loaded here.
 */
@SuppressLint("ViewConstructor")
class InterstitialWebView(context: Context, private val clickByAds: IClickByAds) : WebView(context) {
    private var userTapped = false
    private val gestureDetector = ViewGestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            userTapped = true
            return false
        }
    })

    init {
        webViewClient = object : WebViewClient() {
            // The WebResourceRequest overload calls this one by default.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load the URL itself.
                if (!userTapped) return false
                userTapped = false
                clickByAds.onClickByAd(Uri.parse(url))
                return true
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun enablePlugins(enabled: Boolean) {
        settings.javaScriptEnabled = enabled
    }

    fun loadHTML(html: String) {
        // With no base URL, the page is loaded under about:blank.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event reaches the detector first; its result is ignored, so the WebView still
        // handles the event.
        gestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }
}
