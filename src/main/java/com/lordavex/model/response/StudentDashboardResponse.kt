/*
 * Describes the JSON body of the student dashboard call so that Gson can fill it. The envelope
 * holds a code, a msg and a Data object. Data groups the active poll, the banners, the friends
 * list and the latest complaint, outpass and poll, and each of these maps to a nested class below.
 * Every field is a var with a default, so these classes get a no-argument constructor that Gson
 * calls. Any key missing from the JSON keeps its default: 0 for an Int, and null for objects,
 * lists and strings.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StudentDashboardResponse {

    @SerializedName("data")
    var data: Data? = null

    /**
     * Defaults to 0 when the key is absent. An explicit JSON null also leaves 0, because Gson does
     * not assign null to a primitive int field.
     */
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var msg: String? = null


    class Data {

        @SerializedName("active_poll")
        var active_poll: Active_poll? = null

        /**
         * This is null rather than empty when the key is missing, so readers must handle both a
         * null list and an empty one.
         */
        @SerializedName("bannerList")
        var bannerList: ArrayList<BannerList>? = null

        @SerializedName("myFriendsList")
        var myFriendsList: ArrayList<MyFriendsList>? = null

        @SerializedName("recentComplaint")
        var recentComplaint: RecentComplaint? = null

        @SerializedName("recentOutpass")
        var recentOutpass: RecentOutpass? = null

        @SerializedName("recent_poll")
        var recentPoll: RecentPoll? = null

    }

    /**
     * Its options use this file's Options class, unlike RecentPoll, whose options and result use
     * GetPollResponseMulti's nested types.
     */
    class Active_poll {
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("options")
        var options: ArrayList<Options>? = null

        @SerializedName("subject")
        var subject: String? = null

        /**
         * Kept as a String while Options.id is an Int, so matching the selection against the
         * option list needs a conversion. It is null when the key is absent.
         */
        @SerializedName("selected_option_id")
        var selected_option_id: String? = null
    }

    class Options {
        /**
         * Read as a whole number: Gson's int reading fails on a fractional JSON value such as
         * 33.5.
         */
        @SerializedName("percentage")
        var percentage: Int = 0

        @SerializedName("name")
        var name: String? = null

        @SerializedName("id")
        var id: Int = 0

    }

    class BannerList {

        @SerializedName("url")
        var url: String? = null

        @SerializedName("banner_image")
        var banner_image: String? = null

    }

    class MyFriendsList {

        @SerializedName("id")
        var id: Int = 0

        @SerializedName("full_name")
        var full_name: String? = null

        @SerializedName("profile_image")
        var profile_image: String? = null

        @SerializedName("conversation_id")
        var conversation_id: String? = null

    }

    /**
     * Implements Serializable and holds only Int and String fields, so an instance can go through
     * Java serialization as it stands.
     */
    class RecentComplaint : Serializable {

        @SerializedName("id")
        var id: Int = 0

        @SerializedName("title")
        var title: String? = null

        @SerializedName("icon")
        var icon: String? = null

        @SerializedName("complaints_area_id")
        var complaints_area_id: Int = 0

        @SerializedName("complaints_area_name")
        var complaints_area_name: String? = null

        @SerializedName("complaints_status_id")
        var complaints_status_id: Int = 0

        @SerializedName("complaints_status_name")
        var complaints_status_name: String? = null

        @SerializedName("created_at")
        var created_at: String? = null
    }

    class RecentOutpass {

        @SerializedName("id")
        var id: Int = 0

        @SerializedName("outpass_reason_id")
        var outpass_reason_id: Int = 0

        @SerializedName("outpass_reason_name")
        var outpass_reason_name: String? = null

        @SerializedName("reason_description")
        var reason_description: String? = null

        @SerializedName("requested_checkin")
        var requested_checkin: String? = null

        @SerializedName("requested_checkout")
        var requested_checkout: String? = null

        @SerializedName("status")
        var status: Int = 0

        @SerializedName("property_name")
        var property_name: String? = null

    }

    class RecentPoll : java.io.Serializable {

        @Expose
        @SerializedName("rating_by_person")
        var rating_by_person: String? = null

        @Expose
        @SerializedName("id")
        var id: Int = 0

        @Expose
        @SerializedName("feedback_question")
        var feedback_question: String? = null

        /**
         * A nullable Int, so a missing or null key gives null, which can be told apart from a sent
         * 0.
         */
        @Expose
        @SerializedName("is_active")
        var is_active: Int? = null

        @Expose
        @SerializedName("options")
        var options: ArrayList<GetPollResponseMulti.Options>? = null

        @Expose
        @SerializedName("result")
        var result: GetPollResponseMulti.Result? = null

        @Expose
        @SerializedName("subject")
        var subject: String? = null

        @Expose
        @SerializedName("selected_option_id")
        var selected_option_id: String? = null

    }


}
