/*
 * Wraps the send-message reply, whose data is a list of ChatMessageData rather than one object.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class SendChatMessageResponse {
    @SerializedName("code")
    var code = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: ArrayList<ChatMessageData>? = null
}
