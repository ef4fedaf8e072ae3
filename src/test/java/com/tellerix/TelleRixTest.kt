/*
 * Drives the static TelleRix entry points end to end against a server started for each initialize
 * call, with network SDK stubs that report through AdNetworks, whose NO_FILL list and click and
 * close calls the tests control. initialize stops the previous server, starts one on the given
 * config, registers the Events listener before TelleRix.initialize and waits for the init event;
 * cache then waits for loaded or failed. Tests check the requests the server logged and the
 * callbacks Events recorded. tearDown resets NO_FILL and the log listener, which are static and
 * would otherwise carry into later tests.
 */
package com.tellerix

import android.app.Activity
import com.mopub.common.MoPub
import com.tellerix.internal.consent.ConsentManager
import com.tellerix.ui.AdActivity
import com.tellerix.utils.TelleRix
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AdNetworks
import standin.AdServer
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class TelleRixTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = Events()
    private var server: AdServer? = null
    /**
     * With the data helper, network n gets unit ids n01 and n02 and keys n1 and n2; smaato, for
     * example, gets 301 and 302 keyed 31 and 32.
     */
    private val all = arrayOf(1 to "admob", 2 to "adtiming", 3 to "smaato", 4 to "inmobi", 5 to "tellerix")

    @After
    fun tearDown() {
        server?.stop()
        AdNetworks.NO_FILL.clear()
        TelleRix.setLogListener(null)
    }

    private fun initialize(data: String, awaited: String = "initSuccess"): AdServer {
        server?.stop()
        events.seen.clear()
        return startServer(data).also {
            server = it
            // Set before initialize so the init callback already reaches events.
            TelleRix.setAdListener(events)
            TelleRix.initialize(activity)
            events.await(awaited)
        }
    }

    private fun cache(awaited: String = "loaded") {
        TelleRix.cache(activity)
        events.await(awaited)
    }

    @Test
    fun initializeCacheAndShow() {
        val server = initialize(networksJson())
        server.await("GET /config")
        cache()
        assertTrue(TelleRix.isAdLoaded())
        server.await("POST /select", "101", "201", "301", "401", "501")
        TelleRix.show()
        events.await("opened")
        server.await("POST /shown", "\"unitId\":101")
        AdNetworks.click()
        events.await("clicked")
        server.await("POST /click", "\"unitId\":101")
        AdNetworks.close()
        events.await("closed")
        server.await("POST /events", "ad closed")
    }

    @Test
    fun eachNetworkLoadsShowsAndReports() {
        for ((id, name) in all) {
            val server = initialize(data(id to name))
            cache()
            TelleRix.show()
            if (name == "tellerix") {
                // This network shows through AdActivity, so the test builds the screen from the
                // started Intent and closes it by finishing and destroying it, whereas the others
                // are clicked and closed through AdNetworks.
                val screen = Robolectric.buildActivity(AdActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
                events.await("opened")
                screen.get().finish()
                screen.pause().stop().destroy()
            } else {
                events.await("opened")
                AdNetworks.click()
                events.await("clicked")
                AdNetworks.close()
            }
            events.await("closed")
            server.await("POST /shown", "\"unitId\":${id}01")
        }
    }

    @Test
    fun roundMovesToTheNextUnitIndexThenFails() {
        val noFill = ""","noFill":["51","52"]"""
        // The first unit key of networks 1 to 4 gets no fill and network 5 lists both its keys
        // under noFill, so select is expected to carry the second units 102 to 402 and not 101.
        AdNetworks.NO_FILL += listOf("11", "21", "31", "41")
        val server = initialize(data(*all, extra = noFill))
        cache()
        val select = server.lines.single { "/select" in it }
        assertTrue(select, listOf("102", "202", "302", "402").all { it in select } && "101" !in select)

        // Now the second units fail too, so no unit fills, select is never sent and cache fails.
        AdNetworks.NO_FILL += listOf("12", "22", "32", "42")
        val empty = initialize(data(*all, extra = noFill))
        cache("failed")
        assertFalse(TelleRix.isAdLoaded())
        assertTrue(empty.lines.none { "/select" in it })
    }

    @Test
    fun mopubServesWhenNoOtherNetworkHasUnits() {
        ConsentManager.getInstance(activity).setStatus(2)
        initialize(data(1 to "admob", 6 to "mopub", units = { if (it == 6) listOf("61", "62") else emptyList() }))
        cache()
        TelleRix.show()
        events.await("opened")
        assertEquals(false, MoPub.getPersonalInformationManager().consentGranted)
        // ConsentManager hands out a shared instance, so the status is put back for later tests.
        ConsentManager.getInstance(activity).setStatus(0)

        initialize(data(1 to "admob", units = { emptyList() }), "initFailure")
        cache("failed")
    }

    @Test
    fun failedOrEmptySelectLeavesNothingLoaded() {
        // Stopping the server right after init makes the cache request fail.
        initialize(data(1 to "admob")).stop()
        cache("failed")
        assertFalse(TelleRix.isAdLoaded())

        initialize(data(1 to "admob"))
        val empty = replyServer("""{"response":{"networks":[]}}""")
        cache("failed")
        assertFalse(TelleRix.isAdLoaded())
        empty.stop(0)
    }

    @Test
    fun selectReplyAsksForANewConfigurationNowOrAfterTheNextAd() {
        // A select reply carrying init 1 is expected to fetch the configuration again at once, and
        // init 2 only after the next show; each refetch brings a second initSuccess.
        val now = initialize(data(1 to "admob", extra = ""","init":1"""))
        cache()
        now.await("GET /config")
        waitFor { now.lines.count { "/config" in it } == 2 && events.seen.count { it == "initSuccess" } == 2 }

        val after = initialize(data(1 to "admob", extra = ""","init":2"""))
        cache()
        assertEquals(1, after.lines.count { "/config" in it })
        TelleRix.show()
        events.await("opened")
        waitFor { after.lines.count { "/config" in it } == 2 && events.seen.count { it == "initSuccess" } == 2 }
    }

    @Test
    fun logLinesReachTheLogListenerAndCodesTheEventListenerOnlyWhenEnabled() {
        val lines = CopyOnWriteArrayList<String>()
        TelleRix.setLogListener { tag, message -> lines += "$tag: $message" }
        val enabled = initialize(data(1 to "admob"))
        cache()
        assertTrue(lines.any { it.startsWith("AdController: select with 1 units") })
        enabled.await("POST /events", "\"type\":30")

        AdNetworks.NO_FILL += listOf("11", "12")
        val disabled = initialize(data(1 to "admob").replace("\"log\":1", "\"log\":0"))
        cache("failed")
        disabled.await("POST /events", "\"type\":8")
        assertTrue(disabled.lines.none { "\"type\":30" in it })
    }
}
