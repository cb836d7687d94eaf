/*
 * Holds a staff member list reply, parsed by Gson through the @SerializedName keys, where each
 * entry has contact details, names, a profile image reference and role fields. Both classes
 * implement Serializable so a parsed instance, its list included, can be written with Java
 * serialization.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StaffMemberListResponse : Serializable {
    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("code")
    @Expose
    var code = 0

    @SerializedName("data")
    @Expose
    var data: ArrayList<Data>? = null

    class Data : Serializable {
        @SerializedName("full_name")
        @Expose
        var full_name: String? = null

        @SerializedName("mobile")
        @Expose
        var mobile: String? = null

        @SerializedName("email")
        @Expose
        var email: String? = null

        @SerializedName("profile_image")
        @Expose
        var profile_image: String? = null

        @SerializedName("address")
        @Expose
        var address: String? = null

        @SerializedName("role_id")
        @Expose
        var role_id = 0

        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("first_name")
        @Expose
        var first_name: String? = null

        @SerializedName("last_name")
        @Expose
        var last_name: String? = null

        /**
         * staff_role_type is a free String next to the numeric role_id; nothing here ties the two
         * together.
         */
        @SerializedName("staff_role_type")
        @Expose
        var staff_role_type: String? = null
    }
}
