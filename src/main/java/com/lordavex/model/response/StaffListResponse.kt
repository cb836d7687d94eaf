/*
 * Holds a staff list reply whose fields Gson maps by their @SerializedName keys alone, with no
 * @Expose marks on any field.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StaffListResponse : Serializable {
    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("code")
    var code = 0

    @SerializedName("data")
    var data: ArrayList<Data>? = null

    /**
     * Data must be Serializable too, since Java serialization of the outer object walks into each
     * list element and fails on one that is not.
     */
    class Data : Serializable {
        @SerializedName("staff_name")
        var staff_name: String? = null

        @SerializedName("address")
        var address: String? = null

        @SerializedName("role_id")
        var role_id = 0

        @SerializedName("email")
        var email: String? = null

        @SerializedName("mobile")
        var mobile: String? = null

        @SerializedName("id")
        var id = 0

        @SerializedName("full_name")
        var full_name: String? = null
    }
}
