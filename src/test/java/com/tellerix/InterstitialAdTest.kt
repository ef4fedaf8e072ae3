/*
 * Exercises InterstitialAd under Robolectric against a server started from networks.json, with an
 * Events listener that records callback names. load clears the record, requests a unit and idles
 * the main looper until the awaited name appears; show starts the ad and builds AdActivity from
 * the Intent the host launched. Tests then check the loaded HTML, the requests the server logged,
 * and what taps on the close corner or on the web view do.
 */
package com.tellerix

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.tellerix.common.Dips
import com.tellerix.ui.AdActivity
import com.tellerix.ui.CloseableLayout
import com.tellerix.webview.InterstitialWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {
    /**
     * Declared before ad, so startServer has already set the tellerix.server property when the ad
     * is built; JUnit makes a new instance for each test, so each test gets its own server, which
     * tearDown stops.
     */
    private val server = startServer(networksJson())
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = Events()
    private val ad = InterstitialAd(host, "user-1").apply { setAdListener(events) }

    @After
    fun tearDown() = server.stop()

    /**
     * Clearing first keeps an event name left from an earlier load from ending the wait at once;
     * await gives up with an error after 15 seconds.
     */
    private fun load(unitKey: String, awaited: String = "loaded") {
        events.seen.clear()
        ad.loadAd(unitKey)
        events.await(awaited)
    }

    private fun show(): ActivityController<AdActivity> {
        ad.show()
        // nextStartedActivity hands over the Intent that show started from host, and setup takes
        // the screen through create, start and resume.
        return Robolectric.buildActivity(AdActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    @Test
    fun loadAsksTheExchangeForEachUnitKey() {
        load("tellerix-unit-a")
        assertTrue(ad.getHtmlBody()!!.contains("tellerix-unit-a"))
        load("tellerix-unit-b")
        assertTrue(ad.getHtmlBody()!!.contains("tellerix-unit-b"))
        // Every part must be found in one logged line, so the query with the 320 by 470 size and
        // these three headers are matched together.
        server.await("GET /ex?unitkey=tellerix-unit-b&width=320&height=470", "package: ${host.packageName}", "user: user-1", "User-Agent: ")
        load("unknown-unit", "failed")
        // An empty gzip body fails the read with an exception that has no message.
        val cutOff = replyServer("", "Content-Encoding" to "gzip")
        load("tellerix-unit-a", "failed")
        cutOff.stop(0)
    }

    @Test
    fun showOpensTheAdScreenAndItsCloseButtonClosesIt() {
        ad.show()
        assertNull(shadowOf(host).nextStartedActivity)
        load("tellerix-unit-a")
        val screen = show()
        events.await("opened")
        server.await("GET /nurl?id=")
        server.await("POST /event?type=0", "campaign-tellerix-unit-a")
        val layout = screen.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as CloseableLayout
        val web = layout.getChildAt(0) as InterstitialWebView
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("tellerix-unit-a"))

        layout.draw(Canvas(Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888)))
        // Fifty dips in pixels; at a density of 1 and a 320 pixel wide layout, the first tap lands
        // at x 220, left of the corner, and the second at x 315, y 45, inside it.
        val region = Dips.asIntPixels(50f, host).toFloat()
        tap(layout, layout.width - 2 * region, 5f)
        assertFalse(screen.get().isFinishing)
        tap(layout, layout.width - 5f, region - 5)
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        events.await("closed")
        server.await("POST /event?type=1")
    }

    @Test
    fun aTappedLinkOpensTheBrowserAndCountsAsAClick() {
        load("tellerix-unit-a")
        val screen = show()
        val web = (screen.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0)
        val link = "https://advertiser.example/landing?unit=tellerix-unit-a"
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(host.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser)
        val client = shadowOf(web as InterstitialWebView).webViewClient

        // Before any touch the client lets the web view load the link itself; after the tap it
        // takes the link, starts the browser registered above and finishes the screen, and only
        // one click is counted.
        assertFalse(client.shouldOverrideUrlLoading(web, link))
        tap(web, 10f, 10f)
        assertTrue(client.shouldOverrideUrlLoading(web, link))
        assertEquals(link, shadowOf(screen.get()).nextStartedActivity.dataString)
        assertTrue(screen.get().isFinishing)
        events.await("clicked")
        server.await("POST /event?type=2")
        screen.pause().stop().destroy()
        events.await("closed")
        server.await("POST /event?type=1")
        assertEquals(1, events.seen.count { it == "clicked" })
    }
}
