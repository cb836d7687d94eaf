/*
 * Maps a Gson-parsed list of notifications into a code, a msg and entries with the same keys as
 * the single Data object in NotificationDetailResponse.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class NotificationListingResponse {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("data")
    var data: ArrayList<Data>? = null

    @SerializedName("msg")
    var msg: String? = null

    class Data {
        @SerializedName("created_at")
        var created_at: String? = null

        @SerializedName("id")
        var id: Int = 0

        @SerializedName("image")
        var image: String? = null

        @SerializedName("is_read")
        var is_read: String? = null

        @SerializedName("message")
        var message: String? = null

        /**
         * A missing notification_type key leaves 0, which cannot be told apart from a 0 sent by
         * the server.
         */
        @SerializedName("notification_type")
        var notification_type: Int = 0

        @SerializedName("notification_type_text")
        var notification_type_text: String? = null

        @SerializedName("title")
        var title: String? = null

        @SerializedName("type_id")
        var type_id: String? = null
    }
}
