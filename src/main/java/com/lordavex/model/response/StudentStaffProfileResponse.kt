/*
 * Maps the profile JSON into a code, a msg and a Data object of personal, occupation and guardian
 * fields, which Gson fills through the no-argument constructor that the defaults give these
 * classes.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class StudentStaffProfileResponse {

    @SerializedName("data")
    var data: Data? = null

    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var msg: String? = null

    class Data {

        @SerializedName("middle_name")
        var middle_name: String? = null

        @SerializedName("attachment_name")
        var attachment_name: String? = null

        @SerializedName("occupation_address")
        var occupation_address: String? = null

        @SerializedName("address")
        var address: String? = null

        @SerializedName("last_name")
        var last_name: String? = null

        /**
         * A primitive Int, so both a missing key and an explicit null leave 0.
         */
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("first_name")
        var first_name: String? = null

        @SerializedName("gender")
        var gender: String? = null

        @SerializedName("email")
        var email: String? = null

        @SerializedName("mobile")
        var mobile: String? = null

        @SerializedName("occupation")
        var occupation: String? = null

        @SerializedName("occupation_title")
        var occupation_title: String? = null

        @SerializedName("profile_image")
        var profile_image: String? = null

        /**
         * A nullable Int, so a missing key stays null instead of 0, and callers can tell an unsent
         * value from a sent one.
         */
        @SerializedName("is_profile_filled")
        var is_profile_filled: Int? = null

        @SerializedName("dob")
        var dob: String? = null

        /**
         * The empty-string default survives only when the key is absent. Gson writes an explicit
         * JSON null into this non-primitive field, so callers can still see null here and in the
         * guardian fields below.
         */
        @SerializedName("security_deposit")
        var security_deposit: String? = ""

        @SerializedName("guardian_name")
        var guardian_name: String? = ""

        @SerializedName("guardian_relation")
        var guardian_relation: String? = ""

        @SerializedName("guardian_contact_no")
        var guardian_contact_no: String? = ""

        @SerializedName("guardian_email")
        var guardian_email: String? = ""
    }

}
