/*
 * Process-wide holder for package name and user ID, both empty until InterstitialAd's init sets
 * them.
 */
package com.tellerix.model

object AdditionalData {
    var packageName = ""
    var userID = ""
}
