/*
 * Gson model of the unread notification count answer; the count sits inside data, which stays null
 * when the answer has none.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class NotificationUnreadCountResponse {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("data")
    var data: Data? = null

    @SerializedName("msg")
    var msg: String? = null

    class Data {
        @SerializedName("count")
        var count: Int = 0
    }
}
