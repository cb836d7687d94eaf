/*
 * Models a reply listing hostels, each with an id, name, address and type, which Gson fills from
 * JSON.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HostelListDataResponse {
    @SerializedName("code")
    @Expose
    var code: Int = 0

    /**
     * Null rather than an empty list when the key is absent, so callers must check it before
     * iterating.
     */
    @SerializedName("data")
    @Expose
    var data: ArrayList<Data>? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    class Data {
        @SerializedName("address")
        @Expose
        var address: String? = null

        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("type")
        @Expose
        var type: String? = null
    }

}
