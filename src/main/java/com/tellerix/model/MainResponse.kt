/*
 * Exchange response body that Gson fills: ad markup in adm, notification URL, ids and price.
 */
package com.tellerix.model

class MainResponse(
    val id: String,
    val nurl: String,
    val adm: String,
    val cid : String,
    val crid : String,
    val price : Float
)
