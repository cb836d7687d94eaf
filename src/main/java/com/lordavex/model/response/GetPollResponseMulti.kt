/*
 * Models a poll reply in which active_poll, ended_poll and recently_ended_poll are each an array,
 * so Data exposes them as nullable lists that may hold many polls each. Its nested classes share
 * names with those in GetPollResponse but are separate types, so an instance of one cannot be
 * passed where the other response's class is expected. Here both ended and recently ended polls
 * carry a result, and every poll carries user_id.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetPollResponseMulti {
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
        /**
         * A missing key leaves the list null, while an empty JSON array gives an empty list, so
         * callers must handle both before iterating.
         */
        @SerializedName("active_poll")
        @Expose
        var active_poll: ArrayList<Active_poll>? = null

        @SerializedName("ended_poll")
        @Expose
        var ended_poll: ArrayList<Ended_poll>? = null

        @SerializedName("recently_ended_poll")
        @Expose
        var recently_ended_poll: ArrayList<Recently_ended_poll>? = null

    }

    class Ended_poll {
        @SerializedName("subject")
        @Expose
        var subject: String? = null

        @SerializedName("rating_by_person")
        @Expose
        var rating_by_person: String? = null

        @SerializedName("selected_option_id")
        @Expose
        var selected_option_id: String? = null

        @SerializedName("user_id")
        @Expose
        var user_id = 0

        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("options")
        @Expose
        var options: ArrayList<Options>? = null

        @SerializedName("result")
        @Expose
        var result: Result? = null

    }

    class Options {
        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("id")
        @Expose
        var id = 0

        /**
         * Parsed as an int, so a JSON value like 12.5 makes Gson throw rather than truncate.
         */
        @SerializedName("percentage")
        @Expose
        var percentage = 0

    }

    class Recently_ended_poll {
        @SerializedName("subject")
        @Expose
        var subject: String? = null

        @SerializedName("rating_by_person")
        @Expose
        var rating_by_person: String? = null

        /**
         * Stored as a String while Options.id is an Int, so matching the selection to an option
         * means converting one side first, e.g. "2".toInt() == 2.
         */
        @SerializedName("selected_option_id")
        @Expose
        var selected_option_id: String? = null

        @SerializedName("user_id")
        @Expose
        var user_id = 0

        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("options")
        @Expose
        var options: ArrayList<Options>? = null

        @SerializedName("result")
        @Expose
        var result: Result? = null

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

        @SerializedName("user_id")
        @Expose
        var user_id = 0

        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("options")
        @Expose
        var options: ArrayList<Options>? = null

    }
}
