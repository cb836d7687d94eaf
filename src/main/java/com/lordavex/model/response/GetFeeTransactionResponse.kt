/*
 * Models the JSON reply of a fee-transaction request so that Gson can fill it by reflection. The
 * outer object carries code, msg and a single Data. Data holds one transaction's summary plus a
 * list of TransDetail rows, one per entry in the transDetail array. Every field is mutable with a
 * default of 0 or null, so a key absent from the JSON leaves that default in place, and callers
 * must null-check strings and data before use.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class GetFeeTransactionResponse {
    @SerializedName("code")
    var code = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: Data? = null

    /**
     * Amount and date stay as the raw JSON strings, so any arithmetic or date handling needs
     * parsing first. A missing transDetail key leaves the list null, while an empty array gives an
     * empty list.
     */
    class Data {
        @SerializedName("amount")
        var amount: String? = null

        @SerializedName("transaction_status")
        var transaction_status: String? = null

        @SerializedName("transactionid")
        var transactionid: String? = null

        @SerializedName("date")
        var date: String? = null

        @SerializedName("payment_mode")
        var payment_mode = 0

        @SerializedName("transDetail")
        var transDetail: ArrayList<TransDetail>? = null

    }

    /**
     * Each field maps through SerializedName to the JSON key of the same spelling, so a Kotlin
     * property can be renamed only if its annotation keeps the old key.
     */
    class TransDetail {
        @SerializedName("amount_paid")
        var amount_paid: String? = null

        @SerializedName("mobile")
        var mobile: String? = null

        @SerializedName("middle_name")
        var middle_name: String? = null

        @SerializedName("durationStart")
        var durationStart: String? = null

        @SerializedName("durationEnd")
        var durationEnd: String? = null

        @SerializedName("bed_id")
        var bed_id = 0

        @SerializedName("bed_name")
        var bed_name: String? = null

        @SerializedName("transactionid")
        var transactionid: String? = null

        @SerializedName("student_id")
        var student_id = 0

        @SerializedName("room_name")
        var room_name: String? = null

        @SerializedName("last_name")
        var last_name: String? = null

        @SerializedName("total_amount")
        var total_amount: String? = null

        @SerializedName("floor_id")
        var floor_id = 0

        @SerializedName("payment_mode")
        var payment_mode = 0

        @SerializedName("floor_name")
        var floor_name: String? = null

        @SerializedName("first_name")
        var first_name: String? = null

        @SerializedName("property_name")
        var property_name: String? = null

        @SerializedName("room_id")
        var room_id = 0

        @SerializedName("created_at")
        var created_at: String? = null

        @SerializedName("isActivated")
        var isActivated = 0

        @SerializedName("profile_image")
        var profile_image: String? = null

    }
}
