package com.lordavex.model.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The fee of one fee item. The list is sent as a JSON array in the FEES_CONFIG field.
 */
class FeesManagementArrayRequest {
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("amount")
    @Expose
    var amount: String? = null
}
