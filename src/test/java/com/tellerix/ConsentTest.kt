/*
 * Robolectric tests of consent. Each test gets a fresh activity and a local server, resets the
 * stored status to 0, initializes TelleRix and waits for initSuccess. https URLs in this JVM get a
 * fake connection that records its URL and answers the region question from inRegion, or fails
 * when inRegion is null. The tests cover the form and its stored answer, the cases where no form
 * opens, and how the adapters apply each stored status.
 */
package com.tellerix

import android.app.Activity
import android.preference.PreferenceManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.InterstitialAd
import com.inmobi.sdk.InMobiSdk
import com.tellerix.internal.consent.ConsentActivity
import com.tellerix.internal.consent.ConsentManager
import com.tellerix.internal.interstitial.AdMobInterstitial
import com.tellerix.internal.interstitial.InMobiInterstitialAdapter
import com.tellerix.internal.interstitial.InterstitialAdapter
import com.tellerix.internal.interstitial.SmaatoInterstitialAdapter
import com.tellerix.model.Network
import com.tellerix.model.Unit
import com.tellerix.sdk.ConsentDialogListener
import com.tellerix.utils.TelleRix
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    companion object {
        /** The region service's answer, null for none; the requests it got. */
        @Volatile var inRegion: Boolean? = null
        /**
         * Cleared before each test, so its size counts that test's region requests.
         */
        val regionRequests = CopyOnWriteArrayList<URL>()

        init {
            // The JVM accepts this factory only once and throws on a second call, so it is set in
            // the companion's initializer, which runs once per class load.
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(url: URL) = object : HttpURLConnection(url) {
                        override fun connect() {}
                        override fun disconnect() {}
                        override fun usingProxy() = false
                        override fun getResponseCode(): Int {
                            regionRequests += url
                            // With inRegion null, reading the response code throws, so the caller
                            // sees the request fail.
                            return if (inRegion != null) HTTP_OK else throw IOException("no answer")
                        }
                        override fun getInputStream() = """{"is_request_in_eea_or_unknown":$inRegion}""".byteInputStream()
                    }
                }
            }
        }
    }

    /**
     * JUnit builds a new instance for each test, so each test has its own activity and server, and
     * tearDown stops that server.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val consent = ConsentManager.getInstance(activity)
    private val server = startServer(networksJson())
    private val answers = CopyOnWriteArrayList<String>()
    private val listener = object : ConsentDialogListener {
        override fun onConsentFormOpened() { answers += "opened" }
        override fun onError(message: String?) { answers += "error" }
    }

    @Before
    fun initialize() {
        consent.setStatus(0)
        regionRequests.clear()
        val events = Events()
        TelleRix.setAdListener(events)
        TelleRix.initialize(activity)
        events.await("initSuccess")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun inTheRegionTheFormStoresTheAnswer() {
        inRegion = true
        TelleRix.showConsentDialog(activity, true, listener)
        waitFor { "opened" in answers }
        // single fails unless exactly one region request was made.
        assertTrue(regionRequests.single().toString().endsWith("pubs=pub-0000000000000001"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ConsentActivity::class.java.name, intent.component!!.className)
        val form = Robolectric.buildActivity(ConsentActivity::class.java, intent).setup().get()
        // button2 is Decline, so the stored status becomes 2 and the form finishes.
        form.findViewById<android.view.View>(android.R.id.button2).performClick()
        assertEquals(2, consent.status)
        assertTrue(form.isFinishing)
    }

    @Test
    fun outsideTheRegionOrAlreadyAnsweredNoFormOpens() {
        inRegion = false
        // Out of the region the status is expected to become 1, and waitFor polls until it does.
        TelleRix.showConsentDialog(activity, false, listener)
        waitFor { consent.status == 1 }

        // The status is now 1 and force is false, so no region request may follow; the 300 ms
        // sleep gives one time to appear.
        TelleRix.showConsentDialog(activity, false, listener)
        Thread.sleep(300)
        assertEquals(1, regionRequests.size)

        // With no region answer and force set, the test expects a second request, only an error,
        // and no started activity.
        inRegion = null
        TelleRix.showConsentDialog(activity, true, listener)
        waitFor { "error" in answers }
        assertEquals(2, regionRequests.size)
        assertEquals(listOf("error"), answers)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun adaptersApplyTheStoredStatus() {
        // Maps each stored status to the expected AdMob npa extra, InMobi gdpr value with its
        // consent flag, and IAB SubjectToGDPR value; status 2, for example, expects "1", then "1"
        // with false, then "1".
        val expected = mapOf(0 to Triple(null, "0" to true, "0"), 1 to Triple(null, "1" to true, "0"), 2 to Triple("1", "1" to false, "1"))
        for ((status, applied) in expected) {
            consent.setStatus(status)
            // Each adapter starts on the one unit whose key matches, and the checks read what the
            // adapters last set.
            start(AdMobInterstitial(network("admob-app", "admob-unit"), null), "admob-unit")
            start(InMobiInterstitialAdapter(network("inmobi-account", "1001"), null), "1001")
            start(SmaatoInterstitialAdapter(network("1100", "2002"), null), "2002")
            assertEquals(applied.first, InterstitialAd.lastRequest.networkExtras[AdMobAdapter::class.java]?.getString("npa"))
            assertEquals(applied.second.first, InMobiSdk.consent.getString("gdpr"))
            assertEquals(applied.second.second, InMobiSdk.consent.getBoolean("gdpr_consent_available"))
            assertEquals(applied.third, PreferenceManager.getDefaultSharedPreferences(activity).getString("IABConsent_SubjectToGDPR", null))
        }
    }

    private fun network(key: String, unitKey: String) = Network().apply {
        this.key = key
        units = listOf(Unit().apply { id = "1"; this.key = unitKey })
    }

    /**
     * single fails if no unit, or more than one, has that key.
     */
    private fun start(adapter: InterstitialAdapter, unitKey: String) =
        adapter.start(WeakReference(activity), adapter.network.units.single { it.key == unitKey })
}
