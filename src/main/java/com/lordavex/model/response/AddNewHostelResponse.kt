/*
 * Gson model of a hostel-creation reply with a message, a code and one Data holding the hostel's
 * name, address, type id and id.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddNewHostelResponse {

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("code")
    @Expose
    var code: Int = 0

    @SerializedName("data")
    @Expose
    var data: Data? = null

    class Data {
        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("address")
        @Expose
        var address: String? = null

        /**
         * hostel_type_id and id default to 0 when the key is absent, so a 0 cannot be told apart
         * from a missing value.
         */
        @SerializedName("hostel_type_id")
        @Expose
        var hostel_type_id: Int = 0

        @SerializedName("id")
        @Expose
        var id: Int = 0

    }
}
