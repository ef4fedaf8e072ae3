/*
 * Thin subclass of GestureDetector that passes its context and listener straight through.
 */
package com.tellerix.common

import android.content.Context
import android.view.GestureDetector

class ViewGestureDetector(context: Context?,listener: GestureDetector.OnGestureListener?) : GestureDetector(context, listener)
