/*
 * Gson model for the list of selectable out-pass types, each an id and a display name, wrapped
 * with a message and a code; an absent array leaves data null.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class OutPassTypeListResponse {

    class Data {
        @Expose
        @SerializedName("name")
        var name: String? = null

        @Expose
        @SerializedName("id")
        var id: Int = 0
    }

    @Expose
    @SerializedName("msg")
    var msg: String? = null

    @Expose
    @SerializedName("data")
    var data: ArrayList<Data>? = null

    @Expose
    @SerializedName("code")
    var code: Int = 0
}
