/*
 * Gson-mapped single chat message, one element of the history list in ChatHistoryResponse.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class ChatMessageData {

    @SerializedName("message_id")
    var message_id: Int = 0

    @SerializedName("sender_id")
    var sender_id: Int = 0

    @SerializedName("conversation_id")
    var conversation_id: Int? = 0

    @SerializedName("message")
    var message: String? = null

    @SerializedName("created_at")
    var created_at: String? = null

    @SerializedName("is_read")
    var is_read: String? = null

    /**
     * If the JSON lacks these keys, the no-arg constructor's initializers stand, so is_selected
     * stays false and type stays 1.
     */
    @SerializedName("is_selected")
    var is_selected: Boolean = false

    @SerializedName("type")
    var type: Int = 1


}
