/*
 * Gson model of a poll-creation reply whose Data holds only poll_id, mapped as a nullable string.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddPollResponse {
    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("code")
    @Expose
    var code: Int = 0

    @SerializedName("data")
    @Expose
    var data: Data? = null


    class Data {
        @SerializedName("poll_id")
        @Expose
        var poll_id: String? = null

    }

}
