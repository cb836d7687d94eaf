/*
 * An envelope whose data is a single string rather than an object, next to the numeric code and
 * the message.
 */
package com.lordavex.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeesReportResponse {
  @Expose
  @SerializedName("code")
  var code: Int = 0
  @Expose
  @SerializedName("data")
  var data: String? = null
  @Expose
  @SerializedName("msg")
  var msg: String? = null
}
