/*
 * Holds a reply listing roles by id and display name, each with a list of permission strings,
 * which Gson fills by the @SerializedName keys; an absent list stays null, not empty.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StaffDialogRolesResponse {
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

        @SerializedName("permissions")
        @Expose
        var permissions: ArrayList<String>? = null
    }
}
