package com.tellerix.model

import android.content.Context
import com.tellerix.networking.Api
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Tells the server about an event of the shown ad; a failed request is dropped.
 */
fun sendEvent(context: Context, type: Int, info: EventInfo) {
    RequestApi.create().event(type, info).enqueue(object : Callback<Void> {
        override fun onResponse(call: Call<Void>, response: Response<Void>) {}
        override fun onFailure(call: Call<Void>, t: Throwable) {}
    })
}

/**
 * Requests the win notice URL, when the ad has one; a failed request is dropped.
 */
fun sendNurlEvent(nurl: String?) {
    val url = nurl?.toHttpUrlOrNull() ?: return
    Api.send(Request.Builder().url(url).build())
}
