/*
 * createDrawable reads the named PNG from the resources packaged next to this class, decodes it
 * into a BitmapDrawable for the context's resources and closes the stream.
 */
package com.tellerix.common

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * The close button's art: placeholder images shipped beside this class.
 */
enum class Drawables(private val fileName: String) {
    INTERSTITIAL_CLOSE_BUTTON_PRESSED("close_pressed.png"),
    INTERSTITIAL_CLOSE_BUTTON_NORMAL("close_normal.png");

    fun createDrawable(context: Context): Drawable =
        Drawables::class.java.getResourceAsStream(fileName).use { BitmapDrawable(context.resources, it) }
}
