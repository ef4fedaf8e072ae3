/*
 * Builds a full-screen activity with no title bar whose only content is the subclass's ad view.
 * That view is stretched to fill a CloseableLayout, which finishes the activity when its close
 * button is tapped.
 */
package com.tellerix.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

abstract class BaseAdActivity : Activity() {

    private lateinit var mClosableLayout: CloseableLayout

    abstract fun getAdView(): View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this has to run before the
        // content is built below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val adView = getAdView()

        mClosableLayout = CloseableLayout(this)
        mClosableLayout.mOnCloseListener = object : CloseableLayout.OnCloseListener {

            override fun onClose() = finish()
        }

        mClosableLayout.addView(adView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setContentView(mClosableLayout)
    }
}
