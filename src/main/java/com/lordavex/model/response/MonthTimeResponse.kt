/*
 * Maps a Gson-parsed reply into a code, a msg and a list of entries that each pair an id and a
 * month count with a name.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MonthTimeResponse {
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
        @SerializedName("id")
        var id: Int = 0

        @Expose
        @SerializedName("months")
        var months: Int = 0

        @Expose
        @SerializedName("name")
        var name: String? = null
    }
}
