/*
 * Models a reply listing hostel types as id and name pairs, which Gson parses into a nullable
 * list.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HostelTypeResponse {
    @SerializedName("code")
    @Expose
    var code: Int = 0

    @SerializedName("data")
    @Expose
    var data: ArrayList<Data>? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    class Data {
        /**
         * Stays 0 if an entry omits its id.
         */
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("name")
        @Expose
        var name: String? = null
    }
}
