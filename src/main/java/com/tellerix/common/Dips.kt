package com.tellerix.common

import android.content.Context

object Dips {
    /**
     * Dips times the display density, rounded to whole pixels.
     */
    fun asIntPixels(dips: Float, context: Context): Int =
        Math.round(dips * context.resources.displayMetrics.density)
}
