/*
 * Maps the fees summary JSON into a code, a msg and a Data object whose four amounts arrive as
 * strings, so any arithmetic on them needs parsing first. Absent keys leave the amounts null and
 * the code 0.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentFeesSummaryResponse {


    @Expose
    @SerializedName("data")
    var data: Data? = null

    @Expose
    @SerializedName("code")

    var code = 0

    @Expose
    @SerializedName("msg")

    var msg: String? = null

    class Data {

        @Expose
        @SerializedName("security_deposit")
        var security_deposit: String? = null

        @Expose
        @SerializedName("total")
        var total: String? = null

        @Expose
        @SerializedName("paid")
        var paid: String? = null

        @Expose
        @SerializedName("unpaid")
        var unpaid: String? = null
    }
}
