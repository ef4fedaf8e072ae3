/*
 * Draws a state-list close button over the child views in the top-right corner and calls
 * mOnCloseListener when a tap ends there. onSizeChanged marks the geometry stale, and the next
 * draw recomputes it: a 50 dp touch region, shrunk 8 dp per side, with a 30 dp button placed
 * inside it. Touch handling takes over a gesture only when its down event lands in the region.
 * onTouchEvent then switches the pressed drawable and closes on release.
 */
package com.tellerix.ui

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.tellerix.common.Dips
import com.tellerix.common.Drawables

/**
 * A layout that draws a close button in its top-right corner and reports taps on it.
 */
class CloseableLayout : FrameLayout {

    /**
     * Set by the owner; if it is null, performClose only plays the click sound.
     */
    var mOnCloseListener: OnCloseListener? = null
    private var mCloseDrawable: StateListDrawable = StateListDrawable()
    /**
     * Records the last state set on the drawable, so setClosePressed can skip calls that change
     * nothing.
     */
    private var isClosePressed: Boolean = false

    private val mCloseButtonSize: Int
    private val mCloseRegionSize: Int
    private val mCloseButtonPadding: Int
    /**
     * Set by onSizeChanged and cleared by draw once the bounds are recomputed, so the Gravity math
     * runs once per size change.
     */
    private var mCloseBoundChanged: Boolean = false
    private val mClosePosition: ClosePosition = ClosePosition.TOP_RIGHT

    /**
     * mCloseRegionBounds is the touch square, mInsetCloseRegionBounds is that square shrunk by the
     * padding, and mCloseButtonBounds is the painted button inside it.
     */
    private val mClosableLayoutRect: Rect
    private val mCloseRegionBounds: Rect
    private val mCloseButtonBounds: Rect
    private val mInsetCloseRegionBounds: Rect

    /**
     * System touch slop in pixels; onTouchEvent widens the region by it so that slight finger
     * drift keeps the press.
     */
    private val mTouchSlop: Int

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    /**
     * Both full constructors set up the same state: SELECTED_STATE_SET maps to the pressed image
     * and EMPTY_STATE_SET to the normal one.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        isClosePressed = false
        mClosableLayoutRect = Rect()
        mCloseRegionBounds = Rect()
        mCloseButtonBounds = Rect()
        mInsetCloseRegionBounds = Rect()
        mCloseButtonSize = Dips.asIntPixels(30.0f, context)
        mCloseRegionSize = Dips.asIntPixels(50.0f, context)
        mCloseButtonPadding = Dips.asIntPixels(8.0f, context)
        mCloseDrawable.addState(View.SELECTED_STATE_SET, Drawables.INTERSTITIAL_CLOSE_BUTTON_PRESSED.createDrawable(context))
        mCloseDrawable.addState(View.EMPTY_STATE_SET, Drawables.INTERSTITIAL_CLOSE_BUTTON_NORMAL.createDrawable(context))
        mCloseDrawable.state = View.EMPTY_STATE_SET
        // The callback lets the drawable ask this view to redraw.
        mCloseDrawable.callback = this
        val viewConfiguration = ViewConfiguration.get(context)
        mTouchSlop = viewConfiguration.scaledTouchSlop
        // ViewGroups skip their own draw by default; without this, the overridden draw would never
        // paint the button.
        setWillNotDraw(false)
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        isClosePressed = false
        mClosableLayoutRect = Rect()
        mCloseRegionBounds = Rect()
        mCloseButtonBounds = Rect()
        mInsetCloseRegionBounds = Rect()
        mCloseButtonSize = Dips.asIntPixels(30.0f, context)
        mCloseRegionSize = Dips.asIntPixels(50.0f, context)
        mCloseButtonPadding = Dips.asIntPixels(8.0f, context)
        mCloseDrawable.addState(View.SELECTED_STATE_SET, Drawables.INTERSTITIAL_CLOSE_BUTTON_PRESSED.createDrawable(context))
        mCloseDrawable.addState(View.EMPTY_STATE_SET, Drawables.INTERSTITIAL_CLOSE_BUTTON_NORMAL.createDrawable(context))
        mCloseDrawable.state = View.EMPTY_STATE_SET
        mCloseDrawable.callback = this
        val viewConfiguration = ViewConfiguration.get(context)
        mTouchSlop = viewConfiguration.scaledTouchSlop
        setWillNotDraw(false)
    }

    private fun isClosePressed(): Boolean {
        return mCloseDrawable.state === View.SELECTED_STATE_SET
    }

    /**
     * Invalidates only the close region, and only when the pressed flag really changes.
     */
    private fun setClosePressed(pressed: Boolean) {
        if (pressed != isClosePressed) {
            if (pressed) {
                mCloseDrawable.state = View.SELECTED_STATE_SET
            } else {
                mCloseDrawable.state = View.EMPTY_STATE_SET
            }
            invalidate(mCloseRegionBounds)
            isClosePressed = pressed
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mCloseBoundChanged = true
    }

    override fun draw(canvas: Canvas) {
        // super.draw paints the children first, so the button ends up on top of them.
        super.draw(canvas)
        if (mCloseBoundChanged) {
            mCloseBoundChanged = false
            mClosableLayoutRect.set(0, 0, width, height)
            // With sizes of 100, 16 and 60 px on a 1080x1920 view, TOP|RIGHT puts the region at
            // (980,0,1080,100). The inset square is (996,16,1064,84), and the button is at
            // (1004,16,1064,76).
            Gravity.apply(mClosePosition.getGravity(),
                    mCloseRegionSize,
                    mCloseRegionSize,
                    mClosableLayoutRect,
                    mCloseRegionBounds)
            mInsetCloseRegionBounds.set(mCloseRegionBounds)
            mInsetCloseRegionBounds.inset(mCloseButtonPadding, mCloseButtonPadding)
            Gravity.apply(
                    mClosePosition.getGravity(),
                    mCloseButtonSize,
                    mCloseButtonSize,
                    mInsetCloseRegionBounds,
                    mCloseButtonBounds)
            mCloseDrawable.bounds = mCloseButtonBounds
        }
        if (mCloseDrawable.isVisible) {
            mCloseDrawable.draw(canvas)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Always intercept things that happen in the close region, and never intercept things outside
        // it.

        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            // Slop is 0 here, so the down event must fall strictly inside the region; returning
            // true sends the rest of the gesture to onTouchEvent.
            return pointInCloseBounds(ev.x.toInt(), ev.y.toInt(), 0)
        }
        return false
    }

    /**
     * Each event is tested against the region widened by slop. Inside it, DOWN presses, CANCEL
     * releases, and UP releases and closes, while other actions are still consumed.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (pointInCloseBounds(
                        if (ev != null) ev.x.toInt() else null,
                        if (ev != null) ev.y.toInt() else null,
                        mTouchSlop)) {
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> setClosePressed(true)
                MotionEvent.ACTION_CANCEL -> setClosePressed(false)
                MotionEvent.ACTION_UP -> {
                    setClosePressed(false)
                    performClose()
                }
            }
            return true
        }
        // A gesture that leaves the region no longer presses the button.
        setClosePressed(false)
        return false
    }

    private fun pointInCloseBounds(x: Int?, y: Int?, slop: Int): Boolean {
        // The comparisons are strict: with region (980,0,1080,100) and slop 0, x=980 fails and
        // x=981 passes. A slop s widens every side by s.
        return x!! > mCloseRegionBounds.left - slop && x < mCloseRegionBounds.right + slop && y!! < mCloseRegionBounds.bottom + slop && y > mCloseRegionBounds.top - slop
    }

    private fun performClose() {
        // The click sound plays even when no listener is set.
        playSoundEffect(SoundEffectConstants.CLICK)
        if (mOnCloseListener != null) {
            mOnCloseListener!!.onClose()
        }
    }

    /**
     * Holds the Gravity flags that both Gravity.apply calls use; TOP_RIGHT is its only value.
     */
    enum class ClosePosition private constructor(private val mGravity: Int) {

        TOP_RIGHT(Gravity.TOP or Gravity.RIGHT);

        fun getGravity(): Int {
            return mGravity
        }
    }

    /**
     * BaseAdActivity implements this to finish itself.
     */
    interface OnCloseListener {

        fun onClose()
    }
}
