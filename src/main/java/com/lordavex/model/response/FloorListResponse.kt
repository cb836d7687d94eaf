/*
 * Lists floors as Data entries holding a name, an id and an isChecked flag, inside the code/msg
 * envelope.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class FloorListResponse {
    @SerializedName("data")
    @Expose
    var data: ArrayList<Data>? = null
    @SerializedName("msg")
    @Expose
    var msg: String? = null
    @SerializedName("code")
    @Expose
    var code: Int = 0

    class Data {

        @SerializedName("floor_name")
        @Expose
        var floor_name: String? = null
        @SerializedName("id")
        @Expose
        var id: Int = 0

        /**
         * Mutable and defaulting to false, so a floor parses as unchecked when the key is absent.
         */
        @SerializedName("isChecked")
        @Expose
        var isChecked: Boolean = false
    }
}
