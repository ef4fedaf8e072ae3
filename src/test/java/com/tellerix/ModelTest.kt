/*
 * Checks model and helper classes without a server: how ApiCallback routes a reply by its status
 * and init flag, how Config parsed by Gson from the data helper finds units, and the DeviceUtils
 * and GdprStatus helpers.
 */
package com.tellerix

import com.google.gson.Gson
import com.tellerix.internal.consent.cmp.gdpr.GdprStatus
import com.tellerix.model.ApiResponse
import com.tellerix.model.Config
import com.tellerix.model.Empty
import com.tellerix.networking.ApiCallback
import com.tellerix.networking.exceptions.FailedLinkException
import com.tellerix.utils.DeviceUtils
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ModelTest {
    @Test
    fun apiCallbackAsksForTheUpdateFirstAndHandlesOnlySuccessfulReplies() {
        val calls = mutableListOf<String>()
        val callback = object : ApiCallback<Empty>() {
            override fun handleSuccess(response: ApiResponse<Empty>, raw: Response<*>) { calls += "success" }
            override fun onFailure(call: Call<ApiResponse<Empty>>?, t: Throwable) { calls += "failure ${t.message}" }
            override fun onSdkInit() { calls += "init" }
            override fun onSdkInitPostponed() { calls += "postponed" }
        }
        // Init 0 goes straight to handleSuccess, 1 calls onSdkInit before it and 2 calls
        // onSdkInitPostponed before it, which gives the first five expected entries.
        for (init in 0..2) callback.onResponse(null, Response.success(ApiResponse<Empty>().also { it.init = init }))
        callback.onResponse(null, Response.error(500, "".toResponseBody()))
        // A 500 and a successful reply with a null body both go to onFailure, with the HTTP code
        // in the message.
        callback.onResponse(null, Response.success(null))
        assertEquals(listOf("success", "init", "success", "postponed", "success",
            "failure response code=500", "failure response code=200"), calls)
    }

    @Test
    fun configFindsUnitsByNetworkId() {
        // Network 1 gets keys 10 and 11 and network 2 gets 20, 21 and 22, so lookup by id 2 finds
        // three units, an unknown id gives null rather than an empty list, and the largest list
        // has 3.
        val config = Gson().fromJson(data(1 to "admob", 2 to "inmobi", units = { id -> List(id + 1) { "$id$it" } }), Config::class.java)
        assertEquals(listOf("20", "21", "22"), config.getUnitsByType("2").map { it.key })
        assertNull(config.getUnitsByType("9"))
        assertEquals(3, config.maxUnitsCount())
    }

    @Test
    fun deviceHelpersAndGdprStatusWork() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(DeviceUtils.getDeviceId(context).matches(Regex(".+-[0-9A-F]{40}")))
        assertTrue(DeviceUtils.getUserAgent(context).isNotEmpty())
        // Two lowercase digits per byte: 0x0A gives 0a and -1 gives ff.
        assertEquals("0aff", DeviceUtils.toHex(byteArrayOf(0x0A, -1)))
        val out = ByteArrayOutputStream()
        DeviceUtils.copyStream("copied".byteInputStream(), out)
        assertEquals("copied", out.toString())
        val file = File(DeviceUtils.getExtraDir(context), "body")
        DeviceUtils.writeBodyToFile("written".toResponseBody(), file)
        assertEquals("written", file.readText())
        assertThrows(FailedLinkException::class.java) { DeviceUtils.writeBodyToFile(null, file) }
        val ran = CountDownLatch(1)
        DeviceUtils.execute { ran.countDown() }
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        // fromValue takes the code string and gives null for a name, while parse takes the name.
        assertEquals(GdprStatus.CMPGDPREnabled, GdprStatus.fromValue("1"))
        assertNull(GdprStatus.fromValue("CMPGDPREnabled"))
        assertEquals(GdprStatus.CMPGDPRDisabled, GdprStatus.parse("CMPGDPRDisabled"))
    }
}
