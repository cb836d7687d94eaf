/*
 * Callback contract for a Retrofit call: a nullable response on success, or the Throwable on
 * failure.
 */
package com.lordavex.interfaces

import retrofit2.Call
import retrofit2.Response

interface ApiCallback {
        fun onResponse(call: Call<Any>, response: Response<Any>?)
    fun onFailure(call: Call<Any>, t: Throwable)
}
