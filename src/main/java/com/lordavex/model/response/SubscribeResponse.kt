/*
 * Holds a Gson-parsed reply about subscriptions: a message, a numeric code and a Data payload with
 * an active-subscription value, the current subscription's details, a bed count and a list of
 * plans. Each property maps to a JSON key through @SerializedName, and @Expose keeps it when Gson
 * is set to skip unexposed fields. Every class here implements Serializable, so the whole object
 * graph can be written with Java serialization.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SubscribeResponse : Serializable {

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    /**
     * Stays 0 when the reply omits code, because the property initializer runs in the no-argument
     * constructor before Gson fills in the fields.
     */
    @SerializedName("code")
    @Expose
    var code: Int = 0

    class Data : Serializable {
        @SerializedName("activeSubscription")
        @Expose
        var activeSubscription: Int = 0

        @SerializedName("list")
        @Expose
        var list: ArrayList<List>? = null

        @SerializedName("subscriptionDetails")
        @Expose
        var subscriptionDetails: SubscriptionDetails? = null

        @SerializedName("bedInHostel")
        @Expose
        var bedInHostel: Int = 0

    }

    class SubscriptionDetails : Serializable {

        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("subscription_id")
        @Expose
        var subscription_id: Int = 0

        @SerializedName("start_date")
        @Expose
        var start_date: String? = null

        @SerializedName("end_date")
        @Expose
        var end_date: String? = null

        /**
         * Amounts and dates are kept as raw strings, so callers must parse them before doing
         * arithmetic or comparisons.
         */
        @SerializedName("total_amount")
        @Expose
        var total_amount: String? = null

        @SerializedName("status")
        @Expose
        var status: Int = 0

        @SerializedName("created_at")
        @Expose
        var created_at: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("no_of_beds")
        @Expose
        var no_of_beds: Int = 0

    }

    /**
     * Because this name shadows the standard List, any Kotlin list type used inside
     * SubscribeResponse must be written fully qualified.
     */
    class List : Serializable {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("beds")
        @Expose
        var beds: String? = null

        @SerializedName("price_per_bed")
        @Expose
        var price_per_bed: String? = null

        @SerializedName("price_per_plan")
        @Expose
        var price_per_plan: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("description")
        @Expose
        var description: String? = null

        @SerializedName("duration")
        @Expose
        var duration: String? = null

        @SerializedName("isPlanFixed")
        @Expose
        var isPlanFixed: Int = 0

        @SerializedName("plan_price")
        @Expose
        var plan_price: String? = null

        @SerializedName("no_of_months")
        @Expose
        var no_of_months: Int = 0

        @SerializedName("duration_text")
        @Expose
        var duration_text: String? = null

        @SerializedName("is_active")
        @Expose
        var is_active: Int = 0

    }

}
