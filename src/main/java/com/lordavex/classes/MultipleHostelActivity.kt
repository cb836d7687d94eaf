/*
 * Shows the owner's hostels in a list and lets the owner add a hostel, edit one, or switch the
 * active hostel kept in preferences. init wires the views and two dialogs, then starts the hostel
 * list request and the hostel type request. Each response's body is re-parsed into a typed model
 * before use. Adapter clicks arrive in onItemClick, which stores the tapped row's id, name,
 * address, type and position in fields that the later update request and its callback read, so a
 * click must come before an update. The hostel card is hidden while a dialog is open and shown
 * again on every close path.
 */
package com.lordavex.classes

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.owner.OwnerDashboardActivity
import com.lordavex.adapter.HostelTypeSpinnerAdapter
import com.lordavex.adapter.MultipleHostelAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.DialogListener
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.AddNewHostelResponse
import com.lordavex.model.response.HostelTypeResponse
import com.lordavex.model.response.MultipleHostelListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as its own click, list item and success dialog listener, so the adapter, the buttons and
 * the success dialogs all call back into this instance.
 */
class MultipleHostelActivity : AppCompatActivity(), SingleItemClick, View.OnClickListener, SweetAlertDialogListener {

    /**
     * Backs the adapter directly; callbacks change this list in place and then notify the adapter,
     * so it must never be reassigned after init.
     */
    lateinit var multipleHostelList: ArrayList<MultipleHostelListResponse.Data>
    /**
     * Holds the placeholder at index 0 followed by the server types, in the same order as the
     * spinner rows, so a spinner position indexes this list directly.
     */
    lateinit var hostelTypeList: ArrayList<HostelTypeResponse.Data>
    lateinit var pref: PreferenceHelper
    lateinit var context: Context
    /**
     * The id, type and position fields are written by click and spinner handlers and read later by
     * the request builders and response callbacks.
     */
    var selectedHostelId: Int = 0
    var selectedHostelTypeId: Int = 0
    /**
     * Type id for the edit dialog, kept apart from selectedHostelTypeId so that editing never
     * changes the add dialog's choice.
     */
    var updateselectedHostelTypeId: Int = 0
    /**
     * Row index of the hostel being edited; the update callback replaces the entry at this index.
     */
    var currentPosition: Int = 0


    var isEdit: Boolean = false

    lateinit var cardViewHostel: CardView
    lateinit var btnAddNewHostel: TextView
    lateinit var rlMutipleHostel: RelativeLayout
    lateinit var rvMultipleHostelList: RecyclerView

    var selectedHostelName: String = ""
    var selectedHostelAddress: String = ""

    /**
     * One dialog for adding and one for editing, each with its own listener but sharing one
     * spinner adapter.
     */
    lateinit var appDialogAdd: AppDialog
    lateinit var appDialogUpdate: AppDialog

    lateinit var multipleHostelAdapter: MultipleHostelAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiple_hostel)
        context = this@MultipleHostelActivity

        // Clearing the translucent flag and requesting system bar backgrounds is needed for
        // statusBarColor to take effect; any failure here is only logged and does not stop setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val window = window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.BLACK

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        init()

    }

    /**
     * Must run before any listener or callback fires, because all the lateinit fields they touch
     * are assigned here.
     */
    fun init() {
        multipleHostelList = ArrayList()
        hostelTypeList = ArrayList()
        pref = PreferenceHelper(context)
        cardViewHostel = findViewById(R.id.cardViewHostel)
        btnAddNewHostel = findViewById(R.id.btnAddNewHostel)
        rlMutipleHostel = findViewById(R.id.rlMutipleHostel)
        rvMultipleHostelList = findViewById(R.id.rvMultipleHostelList)
        btnAddNewHostel.setOnClickListener(this)
        rlMutipleHostel.setOnClickListener(this)

        // A dialog cancelled by back press skips the listener's right-button path, so the cancel
        // listener restores the card itself.
        appDialogAdd = AppDialog(context, addHostelDialogListener)
        appDialogAdd.setCanceledOnTouchOutside(false)
        appDialogAdd.setOnCancelListener { dialogInterface ->
            cardViewHostel.visibility = View.VISIBLE
            appDialogAdd.dismiss()
        }

        appDialogUpdate = AppDialog(context, updateHostelDialogListener)
        appDialogUpdate.setCanceledOnTouchOutside(false)
        appDialogUpdate.setOnCancelListener { dialogInterface ->
            cardViewHostel.visibility = View.VISIBLE
            appDialogUpdate.dismiss()
        }
        val linearLayoutManager = LinearLayoutManager(this@MultipleHostelActivity, LinearLayoutManager.VERTICAL, false)
        rvMultipleHostelList.layoutManager = linearLayoutManager
        // The adapter gets the same list object that callbacks later fill, so notifyDataSetChanged
        // is enough to refresh the rows.
        multipleHostelAdapter = MultipleHostelAdapter(context, multipleHostelList, this@MultipleHostelActivity)
        rvMultipleHostelList.adapter = multipleHostelAdapter

        // Both requests start together, and their responses may come back in either order.
        apiMultipleHostelList()
        apiHostelTYpeList()
    }

    /**
     * Asks for the hostel types of the active property; the result fills both dialogs' spinners.
     */
    private fun apiHostelTYpeList() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val requestMap = HashMap<String, String>()
                // If the stored property id is null, the !! throws inside the try, the stack trace
                // is printed and no request is sent.
                requestMap[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val call = apiInterface.hostelTypeListApi(requestMap)
                Log.d("REQUEST", gson.toJson(requestMap))
                ApiParser(context).callApiRequest(call, false, hopstelTypeListApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses the response and hands the type list to setHostelTypeListData on the success code;
     * any other code shows the server message in a dialog.
     */
    val hopstelTypeListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {

            if (response != null) {
                try {
                    var gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    gson = Gson()
                    // The callback receives an untyped body, so it is turned back into JSON and
                    // parsed into HostelTypeResponse to reach code, msg and data.
                    val hostelTypeResponse = gson.fromJson(gson.toJson(response.body()!!), HostelTypeResponse::class.java)

                    if (hostelTypeResponse.code == AppConstants.successCode) {
                        setHostelTypeListData(hostelTypeResponse.data!!)

                    } else {
                        Utility.showDialog(context, hostelTypeResponse.msg!!)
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
     * Builds the list shown in both spinners; a parsing or view error is logged and leaves the
     * spinners without an adapter.
     */
    private fun setHostelTypeListData(data: ArrayList<HostelTypeResponse.Data>) {
        try {
            // placeholder entry shown first in the hostel type spinner
            val object1 = HostelTypeResponse.Data()
            object1.name = getString(R.string.select_hostel_type)
            object1.id = 0
            // Putting the placeholder in data before copying keeps hostelTypeList and the adapter
            // rows aligned. For example, server types with ids 3 and 7 become [0, 3, 7], so
            // spinner position 2 maps to id 7.
            data.add(0, object1)
            hostelTypeList.addAll(data)
            val adapter = HostelTypeSpinnerAdapter(context, data)
            // Both dialogs share one adapter over the same data, so the add and edit spinners show
            // identical rows.
            appDialogAdd.spSelectHostelType.adapter = adapter
            appDialogUpdate.spSelectHostelType.adapter = adapter

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The add button opens an empty add dialog and hides the card behind it; the back area closes
     * the screen.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btnAddNewHostel -> {

                val hostelNmHint = context.resources.getString(R.string.hostel_name)
                val addressHint = context.resources.getString(R.string.hostel_address)
                val addBtn = context.resources.getString(R.string.add)
                val cancelBtn = context.resources.getString(R.string.cancel)
                val dialogTitle = context.resources.getString(R.string.add_hostel)
                appDialogAdd.showAddGroupDialog(hostelNmHint, "", addressHint, "", addBtn, cancelBtn, dialogTitle)
                cardViewHostel.visibility = View.GONE
            }
            R.id.rlMutipleHostel -> {
                finish()
            }
        }

    }

    /**
     * The two-string onLeftClick is the confirm button, onRightClick is cancel, and the Int
     * version reports a spinner pick.
     */
    var addHostelDialogListener: DialogListener = object : DialogListener {
        override fun onLeftClick(text: String, description: String) {

            if (checkValidation(text, description)) {

                // The request runs asynchronously, so the dialog is closed before any response;
                // success later leads to a redirect through PositiveButtonClick.
                AddNewhostelApi(text, description)
                appDialogAdd.dismiss()
                cardViewHostel.visibility = View.VISIBLE
            }
        }

        override fun onRightClick() {
            // Returns the spinner to the placeholder so the next add starts with no type chosen.
            appDialogAdd.spSelectHostelType.setSelection(0)
            cardViewHostel.visibility = View.VISIBLE
            appDialogAdd.dismiss()
        }

        // The position is taken as an index into hostelTypeList; picking the placeholder at 0
        // stores id 0.
        override fun onLeftClick(position: Int) {
            val id = hostelTypeList[position].id
            selectedHostelTypeId = hostelTypeList[position].id
            Log.e("Id Of Hostel", id.toString())
        }

    }

    /**
     * Unlike the add flow, confirm leaves the dialog open; it closes only through the success
     * dialog's positive button or through cancel, so after a failure the user can retry.
     */
    var updateHostelDialogListener: DialogListener = object : DialogListener {
        override fun onLeftClick(text: String, description: String) {
            if (checkValidationForUpdate(text, description)) {

                UpdateHostelApi(text, description)
            }
        }

        override fun onRightClick() {
            cardViewHostel.visibility = View.VISIBLE
            appDialogUpdate.dismiss()
        }

        // Overwrites the type id that onItemClick preloaded from the tapped row.
        override fun onLeftClick(position: Int) {
            val id = hostelTypeList[position].id
            updateselectedHostelTypeId = hostelTypeList[position].id
            Log.e("Id Of Hostel", id.toString())
        }

    }

    /**
     * Checks the name, then the address, then the type, and stops at the first empty one with a
     * snackbar, so at most one message appears per tap.
     */
    private fun checkValidation(text: String, description: String): Boolean {
        if (text.length == 0) {
            Utility.showSnackbar(btnAddNewHostel, getString(R.string.snackbar_empty_hostelname), Snackbar.LENGTH_SHORT)
            return false
        } else if (description.length == 0) {
            Utility.showSnackbar(btnAddNewHostel, getString(R.string.snackbar_empty_hostel_address), Snackbar.LENGTH_SHORT)
            return false
        } else if (appDialogAdd.spSelectHostelType.selectedItem == null || appDialogAdd.spSelectHostelType.selectedItem.toString().trim() == resources.getString(R.string.select_hostel_type)) {
            Utility.showSnackbar(btnAddNewHostel, getString(R.string.error_select_hostel_type), Snackbar.LENGTH_SHORT)
            return false
        }
        return true
    }

    /**
     * Checks only the name and the address; the type is sent as whatever
     * updateselectedHostelTypeId holds.
     */
    private fun checkValidationForUpdate(text: String, description: String): Boolean {
        if (text.length == 0) {
            Utility.showSnackbar(btnAddNewHostel, getString(R.string.snackbar_empty_hostelname), Snackbar.LENGTH_SHORT)
            return false
        } else if (description.length == 0) {
            Utility.showSnackbar(btnAddNewHostel, getString(R.string.snackbar_empty_hostel_address), Snackbar.LENGTH_SHORT)
            return false
        }
        return true
    }

    /**
     * On the success code, replaces the list contents with the server data; any other code shows
     * an error dialog.
     */
    val multipleHostelListListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    var gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    gson = Gson()
                    val multipleHostelListResponse = gson.fromJson(gson.toJson(response.body()!!), MultipleHostelListResponse::class.java)

                    if (multipleHostelListResponse.code == AppConstants.successCode) {
                        multipleHostelList.clear()
                        multipleHostelList.addAll(multipleHostelListResponse.data!!)
                        multipleHostelAdapter.notifyDataSetChanged()

                    } else {
                        Utility.showErrorDialog(context,multipleHostelListResponse.msg!!)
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
     * On success, shows a success dialog tagged HOSTELTYPE_ADD and makes the new hostel the active
     * property; the list itself is not changed here.
     */
    val newHostelApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {

            if (response != null) {
                try {
                    var gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    gson = Gson()
                    val addNewHostelResponse = gson.fromJson(gson.toJson(response.body()!!), AddNewHostelResponse::class.java)

                    if (addNewHostelResponse.code == AppConstants.successCode) {
                        Utility.successDialogWithListener(context, addNewHostelResponse.msg!!, AppConstants.SweetAlertDialogAction.HOSTELTYPE_ADD, this@MultipleHostelActivity)
                        // The new hostel's id and name replace the active property, so the
                        // dashboard opened after the redirect shows the new hostel.
                        pref.propertyId = addNewHostelResponse.data!!.id.toString()
                        pref.propertyName = addNewHostelResponse.data!!.name!!
                        multipleHostelAdapter.notifyDataSetChanged()
                        appDialogAdd.spSelectHostelType.setSelection(0)
                    } else {
                        Utility.showDialog(context, addNewHostelResponse.msg!!)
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
     * On success, puts the edited hostel back into the list at currentPosition and shows a success
     * dialog tagged HOSTELTYPE_EDIT.
     */
    val updateHostelApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    var gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    gson = Gson()
                    val updateHostelResponse = gson.fromJson(gson.toJson(response.body()!!), AddNewHostelResponse::class.java)

                    if (updateHostelResponse.code == AppConstants.successCode) {
                        Utility.successDialogWithListener(context, updateHostelResponse.msg!!, AppConstants.SweetAlertDialogAction.HOSTELTYPE_EDIT, this@MultipleHostelActivity)
                        // Only when the edited hostel is the active property are the stored name
                        // and the broadcast updated, so other screens can refresh the title.
                        if (pref.propertyId!! == updateHostelResponse.data!!.id.toString()) {
                            pref.propertyName = updateHostelResponse.data!!.name!!
                            sendBroadcast(Intent(AppConstants.ACTION_CHANGE_HOSTEL_NAME))

                        }
                        // A new row object is built from the response's id, name, address and type
                        // fields.
                        val data = MultipleHostelListResponse.Data()
                        data.id = updateHostelResponse.data!!.id
                        data.name = updateHostelResponse.data!!.name!!
                        data.address = updateHostelResponse.data!!.address!!
                        data.hostel_type_id = updateHostelResponse.data!!.hostel_type_id
                        // Relies on currentPosition still pointing at the tapped row; a refresh of
                        // the list between the click and the response would shift the index.
                        multipleHostelList.set(currentPosition, data)
                        multipleHostelAdapter.notifyDataSetChanged()

                    } else {
                        Utility.showDialog(context, updateHostelResponse.msg!!)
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
     * Every tab first records the tapped row's details, then EDIT opens the update dialog and
     * CHANGE_HOSTEL switches the active property; any other tab name only stores those fields.
     */
    override fun onItemClick(tabName: String, position: Int) {
        currentPosition = position
        selectedHostelId = multipleHostelList[position].id
        selectedHostelName = multipleHostelList[position].name!!
        selectedHostelAddress = multipleHostelList[position].address!!
        // Preloads the type so an update keeps the current type when the spinner is not touched.
        updateselectedHostelTypeId = multipleHostelList[position].hostel_type_id
        if (tabName == AppConstants.EDIT) {

            isEdit = true
            val hostelNmHint = context.resources.getString(R.string.hostel_name)
            val addressHint = context.resources.getString(R.string.hostel_address)
            val addBtn = context.resources.getString(R.string.update)
            val cancelBtn = context.resources.getString(R.string.cancel)
            val dialogTitle = context.resources.getString(R.string.edit_hostel)
            appDialogUpdate.showAddGroupDialog(hostelNmHint, selectedHostelName, addressHint, selectedHostelAddress, addBtn, cancelBtn, dialogTitle)
            if (isEdit) {
                // Finds the row whose id matches the hostel's type; for types [0, 3, 7] and id 7
                // it selects index 2. With no match the spinner keeps its earlier selection.
                for (i in 0 until hostelTypeList.size) {
                    if (hostelTypeList[i].id == updateselectedHostelTypeId) {
                        appDialogUpdate.spSelectHostelType.setSelection(i)
                        break
                    }
                }
            }
            cardViewHostel.visibility = View.GONE
        } else if (tabName == AppConstants.CHANGE_HOSTEL) {
            // Writes the chosen hostel as the active property before the dashboard is rebuilt.
            pref.propertyId = selectedHostelId.toString()
            pref.propertyName = selectedHostelName
            redirect()
        }
    }

    /**
     * Closes this screen with finish, the same action as the back area.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Sends an empty map; the server returns the owner's property list.
     */
    private fun apiMultipleHostelList() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val requestMap = HashMap<String, String>()
                val call = apiInterface.getOwnerPropertyList(requestMap)
                Log.d("REQUEST", gson.toJson(requestMap))
                ApiParser(context).callApiRequest(call, false, multipleHostelListListApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK removes this screen and all others from the back stack, leaving the
     * dashboard as the only one; overridePendingTransition(0, 0) turns off the transition
     * animation.
     */
    fun redirect() {
        val intent = Intent(this@MultipleHostelActivity, OwnerDashboardActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * Sends the owner id, the name and address from the dialog, the active property id and the
     * type chosen in the add spinner.
     */
    private fun AddNewhostelApi(text: String, description: String) {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val requestMap = HashMap<String, String>()
                requestMap[AppConstants.OWNER_ID] = pref.userID.toString()
                requestMap[AppConstants.NEW_HOSTEL_NAME] = text
                requestMap[AppConstants.NEW_HOSTEL_ADDRESS] = description
                requestMap[AppConstants.PROPERTY_ID] = pref.propertyId!!
                // Uses the id stored by the add dialog's spinner handler, which is 0 when the
                // placeholder was picked last.
                requestMap[AppConstants.HOSTEL_TYPE] = selectedHostelTypeId.toString()

                val call = apiInterface.addNewHostel(requestMap)
                Log.d("REQUEST", gson.toJson(requestMap))
                ApiParser(context).callApiRequest(call, false, newHostelApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Identifies the hostel by selectedHostelId from the last onItemClick and sends the edit
     * dialog's texts and type.
     */
    private fun UpdateHostelApi(text: String, description: String) {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val requestMap = HashMap<String, String>()

                requestMap[AppConstants.HOSTELID] = selectedHostelId.toString()
                requestMap[AppConstants.NEW_HOSTEL_NAME] = text
                requestMap[AppConstants.NEW_HOSTEL_ADDRESS] = description
                requestMap[AppConstants.HOSTEL_TYPE] = updateselectedHostelTypeId.toString()

                val call = apiInterface.editHostel(requestMap)
                Log.d("REQUEST", gson.toJson(requestMap))
                ApiParser(context).callApiRequest(call, false, updateHostelApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The action tag tells which success dialog was confirmed: after an edit it closes the update
     * dialog and shows the card again, and after an add it closes the add dialog and rebuilds the
     * dashboard.
     */
    override fun PositiveButtonClick(action: String) {
        if (action.equals(AppConstants.SweetAlertDialogAction.HOSTELTYPE_EDIT)) {
            try {
                cardViewHostel.visibility = View.VISIBLE
                appDialogUpdate.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (action.equals(AppConstants.SweetAlertDialogAction.HOSTELTYPE_ADD)) {
            try {
                appDialogAdd.dismiss()
                redirect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun NegativeButtonClick(action: String) {

    }
}
