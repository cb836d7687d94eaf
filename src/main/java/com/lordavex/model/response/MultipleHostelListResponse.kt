/*
 * Maps a Gson-parsed reply listing hostels into a code, a msg and entries that each carry an id, a
 * name, an address and a hostel type id.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MultipleHostelListResponse {
    @Expose
    @SerializedName("code")
    var code: Int = 0

    @Expose
    @SerializedName("data")
    var data: ArrayList<Data>? = null

    @Expose
    @SerializedName("msg")
    var msg: String? = null

    class Data {
        @Expose
        @SerializedName("address")
        var address: String? = null

        @Expose
        @SerializedName("hostel_type_id")
        var hostel_type_id: Int = 0

        @Expose
        @SerializedName("id")
        var id: Int = 0

        @Expose
        @SerializedName("name")
        var name: String? = null
    }
}
