/*
 * Models a reply whose data carries a message text and a selected hostel id, not a list of
 * hostels.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HostelListResponse {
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
        @SerializedName("message")
        @Expose
        var message: String? = null

        /**
         * Kept as a String, unlike the Int hostel ids in the list replies.
         */
        @SerializedName("selectedHostelId")
        @Expose
        var selectedHostelId: String? = null
    }

}
