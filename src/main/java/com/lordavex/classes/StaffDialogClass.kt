/*
 * Shows a list of staff roles fetched from the server in a full-screen activity with a close
 * button. onCreate inflates the layout, paints the status bar black on API 21 and above, then
 * calls init, which wires the button and list and starts the request. The response reaches
 * getStaffRoleCallback, which converts the body into StaffDialogRolesResponse and, on the success
 * code, builds a StaffDialogRolesAdapter over rolesList. A non-success code shows the server
 * message in an error dialog, and a network failure shows a toast.
 */
package com.lordavex.classes

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lordavex.MyApplication
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.adapter.StaffDialogRolesAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.StaffDialogRolesResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

class StaffDialogClass : AppCompatActivity(), View.OnClickListener, SingleItemClick {

    lateinit var context: Context
    lateinit var pHelper: PreferenceHelper

    lateinit var staffDialogRolesAdapter: StaffDialogRolesAdapter
    lateinit var btnClose: Button
    lateinit var rvStaffInfoList: RecyclerView

    /**
     * Set to an empty list in init, then replaced with a new list on each successful response.
     */
    lateinit var rolesList: ArrayList<StaffDialogRolesResponse.Data>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_dialog_class)
        context = this
        // statusBarColor exists from API 21; the translucent flag is cleared and the
        // bar-background flag added so the color is drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                val window = window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.BLACK
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Must run after setContentView, because init looks up views in the inflated layout.
        init()

    }

    fun init() {
        pHelper = PreferenceHelper(context)
        rolesList = ArrayList()
        btnClose = findViewById(R.id.btnClose)
        btnClose.setOnClickListener(this)
        rvStaffInfoList = findViewById(R.id.rvStaffInfoList)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvStaffInfoList.layoutManager = layoutManager
        // Called last so rvStaffInfoList and its layout manager exist before the callback sets an
        // adapter.
        getStaffRolesApi()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btnClose -> {
                finish()
            }
        }
    }


    private fun getStaffRolesApi() {
        try {
            // If create returns null, no request is sent and the list stays empty.
            val apiInterface = ApiInterface.create(this)
            if (apiInterface != null) {
                val gson = Gson()
                // The request is sent with an empty parameter map; the log line below records it
                // as JSON.
                val map = HashMap<String, String>()
                val call = apiInterface.getStaffRoles(map)
                Log.d("REQUEST", gson.toJson(map))
                val apiParser = ApiParser(this)
                apiParser.callApiRequest(call, false, getStaffRoleCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Built as a property initializer, so it exists before onCreate triggers the request.
     */
    val getStaffRoleCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {
                if (response != null) {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    // The call is typed Any, so the body is serialized back to JSON and parsed
                    // again into the typed response class.
                    val obj =
                        Gson().fromJson(
                            Gson().toJson(response.body()!!),
                            StaffDialogRolesResponse::class.java
                        )
                    if (obj.code == AppConstants.successCode) {
                        // A fresh list drops earlier rows, and the activity is passed as the
                        // adapter's SingleItemClick listener.
                        rolesList = ArrayList()
                        rolesList.addAll(obj.data!!)
                        staffDialogRolesAdapter = StaffDialogRolesAdapter(
                            context,
                            rolesList,
                            this@StaffDialogClass
                        )
                        rvStaffInfoList.adapter = staffDialogRolesAdapter
                    } else {
                        // Any exception here, such as a null body, data or msg hit by the !!
                        // operators, is caught below and only printed.
                        Utility.showErrorDialog(context, obj.msg!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Uses the application context and falls back to toString when the throwable has no
            // message.
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }

    override fun onItemClick(tabName: String, position: Int) {

    }
}
