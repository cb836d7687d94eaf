package com.lordavex.model.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One student's part of a fee payment. The list is sent as a JSON array in the FEES field, and
 * all values travel as text.
 */
class PayfeesRequest {
    @SerializedName("bedId")
    @Expose
    var bedId: String? = null

    @SerializedName("studentId")
    @Expose
    var studentId: String? = null

    @SerializedName("noofmonthspaid")
    @Expose
    var noofmonthspaid: String? = null

    @SerializedName("amount")
    @Expose
    var amount: String? = null
}
