/*
 * Describes one poll as Gson parses it. It reuses the Options and Result types nested in
 * GetPollResponseMulti for its choices and its outcome.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PollData {
    @SerializedName("id")
    @Expose
    var id = 0

    @SerializedName("poll_name")
    @Expose
    var poll_name: String? = null

    @SerializedName("subject")
    @Expose
    var subject: String? = null

    @SerializedName("user_id")
    @Expose
    var user_id = 0

    @SerializedName("is_active")
    @Expose
    var is_active = 0

    /**
     * Kept as a String, unlike the Int id, so it is null rather than 0 when the key is absent.
     */
    @SerializedName("selected_option_id")
    @Expose
    var selected_option_id: String? = null

    @SerializedName("rating_by_person")
    @Expose
    var rating_by_person: String? = null

    @SerializedName("options")
    @Expose
    var options: ArrayList<GetPollResponseMulti.Options>? = null

    @SerializedName("result")
    @Expose
    var result: GetPollResponseMulti.Result? = null
}
