/*
 * Gson model of a floor-creation reply with a message, a code and one Data holding a floor name
 * and id; Gson fills the read-only val fields by reflection.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

class AddNewFloorResponse {
    @SerializedName("msg")
     val msg: String? = null

    @SerializedName("code")
     val code: Int = 0

    @SerializedName("data")
     val data: Data? = null

    class Data {
        @SerializedName("floor_name")
         val floor_name: String? = null

        @SerializedName("id")
         val id: Int = 0

    }
}
