/*
 * Models a Gson-parsed subscription history reply: a message, a numeric code and a list of Data
 * records whose fields match SubscribeResponse.SubscriptionDetails key for key.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Unlike SubscribeResponse, neither class here implements Serializable, so these objects cannot be
 * written with Java serialization.
 */
class SubscriptionHistoryResponse {

    @SerializedName("msg")
    @Expose
    var msg: String? = null
    @SerializedName("data")
    @Expose
    var data: ArrayList<Data>? = null
    @SerializedName("code")
    @Expose
    var code: Int = 0

    class Data {

        @SerializedName("id")
        @Expose
        var id: Int = 0
        @SerializedName("subscription_id")
        @Expose
        var subscription_id: Int = 0
        @SerializedName("start_date")
        @Expose
        var start_date: String? = null
        @SerializedName("end_date")
        @Expose
        var end_date: String? = null
        @SerializedName("total_amount")
        @Expose
        var total_amount: String? = null
        @SerializedName("status")
        @Expose
        var status: Int = 0
        @SerializedName("created_at")
        @Expose
        var created_at: String? = null
        @SerializedName("name")
        @Expose
        var name: String? = null
        @SerializedName("no_of_beds")
        @Expose
        var no_of_beds: Int = 0

    }
}
