/*
 * Subclasses supply handleSuccess and may override onFailure, which by default only logs, and the
 * two init hooks, which by default do nothing.
 */
package com.tellerix.networking;

import com.tellerix.logs.Logger;
import com.tellerix.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A 2xx reply with a body first triggers the configuration update it asks for, then
 * handleSuccess; anything else reaches onFailure.
 */
public abstract class ApiCallback<T> implements Callback<ApiResponse<T>> {
    private final Logger log = Logger.getLogger(ApiCallback.class);

    protected abstract void handleSuccess(ApiResponse<T> response, Response raw);

    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
        ApiResponse<T> body = response.body();
        if (!response.isSuccessful() || body == null) {
            // The failure goes through onFailure, overridden or not; a 404 reply, for instance,
            // arrives as "response code=404".
            onFailure(call, new Throwable("response code=" + response.code()));
            return;
        }
        // Any other init value, such as 0, calls neither hook.
        if (body.init == 1) {
            onSdkInit();
        } else if (body.init == 2) {
            onSdkInitPostponed();
        }
        handleSuccess(body, response);
    }

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        log.log("request failed " + t.getMessage());
    }

    public void onSdkInit() {
    }

    public void onSdkInitPostponed() {
    }
}
