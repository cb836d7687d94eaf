/*
 * Gson-mapped reply carrying only a status code and message; the setters are private, but Gson
 * fills the backing fields reflectively.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommonResponse {
    @Expose
    @SerializedName("code")
    var code = 0
        private set
    @Expose
    @SerializedName("msg")
    var msg: String? = null
        private set
}
