/*
 * Models the JSON reply of a poll request for Gson. Data holds at most one active, one ended and
 * one recently ended poll, each as a single object rather than a list, and each poll carries its
 * options with an Int percentage. Only Recently_ended_poll has a result field, so an ended or
 * active poll read through these classes never supplies one. Every field carries Expose, so
 * parsing gives the same result whether or not the Gson instance excludes unexposed fields.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetPollResponse {
    @SerializedName("code")
    @Expose
    var code = 0

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    class Data {
        @SerializedName("active_poll")
        @Expose
        var active_poll: Active_poll? = null

        @SerializedName("ended_poll")
        @Expose
        var ended_poll: Ended_poll? = null

        @SerializedName("recently_ended_poll")
        @Expose
        var recently_ended_poll: Recently_ended_poll? = null

    }

    class Ended_poll {
        @SerializedName("subject")
        @Expose
        var subject: String? = null

        @SerializedName("rating_by_person")
        @Expose
        var rating_by_person: String? = null

        /**
         * The chosen option id arrives as a String while Options.id is an Int, so comparing them
         * needs a conversion first, e.g. "3".toInt() == 3.
         */
        @SerializedName("selected_option_id")
        @Expose
        var selected_option_id: String? = null

        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("options")
        @Expose
        var options: ArrayList<Options>? = null

    }

    class Options {
        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("id")
        @Expose
        var id = 0

        /**
         * Gson reads this as an int, so a fractional value such as 33.5 in the JSON fails the
         * parse instead of being rounded.
         */
        @SerializedName("percentage")
        @Expose
        var percentage = 0

    }

    class Recently_ended_poll {
        @SerializedName("subject")
        @Expose
        var subject: String? = null

        @SerializedName("result")
        @Expose
        var result: Result? = null

        @SerializedName("rating_by_person")
        @Expose
        var rating_by_person: String? = null

        @SerializedName("selected_option_id")
        @Expose
        var selected_option_id: String? = null

        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("options")
        @Expose
        var options: ArrayList<Options>? = null

    }

    class Result {
        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("id")
        @Expose
        var id = 0

    }

    class Active_poll {
        @SerializedName("subject")
        @Expose
        var subject: String? = null

        @SerializedName("rating_by_person")
        @Expose
        var rating_by_person: String? = null

        @SerializedName("selected_option_id")
        @Expose
        var selected_option_id: String? = null

        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("options")
        @Expose
        var options: ArrayList<Options>? = null

    }
}
