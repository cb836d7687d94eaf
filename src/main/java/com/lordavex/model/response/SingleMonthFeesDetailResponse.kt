/*
 * Parses a list of per-resident fee rows into data. Most fields are val and are set by Gson
 * through reflection. Only monthlyFee, payfromapp, monthType and agreement_start are var, so only
 * those can be changed after parsing.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class SingleMonthFeesDetailResponse {

    @SerializedName("code")
    val code = 0

    @SerializedName("data")
    val data: ArrayList<Data>? = null

    @SerializedName("msg")
    val msg: String? = null

    class Data {
        @SerializedName("agreement_end")
        val agreement_end: String? = null

        @SerializedName("bed_id")
        val bed_id: String? = null

        @SerializedName("bed_name")
        val bed_name: String? = null

        @SerializedName("first_name")
        val first_name: String? = null

        @SerializedName("floor_id")
        val floor_id: String? = null

        @SerializedName("floor_name")
        val floor_name: String? = null

        @SerializedName("id")
        val id: Int = 0

        @SerializedName("last_name")
        val last_name: String? = null

        @SerializedName("middle_name")
        val middle_name: String? = null

        @SerializedName("mobile")
        val mobile: String? = null

        @SerializedName("monthlyFee")
        var monthlyFee: String? = null

        @SerializedName("no_of_months_unpaid")
        val no_of_months_unpaid: String? = null

        @SerializedName("payfromapp")
        var payfromapp: Int = 0

        @SerializedName("profile_image")
        val profile_image: String? = null

        @SerializedName("room_id")
        val room_id: String? = null

        @SerializedName("room_name")
        val room_name: String? = null

        @SerializedName("student_id")
        val student_id: Int = 0

        /**
         * Defaults to 1, not 0, when the reply omits monthType.
         */
        @SerializedName("monthType")
        var monthType: Int = 1

        /**
         * Initializers run in declaration order before Gson fills any field, so this copies
         * agreement_end while it is still null. It only gets a value from an agreement_start key.
         */
        @SerializedName("agreement_start")
        var agreement_start: String? = agreement_end
    }
}
