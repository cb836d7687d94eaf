/*
 * Maps a Gson-parsed reply listing chat partners, each with a conversation id, the person's id,
 * name and image, the last message time and an unread count.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class MyFriendListResponse {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("data")
    var data: ArrayList<Data>? = null

    @SerializedName("msg")
    var msg: String? = null

    class Data {
        @SerializedName("conversationId")
        var conversationId: String? = null

        @SerializedName("full_name")
        var full_name: String? = null

        @SerializedName("lastMessageDateTime")
        var lastMessageDateTime: String? = null

        @SerializedName("person_id")
        var person_id: Int = 0

        @SerializedName("profile_image")
        var profile_image: String? = null

        /**
         * The count is kept as a String, so numeric comparisons or sums need a conversion first; a
         * missing key leaves it null.
         */
        @SerializedName("unread_count")
        var unread_count: String? = null
    }
}
