/*
 * Carries expense totals in a code/data/msg envelope, pairing the Current figures with overall
 * total, paid and unpaid amounts.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExpenseSummaryResponse {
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
         * All six amounts arrive as nullable strings, so callers must parse them before doing
         * arithmetic and must handle null for any key the server leaves out.
         */
        @Expose
        @SerializedName("totalCurrent")
        var totalCurrent: String? = null
        @Expose
        @SerializedName("unpaidCurrent")
        var unpaidCurrent: String? = null
        @Expose
        @SerializedName("paidCurrent")
        var paidCurrent: String? = null
        @Expose
        @SerializedName("total")
        var total: String? = null
        @Expose
        @SerializedName("unpaid")
        var unpaid: String? = null
        @Expose
        @SerializedName("paid")
        var paid: String? = null
    }
}
