/*
 * Gson-mapped reply holding one complaint's full record: who raised it, the property, floor, room
 * and bed it concerns, its area and status, attachments and the assigned staff. The outer object
 * carries code and msg around a single Data block. Both classes implement Serializable, so a
 * parsed reply can be Java-serialized as a whole, and every field is a String or Int, which keeps
 * that possible.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ComplaintDetailResponse : Serializable {
    @Expose
    @SerializedName("code")
    var code = 0
    @Expose
    @SerializedName("data")
    var data: Data? = null
    @Expose
    @SerializedName("msg")
    var msg: String? = null

    /**
     * Fields mirror ComplaintListResponse.Data plus three assigned_staff values, but here bed_id,
     * floor_id and room_id are Int, while property_id stays a String.
     */
    class Data : Serializable {
        /**
         * Staff fields are all nullable Strings, the id included, so a missing or null key leaves
         * them null.
         */
        @Expose
        @SerializedName("assigned_staff_id")
        var assigned_staff_id: String? = null
        @Expose
        @SerializedName("assigned_staff_name")
        var assigned_staff_name: String? = null
        @Expose
        @SerializedName("assigned_staff_number")
        var assigned_staff_number: String? = null
        /**
         * attachment and owner_or_staff_attachment each come with a matching _link field, parsed
         * as independent nullable Strings.
         */
        @Expose
        @SerializedName("attachment")
        var attachment: String? = null
        @Expose
        @SerializedName("attachment_link")
        var attachment_link: String? = null
        /**
         * Int ids such as bed_id default to 0 when their key is absent, so within this class 0
         * cannot be told apart from a missing value.
         */
        @Expose
        @SerializedName("bed_id")
        var bed_id = 0
        @Expose
        @SerializedName("bed_name")
        var bed_name: String? = null
        /**
         * Area and status each arrive as a display String plus a numeric id defaulting to 0.
         */
        @Expose
        @SerializedName("complaints_area")
        var complaints_area: String? = null
        @Expose
        @SerializedName("complaints_area_id")
        var complaints_area_id = 0
        @Expose
        @SerializedName("complaints_status")
        var complaints_status: String? = null
        @Expose
        @SerializedName("complaints_status_id")
        var complaints_status_id = 0
        @Expose
        @SerializedName("description")
        var description: String? = null
        @Expose
        @SerializedName("first_name")
        var first_name: String? = null
        @Expose
        @SerializedName("floor_id")
        var floor_id = 0
        @Expose
        @SerializedName("floor_name")
        var floor_name: String? = null
        @Expose
        @SerializedName("id")
        var id = 0
        @Expose
        @SerializedName("last_name")
        var last_name: String? = null
        @Expose
        @SerializedName("middle_name")
        var middle_name: String? = null
        @Expose
        @SerializedName("owner_or_staff_attachment")
        var owner_or_staff_attachment: String? = null
        @Expose
        @SerializedName("owner_or_staff_attachment_link")
        var owner_or_staff_attachment_link: String? = null
        @Expose
        @SerializedName("person_id")
        var person_id = 0
        @Expose
        @SerializedName("profile_image")
        var profile_image: String? = null
        @Expose
        @SerializedName("property")
        var property: String? = null
        @Expose
        @SerializedName("property_id")
        var property_id: String? = null
        @Expose
        @SerializedName("property_name")
        var property_name: String? = null
        @Expose
        @SerializedName("room_id")
        var room_id = 0
        @Expose
        @SerializedName("room_name")
        var room_name: String? = null
        @Expose
        @SerializedName("title")
        var title: String? = null
        @Expose
        @SerializedName("update_at")
        var update_at: String? = null
    }
}
