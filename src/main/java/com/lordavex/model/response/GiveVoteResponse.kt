/*
 * Models the reply to casting a poll vote: a code, a message and a Data object that wraps the
 * poll, its options and the id of the recorded vote.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GiveVoteResponse {
    @SerializedName("code")
    @Expose
    var code: Int = 0

    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    class Data {
        @SerializedName("poll_data")
        @Expose
        var poll_data: Poll_data? = null

        @SerializedName("poll_vote_id")
        @Expose
        var poll_vote_id: String? = null

    }

    /**
     * Declared beside Data rather than inside it, and Data.poll_data refers to it through the
     * outer class's scope.
     */
    class Poll_data {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("options")
        @Expose
        var options: ArrayList<Options>? = null

        /**
         * Held as a String while Options.id is an Int, so matching the chosen option means
         * converting one side, e.g. "3" to 3.
         */
        @SerializedName("selected_option_id")
        @Expose
        var selected_option_id: String? = null

        @SerializedName("subject")
        @Expose
        var subject: String? = null
    }


    class Options {


        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("percentage")
        @Expose
        var percentage: Int = 0
    }

}
