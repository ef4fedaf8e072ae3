/*
 * Runs an interstitial ad flow: one adapter per configured network, caching rounds, a server-side
 * select among the cached units, and display of the selected network's adapter. State moves
 * through IDLE, CACHING, LOADED and SHOWING via BaseController. Listener callbacks are posted to
 * the main thread, except the initUpdate that follows a shown ad, which runs on a worker. A
 * CacheTask starts every adapter on the same unit index and waits on a latch that adapter
 * callbacks count down. It then either retries with the next index or sends the cached unit ids to
 * select. The cacheTask field is shared with adapterListener, which forwards load and failure
 * results to whichever round it holds at that moment.
 */
package com.tellerix.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tellerix.internal.consent.ConsentActivity;
import com.tellerix.internal.consent.ConsentManager;
import com.tellerix.internal.interstitial.AdMobInterstitial;
import com.tellerix.internal.interstitial.AdtInterstitial;
import com.tellerix.internal.interstitial.CaramelInterstitial;
import com.tellerix.internal.interstitial.InMobiInterstitialAdapter;
import com.tellerix.internal.interstitial.InterstitialAdapter;
import com.tellerix.internal.interstitial.MoPubInterstitialAdapter;
import com.tellerix.internal.interstitial.SmaatoInterstitialAdapter;
import com.tellerix.logs.Logger;
import com.tellerix.model.ApiResponse;
import com.tellerix.model.Config;
import com.tellerix.model.Data;
import com.tellerix.model.Empty;
import com.tellerix.model.Network;
import com.tellerix.model.ReportEvent;
import com.tellerix.model.Select;
import com.tellerix.model.Unit;
import com.tellerix.networking.Api;
import com.tellerix.networking.ApiCallback;
import com.tellerix.networking.DynamicApi;
import com.tellerix.networking.requests.ReportClickRequest;
import com.tellerix.networking.requests.ReportShownRequest;
import com.tellerix.networking.requests.SelectRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;

public class AdController extends BaseController {
    Logger log = Logger.getLogger(AdController.class);
    /**
     * Set by the select callback when SDK init is postponed and cleared by the next opened ad,
     * which then fires one initUpdate; volatile because those two run on different threads.
     */
    private volatile boolean updateAfterSelect;
    private Config config;
    /**
     * Current caching round. A retry replaces it, so adapter results reported after that go to the
     * newest round.
     */
    private CacheTask cacheTask;
    /**
     * The server's selection. Only its first network id is ever shown, and it is null after a
     * failed select.
     */
    private Select selected;
    /**
     * Keyed by network id. Concurrent because caching rounds iterate it on worker threads while
     * updateData may destroy and clear it.
     */
    private final ConcurrentHashMap<String, InterstitialAdapter> adapters;

    /**
     * applyConfig posts initSuccess or initFailure to the main thread. If no listener is attached
     * yet that callback is dropped, which is why setListener posts initSuccess again.
     */
    public AdController(Data data) {
        config = data.getConfig();
        adapters = new ConcurrentHashMap<>();
        DynamicApi.updateEndpoint(config.eventListener, config.log == 1);
        applyConfig(config);
    }

    /**
     * Reads to end of stream in 1024-byte chunks, decoding each chunk with the platform default
     * charset. It returns null on a read error; the consent request then fails to parse and is
     * reported through onError.
     */
    private static String readStream(InputStream is) {
        byte[] buffer = new byte[1024];
        StringBuilder stringBuilder = new StringBuilder();
        InputStream bis = new BufferedInputStream(is);
        int length;
        try {
            while ((length = bis.read(buffer)) != -1) {
                stringBuilder.append(new String(buffer, 0, length));
            }
        } catch (IOException ioex) {
            return null;
        }
        return stringBuilder.toString();
    }

    @Override
    public void cache(Object activity) {
        // Any state other than CACHING and LOADED, including READY, SHOWING and unknown values,
        // starts a fresh round. That happens only when the argument is an Activity; for any other
        // argument only the state is logged.
        switch (getState()) {
            case State.STATE_READY:
            case State.STATE_SHOWING:
            case State.STATE_IDLE:
            default:
                if (activity instanceof Activity) {
                    setState(State.STATE_CACHING);
                    try {
                        // Rounds start at unit index 0. The constructor throws when there are no
                        // adapters, and the round then fails.
                        cacheTask = new CacheTask((Activity) activity, 0);
                        threads.getWorkerExecutor().execute(cacheTask);
                    } catch (Throwable throwable) {
                        log.log(throwable.getMessage());
                        threads.getMainExecutor().execute(failedRunnable(throwable));
                    }
                }
                log.log("Cache, state = " + getState());
                break;
            // A round is already running, so repeated calls are ignored rather than starting
            // parallel rounds.
            case State.STATE_CACHING:
                log.log("caching");
                log.send(53, "caching");
                break;
            // Already loaded: onAdLoaded is posted again without starting any network work.
            case State.STATE_LOADED:
                threads.getMainExecutor().execute(loadedRunnable());
                log.log("cached");
                log.send(54, "cached");
                break;
        }
    }

    @Override
    public boolean isAdLoaded() {
        // This chain only logs the first condition it finds; the return value is computed
        // separately below.
        if (selected == null) {
            log.log("error = Selected == null");
        } else if (selected.networks.size() == 0) {
            log.log("error = Selected networks size is 0");
        } else if (!isLoaded()) {
            log.log("error = not cached");
        } else {
            log.log("ad is not loaded");
        }

        // True only in LOADED with a selection naming at least one network.
        return isLoaded() && selected != null && selected.networks.size() > 0;
    }

    @Override
    public void setListener(Listener listener) {
        attachListener(listener);
        // applyConfig's initSuccess may have run before any listener was attached, so it is posted
        // again whenever adapters exist. With no adapters nothing is reposted, and an earlier
        // initFailure is not repeated.
        if (adapters.size() > 0) {
            threads.getMainExecutor().execute(readyRunnable());
        }
    }

    @Override
    public void show() {
        // Does nothing unless the state is LOADED. The first selected network id picks the
        // adapter; an id with no adapter drops the state to IDLE and sends a report instead of
        // showing.
        if (isLoaded()) {
            String networkId = selected.networks.get(0);
            if (adapters.containsKey(networkId)) {
                setState(State.STATE_SHOWING);
                log.log("showing");
                log.send(55, "showing");
                adapters.get(networkId).show();
            } else {
                setState(State.STATE_IDLE);
                ReportEvent.sendReport(2, String.format("Bad %s network id", networkId));
            }

        }
    }

    @Override
    public void showConsentDialog(Object obj, boolean check, ConsentDialogListener consentDialogListener) {
        showConsentForm(obj, consentDialogListener, check);
    }

    @Override
    public void updateData(Data data) {
        // Old adapters are destroyed before rebuilding; caching and reports then use the new
        // configuration. applyConfig then posts ready or initFailure again.
        for (InterstitialAdapter interstitialAdapter : adapters.values()) {
            interstitialAdapter.destroy();
        }
        adapters.clear();
        config = data.getConfig();
        DynamicApi.updateEndpoint(config.eventListener, config.log == 1);
        applyConfig(config);
    }

    private void showConsentForm(final Object activity, final ConsentDialogListener consentDialogListener, final boolean check) {
        // Returns silently when the argument is not a Context, so no listener callback is made.
        if (activity == null) return;
        if (!(activity instanceof Context)) return;
        final Context context = (Context) activity;
        final ConsentManager consentManager = ConsentManager.getInstance(context);
        // Default publisher id. It is replaced by the pubId of the network whose id is "1"; if
        // several match, the last one wins. Any exception while reading the list keeps the
        // default.
        String pubId = "1";

        try {
            List<Network> networks = config.networks;
            for (int i = 0; i < networks.size(); i++) {
                if ("1".equals(networks.get(i).id)) {
                    pubId = networks.get(i).pubId;
                }
            }
        } catch (Exception exc) {

        }

        final String finalPubId = pubId;

        // Network I/O runs on a worker thread, so consentDialogListener callbacks also run there,
        // not on the main thread.
        threads.getWorkerExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // With check set, a status other than 0 means consent was already decided and no
                // request is made; without check the lookup always runs.
                if ((consentManager.getStatus() != 0) && check) return;
                try {
                    HttpURLConnection conn = (HttpURLConnection) (new URL("https://adservice.google.com/getconfig/pubvendors?pubs=" + finalPubId)).openConnection();
                    InputStream inputStream;
                    // Only a 200 response is parsed. A false is_request_in_eea_or_unknown stores
                    // status 1 with no dialog, and true opens ConsentActivity. A reply lacking the
                    // key changes nothing and calls no listener. Any other response code also
                    // stores status 1.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = conn.getInputStream();
                        String data = readStream(inputStream);
                        conn.disconnect();
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("is_request_in_eea_or_unknown")) {
                            if (!jsonObject.getBoolean("is_request_in_eea_or_unknown")) {
                                consentManager.setStatus(1);
                            } else {
                                Intent intent = new Intent(context, ConsentActivity.class);
                                // NEW_TASK is needed because the Context passed in may not be an
                                // Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                consentDialogListener.onConsentFormOpened();
                            }
                        }
                    } else {
                        consentManager.setStatus(1);
                    }
                } catch (Exception exc) {
                    // Connection, parse and activity-start errors all reach onError with the
                    // exception message, which may be null.
                    exc.printStackTrace();
                    consentDialogListener.onError(exc.getMessage());
                }
            }
        });
    }

    /**
     * Networks with no units, or with a name outside the five handled here, get no adapter. A
     * repeated network id replaces the earlier adapter in the map.
     */
    private void createAdapters(List<Network> networks) {
        for (Network network : networks) {
            if (network.units.size() > 0) {
                switch (network.name) {
                    case "admob":
                        adapters.put(network.id, new AdMobInterstitial(network, adapterListener));
                        break;
                    case "adtiming":
                        adapters.put(network.id, new AdtInterstitial(network, adapterListener));
                        break;
                    case "smaato":
                        adapters.put(network.id, new SmaatoInterstitialAdapter(network, adapterListener));
                        break;
                    case "inmobi":
                        adapters.put(network.id, new InMobiInterstitialAdapter(network, adapterListener));
                        break;
                    case "tellerix":
                        adapters.put(network.id, new CaramelInterstitial(network, adapterListener));
                        break;
                }
            }
        }
    }

    /**
     * Builds adapters only for networks named mopub that have units; applyConfig decides when it
     * runs.
     */
    private void createMopubAdapters(List<Network> networks) {
        for (Network network : networks) {
            if (network.units.size() > 0) {
                switch (network.name) {
                    case "mopub":
                        adapters.put(network.id, new MoPubInterstitialAdapter(network, adapterListener));
                        break;
                }
            }
        }
    }

    private void applyConfig(Config config) {
        createAdapters(config.networks);
        // MoPub is a fallback. For example, networks admob and mopub give only an admob adapter,
        // while mopub alone gives a mopub adapter.
        if (adapters.size() == 0) createMopubAdapters(config.networks);
        final Runnable action;
        // Zero adapters means initFailure, and a later cache call also fails, because CacheTask
        // rejects an empty map.
        if (adapters.size() > 0) {
            action = readyRunnable();
        } else {
            action = initFailedRunnable();
        }

        threads.getMainExecutor().execute(action);
    }

    /**
     * Shared by every adapter. onLoaded and onFailed are synchronized on this listener object and
     * forward to the current cacheTask, so cache has to run before any adapter reports a load or
     * failure.
     */
    private InterstitialAdapter.Listener adapterListener = new InterstitialAdapter.Listener() {

        @Override
        public synchronized void onLoaded(final Unit unit) {
            cacheTask.onUnitCached(unit);
        }

        @Override
        public void onClicked(final Unit unit) {
            // The click report's result is ignored, and onAdClicked is posted whatever the report
            // does.
            Api.reportClick(new ReportClickRequest(Integer.valueOf(unit.id))).enqueue(new ApiCallback<Empty>() {
                @Override
                protected void handleSuccess(ApiResponse<Empty> response, retrofit2.Response raw) {

                }
            });
            threads.getMainExecutor().execute(clickRunnable());
        }

        @Override
        public void onClosed(final Unit unit) {
            // The state is left at SHOWING; cache treats that like IDLE and starts a new round.
            ReportEvent.sendReport(1, "ad closed");
            log.log("close ad");
            threads.getMainExecutor().execute(closedRunnable());
        }

        @Override
        public synchronized void onFailed(final Unit unit) {
            cacheTask.onUnitFailed(unit);
        }

        @Override
        public void onOpened(final Unit unit, final String showId) {
            // The unit id and showId are both sent as integers. A postponed SDK init from select
            // is resolved here: the flag is cleared first so only one initUpdate follows, and that
            // update runs on the worker executor.
            Api.reportShown(new ReportShownRequest(Integer.valueOf(unit.id), Integer.valueOf(showId))).enqueue(new ApiCallback<Empty>() {
                @Override
                protected void handleSuccess(ApiResponse<Empty> response, retrofit2.Response raw) {

                }
            });
            threads.getMainExecutor().execute(openedRunnable());
            if (AdController.this.updateAfterSelect) {
                AdController.this.updateAfterSelect = false;
                threads.getWorkerExecutor().execute(updateRunnable());
                log.log("update after select");
            }
        }
    };

    /**
     * One caching round. Each round owns its own thread pool, latch and list of cached ids, and is
     * created with the index of the unit to try from every network.
     */
    public class CacheTask implements Runnable {
        /**
         * Adapter start calls run in parallel, so one slow network does not delay starting the
         * others.
         */
        private ExecutorService threadPool = Executors.newCachedThreadPool();
        /**
         * Copy-on-write because adapter callbacks add ids on their own threads while run reads the
         * list after the latch.
         */
        private CopyOnWriteArrayList<Integer> cachedUnitIds = new CopyOnWriteArrayList<>();
        /**
         * Weak, so a pending round does not keep the Activity alive; adapters receive the
         * reference itself.
         */
        private WeakReference<Activity> activityRef;
        private int unitIndex;
        /**
         * Sized to the adapter count. Each adapter is counted down once: by a cached unit, a
         * failed unit, or having no unit at this index.
         */
        private CountDownLatch latch;

        private CacheTask(Activity activity, int unitIndex) throws Throwable {
            this.unitIndex = unitIndex;
            this.activityRef = new WeakReference<>(activity);
            // A checked Throwable; cache catches it and posts onAdFailed.
            if (adapters == null || adapters.isEmpty())
                throw new Throwable("Adapters is null");
            latch = new CountDownLatch(adapters.size());
        }


        /**
         * The lookup uses the adapter's map key, which is the network id. For example, a network
         * with two units has units at index 0 and 1 and none at index 2, so in the third round it
         * is counted down at once.
         */
        private synchronized Unit findUnit(final String name) {
            List<Unit> units = config.getUnitsByType(name);
            if (units != null && units.size() > unitIndex) {
                return units.get(unitIndex);
            }
            return null;
        }

        /**
         * Counts down although nothing was cached, so a failing network does not hold the round
         * until the timeout.
         */
        public synchronized void onUnitFailed(final Unit unit) {
            log.log(unit.key + " unit failed");
            latch.countDown();
            log.log("latch count " + latch.getCount());
        }

        @Override
        public void run() {
            // Starts every adapter that has a unit at this round's index, then waits below.
            for (final Map.Entry<String, InterstitialAdapter> entry : adapters.entrySet()) {
                final Unit unit = findUnit(entry.getKey());
                if (unit == null) {
                    log.log(entry.getKey() + " network failed");
                    latch.countDown();
                    continue;
                }
                log.log(entry.getKey() + " try to cache");
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        entry.getValue().start(activityRef, unit);
                    }
                });
            }
            try {
                // Waits at most config.cacheTimeout seconds. On timeout or interrupt the round
                // proceeds with whatever was cached. For example, if two of three adapters load
                // and one never answers, select runs with two ids after the full timeout.
                latch.await(config.cacheTimeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            log.log("select with " + cachedUnitIds.size() + " units");
            // Nothing cached: the next index is tried while unitIndex is below maxUnitsCount. With
            // maxUnitsCount 3, indices 0, 1, 2 and 3 are tried before the failure report. The new
            // round replaces cacheTask so adapter callbacks reach it.
            if (cachedUnitIds.isEmpty()) {
                try {
                    if (unitIndex < config.maxUnitsCount()) {
                        cacheTask = new CacheTask(activityRef.get(), ++unitIndex);
                        threads.getWorkerExecutor().execute(cacheTask);
                    } else {
                        ReportEvent.sendReport(8, "Failed no ads to show");
                        threads.getMainExecutor().execute(failedRunnable(new Throwable("Failed no ads to show")));
                    }
                } catch (Throwable throwable) {
                    log.log(throwable.getMessage());
                }
            } else {

                // The server picks among the cached unit ids. This round ends here, and state and
                // callbacks are settled asynchronously in the callback below.
                Api.select(new SelectRequest(cachedUnitIds)).enqueue(new ApiCallback<Select>() {
                    @Override
                    protected void handleSuccess(ApiResponse<Select> response, retrofit2.Response raw) {
                        selected = response.response;
                        // A reply that selects no network fails the round like a failed request.
                        if (selected.networks.isEmpty()) {
                            onFailure(null, new Throwable("select returned no networks"));
                            return;
                        }
                        String networkId = selected.networks.get(0);
                        log.log("select handleSuccess networkId = " + networkId);
                        if (adapters.containsKey(networkId)) {
                            InterstitialAdapter adapter = adapters.get(networkId);
                            log.log(adapter.getClass().getSimpleName() + " will be shown");
                        } else {
                            log.log("select successful, but no network ids");
                        }
                        // LOADED is set even when the selected network has no adapter; show then
                        // handles that case by going IDLE.
                        setState(State.STATE_LOADED);
                        threads.getMainExecutor().execute(loadedRunnable());
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Select>> call, Throwable t) {
                        // Clearing the selection makes isAdLoaded false, and failedRunnable resets
                        // the state to IDLE on the main thread.
                        selected = null;
                        threads.getMainExecutor().execute(failedRunnable(t));
                        log.log("select failed " + t.getMessage());
                    }

                    @Override
                    public void onSdkInit() {
                        // Posted to the main thread, unlike the deferred update fired from
                        // onOpened.
                        threads.getMainExecutor().execute(updateRunnable());
                    }

                    @Override
                    public void onSdkInitPostponed() {
                        // No update is sent now; the next onOpened fires it.
                        updateAfterSelect = true;
                    }
                });

            }
        }

        /**
         * The ids collected here are the ones sent to select. The latch reaching zero ends the
         * round's wait before the timeout.
         */
        public synchronized void onUnitCached(final Unit unit) {
            log.log(unit.key + " unit cached");
            cachedUnitIds.add(Integer.valueOf(unit.id));
            latch.countDown();
            log.log("latch count " + latch.getCount());
        }
    }

}
