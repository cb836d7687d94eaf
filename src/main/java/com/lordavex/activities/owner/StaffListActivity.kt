/*
 * Shows a list of staff members, loads it from the server when the screen is created, and keeps it
 * in step with broadcasts sent after adding or editing. onCreate adds the staff layout to the base
 * frame and reads the dashboard flag. It then wires the views and adapter, requests the list and
 * registers a receiver. The adapter reports edit and delete taps through onItemClick.
 * currentPostion carries the tapped row from that tap, through the confirmation dialog, to the
 * delete callback, which removes that row on success. showDataORNoData switches between the empty
 * view and the list after most changes.
 */
package com.lordavex.activities.owner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.adapter.StaffListAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.StaffMemberListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import java.util.ArrayList
import java.util.HashMap
import retrofit2.Call
import retrofit2.Response

class StaffListActivity : BaseActivity(), View.OnClickListener, SingleItemClick {

    lateinit var context: Context
    lateinit var pref: PreferenceHelper

    lateinit var rvStaffList: RecyclerView
    lateinit var txtAddNewStaff: TextView
    lateinit var txtNoData: TextView
    lateinit var txt_name_toolbar: TextView
    lateinit var llNoData: LinearLayout

    /**
     * The same list object is handed to the adapter in init, and each change to it here is
     * followed by notifyDataSetChanged so the rows match.
     */
    lateinit var staffList: ArrayList<StaffMemberListResponse.Data>
    lateinit var staffListAdapter: StaffListAdapter

    /**
     * Set when the starting intent carried the dashboard extra. It is forwarded to the edit screen
     * and decides whether a successful delete also broadcasts ACTION_DASHBOARD.
     */
    var isDashboard = false
    /**
     * Index of the last tapped row. PositiveButtonClick and the delete callback both read it, so
     * it must still point at the same entry when the server answers.
     */
    var currentPostion: Int = 0


    /**
     * The base layout is only the shell; setXmlContentView adds the staff screen into its
     * main_frame.
     */
    override val layoutId: Int
        get() = R.layout.activity_base

    /**
     * Inflates the given layout with no parent and appends it to main_frame, so the base views
     * stay and later findViewById calls find the inner views too.
     */
    private fun setXmlContentView(tabsTabLayout: Int) {
        val drawerContent = findViewById<FrameLayout>(R.id.main_frame)
        val inflatedView: View = LayoutInflater.from(this).inflate(tabsTabLayout, null)
        drawerContent.addView(inflatedView)
    }

    /**
     * The staff layout must be added before init and setupToolbar look up their views, or those
     * lookups fail.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_staff_list)
        context = this
        loadBundle()
        init()
        setupToolbar()
    }

    /**
     * Only the presence of the extra counts, not its value.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.dashboard))
            isDashboard = true
    }

    /**
     * The list and adapter are created before the request starts, so the response callback always
     * finds them initialized.
     */
    fun init() {
        staffList = ArrayList()
        pref = PreferenceHelper(context)
        rvStaffList = findViewById(R.id.rvStaffList)

        txtAddNewStaff = findViewById(R.id.txtAddNewStaff)
        txtAddNewStaff.setOnClickListener(this)

        rvStaffList = findViewById(R.id.rvStaffList)

        txtNoData = findViewById(R.id.txtNoData)
        txtNoData.text = getString(R.string.no_data_staff)
        llNoData = findViewById(R.id.llNoData)

        rvStaffList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        staffListAdapter = StaffListAdapter(context, staffList, this)
        rvStaffList.adapter = staffListAdapter

        // showDataORNoData runs only when a response arrives, so until then both views keep
        // whatever visibility the layout gives them.
        apiStaffMemberList()

        // Registered as not exported, so only broadcasts from within this app reach it. It stays
        // registered until onDestroy.
        ContextCompat.registerReceiver(
            this,
            brReceiver,
            IntentFilter(AppConstants.ACTION_STAFF_LIST),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    // Receives staff members added or edited elsewhere and updates the list
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // With ADD, the entry is appended at the end and the empty view is refreshed. With EDIT,
        // the entry at the index read from "edit_position" is replaced, using 0 when that extra is
        // missing. An out-of-range index or a wrong extra type throws and is caught, which leaves
        // the list unchanged.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.hasExtra(AppConstants.STAFF_LIST)) {
                    if (intent.hasExtra(AppConstants.ADD)) {
                        val data = intent.getSerializableExtra(AppConstants.STAFF_LIST) as StaffMemberListResponse.Data
                        staffList.add(staffList.size, data)
                        staffListAdapter.notifyDataSetChanged()
                        showDataORNoData()
                    } else if (intent.hasExtra(AppConstants.EDIT)) {
                        val updatedPostion = intent.getIntExtra("edit_position", 0)
                        val data = intent.getSerializableExtra(AppConstants.STAFF_LIST) as StaffMemberListResponse.Data
                        staffList.set(updatedPostion, data)
                        staffListAdapter.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * unregisterReceiver throws if the receiver was never registered, for example when init
     * stopped early, so the call is wrapped before super.onDestroy runs.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(brReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        txt_name_toolbar.text = getString(R.string.staff)
    }

    /**
     * The add button opens the add screen unless the registration field is exactly "0". equals
     * with ignoreCase false compares exactly, and for "0" the owner error message is shown
     * instead.
     */
    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.txtAddNewStaff -> {
                if (preferenceHelper.isRegisteredField.equals("0", false)) {
                    Utility.showErrorDialog(context, preferenceHelper.errorMessageForOwner!!)
                } else {
                    startActivity(Intent(context, AddStaffActivty::class.java))
                }
            }
        }
    }

    /**
     * EDIT passes the row's data and its index so the add screen can send back a replacement.
     * DELETE only shows a confirmation dialog with this activity as listener, and the request
     * waits for PositiveButtonClick.
     */
    override fun onItemClick(tabName: String, position: Int) {
        currentPostion = position
        if (tabName == AppConstants.EDIT) {
            val intent = Intent(context, AddStaffActivty::class.java)
            intent.putExtra(AppConstants.EDIT, "1")
            if (isDashboard)
                intent.putExtra(AppConstants.dashboard, "1")
            intent.putExtra(AppConstants.STAFF_LIST, staffList.get(position))
            intent.putExtra(AppConstants.EDIT_POSITION, position)
            startActivity(intent)
        } else if (tabName == AppConstants.DELETE) {
            Utility.showPositiveNegativeDialog(context, context.getString(R.string.delete_user_message),
                context.getString(R.string.ok), context.getString(R.string.cancel),
                AppConstants.SweetAlertDialogAction.DELETE,
                this
            )
        }
    }

    /**
     * DELETE sends the id of the row saved in currentPostion, and an exception such as a stale
     * index is caught, so no request is made.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == AppConstants.SweetAlertDialogAction.DELETE) {
            try {
                deleteStaffList(staffList.get(currentPostion).id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (action == AppConstants.SweetAlertDialogAction.LOGOUT) {
            try {
                logoutApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * A null response does nothing. On the success code, the row at currentPostion is removed. On
     * any other code, the list stays and the server message is shown.
     */
    val deleteStaffListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    Log.e("DeleteStaffResponse", Gson().toJson(response.body()!!))
                    // Turning the untyped body back into JSON and parsing it as CommonResponse
                    // gives typed fields to compare against the success code.
                    val commonResponse: CommonResponse = Gson().fromJson(Gson().toJson(response.body()!!), CommonResponse::class.java)

                    if (commonResponse.code == AppConstants.successCode) {
                        staffList.removeAt(currentPostion)
                        staffListAdapter.notifyDataSetChanged()
                        // The dashboard is told about a delete only when this screen was opened
                        // from it.
                        if (isDashboard)
                            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                        showDataORNoData()
                    } else {
                        showDataORNoData()
                        Utility.showDialog(context, commonResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * On the success code, the whole list is replaced with the server data. A null data field
     * throws at the non-null assertion and is caught, so the old list stays and the views are not
     * refreshed.
     */
    val staffMemberListListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    Log.e("Staff Member Response", Gson().toJson(response.body()!!))
                    val responseObj: StaffMemberListResponse = Gson().fromJson(Gson().toJson(response.body()!!), StaffMemberListResponse::class.java)

                    if (responseObj.code == AppConstants.successCode) {
                        staffList.clear()
                        staffList.addAll(responseObj.data!!)
                        staffListAdapter.notifyDataSetChanged()
                        showDataORNoData()
                    } else {
                        showDataORNoData()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Sends the user id and the stored property id. If the service factory returns null, the
     * method returns quietly. A null property id throws and is caught, so no request is sent.
     */
    private fun deleteStaffList(userId: Int) {
        try {
            val apiService = ApiInterface.Factory.create(context) ?: return
            val gson = Gson()
            val param = HashMap<String, String>()
            param[AppConstants.USER_ID] = userId.toString()
            param[AppConstants.PROPERTY_ID] = pref.propertyId!!

            val call = apiService.deleteSTaffListApi(param)
            Log.d("REQUEST", gson.toJson(param))

            val apiParser = ApiParser(context)
            apiParser.callApiRequest(call, false, deleteStaffListApiCallback, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reads the property id from preferenceHelper, not pref, and always sends IS_WARDON as "1".
     */
    private fun apiStaffMemberList() {
        try {
            val apiService = ApiInterface.Factory.create(context) ?: return
            val gson = Gson()
            val param = HashMap<String, String>()
            param[AppConstants.PROPERTY_ID] = preferenceHelper.propertyId!!
            param[AppConstants.IS_WARDON] = "1"

            val call = apiService.getAllStaffApi(param)
            Log.d("REQUEST", gson.toJson(param))

            val apiParser = ApiParser(context)
            apiParser.callApiRequest(call, false, staffMemberListListApiCallback, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * After the only row is deleted, for example, size is 0, so the empty view appears and the
     * list is hidden. Adding one entry reverses that.
     */
    fun showDataORNoData() {
        if (staffList.size == 0) {
            llNoData.visibility = View.VISIBLE
            rvStaffList.visibility = View.GONE
        } else {
            llNoData.visibility = View.GONE
            rvStaffList.visibility = View.VISIBLE
        }
    }

}
