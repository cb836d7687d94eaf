/*
 * Maps the JSON reply for one person's details onto Gson-bound classes: an envelope of code, msg
 * and data, where data holds name parts, contact and birth fields, property, occupation and
 * guardian fields. The strings start as empty text, but that default only survives when a key is
 * missing. An explicit JSON null replaces it with null. The @Expose marks only take effect if the
 * Gson instance is built with excludeFieldsWithoutExposeAnnotation; otherwise every field here is
 * read anyway.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetStudentDetailsNotificationResponse {
    @SerializedName("code")
    @Expose
    var code: Int = 0

    @SerializedName("msg")
    @Expose
    var msg: String? = ""

    @SerializedName("data")
    @Expose
    var data: Data? = null

    class Data {
        @SerializedName("property_name")
        @Expose
        var property_name: String? = ""

        @SerializedName("property_id")
        @Expose
        var property_id: Int = 0

        @SerializedName("address")
        @Expose
        var address: String? = ""

        @SerializedName("email")
        @Expose
        var email: String? = ""

        @SerializedName("mobile")
        @Expose
        var mobile: String? = ""

        @SerializedName("username")
        @Expose
        var username: String? = ""

        @SerializedName("dob")
        @Expose
        var dob: String? = ""

        @SerializedName("occupation_address")
        @Expose
        var occupation_address: String? = ""

        @SerializedName("occupation_title")
        @Expose
        var occupation_title: String? = ""

        @SerializedName("occupation")
        @Expose
        var occupation: String? = ""

        /**
         * Gender is read as a number, so a non-numeric value in the JSON makes Gson fail the whole
         * parse rather than fall back to 0.
         */
        @SerializedName("gender")
        @Expose
        var gender: Int = 0

        @SerializedName("profile_image")
        @Expose
        var profile_image: String? = ""

        @SerializedName("last_name")
        @Expose
        var last_name: String? = ""

        @SerializedName("middle_name")
        @Expose
        var middle_name: String? = ""

        @SerializedName("first_name")
        @Expose
        var first_name: String? = ""

        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("guardian_email")
        @Expose
        var guardian_email: String? = ""

        @SerializedName("guardian_contact_no")
        @Expose
        var guardian_contact_no: String? = ""

        @SerializedName("guardian_relation")
        @Expose
        var guardian_relation: String? = ""

        @SerializedName("guardian_name")
        @Expose
        var guardian_name: String? = ""
    }
}
