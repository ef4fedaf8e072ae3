/*
 * header replaces any value the request already had. User-Agent comes from Params.USER_AGENT, else
 * from the http.agent system property, and with neither the request keeps its own header.
 */
package com.tellerix.model

import com.tellerix.networking.Params
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the device's User-Agent and the AdditionalData values to every request.
 */
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("X-Package-Name", AdditionalData.packageName)
            .header("X-User-Id", AdditionalData.userID)
        (Params.USER_AGENT ?: System.getProperty("http.agent"))?.let { builder.header("User-Agent", it) }
        return chain.proceed(builder.build())
    }
}
