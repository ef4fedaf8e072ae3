/*
 * initialize stores the device id and user agent in Params and then requests the configuration.
 * The reply's callback makes the controller, and the controller reports back through listener,
 * which forwards each event to the app's adListener or, on initUpdate, requests the configuration
 * again. controller and adListener are volatile, and each method reads them once into a local, so
 * its null check and its call use the same object.
 */
package com.tellerix.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tellerix.external.Controller;
import com.tellerix.internal.AdController;
import com.tellerix.logs.LogListener;
import com.tellerix.logs.Logger;
import com.tellerix.model.ApiResponse;
import com.tellerix.model.Data;
import com.tellerix.networking.Api;
import com.tellerix.networking.ApiCallback;
import com.tellerix.networking.Params;
import com.tellerix.sdk.CaramelAdListener;
import com.tellerix.sdk.ConsentDialogListener;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches the configuration, creates the AdController from it and hands the app's calls on.
 * Before the controller exists, calls are only logged.
 */
public class SdkController {
    private final Logger log = Logger.getLogger(SdkController.class);
    /**
     * Runs failure reports and the listener's attachment on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Controller controller;
    /**
     * May be null or replaced at any time; when none is set, an event is dropped.
     */
    private volatile CaramelAdListener adListener;

    private final Controller.Listener listener = new Controller.Listener() {
        @Override
        public void initSuccess() {
            CaramelAdListener l = adListener;
            if (l != null) l.initSuccess();
        }

        @Override
        public void initFailure() {
            CaramelAdListener l = adListener;
            if (l != null) l.initFailure();
        }

        @Override
        public void initUpdate() {
            // The reply reaches the existing controller through updateData rather than making a
            // new one.
            requestConfig();
        }

        @Override
        public void onAdLoaded() {
            CaramelAdListener l = adListener;
            if (l != null) l.onAdLoaded();
        }

        @Override
        public void onAdFailed(Throwable throwable) {
            CaramelAdListener l = adListener;
            if (l != null) l.onAdFailed(throwable);
        }

        @Override
        public void onAdOpened() {
            CaramelAdListener l = adListener;
            if (l != null) l.onAdOpened();
        }

        @Override
        public void onAdClicked() {
            CaramelAdListener l = adListener;
            if (l != null) l.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            CaramelAdListener l = adListener;
            if (l != null) l.onAdClosed();
        }
    };

    public void initialize(Context context) {
        Params.DEVICE_UID = DeviceUtils.getDeviceId(context);
        // Set before the first request, so UserAgentInterceptor can send this device's User-Agent
        // with it.
        Params.USER_AGENT = DeviceUtils.getUserAgent(context);
        requestConfig();
    }

    /**
     * The first configuration creates the controller; a later one updates it.
     */
    private void requestConfig() {
        // This callback leaves ApiCallback's init hooks empty, so an init flag in a config reply
        // triggers nothing here.
        Api.config().enqueue(new ApiCallback<Data>() {
            @Override
            protected void handleSuccess(ApiResponse<Data> response, Response raw) {
                Controller current = controller;
                if (current == null) {
                    Controller created = new AdController(response.response);
                    controller = created;
                    // Attached after the controller's own ready post has run, so initSuccess
                    // arrives once.
                    mainHandler.post(() -> created.setListener(listener));
                } else {
                    // Later replies, such as one asked for by initUpdate, go to the current
                    // controller instead of making a new one.
                    current.updateData(response.response);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Data>> call, Throwable t) {
                log.log("configuration failed " + t.getMessage());
                // Every failed config request reports initFailure on the main thread, including
                // one started by initUpdate after the controller exists.
                mainHandler.post(listener::initFailure);
            }
        });
    }

    public void cache(Activity activity) {
        Controller current = controller;
        // Before the configuration arrives, the call is only logged and the app gets no callback.
        if (current == null) {
            log.log("cache before initialization");
        } else {
            current.cache(activity);
        }
    }

    public void show() {
        Controller current = controller;
        if (current == null) {
            log.log("show before initialization");
        } else {
            current.show();
        }
    }

    public boolean isAdLoaded() {
        Controller current = controller;
        // False until the first configuration has made a controller.
        return current != null && current.isAdLoaded();
    }

    public void setAdListener(CaramelAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * force asks again even when the user has answered; the controller's check is its opposite.
     */
    public void showConsentDialog(Context context, boolean force, ConsentDialogListener listener) {
        Controller current = controller;
        if (current == null) {
            log.log("consent dialog before initialization");
        } else {
            // With force true the controller gets check false, and with force false it gets check
            // true.
            current.showConsentDialog(context, !force, listener);
        }
    }

    public void setLogListener(LogListener logListener) {
        // The log listener is static in Logger, so it receives lines from every Logger in the
        // process.
        Logger.setListener(logListener);
    }
}
