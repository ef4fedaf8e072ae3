package com.tellerix.model

import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit requires a base URL ending in a slash so that "ex" and "event" resolve under it. Read
 * from the system property tellerix.server each time a client is built.
 */
val SERVER_URL: String
    get() = System.getProperty("tellerix.server", "https://ads-server.example/")

interface RequestApi {


    /**
     * Width and height are the default display's pixel size.
     */
    @GET("ex")
    fun exchange(
        @Query("unitkey") unitKey: String,
        @Query("width") width: Int,
        @Query("height") height: Int
    ): Call<MainResponse>

    @POST("event")
    fun event(
        @Query("type") type: Int,
        @Body adinfo :EventInfo
    ): Call<Void>

    companion object Factory {
        // Builds a new client on every call, so requests share no connection pool.
        fun create(): RequestApi {
            val client =
                OkHttpClient().newBuilder().addInterceptor(UserAgentInterceptor()).build()
            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(SERVER_URL)
                .client(client)
                .build()
            return retrofit.create(RequestApi::class.java)
        }
    }
}
