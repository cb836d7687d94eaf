/*
 * Models the login reply, whose data holds the mobile number as text and an otp as an Int.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginResponse {
    @SerializedName("code")
    @Expose
    var code: Int = 0

    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    class Data {
        @SerializedName("mobile")
        @Expose
        var mobile: String? = null

        /**
         * 0 means the key was absent, and as an Int the value keeps no leading zeros.
         */
        @SerializedName("otp")
        @Expose
        var otp: Int = 0
    }
}
