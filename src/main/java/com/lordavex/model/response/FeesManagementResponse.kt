/*
 * Returns Data entries, each with an id, a name, a bed count and a price, inside the usual
 * code/msg envelope.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class FeesManagementResponse {
    @Expose
    @SerializedName("code")
    var code: Int = 0

    @Expose
    @SerializedName("msg")
    var msg: String? = null

    @Expose
    @SerializedName("data")
    var data: ArrayList<Data>? = null

    class Data {
        @Expose
        @SerializedName("num_of_beds")
        var num_of_beds: Int = 0

        @Expose
        @SerializedName("name")
        var name: String? = null

        @Expose
        @SerializedName("id")
        var id: Int = 0

        /**
         * The price is a string while num_of_beds is an Int defaulting to 0, so only the price
         * needs parsing.
         */
        @Expose
        @SerializedName("price")
        var price: String? = null
    }
}
