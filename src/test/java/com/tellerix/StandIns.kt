package com.tellerix

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.tellerix.sdk.CaramelAdListener
import org.robolectric.Shadows.shadowOf
import standin.AdServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** Starts the ad server stand-in on this data and points the SDK at it. */
fun startServer(data: String): AdServer {
    val file = File.createTempFile("networks", ".json").apply { deleteOnExit(); writeText(data) }
    return AdServer(0, file.toPath()).also { System.setProperty("tellerix.server", it.url()) }
}

/** Points the SDK at a server that answers every request with a 200 of this body and these headers. */
fun replyServer(body: String, vararg headers: Pair<String, String>): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
        System.setProperty("tellerix.server", "http://127.0.0.1:${address.port}/")
    }

fun networksJson(): String = File("stubs/server/networks.json").readText()

/** Stand-in data: networks as (id, name, unit keys), unit ids id*100+1, id*100+2, ... */
fun data(vararg networks: Pair<Int, String>, extra: String = "", units: (Int) -> List<String> = { id -> listOf("${id}1", "${id}2") }) =
    """{"cacheTimeout":5,"log":1$extra,"networks":[${networks.joinToString(",") { (id, name) ->
        """{"id":"$id","name":"$name","pubId":"pub-$id","key":"$id$id","units":[${units(id).mapIndexed { i, key ->
            """{"id":"${id * 100 + i + 1}","key":"$key"}""" }.joinToString(",")}]}""" }}]}"""

/** Runs the main looper until the condition holds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Records what the SDK's listeners are told. */
class Events : CaramelAdListener, AdListener {
    val seen = CopyOnWriteArrayList<String>()
    override fun initSuccess() { seen += "initSuccess" }
    override fun initFailure() { seen += "initFailure" }
    override fun onAdLoaded() { seen += "loaded" }
    override fun onAdFailed(throwable: Throwable) { seen += "failed" }
    override fun onAdFailedToLoad(error: String) { seen += "failed" }
    override fun onAdOpened() { seen += "opened" }
    override fun onAdClicked() { seen += "clicked" }
    override fun onAdClosed() { seen += "closed" }
    fun await(name: String) = waitFor { name in seen }
}

/** Waits for a request to the stand-in whose line holds every part. */
fun AdServer.await(vararg parts: String) = waitFor { lines.any { line -> parts.all { it in line } } }
