/*
 * Describes the JSON body of a student-listing reply as plain Kotlin objects for Gson to fill. The
 * outer object holds a numeric code, a message and a list of Data records, and each record is one
 * flat row of person, bed, room, floor, property, payment and account columns. Every property has
 * a default, so the classes get a no-argument constructor and keys missing from the JSON leave 0
 * or null. @SerializedName ties each property to its snake_case key.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets the outer object be put into a Bundle or Intent extra with its fields intact.
 */
class GetAllStudentResponse : Serializable {
    /**
     * Stays 0 when the key is absent, so a real 0 from the server looks the same as a missing
     * code.
     */
    @Expose
    @SerializedName("code")
    var code: Int = 0

    /**
     * Null when the key is absent or null; an empty JSON array gives an empty list instead, so
     * callers must check both.
     */
    @Expose
    @SerializedName("data")
    var data: ArrayList<Data>? = null

    @Expose
    @SerializedName("msg")
    var msg: String? = null


    class Data {

        @Expose
        @SerializedName("action_by")
        var action_by: String? = null

        @Expose
        @SerializedName("address")
        var address: String? = null

        /**
         * Int properties accept a JSON number or a numeric string; a non-numeric string makes Gson
         * throw during parsing, and a JSON null leaves the default 0.
         */
        @Expose
        @SerializedName("bed_id")
        var bed_id: Int = 0

        @Expose
        @SerializedName("bed_name")
        var bed_name: String? = null

        @Expose
        @SerializedName("checkin")
        var checkin: String? = null

        @Expose
        @SerializedName("checkout")
        var checkout: String? = null

        @Expose
        @SerializedName("created_at")
        var created_at: String? = null

        @Expose
        @SerializedName("created_by")
        var created_by: String? = null

        @Expose
        @SerializedName("deleted_at")
        var deleted_at: String? = null

        @Expose
        @SerializedName("deleted_by")
        var deleted_by: String? = null

        @Expose
        @SerializedName("device_id")
        var device_id: String? = null

        @Expose
        @SerializedName("device_token")
        var device_token: String? = null

        /**
         * Carried as a raw number with no mapping to names anywhere in this class.
         */
        @Expose
        @SerializedName("device_type")
        var device_type: Int = 0

        @Expose
        @SerializedName("dob")
        var dob: String? = null

        @Expose
        @SerializedName("email")
        var email: String? = null

        @Expose
        @SerializedName("first_name")
        var first_name: String? = null

        @Expose
        @SerializedName("floor_id")
        var floor_id: Int = 0

        @Expose
        @SerializedName("floor_name")
        var floor_name: String? = null

        @Expose
        @SerializedName("gender")
        var gender: Int = 0

        @Expose
        @SerializedName("id")
        var id: Int = 0

        /**
         * These flags are kept as strings, so callers compare text, for example "1", rather than
         * booleans.
         */
        @Expose
        @SerializedName("is_deleted")
        var is_deleted: String? = null

        @Expose
        @SerializedName("is_occupied")
        var is_occupied: String? = null

        @Expose
        @SerializedName("is_profile_filled")
        var is_profile_filled: String? = null

        @Expose
        @SerializedName("is_registered")
        var is_registered: String? = null

        @Expose
        @SerializedName("kyc_attachment_id")
        var kyc_attachment_id: String? = null

        @Expose
        @SerializedName("last_name")
        var last_name: String? = null

        @Expose
        @SerializedName("login_token")
        var login_token: String? = null

        @Expose
        @SerializedName("middle_name")
        var middle_name: String? = null

        @Expose
        @SerializedName("mobile")
        var mobile: String? = null

        @Expose
        @SerializedName("occupation")
        var occupation: String? = null

        @Expose
        @SerializedName("occupation_address")
        var occupation_address: String? = null

        @Expose
        @SerializedName("occupation_title")
        var occupation_title: String? = null

        @Expose
        @SerializedName("otp")
        var otp: String? = null

        @Expose
        @SerializedName("otp_datetime")
        var otp_datetime: String? = null

        /**
         * The amounts are typed differently: paid and pending are Int, while total_amount is
         * String, so arithmetic across them needs a conversion first.
         */
        @Expose
        @SerializedName("paid_amount")
        var paid_amount: Int = 0

        @Expose
        @SerializedName("password")
        var password: String? = null

        @Expose
        @SerializedName("payment_mode")
        var payment_mode: Int = 0

        @Expose
        @SerializedName("pending_amount")
        var pending_amount: Int = 0

        @Expose
        @SerializedName("profile_image")
        var profile_image: String? = null

        @Expose
        @SerializedName("property_id")
        var property_id: Int = 0

        @Expose
        @SerializedName("property_name")
        var property_name: String? = null

        @Expose
        @SerializedName("room_id")
        var room_id: Int = 0

        @Expose
        @SerializedName("room_name")
        var room_name: String? = null

        @Expose
        @SerializedName("status")
        var status: String? = null

        @Expose
        @SerializedName("termname")
        var termname: String? = null

        /**
         * A String property also takes a JSON number, so the value 1500 arrives here as "1500".
         */
        @Expose
        @SerializedName("total_amount")
        var total_amount: String? = null

        @Expose
        @SerializedName("updated_at")
        var updated_at: String? = null

        /**
         * Int here, while created_by and deleted_by are String; a non-numeric updated_by from the
         * server would fail the whole parse.
         */
        @Expose
        @SerializedName("updated_by")
        var updated_by: Int = 0

        @Expose
        @SerializedName("username")
        var username: String? = null

    }
}
