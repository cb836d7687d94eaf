/*
 * Maps the staff dashboard JSON reply onto mutable holders that Gson fills through each
 * @SerializedName key. The top level carries msg, code and one data object. That object groups a
 * recent outpass, a list of expenses and a recent complaint. No value is checked or converted: a
 * missing key leaves an Int at 0 and anything else null, so readers must null-check data and each
 * of its parts.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StaffDashboardResponse {
    @SerializedName("msg")
    @Expose
    var msg: String? = null

    /**
     * Stays 0 when the key is missing, so a 0 code does not prove the reply sent one.
     */
    @SerializedName("code")
    @Expose
    var code = 0

    /**
     * Null when the key is absent or holds JSON null.
     */
    @SerializedName("data")
    @Expose
    var data: Data? = null

    class Data {
        @SerializedName("recentOutpass")
        @Expose
        var recentOutpass: RecentOutpass? = null

        /**
         * Elements are parsed with the field mapping of GetExpensesResponse.Data; the list is
         * null, not empty, when the key is absent.
         */
        @SerializedName("expensesList")
        @Expose
        var expensesList: ArrayList<GetExpensesResponse.Data>? = null

        @SerializedName("recentComplaint")
        @Expose
        var recentComplaint: RecentComplaint? = null
    }

    class RecentOutpass {
        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("outpass_reason_id")
        @Expose
        var outpass_reason_id = 0

        @SerializedName("outpass_reason_name")
        @Expose
        var outpass_reason_name: String? = null

        @SerializedName("property_name")
        @Expose
        var property_name: String? = null

        @SerializedName("reason_description")
        @Expose
        var reason_description: String? = null

        /**
         * Check-in and check-out times stay raw strings; no date parsing happens here.
         */
        @SerializedName("requested_checkin")
        @Expose
        var requested_checkin: String? = null

        @SerializedName("requested_checkout")
        @Expose
        var requested_checkout: String? = null

        @SerializedName("status")
        @Expose
        var status = 0
    }

    /**
     * Ids such as complaint_id and property_id are Strings while id and user_id are Ints; Gson
     * stores a JSON number in a String field as its text.
     */
    class ExpensesList {
        @SerializedName("complaint_id")
        @Expose
        var complaint_id: String? = null

        @SerializedName("amount")
        @Expose
        var amount: String? = null

        @SerializedName("complaints_status_id")
        @Expose
        var complaints_status_id: String? = null

        @SerializedName("created_at")
        @Expose
        var created_at: String? = null

        @SerializedName("description")
        @Expose
        var description: String? = null

        @SerializedName("file_name")
        @Expose
        var file_name: String? = null

        /**
         * Kept as a String, so a JSON true or false arrives as that text.
         */
        @SerializedName("isPaid")
        @Expose
        var isPaid: String? = null

        @SerializedName("property_id")
        @Expose
        var property_id: String? = null

        @SerializedName("property_name")
        @Expose
        var property_name: String? = null

        @SerializedName("title")
        @Expose
        var title: String? = null

        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("user_id")
        @Expose
        var user_id = 0

        @SerializedName("complaint_title")
        @Expose
        var complaint_title: String? = null

        @SerializedName("complaint_description")
        @Expose
        var complaint_description: String? = null

        @SerializedName("complaints_status")
        @Expose
        var complaints_status: String? = null

        @SerializedName("complaint_area_name")
        @Expose
        var complaint_area_name: String? = null

        @SerializedName("first_name")
        @Expose
        var first_name: String? = null

        @SerializedName("last_name")
        @Expose
        var last_name: String? = null
    }

    class RecentComplaint {
        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("title")
        @Expose
        var title: String? = null

        /**
         * An Int here, unlike in ExpensesList: a numeric JSON string still parses, but other text
         * makes Gson throw.
         */
        @SerializedName("complaints_status_id")
        @Expose
        var complaints_status_id = 0

        @SerializedName("complaints_area_id")
        @Expose
        var complaints_area_id = 0

        @SerializedName("created_at")
        @Expose
        var created_at: String? = null

        @SerializedName("complaints_status_name")
        @Expose
        var complaints_status_name: String? = null

        @SerializedName("complaints_area_name")
        @Expose
        var complaints_area_name: String? = null

        @SerializedName("icon")
        @Expose
        var icon: String? = null
    }
}
