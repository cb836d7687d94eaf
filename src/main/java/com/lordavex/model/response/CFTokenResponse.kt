/*
 * Gson model holding a cftoken string plus status and message strings, each left null when its key
 * is absent.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CFTokenResponse {
    @SerializedName("cftoken")
    @Expose
    var cftoken: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
