/*
 * Gson-mapped request body carrying an order amount, currency and id; every field starts null, and
 * Gson leaves null fields out of the JSON by default.
 */
package com.lordavex.model.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CFTokenRequest {
    @SerializedName("orderAmount")
    @Expose
    var orderAmount: Double? = null

    @SerializedName("orderCurrency")
    @Expose
     var orderCurrency: String? = null

    @SerializedName("orderId")
    @Expose
     var orderId: String? = null
}
