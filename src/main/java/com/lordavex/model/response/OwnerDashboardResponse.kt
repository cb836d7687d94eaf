/*
 * Gson model for the owner dashboard reply: a message, an integer code and one Data object. Data
 * bundles staff avatars, the latest complaint, the latest out-pass and the latest poll, plus a
 * nullable permission flag. Each nested section has its own class here, except the poll's options
 * and result, which reuse the types of GetPollResponseMulti. Sections absent from the JSON stay
 * null, so callers must check each one before reading it.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class OwnerDashboardResponse {
    @Expose
    @SerializedName("msg")
    var msg: String? = null

    @Expose
    @SerializedName("data")
    var data: Data? = null

    @Expose
    @SerializedName("code")
    var code: Int = 0

    class Data {
        @Expose
        @SerializedName("myStaffList")
        var myStaffList: ArrayList<MyStaffList>? = null

        @Expose
        @SerializedName("recentComplaint")
        var recentComplaint: RecentComplaint? = null

        @Expose
        @SerializedName("recentOutpass")
        var recentOutpass: RecentOutpass? = null

        @SerializedName("recent_poll")
        var recentPoll: RecentPoll? = null

        /**
         * Boxed Boolean, so an absent or JSON null value stays null and is not read as false;
         * check for null before unboxing.
         */
        @SerializedName("has_permission")
        var has_permission: Boolean? = null
    }

    class MyStaffList {
        @Expose
        @SerializedName("id")
        var id: Int = 0

        @Expose
        @SerializedName("profile_image")
        var profile_image: String? = null
    }

    class RecentComplaint {
        @Expose
        @SerializedName("title")
        var title: String? = null

        @Expose
        @SerializedName("created_at")
        var created_at: String? = null

        @Expose
        @SerializedName("complaints_status_name")
        var complaints_status_name: String? = null

        @Expose
        @SerializedName("id")
        var id: Int = 0

        @Expose
        @SerializedName("complaints_area_id")
        var complaints_area_id: Int = 0

        @Expose
        @SerializedName("complaints_status_id")
        var complaints_status_id: Int = 0

        @Expose
        @SerializedName("complaints_area_name")
        var complaints_area_name: String? = null

        @Expose
        @SerializedName("icon")
        var icon: String? = null

        /**
         * This no-argument constructor is the only one, so Gson creates instances through it and
         * the field defaults apply.
         */
        constructor()
    }

    class RecentOutpass {
        @Expose
        @SerializedName("outpass_reason_id")
        var outpass_reason_id: Int = 0

        @Expose
        @SerializedName("requested_checkout")
        var requested_checkout: String? = null

        @Expose
        @SerializedName("requested_checkin")
        var requested_checkin: String? = null

        /**
         * Numeric status, unlike the text status fields of the list entry; a quoted digit string
         * such as "2" still parses, but non-integer text makes Gson throw.
         */
        @Expose
        @SerializedName("status")
        var status: Int = 0

        @Expose
        @SerializedName("reason_description")
        var reason_description: String? = null

        @Expose
        @SerializedName("property_name")
        var property_name: String? = null

        @Expose
        @SerializedName("id")
        var id: Int = 0

        @Expose
        @SerializedName("outpass_reason_name")
        var outpass_reason_name: String? = null

        constructor()
    }

    class RecentPoll: Serializable {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("rating_by_person")
        @Expose
        var rating_by_person:String? = null

        @SerializedName("subject")
        @Expose
        var subject: String? = null

        @SerializedName("selected_option_id")
        @Expose
        var selected_option_id: String? = null

        /**
         * Boxed Int, so absence reads as null rather than 0, unlike id above.
         */
        @SerializedName("is_active")
        @Expose
        var is_active:Int? = null

        /**
         * Items use the poll reply's option type, not the Options class declared below.
         */
        @SerializedName("options")
        @Expose
        var options: ArrayList<GetPollResponseMulti.Options>? = null

        @SerializedName("result")
        @Expose
        var result: GetPollResponseMulti.Result? = null
    }

    class Options {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("name")
        @Expose
        var name: String? = null

        /**
         * Whole numbers only: Gson rejects a fractional value such as 33.5 with a
         * JsonSyntaxException rather than rounding it.
         */
        @SerializedName("percentage")
        @Expose
        var percentage: Int = 0
    }
}
