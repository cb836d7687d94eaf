/*
 * Gson-mapped list of complaint statuses, each an id and name, wrapped with a code and msg; every
 * setter is private, so only Gson's reflective field writes fill them.
 */
package com.lordavex.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ComplainStatusListResponse {

    @SerializedName("code")
    var code: Int = 0
        private set

    @SerializedName("msg")
    var msg: String? = null
        private set

    @SerializedName("data")
    var data: ArrayList<Data>? = null
        private set

    class Data{

        @SerializedName("id")
        var id: Int =0
            private set

        @SerializedName("name")
        var name: String? = null
            private set
    }
}
