/*
 * Reports floor, room, bed and allocated-bed counts in a code/msg/data envelope, and every setter
 * is private, so Kotlin callers can only read the values.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class FloorRoomBedListResponse {
    @SerializedName("code")
    var code: Int = 0
        private set

    @SerializedName("msg")
    var msg: String? = null
        private set

    @SerializedName("data")
    var data: Data? = null
        private set

    class Data {
        /**
         * Gson writes fields by reflection, so the private setters do not block parsing, and any
         * missing count stays 0.
         */
        @SerializedName("floorCount")
        var floorCount: Int = 0
            private set

        @SerializedName("roomCount")
        var roomCount: Int = 0
            private set

        @SerializedName("bedCount")
        var bedCount: Int = 0
            private set

        @SerializedName("allocatedBedCount")
        var allocatedBedCount: Int = 0
            private set
    }
}
