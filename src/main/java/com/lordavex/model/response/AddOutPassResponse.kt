/*
 * Gson wrapper of a message, a code and a single OutPassListResponse.Data, reusing the list
 * response's item type.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddOutPassResponse {
    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("code")
    @Expose
    var code: Int = 0

    @SerializedName("data")
    @Expose
    var data: OutPassListResponse.Data? = null
}
