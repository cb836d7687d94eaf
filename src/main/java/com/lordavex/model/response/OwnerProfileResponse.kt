/*
 * Holds the parsed body of an owner profile reply: Gson fills the top-level code and msg first,
 * then the nested Data with the person's fields, and Data in turn holds one Hostel. SerializedName
 * binds each field to its JSON key. Expose marks every field for a Gson instance set to skip
 * unmarked ones.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OwnerProfileResponse {

    @SerializedName("code")
    @Expose
    var code = 0

    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    /**
     * This is the per-user payload. The Int? flags stay null when their key is absent, while id
     * and role fall back to 0, so callers can tell a missing flag from a zero one.
     */
    class Data {
        @SerializedName("address")
        @Expose
        var address: String? = null

        @SerializedName("dob")
        @Expose
        var dob: String? = null

        @SerializedName("email")
        @Expose
        var email: String? = null

        @SerializedName("first_name")
        @Expose
        var first_name: String? = null

        @SerializedName("gender")
        @Expose
        var gender: String? = null

        @SerializedName("hostel")
        @Expose
        var hostel: Hostel? = null

        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("last_name")
        @Expose
        var last_name: String? = null

        @SerializedName("mobile")
        @Expose
        var mobile: String? = null

        @SerializedName("profile_image")
        @Expose
        var profile_image: String? = null

        @SerializedName("role")
        @Expose
        var role = 0

        @SerializedName("is_profile_filled")
        @Expose
        var is_profile_filled: Int? = null

        @SerializedName("is_registered")
        @Expose
        var is_registered: Int? = null

        /**
         * Filled from the pemission key as a list of strings, and null when that key is missing.
         */
        @SerializedName("pemission")
        @Expose
        var pemission: ArrayList<String>? = null

        @SerializedName("remainingDays")
        @Expose
        var remainingDays: String? = null

        @SerializedName("isSubscribed")
        @Expose
        var isSubscribed: Int? = null

        /**
         * Unlike the other subscription flags, this one is non-null, so a missing key reads as 0
         * rather than null.
         */
        @SerializedName("isNeedToExpireWarning")
        @Expose
        var isNeedToExpireWarning: Int = 0

        @SerializedName("isSubscriptionActive")
        @Expose
        var isSubscriptionActive: Int? = null
    }

    /**
     * Declared beside Data but reached by name from Data.hostel; its ids and type fields default
     * to 0 when absent.
     */
    class Hostel {
        @SerializedName("address")
        @Expose
        var address: String? = null

        @SerializedName("hostel_type_id")
        @Expose
        var hostel_type_id = 0

        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("is_primary_property")
        @Expose
        var is_primary_property = 0

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("type_id")
        @Expose
        var type_id = 0
    }
}
