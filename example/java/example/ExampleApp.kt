/*
 * main starts an AdServer on the networks file, passes its URL in the tellerix.server property,
 * runs ExampleRun under JUnit and exits with 0 only when it succeeds. HostActivity chains the
 * SDK's callbacks: init success caches an ad, a loaded ad is shown, and its close starts an
 * exchange interstitial that is shown once it loads. Each callback records a line in said, and
 * ExampleRun polls said to move on.
 */
package example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import com.tellerix.AdListener
import com.tellerix.InterstitialAd
import com.tellerix.sdk.CaramelAdListener
import com.tellerix.ui.AdActivity
import com.tellerix.utils.TelleRix
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AdNetworks
import standin.AdServer
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.system.exitProcess

/**
 * Callbacks append here while until reads it, and the copy-on-write list lets a read run alongside
 * an append without failing.
 */
val said = CopyOnWriteArrayList<String>()

/**
 * until compares whole lines, so a text it waits for, such as "opened" or "exchange ad closed",
 * must match what is passed here exactly; "exchange ad opened" does not count as "opened".
 */
fun say(what: String) {
    println("app: $what")
    said += what
}

/** The app's screen: a mediated ad through TelleRix, then one ad from the exchange. */
class HostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TelleRix.setAdListener(object : CaramelAdListener {
            override fun initSuccess() = say("init success").also { TelleRix.cache(this@HostActivity) }
            override fun initFailure() = say("init failure")
            override fun onAdLoaded() = say("loaded").also { if (TelleRix.isAdLoaded()) TelleRix.show() }
            override fun onAdFailed(throwable: Throwable) = say("failed: ${throwable.message}")
            override fun onAdOpened() = say("opened")
            override fun onAdClicked() = say("clicked")
            // The mediated ad's close is what starts the exchange ad, so "exchange ad closed" can
            // only be recorded after this.
            override fun onAdClosed() = say("closed").also { loadExchangeAd() }
        })
        TelleRix.initialize(this)
    }

    private fun loadExchangeAd() {
        val ad = InterstitialAd(this, "example-user")
        ad.setAdListener(object : AdListener {
            override fun onAdLoaded() = say("exchange ad loaded").also { ad.show() }
            override fun onAdFailedToLoad(error: String) = say("exchange ad failed: $error")
            override fun onAdOpened() = say("exchange ad opened")
            override fun onAdClicked() = say("exchange ad clicked")
            override fun onAdClosed() = say("exchange ad closed")
        })
        ad.loadAd("tellerix-unit-a")
    }
}

/** Plays Android and the user around the app under Robolectric. */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    /**
     * Checks done, then idles the main looper so posted work and callbacks run, and sleeps 10 ms
     * before checking again. After 20 000 ms it fails with "no " and what, for example "no
     * opened". By default done looks for what in said.
     */
    private fun until(what: String, done: () -> Boolean = { what in said }) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun run() {
        // setup takes the activity through create, start and resume, so onCreate sets the listener
        // and starts initialization here.
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        until("opened")
        AdNetworks.close()
        var started: Intent? = null
        // nextStartedActivity returns the next recorded start and removes it, and also keeps it in
        // started for building the screen below.
        until("ad screen") { shadowOf(host).nextStartedActivity?.also { started = it } != null }
        // Android creates and draws the ad screen that the SDK started; the user taps its close button.
        val screen = Robolectric.buildActivity(AdActivity::class.java, started).setup()
        val layout = screen.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        layout.draw(Canvas(Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888)))
        // A down and then an up at 10 px in from the right and top edges: with a width of 480 the
        // tap lands at x 470, y 10.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, layout.width - 10f, 10f, 0))
        }
        screen.pause().stop().destroy()
        until("exchange ad closed")
        Thread.sleep(500)
    }
}

/** Starts the ad server stand-in, runs the app against it, and stops it. */
fun main() {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val server = AdServer(0, Path.of("stubs/server/networks.json"))
    System.setProperty("tellerix.server", server.url())
    val result = JUnitCore().run(ExampleRun::class.java)
    server.stop()
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
