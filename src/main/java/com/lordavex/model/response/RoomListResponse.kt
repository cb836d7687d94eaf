/*
 * Parses a room list reply into Data.roomDetails. Each RoomDetails pairs an Int roomId, which is 0
 * if absent, with its roomName.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class RoomListResponse {
    @SerializedName("code")
    var code = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("roomDetails")
        var roomDetails: ArrayList<RoomDetails>? = null
    }

    class RoomDetails {
        @SerializedName("roomId")
        var roomId = 0

        @SerializedName("roomName")
        var roomName: String? = null
    }
}
