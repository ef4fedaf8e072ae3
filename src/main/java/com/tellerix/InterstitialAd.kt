/*
 * Requests an interstitial ad from the exchange endpoint, keeps its markup, notification URL and
 * event info, and later shows it in AdActivity. loadAd fills these fields asynchronously and
 * reports success or failure through the listener. show only acts after a load has set isLoaded:
 * it passes the markup to the activity and registers this object on the default EventBus. Bus
 * events are then forwarded through sendEvent with the cached reqInfo and mapped to the opened,
 * clicked or closed callbacks, and close unregisters.
 */
package com.tellerix

import android.content.Context
import android.content.Intent
import android.view.WindowManager
import com.tellerix.model.AdditionalData
import com.tellerix.model.EventInfo
import com.tellerix.model.MainResponse
import com.tellerix.model.RequestApi
import com.tellerix.model.sendEvent
import com.tellerix.model.sendNurlEvent
import com.tellerix.ui.AdActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor's userID is not kept as a field; it only goes into AdditionalData in init.
 */
class InterstitialAd(private val context: Context, userID: String) {

    //region Class Variables
    private var adCallback: AdListener? = null
    /**
     * Set true only by a load with non-null markup or through setLoaded; while it is false, show
     * does nothing.
     */
    private var isLoaded: Boolean = false
    private var htmlBody: String? = null
    private var nurl: String? = null
    /**
     * Built from the response's cid, crid, id and price; onMessageEvent asserts it is non-null, so
     * a load must have succeeded before any bus event arrives.
     */
    private var reqInfo: EventInfo? = null
    //endregion

    //region Init
    fun getAdCallback(): AdListener? {
        return adCallback
    }

    fun setAdCallback(adCallback: AdListener?) {
        this.adCallback = adCallback
    }

    fun isLoaded(): Boolean {
        return isLoaded
    }

    fun setLoaded(loaded: Boolean) {
        isLoaded = loaded
    }

    fun getHtmlBody(): String? {
        return htmlBody
    }

    fun setHtmlBody(htmlBody: String?) {
        this.htmlBody = htmlBody
    }

    fun getNurl(): String? {
        return nurl
    }

    fun setNurl(nurl: String?) {
        this.nurl = nurl
    }

    fun getReqInfo(): EventInfo? {
        return reqInfo
    }

    fun setReqInfo(reqInfo: EventInfo?) {
        this.reqInfo = reqInfo
    }

    /**
     * Writes into the process-wide AdditionalData object, so each new instance overwrites the
     * values set by earlier ones.
     */
    init {
        AdditionalData.packageName = context.packageName
        AdditionalData.userID = userID
    }
    //endregion

    //region SetListener
    fun setAdListener(adListener: AdListener) {
        // Same field as setAdCallback, but this setter takes only a non-null listener.
        adCallback = adListener
    }
    //endregion

    /**
     * This method show the ad on client screen.
     */
    fun show() {
        if (isLoaded) {
            sendNurlEvent(nurl)
            // EventBus throws on a second register of the same subscriber, so this check lets show
            // run again before a close event has unregistered it.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            val intent = Intent(context, AdActivity::class.java)
            // The markup travels to the activity under the extra key htmlBody.
            intent.putExtra("htmlBody", htmlBody)
            context.startActivity(intent)
        }
    }

    /**
     * This method do act like client request ad from server.
     * where calling this by developer they got fill ad or on error.
     */
    fun loadAd(unitkey: String) {
        try {
            //region Exchange
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Pixel size of the default display, sent as the width and height query parameters.
            val display = wm.defaultDisplay
            val deviceHeight: Int = display.height
            val deviceWidth: Int = display.width
            // enqueue runs the request asynchronously, and on Android Retrofit delivers these
            // callbacks on the main thread.
            RequestApi.create().exchange(unitkey, deviceWidth, deviceHeight)
                .enqueue(object : Callback<MainResponse> {
                    override fun onResponse(
                        call: Call<MainResponse>,
                        response: Response<MainResponse>
                    ) {
                        // A non-200 code, or a 200 with no body, falls through to the failure
                        // callback; for example, 204 reports "response code=204".
                        if (response.code() == 200 && response.body() != null) {
                            val mainResponse: MainResponse = response.body()!!
                            htmlBody = mainResponse.adm
                            nurl = mainResponse.nurl
                            reqInfo = EventInfo(
                                mainResponse.cid, mainResponse.crid, mainResponse.id, mainResponse.price)

                            // Gson can leave adm null despite its non-null type; then a 200
                            // reports "response code=200", although nurl and reqInfo were already
                            // overwritten.
                            if (htmlBody != null){
                                isLoaded = true
                                adCallback?.onAdLoaded()
                                return
                            }
                        }
                        adCallback?.onAdFailedToLoad("response code=" + response.code())
                    }

                    override fun onFailure(call: Call<MainResponse>, t: Throwable) {
                        // localizedMessage may be null, and then the exception's toString text is
                        // reported instead.
                        val message: String = t.localizedMessage ?: t.toString()
                        adCallback?.onAdFailedToLoad(message)
                    }
                })

        } catch (e: Exception) {
            // Only failures thrown while building or enqueuing the request land here, and no
            // listener hears of them.
            e.printStackTrace()
        }
    }


    //region EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Each bus event is first forwarded with its message code and reqInfo, then mapped: 0 to
        // opened, 1 to closed and 2 to clicked; other codes are only forwarded.
        sendEvent(context, event.message, reqInfo!!)
        when (event.message) {
            0 -> adCallback?.onAdOpened()
            // Close ends this show's subscription, also after a click; the next show registers
            // again.
            1 -> {
                adCallback?.onAdClosed()
                EventBus.getDefault().unregister(this)
            }
            2 -> adCallback?.onAdClicked()
        }
    }
    //endregion
}
