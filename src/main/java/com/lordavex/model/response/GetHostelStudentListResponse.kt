/*
 * Gson model of the hostel student list answer: a status code, the student entries and a message.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class GetHostelStudentListResponse {
    @SerializedName("code")
    var code: Int = 0

    /**
     * Stays null when the JSON has no data field, so callers must check it before looping over it.
     */
    @SerializedName("data")
    var data: ArrayList<Data>? = null

    @SerializedName("msg")
    var msg: String? = null

    class Data {
        /**
         * Stays 0 when the field is absent, because Gson keeps the value the no-argument
         * constructor set.
         */
        @SerializedName("student_id")
        var student_id: Int = 0

        @SerializedName("first_name")
        var first_name: String? = null

        @SerializedName("middle_name")
        var middle_name: String? = null

        @SerializedName("last_name")
        var last_name: String? = null

        /**
         * Null when the answer carries no image for the student.
         */
        @SerializedName("profile_image")
        var profile_image: String? = null

        /**
         * Selection state of the pay-for-friend list; it is not part of the response.
         */
        var isChecked: Boolean = false
    }
}
