/*
 * Wraps a fee summary in the shared code/data/msg envelope, where Data holds three amount strings.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeesDataListResponse {
    @Expose
    @SerializedName("code")
    var code: Int = 0
    @Expose
    @SerializedName("data")
    var data: Data? = null
    @Expose
    @SerializedName("msg")
    var msg: String? = null

    class Data {

        /**
         * Each figure stays a nullable string, so an absent key gives null and numbers need
         * parsing.
         */
        @Expose
        @SerializedName("collectedCurrentMonth")
        var collectedCurrentMonth: String? = null
        @Expose
        @SerializedName("total")
        var total: String? = null
        @Expose
        @SerializedName("unpaid")
        var unpaid: String? = null
    }
}
