/*
 * Serializable Gson wrapper of a message, a code and one GetExpensesResponse.Data; serializing it
 * with non-null data also needs that Data to be Serializable.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AddUpdateExpenseResponse:Serializable {
    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("code")
    @Expose
    var code: Int = 0

    @SerializedName("data")
    @Expose
    var data: GetExpensesResponse.Data? = null
}
