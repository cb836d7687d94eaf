/*
 * Holds a reply of roles, each an id and display name, that Gson fills by @SerializedName keys; a
 * missing data key leaves the list null.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StaffRoleResponse {
    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("code")
    @Expose
    var code = 0

    @SerializedName("data")
    @Expose
    var data: ArrayList<Data>? = null

    class Data {
        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("display_name")
        @Expose
        var display_name: String? = null
    }
}
