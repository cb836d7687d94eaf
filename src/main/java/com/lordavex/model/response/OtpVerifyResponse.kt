/*
 * Maps a Gson-parsed reply into a code, a msg and one flat Data object for a user. Data mixes
 * profile, guardian, device, login token, permission and subscription fields. It also nests a
 * Hostel object read from the hostel key and a Guest_user_messages object read from
 * guest_user_messages. When the server leaves out a key, Int fields stay at 0 and String, list or
 * object fields stay null, so nested values need a null check before use.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OtpVerifyResponse {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("data")
    var data: Data? = null

    @SerializedName("msg")
    var msg: String? = null

    class Data {
        /**
         * hostel is null when the key is absent, so its room, floor and bed fields can only be
         * read after checking it.
         */
        @SerializedName("hostel")
        var hostel: Hostel? = null

        @SerializedName("device_id")
        var device_id: String? = null

        @SerializedName("device_token")
        var device_token: String? = null

        @SerializedName("device_type")
        var device_type: Int = 0

        @SerializedName("dob")
        var dob: String? = null

        @SerializedName("email")
        var email: String? = null

        @SerializedName("first_name")
        var first_name: String? = null

        /**
         * gender, occupation, role and status are stored as the numbers sent; a missing key reads
         * as 0.
         */
        @SerializedName("gender")
        var gender: Int = 0

        @SerializedName("guardian_contact_no")
        var guardian_contact_no: String? = null

        @SerializedName("guardian_email")
        var guardian_email: String? = null

        @SerializedName("guardian_name")
        var guardian_name: String? = null

        @SerializedName("guardian_relation")
        var guardian_relation: String? = null

        @SerializedName("guest_user_messages")
        var guest_user_messages: Guest_user_messages? = null

        @SerializedName("id")
        var id: Int = 0

        @SerializedName("is_deleted")
        var is_deleted: Int = 0

        /**
         * Unlike the Int flags next to it, is_owner_primary is kept as a String.
         */
        @SerializedName("is_owner_primary")
        var is_owner_primary: String? = null

        @SerializedName("is_profile_filled")
        var is_profile_filled: Int = 0

        @SerializedName("is_registered")
        var is_registered: Int = 0

        @SerializedName("last_name")
        var last_name: String? = null

        @SerializedName("login_token")
        var login_token: String? = null

        @SerializedName("mobile")
        var mobile: String? = null

        @SerializedName("occupation")
        var occupation: Int = 0

        @SerializedName("occupation_address")
        var occupation_address: String? = null

        @SerializedName("occupation_title")
        var occupation_title: String? = null

        @SerializedName("otp")
        var otp: String? = null

        @SerializedName("payfromapp")
        var payfromapp: String? = null

        @Expose
        @SerializedName("pemission")
        var pemission: List<String>? = null

        @SerializedName("isSubscribed")
        var isSubscribed: Int = 0

        @SerializedName("isSubscriptionActive")
        var isSubscriptionActive: Int = 0

        /**
         * remainingDays and selectedHostelId arrive as text, so any arithmetic or id lookup needs
         * parsing first.
         */
        @SerializedName("remainingDays")
        var remainingDays: String? = null

        @SerializedName("selectedHostelId")
        var selectedHostelId: String? = null

        @SerializedName("profile_image")
        var profile_image: String? = null

        @SerializedName("role")
        var role: Int = 0

        @SerializedName("security_deposit")
        var security_deposit: String? = null

        @SerializedName("status")
        var status: Int = 0

        /**
         * Like isSubscribed and isSubscriptionActive, this flag is an Int, and an absent key reads
         * as 0.
         */
        @SerializedName("isNeedToExpireWarning")
        var isNeedToExpireWarning: Int = 0
    }

    /**
     * Holds the two strings under guest_user_messages; the object itself and either string may be
     * null.
     */
    class Guest_user_messages {
        @SerializedName("owner_msg")
        var owner_msg: String? = null

        @SerializedName("student_msg")
        var student_msg: String? = null
    }

    /**
     * Room, floor and bed each come as an Int id paired with a String name. isFeesConfigured and
     * is_primary_property are Int flags that default to 0.
     */
    class Hostel {
        @SerializedName("bed_id")
        var bed_id: Int = 0

        @SerializedName("bed_name")
        var bed_name: String? = null

        @SerializedName("floor_id")
        var floor_id: Int = 0

        @SerializedName("floor_name")
        var floor_name: String? = null

        @SerializedName("id")
        var id: Int = 0

        @SerializedName("isFeesConfigured")
        var isFeesConfigured: Int = 0

        @SerializedName("is_primary_property")
        var is_primary_property: Int = 0

        @SerializedName("address")
        var address: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("room_id")
        var room_id: Int = 0

        @SerializedName("room_name")
        var room_name: String? = null
    }
}
