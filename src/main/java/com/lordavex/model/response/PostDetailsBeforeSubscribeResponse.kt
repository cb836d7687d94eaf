/*
 * Maps the reply returned before a subscription is taken: code and msg, plus Data with start and
 * end dates, an order id and a new subscription id. All of these are held as raw strings, with no
 * date parsing.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostDetailsBeforeSubscribeResponse {
    @SerializedName("code")
    @Expose
    var code = 0

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    class Data {
        @SerializedName("start_date")
        @Expose
        var start_date: String? = null

        @SerializedName("end_date")
        @Expose
        var end_date: String? = null

        @SerializedName("order_id")
        @Expose
        var order_id: String? = null

        @SerializedName("new_subscription_id")
        @Expose
        var new_subscription_id: String? = null
    }
}
