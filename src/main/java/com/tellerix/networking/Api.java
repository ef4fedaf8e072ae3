/*
 * Each server call returns an unstarted Retrofit Call for the caller to enqueue, while send fires
 * a raw OkHttp request and discards its reply. Both paths share one OkHttpClient, so every request
 * made here passes UserAgentInterceptor, and Gson decodes each Retrofit reply into an ApiResponse.
 */
package com.tellerix.networking;

import com.tellerix.model.ApiResponse;
import com.tellerix.model.Data;
import com.tellerix.model.Empty;
import com.tellerix.model.RequestApiKt;
import com.tellerix.model.Select;
import com.tellerix.model.UserAgentInterceptor;
import com.tellerix.networking.requests.ReportClickRequest;
import com.tellerix.networking.requests.ReportShownRequest;
import com.tellerix.networking.requests.SelectRequest;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The SDK's requests to the ad server, on the same base address as RequestApi.
 */
public final class Api {
    /**
     * One client, with its connection pool and threads, for every request but RequestApi's.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor()).build();

    private Api() {
    }

    /**
     * Retrofit resolves these paths against the base address, which must end with a slash or
     * building the service throws.
     */
    interface Service {
        @GET("config")
        Call<ApiResponse<Data>> config();

        @POST("select")
        Call<ApiResponse<Select>> select(@Body SelectRequest request);

        @POST("click")
        Call<ApiResponse<Empty>> reportClick(@Body ReportClickRequest request);

        @POST("shown")
        Call<ApiResponse<Empty>> reportShown(@Body ReportShownRequest request);
    }

    /**
     * Each call builds a new Retrofit over the shared client and reads the base address again, so
     * the address is not fixed when the class loads.
     */
    private static Service service() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(RequestApiKt.getSERVER_URL())
                .client(client)
                .build()
                .create(Service.class);
    }

    /**
     * Sends a request whose reply nobody reads; a failed request is dropped.
     */
    public static void send(Request request) {
        // enqueue runs the request on the client's own threads, so send returns at once.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                // Closing the reply, whatever its code, frees its connection for reuse; a failure
                // is ignored.
                response.close();
            }
        });
    }

    public static Call<ApiResponse<Data>> config() {
        return service().config();
    }

    public static Call<ApiResponse<Select>> select(SelectRequest request) {
        return service().select(request);
    }

    public static Call<ApiResponse<Empty>> reportClick(ReportClickRequest request) {
        return service().reportClick(request);
    }

    public static Call<ApiResponse<Empty>> reportShown(ReportShownRequest request) {
        return service().reportShown(request);
    }
}
