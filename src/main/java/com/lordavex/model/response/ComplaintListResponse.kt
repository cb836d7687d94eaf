/*
 * Gson-mapped list of complaint summaries, each Data entry carrying the person's name and image,
 * the property, floor, room and bed, area, status and attachments. The outer object wraps the
 * ArrayList with code and msg, and all three levels are Serializable, so the list can be
 * Java-serialized in one piece. data stays null when the key is missing, which callers must handle
 * separately from an empty list.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class ComplaintListResponse : Serializable {
    @Expose
    @SerializedName("code")
    var code = 0
    @Expose
    @SerializedName("data")
    var data: ArrayList<Data>? = null
    @Expose
    @SerializedName("msg")
    var msg: String? = null

    /**
     * Compared with ComplaintDetailResponse.Data, entries have no assigned staff fields, and
     * bed_id, floor_id and room_id are nullable Strings rather than Ints.
     */
    class Data : Serializable {
        @Expose
        @SerializedName("attachment")
        var attachment: String? = null
        @Expose
        @SerializedName("attachment_link")
        var attachment_link: String? = null
        /**
         * Because bed_id is a String here, JSON numbers still parse: Gson's String adapter accepts
         * a numeric token, so 12 becomes "12".
         */
        @Expose
        @SerializedName("bed_id")
        var bed_id: String? = null
        @Expose
        @SerializedName("bed_name")
        var bed_name: String? = null
        @Expose
        @SerializedName("complaints_area")
        var complaints_area: String? = null
        /**
         * complaints_area_id, complaints_status_id, id and person_id are Ints that fall back to 0
         * when absent.
         */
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
        var floor_id: String? = null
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
        var room_id: String? = null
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
