/*
 * Callback handed to the ad web view, which receives the clicked URI.
 */
package com.tellerix.ui

import android.net.Uri

/**
 * 监听 广告点击.
 */

interface IClickByAds {
    fun onClickByAd(uri: Uri): Boolean
}
