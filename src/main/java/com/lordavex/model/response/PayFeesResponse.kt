/*
 * Maps a fee payment reply to a status code and msg, plus Data carrying the order_id and the
 * agreeIds strings.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class PayFeesResponse {

    @SerializedName("code")
    var code = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: Data? = null

    class Data {

        @SerializedName("order_id")
        var order_id: String? = null

        @SerializedName("agreeIds")
        var agreeIds: ArrayList<String>? = null
    }


}
