/*
 * Maps a JSON reply onto nested Gson classes. The outer envelope carries code, msg and data. Data
 * holds bed and room totals plus a roomDetails list, and each room holds its own bedDetails list.
 * Every field is bound by its @SerializedName key, so a property can be renamed but changing a key
 * string breaks the mapping.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class GetRoomWithBedResponse {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("totalBed")
        var totalBed: Int = 0

        @SerializedName("allocatedBed")
        var allocatedBed: Int = 0

        @SerializedName("totalRoom")
        var totalRoom: Int = 0

        /**
         * This stays null when the key is absent from the JSON, so check it before iterating.
         */
        @SerializedName("roomDetails")
        var roomDetails: ArrayList<RoomDetails>? = null
    }

    class RoomDetails {
        @SerializedName("roomId")
        var roomId: Int = 0

        @SerializedName("roomName")
        var roomName: String? = null

        @SerializedName("totalBed")
        var totalBed: Int = 0

        @SerializedName("allocatedBed")
        var allocatedBed: Int = 0

        @SerializedName("bedDetails")
        var bedDetails: ArrayList<BedDetails>? = null
    }

    class BedDetails {
        @SerializedName("bedId")
        var bedId: Int = 0

        @SerializedName("person_id")
        var person_id: String? = null

        /**
         * Occupancy is kept as a string rather than a boolean, so whatever text the server sends
         * is stored as received.
         */
        @SerializedName("is_occupied")
        var is_occupied: String? = null

        @SerializedName("bedName")
        var bedName: String? = null
    }
}
