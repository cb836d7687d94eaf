/*
 * Gson model for a single out-pass reply; its data object reuses the list entry type, next to a
 * message and a code.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OutPassDetailResponse {
    @Expose
    @SerializedName("msg")
    var msg: String? = null

    @Expose
    @SerializedName("data")
    var data: OutPassListResponse.Data? = null

    @Expose
    @SerializedName("code")
    var code: Int = 0
}
