/*
 * Gson model for a list of out-pass records: a top-level message, an integer code and an array of
 * Data entries, each holding one pass with its student, room, timing, status and QR fields. The
 * wrapper and its entries implement Serializable, and every entry field is a String or Int, so a
 * decoded list can be written with Java serialization as a whole. The same Data type is also the
 * single payload of the detail reply.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class OutPassListResponse : Serializable {

    class Data : Serializable {

        @Expose
        @SerializedName("title")
        var title: String? = null

        @Expose
        @SerializedName("outpass_reason_id")
        var outpass_reason_id: Int = 0

        @Expose
        @SerializedName("created_at")
        var created_at: String? = null

        @Expose
        @SerializedName("floor_name")
        var floor_name: String? = null

        @Expose
        @SerializedName("room_name")
        var room_name: String? = null

        @Expose
        @SerializedName("property_name")
        var property_name: String? = null

        @Expose
        @SerializedName("check_out_time")
        var check_out_time: String? = null

        @Expose
        @SerializedName("outpass_id")
        var outpass_id: Int = 0

        @Expose
        @SerializedName("check_in_time")
        var check_in_time: String? = null

        @Expose
        @SerializedName("status_name")
        var status_name: String? = null

        @Expose
        @SerializedName("reason_description")
        var reason_description: String? = null

        @Expose
        @SerializedName("first_name")
        var first_name: String? = null

        @Expose
        @SerializedName("mobile")
        var mobile: String? = null

        @Expose
        @SerializedName("last_name")
        var last_name: String? = null

        /**
         * Kept as text: Gson's string adapter also accepts a bare JSON number here and stores its
         * digits, so 2 becomes "2".
         */
        @Expose
        @SerializedName("status_id")
        var status_id: String? = null

        @Expose
        @SerializedName("student_id")
        var student_id: Int = 0

        @Expose
        @SerializedName("middle_name")
        var middle_name: String? = null

        @Expose
        @SerializedName("qr_code")
        var qr_code: String? = null

        @Expose
        @SerializedName("profile_image")
        var profile_image: String? = null

        @Expose
        @SerializedName("approved_at")
        var approved_at: String? = null

        /**
         * This no-argument constructor is the only one, so Gson builds entries through it and the
         * initializers above run, leaving absent Int keys at 0 and absent String keys null.
         */
        constructor()
    }

    @Expose
    @SerializedName("msg")
    var msg: String? = null

    @Expose
    @SerializedName("data")
    var data: ArrayList<Data>? = null

    @Expose
    @SerializedName("code")
    var code: Int = 0
}
