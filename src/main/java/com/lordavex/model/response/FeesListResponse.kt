/*
 * Maps a fee transaction list, where data is a list of Data rows, each with ids, name parts, an
 * amount, a status and a creation time.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class FeesListResponse {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: ArrayList<Data>? = null

    class Data {
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("student_id")
        var student_id: Int = 0

        @SerializedName("transaction_id")
        var transaction_id: String? = null

        @SerializedName("first_name")
        var first_name: String? = null

        @SerializedName("middle_name")
        var middle_name: String? = null

        @SerializedName("last_name")
        var last_name: String? = null

        @SerializedName("gateway_transaction_amount")
        var gateway_transaction_amount: String? = null

        @SerializedName("transaction_status")
        var transaction_status: String? = null

        @SerializedName("created_at")
        var created_at: String? = null
    }
}
