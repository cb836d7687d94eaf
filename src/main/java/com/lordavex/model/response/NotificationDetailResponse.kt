/*
 * Maps a Gson-parsed reply for a single notification into a code, a msg and one Data object
 * holding its title, message, image, read flag, creation time and type fields. Its keys match the
 * entries of NotificationListingResponse, which carries a list of them instead.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class NotificationDetailResponse {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("data")
    var data: Data? = null

    @SerializedName("msg")
    var msg: String? = null

    class Data {
        @SerializedName("created_at")
        var created_at: String? = null

        @SerializedName("id")
        var id: Int = 0

        @SerializedName("image")
        var image: String? = null

        /**
         * is_read is held as text rather than a number or boolean, so checks on it compare
         * strings.
         */
        @SerializedName("is_read")
        var is_read: String? = null

        @SerializedName("message")
        var message: String? = null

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
