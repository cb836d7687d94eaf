/*
 * Gson-mapped chat-history reply: a status code and message wrap one Data block holding a friend's
 * id, name and image plus a list of ChatMessageData entries.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ChatHistoryResponse {

    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: Data? = null

    class Data{

        @SerializedName("friendId")
        var friendId: Int? = null

        @SerializedName("friendName")
        var friendName: String? = null

        @SerializedName("friendImage")
        var friendImage: String? = null

        @SerializedName("history")
        var history: ArrayList<ChatMessageData>? = null
    }
}
