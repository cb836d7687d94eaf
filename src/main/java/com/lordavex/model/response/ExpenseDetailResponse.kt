/*
 * Models the response for one expense record as a code/data/msg envelope whose Data carries text,
 * amount, property and status fields. Every property has @Expose and @SerializedName, so Gson maps
 * the keys named here and still includes them when built to skip unexposed fields.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExpenseDetailResponse {

    @Expose
    @SerializedName("code")
    var code: Int = 0
    @Expose
    @SerializedName("data")
    var data: Data? = null
    @Expose
    @SerializedName("msg")
    var msg: String? = null

    class Data {

        @Expose
        @SerializedName("created_at")
        var created_at: String? = null
        @Expose
        @SerializedName("complaint_description")
        var complaint_description: String? = null
        @Expose
        @SerializedName("last_name")
        var last_name: String? = null
        @Expose
        @SerializedName("first_name")
        var first_name: String? = null
        @Expose
        @SerializedName("description")
        var description: String? = null
        @Expose
        @SerializedName("title")
        var title: String? = null
        /**
         * Kept as text, so any sum or comparison needs the caller to parse it first, and it is
         * null when the key is missing.
         */
        @Expose
        @SerializedName("amount")
        var amount: String? = null
        @Expose
        @SerializedName("property_name")
        var property_name: String? = null
        /**
         * A string rather than a Boolean, so callers compare its text instead of testing it
         * directly.
         */
        @Expose
        @SerializedName("isPaid")
        var isPaid: String? = null
        @Expose
        @SerializedName("complaint_area_name")
        var complaint_area_name: String? = null
        @Expose
        @SerializedName("complaints_status")
        var complaints_status: String? = null
        @Expose
        @SerializedName("complaints_status_id")
        var complaints_status_id: String? = null
        @Expose
        @SerializedName("complaint_title")
        var complaint_title: String? = null
        @Expose
        @SerializedName("complaint_id")
        var complaint_id: String? = null
        @Expose
        @SerializedName("file_name")
        var file_name: String? = null
        @Expose
        @SerializedName("property_id")
        var property_id: String? = null
        /**
         * Non-nullable with default 0, so a missing id reads as 0 rather than null.
         */
        @Expose
        @SerializedName("id")
        var id: Int = 0
    }
}
