/*
 * Gson-mapped reply to a version check: code and msg carry the status, and Data holds a
 * device_type number and a name string.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckVersionResponse {
    @Expose
    @SerializedName("code")
    var code = 0
    @Expose
    @SerializedName("data")
    var data: Data? = null
    @Expose
    @SerializedName("msg")
    var msg: String? = null

    class Data {
        @Expose
        @SerializedName("device_type")
        var device_type = 0
        @Expose
        @SerializedName("name")
        var name: String? = null
    }
}
