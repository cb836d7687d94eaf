/*
 * Gson-mapped list of complaint types as id and name pairs, wrapped with a code and msg.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ComplainTypeListResponse {

    @SerializedName("code")
    var code: Int = 0
        private set

    @SerializedName("msg")
    var msg: String? = null
        private set

    @SerializedName("data")
    var data: ArrayList<Data>? = null
        private set

    /**
     * Unlike the outer fields, Data's id and name keep public setters.
     */
    class Data{

        @SerializedName("id")
        var id: Int =0

        @SerializedName("name")
        var name: String? = null
    }
}
