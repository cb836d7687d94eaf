/*
 * Gson model of a configuration reply: top-level message and status strings, plus a Response that
 * groups General settings and Contacts details. Every field is a nullable String that defaults to
 * null, so any missing JSON key stays null and callers must null-check each value. Unlike the
 * neighbouring models, none of the fields carries @Expose.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class BasicDataResponse {
    @SerializedName("message")
    var message: String? = null

    /**
     * status is a string here, not the integer code that the other responses use.
     */
    @SerializedName("status")
    var status: String? = null

    @SerializedName("response")
    var response: Response? = null

    class Response {

        @SerializedName("general")
        var general: General? = null

        @SerializedName("contacts")
        var contacts: Contacts? = null
    }

    class General {

        @SerializedName("logo_src")
        var logo_src: String? = null

        @SerializedName("baseurl")
        var baseurl: String? = null

        @SerializedName("mediaurl")
        var mediaurl: String? = null

        @SerializedName("access_token")
        var access_token: String? = null

        @SerializedName("base_currency")
        var base_currency: String? = null

        @SerializedName("currency_symbol")
        var currency_symbol: String? = null

        /**
         * Hyphenated JSON keys are not valid Kotlin names, so SerializedName maps them to
         * underscore properties; renaming the property keeps the mapping, but changing the
         * annotation string breaks it.
         */
        @SerializedName("privacy-policy-url")
        var privacy_policy_url: String? = null

        @SerializedName("shipping-url")
        var shipping_url: String? = null

        @SerializedName("termsconditions-url")
        var termsconditions_url: String? = null

        @SerializedName("store_id")
        var store_id: String? = null

    }

    class Contacts {

        @SerializedName("store_contact")
        var store_contact: String? = null

        @SerializedName("email")
        var email: String? = null

        @SerializedName("store_name")
        var store_name: String? = null

        @SerializedName("phone")
        var phone: String? = null

        @SerializedName("store_address")
        var store_address: String? = null

        @SerializedName("country_id")
        var country_id: String? = null

        @SerializedName("region_id")
        var region_id: String? = null

        @SerializedName("city")
        var city: String? = null

        @SerializedName("postcode")
        var postcode: String? = null

    }
}
