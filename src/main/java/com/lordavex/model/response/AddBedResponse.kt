/*
 * Gson model of a bed-add reply holding a message, an integer code and a list of Data entries, one
 * per bed.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddBedResponse {
    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("code")
    @Expose
    var code: Int = 0

    @SerializedName("data")
    @Expose
    var data: List<Data>? = null



    class Data {
        @SerializedName("bedId")
        @Expose
        var bedId: Int = 0

        @SerializedName("bedName")
        @Expose
        var bedName: String? = null

        /**
         * person_id and is_occupied are kept as nullable strings, even though bedId is an Int.
         */
        @SerializedName("person_id")
        @Expose
        var person_id: String? = null

        @SerializedName("is_occupied")
        @Expose
        var is_occupied: String? = null

    }
}
