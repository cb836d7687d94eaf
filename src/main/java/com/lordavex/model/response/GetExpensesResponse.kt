/*
 * Describes the JSON body of an expenses reply for Gson. It has the same code, data and msg shape
 * as the other response classes, with one Data row per expense. Each row also carries complaint,
 * property and person columns. Missing keys leave 0 or null.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetExpensesResponse : Serializable {
    @Expose
    @SerializedName("code")
    var code: Int = 0

    @Expose
    @SerializedName("data")
    var data: ArrayList<Data>? = null

    @Expose
    @SerializedName("msg")
    var msg: String? = null


    /**
     * Also Serializable, so a single expense row can be passed on its own in a Bundle.
     */
    class Data : Serializable {

        /**
         * amount is a String, so it must be parsed before any sums are made.
         */
        @Expose
        @SerializedName("amount")
        var amount: String? = null

        @Expose
        @SerializedName("attachment_name")
        var attachment_name: String? = null

        @Expose
        @SerializedName("complaint_area_name")
        var complaint_area_name: String? = null

        @Expose
        @SerializedName("complaint_description")
        var complaint_description: String? = null

        @Expose
        @SerializedName("complaint_id")
        var complaint_id: String? = null

        @Expose
        @SerializedName("complaint_title")
        var complaint_title: String? = null

        @Expose
        @SerializedName("complaints_status")
        var complaints_status: String? = null

        @Expose
        @SerializedName("complaints_status_id")
        var complaints_status_id: String? = null

        @Expose
        @SerializedName("created_at")
        var created_at: String? = null

        @Expose
        @SerializedName("description")
        var description: String? = null

        @Expose
        @SerializedName("file_name")
        var file_name: String? = null

        @Expose
        @SerializedName("first_name")
        var first_name: String? = null

        /**
         * id and user_id are the only Int properties in a row; every other value is kept as text.
         */
        @Expose
        @SerializedName("id")
        var id: Int = 0

        @Expose
        @SerializedName("isPaid")
        var isPaid: String? = null

        @Expose
        @SerializedName("last_name")
        var last_name: String? = null

        /**
         * This is a String here but an Int in the student rows, so compare the two by text or
         * convert one of them first.
         */
        @Expose
        @SerializedName("property_id")
        var property_id: String? = null

        @Expose
        @SerializedName("property_name")
        var property_name: String? = null

        @Expose
        @SerializedName("title")
        var title: String? = null

        @Expose
        @SerializedName("user_id")
        var user_id: Int = 0

    }
}
