/*
 * Carries one monthly fee, kept as the string from monthlyFee inside Data, alongside the usual
 * code and msg fields.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SingleMonthFeeResponse {

    @SerializedName("code")
    @Expose
    var code = 0

    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    class Data {
        @SerializedName("monthlyFee")
        @Expose
        var monthlyFee: String? = null
    }
}
