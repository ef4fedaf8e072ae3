package com.tellerix.networking;

import com.google.gson.Gson;
import com.tellerix.model.ReportEvent;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts report lines to the configuration's event listener address.
 */
public final class DynamicApi {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static volatile String endpoint;
    private static volatile boolean enabled;

    private DynamicApi() {
    }

    public static void updateEndpoint(String url, boolean enabled) {
        endpoint = url;
        DynamicApi.enabled = enabled;
    }

    /**
     * Sends while logs are enabled, or always with always set; nothing before an address is known.
     * A failed request is dropped.
     */
    public static void send(ReportEvent event, boolean always) {
        String url = endpoint;
        if (url == null || !(enabled || always)) return;
        Request request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(new Gson().toJson(event), JSON)).build();
        } catch (IllegalArgumentException e) {
            return;
        }
        Api.send(request);
    }
}
