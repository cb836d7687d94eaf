/*
 * Gson-mapped payment result body: orderId, amount and referenceId default to zero and the text
 * fields to null, so an unset numeric field is still written as 0.
 */
package com.lordavex.model.request

import com.google.gson.annotations.SerializedName

class PaymentDataRequest {

    /**
     * orderId is an Int here, while CFTokenRequest maps the same key to a String.
     */
    @SerializedName("orderId")

     var orderId: Int? = 0

    @SerializedName("orderAmount")

     var orderAmount: Double? = 0.0

    @SerializedName("referenceId")

     var referenceId: Int? = 0

    @SerializedName("txStatus")

     var txStatus: String? = null

    @SerializedName("paymentMode")

     var paymentMode: String? = null

    @SerializedName("txMsg")

     var txMsg: String? = null

    @SerializedName("txTime")

     var txTime: String? = null

    @SerializedName("signature")

     var signature: String? = null

    @SerializedName("type")

     var type: String? = null
}
