/*
 * Models the JSON reply that carries one student's full record, which Gson fills by reflection.
 * The outer object pairs a numeric code and a message with a single nested Data object. Data holds
 * profile, guardian, stay, payment and account fields. Each property maps to the JSON key named in
 * its @SerializedName, so renaming the Kotlin property keeps the mapping, but changing the
 * annotation string breaks it.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin generates a no-argument constructor; Gson uses it and
 * then overwrites only the keys present in the JSON.
 */
class GetStudentDetailsResponse {
    /**
     * Stays 0 when the key is missing, so a real 0 and an absent code look the same.
     */
    @SerializedName("code")
    @Expose
    var code: Int = 0

    /**
     * Null when the reply has no data key or sends it as null, so readers must check it before
     * reaching into Data.
     */
    @SerializedName("data")
    @Expose
    var data: Data? = null

    /**
     * Unlike data, this starts as an empty string; only an explicit JSON null makes it null.
     */
    @SerializedName("msg")
    @Expose
    var msg: String? = ""

    class Data {
        /**
         * The Int fields down to property_id keep 0 for an absent key, while a non-numeric string
         * under any of them makes the whole parse fail.
         */
        @SerializedName("device_type")
        @Expose
        var device_type: Int = 0

        @SerializedName("gender")
        @Expose
        var gender: Int = 0

        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("no_of_months_paid")
        @Expose
        var no_of_months_paid: Int = 0

        /**
         * paid_amount is an Int while total_amount and security_deposit are Strings, so arithmetic
         * across them needs a conversion first, e.g. parse total_amount "5000" before subtracting
         * paid_amount 2000.
         */
        @SerializedName("paid_amount")
        @Expose
        var paid_amount: Int = 0

        @SerializedName("payment_mode")
        @Expose
        var payment_mode: Int = 0

        @SerializedName("property_id")
        @Expose
        var property_id: Int = 0


        /**
         * String fields default to "", so a missing key reads as an empty string, but a JSON null
         * still yields null; callers must handle both.
         */
        @SerializedName("security_deposit")
        @Expose
        var security_deposit: String? = ""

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

        @SerializedName("termname")
        @Expose
        var termname: String? = ""

        /**
         * This is the one camel-case key among snake-case ones, and Gson matches key names
         * exactly, including case.
         */
        @SerializedName("termIdStay")
        @Expose
        var termIdStay: String? = ""

        @SerializedName("floor_name")
        @Expose
        var floor_name: String? = ""

        /**
         * floor_id, room_id and bed_id are Strings even though id and property_id are Int, so
         * comparing them needs a conversion.
         */
        @SerializedName("floor_id")
        @Expose
        var floor_id: String? = ""

        @SerializedName("room_name")
        @Expose
        var room_name: String? = ""

        @SerializedName("room_id")
        @Expose
        var room_id: String? = ""

        @SerializedName("bed_name")
        @Expose
        var bed_name: String? = ""

        @SerializedName("bed_id")
        @Expose
        var bed_id: String? = ""

        /**
         * Gson accepts a JSON number or boolean into a String field, so flags such as is_occupied
         * may read as "1" or "true" depending on the payload.
         */
        @SerializedName("is_occupied")
        @Expose
        var is_occupied: String? = ""

        @SerializedName("total_amount")
        @Expose
        var total_amount: String? = ""

        /**
         * checkout, checkin and the *_at fields stay raw text; this class does no date parsing.
         */
        @SerializedName("checkout")
        @Expose
        var checkout: String? = ""

        @SerializedName("checkin")
        @Expose
        var checkin: String? = ""

        @SerializedName("property_name")
        @Expose
        var property_name: String? = ""

        @SerializedName("kyc_attachment_id")
        @Expose
        var kyc_attachment_id: String? = ""

        @SerializedName("address")
        @Expose
        var address: String? = ""

        @SerializedName("is_registered")
        @Expose
        var is_registered: String? = ""

        @SerializedName("is_profile_filled")
        @Expose
        var is_profile_filled: String? = ""

        @SerializedName("device_id")
        @Expose
        var device_id: String? = ""

        @SerializedName("device_token")
        @Expose
        var device_token: String? = ""

        @SerializedName("login_token")
        @Expose
        var login_token: String? = ""

        @SerializedName("dob")
        @Expose
        var dob: String? = ""

        @SerializedName("deleted_by")
        @Expose
        var deleted_by: String? = ""

        @SerializedName("deleted_at")
        @Expose
        var deleted_at: String? = ""

        @SerializedName("is_deleted")
        @Expose
        var is_deleted: String? = ""

        @SerializedName("updated_by")
        @Expose
        var updated_by: String? = ""

        @SerializedName("updated_at")
        @Expose
        var updated_at: String? = ""

        @SerializedName("created_by")
        @Expose
        var created_by: String? = ""


        @SerializedName("created_at")
        @Expose
        var created_at: String? = ""

        @SerializedName("action_by")
        @Expose
        var action_by: String? = ""

        @SerializedName("status")
        @Expose
        var status: String? = ""

        @SerializedName("occupation_address")
        @Expose
        var occupation_address: String? = ""

        @SerializedName("occupation_title")
        @Expose
        var occupation_title: String? = ""

        @SerializedName("occupation")
        @Expose
        var occupation: String? = ""

        @SerializedName("profile_image")
        @Expose
        var profile_image: String? = ""

        @SerializedName("otp_datetime")
        @Expose
        var otp_datetime: String? = ""

        @SerializedName("otp")
        @Expose
        var otp: String? = ""

        @SerializedName("password")
        @Expose
        var password: String? = ""

        @SerializedName("username")
        @Expose
        var username: String? = ""

        @SerializedName("mobile")
        @Expose
        var mobile: String? = ""

        @SerializedName("email")
        @Expose
        var email: String? = ""

        @SerializedName("last_name")
        @Expose
        var last_name: String? = ""

        @SerializedName("middle_name")
        @Expose
        var middle_name: String? = ""

        @SerializedName("first_name")
        @Expose
        var first_name: String? = ""
    }
}
