/*
 * Ad event payload built from an exchange response; Gson writes it under the SerializedName keys,
 * with custom1 defaulting to the text "null".
 */
package com.tellerix.model

import com.google.gson.annotations.SerializedName

class EventInfo(
    @SerializedName("cid") val bid_cid: String?,
    @SerializedName("crid") val bid_crid: String?,
    @SerializedName("id") val bid_id: String?,
    @SerializedName("price") val price: Float,
    @SerializedName("custom1") var custom1: String = "null"
)
