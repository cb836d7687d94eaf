/*
 * Shows a paged list of out-passes from the server, keeps it in step with broadcasts from other
 * screens, and sends row taps to different screens by user role. onCreate puts the screen layout
 * into the base frame, reads the dashboard flag and calls init, which reads the role, wires the
 * adapter and endless scroll listener over outPassList and registers the receiver.
 * getOutPassListApi requests one page; its callback appends the rows and stops paging once a short
 * page arrives. Row taps store the tapped id and position before any dialog opens, because
 * PositiveButtonClick later reads them to run the delete. Every change to outPassList is followed
 * by notifyDataSetChanged and showDataORNoData.
 */
package com.lordavex.activities.student

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.AppConstants.SweetAlertDialogAction
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.activities.OwnerStaffOutPassViewActivity
import com.lordavex.adapter.OutPassListAdapter
import com.lordavex.classes.CustomDialogClass
import com.lordavex.classes.EndlessRecyclerViewScrollListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.OutPassListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.io.Serializable

import retrofit2.Call
import retrofit2.Response

/**
 * Handles the add button through onClick and adapter row taps through onItemClick, and receives
 * dialog confirmations through the overridden PositiveButtonClick.
 */
class OutPassListActivity : BaseActivity(), View.OnClickListener, SingleItemClick {

    /**
     * Built in init over the list's layout manager; reaching the end of the list asks for the next
     * page.
     */
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Stays 0 until init copies the role from preferences, so role checks must run after init.
     */
    var userType = 0

    /**
     * One-based page number sent to the server; the scroll listener increments it and a scanner
     * broadcast resets it to 1.
     */
    var pageNo = 1
    /**
     * Rows requested per page, sent as LIMIT.
     */
    var limit = 10
    /**
     * Turned off when a page comes back with fewer than 10 rows, which stops further paging; a
     * scanner broadcast turns it on again.
     */
    private var isLoadMore = true
    /**
     * Passed to the endless scroll listener as its look-ahead before loading more.
     */
    private var visibleThreshold = 2

    /**
     * When set, add, edit and view screens get a dashboard extra of "1", and a successful delete
     * sends ACTION_DASHBOARD.
     */
    var isDashboard = false

    lateinit var pHelper: PreferenceHelper

    /**
     * Rows shown by the adapter; pages are appended, added passes are inserted at the top, and
     * edits replace rows in place.
     */
    lateinit var outPassList: ArrayList<OutPassListResponse.Data>
    /**
     * Set on every row tap, so a DELETE confirmation acts on the row that was tapped last.
     */
    var currentPosition: Int = 0

    /**
     * Id of the last tapped row; deleteOutPassApi sends it and removes the row matching it.
     */
    var outPasscurrentID: Int = 0
    /**
     * Updates the list without a full reload. ADD inserts the item at index 0 so a new pass
     * appears first. EDIT replaces the row at the edit_position extra and is skipped when that
     * extra is missing, since the default is -1.
     */
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // This action needs the OUTPASS_LIST extra plus an ADD or EDIT flag; ADD is
                // checked first, so an intent with both is treated as an add.
                if (intent.action == AppConstants.ACTION_OUTPASS_LIST) {
                    if (intent.hasExtra(AppConstants.OUTPASS_LIST)) {
                        if (intent.hasExtra(AppConstants.ADD)) {
                            val item: OutPassListResponse.Data =
                                intent.getSerializableExtra(AppConstants.OUTPASS_LIST) as OutPassListResponse.Data
                            outPassList.add(0, item)
                            outPassListAdapter.notifyDataSetChanged()
                            showDataORNoData()

                        } else if (intent.hasExtra(AppConstants.EDIT)) {
                            val position: Int = intent.getIntExtra("edit_position", -1)
                            if (position >= 0) {
                                val item =
                                    intent.getSerializableExtra(AppConstants.OUTPASS_LIST) as OutPassListResponse.Data
                                outPassList[position] = item
                                outPassListAdapter.notifyDataSetChanged()
                                showDataORNoData()

                            }
                        }
                    }
                } else if (intent.action == AppConstants.ACTION_OUTPASS_UPDATE_BY_OWNER) {

                    // Owner updates support only the edit path; an ADD flag under this action is
                    // ignored.
                    if (intent.hasExtra(AppConstants.OUTPASS_LIST)) {
                        if (intent.hasExtra(AppConstants.EDIT)) {
                            val position: Int = intent.getIntExtra("edit_position", -1)
                            if (position >= 0) {
                                val item =
                                    intent.getSerializableExtra(AppConstants.OUTPASS_LIST) as OutPassListResponse.Data
                                outPassList[position] = item
                                outPassListAdapter.notifyDataSetChanged()
                                showDataORNoData()
                            }
                        }
                    }
                } else if (intent.action == AppConstants.ACTION_OUTPASS_SCANNER) {
                    // Scanner events drop every loaded row and fetch again from the first page,
                    // because rows cannot be patched one by one here.
                    outPassList.clear()
                    outPassListAdapter.notifyDataSetChanged()
                    pageNo = 1
                    isLoadMore = true
                    getOutPassListApi()


                }

            } catch (e: Exception) {
                // Any exception here, such as a failed cast of the extra or a position past the
                // end of the list, is only logged and the list keeps its current rows.
                e.printStackTrace()
            }
        }
    }


    lateinit var context: Context
    lateinit var outPassListAdapter: OutPassListAdapter

    lateinit var rvOutPassList: RecyclerView
    lateinit var btnAddNewOutPass: Button
    lateinit var llNoData: LinearLayout
    lateinit var txtNoData: TextView


    /**
     * The base layout supplies main_frame, and this screen's layout is inflated and added into it.
     * It must run before any findViewById for this screen's views, because those views exist only
     * after this call.
     */
    private fun setXmlContentView(contentView: Int) {
        val inflater =
            this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(contentView, null)
        val mFrameLayout = findViewById<FrameLayout>(R.id.main_frame)
        mFrameLayout.addView(contentView)

    }

    /**
     * Order matters: the layout must be in place before init looks up views, and init must set
     * pHelper and userType before the role checks below read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_out_pass_list)
        val context = this
        this.context = context
        loadBundle()
        setupToolbar()
        init()

        // A student with payFromAppKey "1" gets the pay dialog and no list request; every other
        // case loads page 1.
        if (userType == AppConstants.STUDENT) {
            if (pHelper.payFromAppKey == "1") {
                sendFeesScreen(getString(R.string.please_pay_first))
            } else {
                getOutPassListApi()

            }
        } else {
            getOutPassListApi()

        }

        // Only students can add passes, and they also get a one-time showcase hint on the add
        // button; owners and staff have the button hidden.
        if (userType == AppConstants.STUDENT) {
            btnAddNewOutPass.visibility = View.VISIBLE
            Utility.displayRectangleShowCaseView(
                this, btnAddNewOutPass,
                AppConstants.SHOWCASE_STUDENT_ADD_OUTPASS, getString(R.string.showcase_student_add_outpass),
                "", true, true, 100
            )
        } else if (userType == AppConstants.OWNER) {
            btnAddNewOutPass.visibility = View.GONE
        } else if (userType == AppConstants.STAFF) {
            btnAddNewOutPass.visibility = View.GONE
        }


    }

    /**
     * Only the presence of the dashboard extra is checked; its value is never read.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.dashboard)) {
            isDashboard = true
        }
    }

    fun init() {
        pHelper = PreferenceHelper(context)
        // The role is force-unwrapped, so a missing role throws here.
        userType = pHelper.role!!
        outPassList = ArrayList()
        txtNoData = findViewById(R.id.txtNoData)
        txtNoData.text = getString(R.string.no_outpass)
        llNoData = findViewById(R.id.llNoData)
        rvOutPassList = findViewById(R.id.rvOutPassList)
        btnAddNewOutPass = findViewById(R.id.btnAddNewOutPass)

        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        rvOutPassList.layoutManager = mLayoutManager
        // The activity itself is passed as the SingleItemClick, so adapter row taps come back to
        // onItemClick.
        outPassListAdapter = OutPassListAdapter(this.context, outPassList, this)
        rvOutPassList.adapter = outPassListAdapter
        btnAddNewOutPass.setOnClickListener(this)
        // onLoadMore ignores the page argument it is given and advances this activity's own
        // pageNo, so isLoadMore alone decides whether another request is sent.
        scrollListener = object : EndlessRecyclerViewScrollListener(
            mLayoutManager,
            visibleThreshold
        ) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (isLoadMore) {
                    pageNo++
                    getOutPassListApi()
                }
            }
        }
        rvOutPassList.addOnScrollListener(scrollListener!!)
        // The same receiver object is registered once for each of the three actions;
        // RECEIVER_NOT_EXPORTED keeps it from receiving broadcasts sent by other apps.
        ContextCompat.registerReceiver(
            this,
            brReceiver,
            IntentFilter(AppConstants.ACTION_OUTPASS_LIST),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            brReceiver,
            IntentFilter(AppConstants.ACTION_OUTPASS_UPDATE_BY_OWNER),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            brReceiver,
            IntentFilter(AppConstants.ACTION_OUTPASS_SCANNER),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * The base layout whose main_frame receives this screen's content in setXmlContentView.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

    fun setupToolbar() {
        val txtOutPassTitle = findViewById<TextView>(R.id.txt_name_toolbar)
        txtOutPassTitle.text = getString(R.string.outpass)

    }

    /**
     * Uses the PAY_FEES_FIRST action, so the positive button opens PayActivity in
     * PositiveButtonClick.
     */
    fun sendFeesScreen(msg: String?) {
        Utility.showPositiveNegativeDialog(
            context,
            msg!!,
            getString(R.string.pay),
            getString(R.string.not_now),
            SweetAlertDialogAction.PAY_FEES_FIRST,
            this
        )
    }

    /**
     * The add button passes through checks in order: registration state, then type id, then the
     * pending-payment flag; only when all pass does AddOutPassActivity open.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnAddNewOutPass -> {
                // An unregistered student gets the hostel dialog, with a continue button when no
                // hostel is selected yet and a change button otherwise.
                if (preferenceHelper.isRegisteredField == "0") {
                    if (pHelper.selectedHostel == "") {
                        sendHostel(
                            preferenceHelper.errorMessageForStudent!!,
                            getString(R.string.continues)
                        )
                    } else {
                        sendHostel(
                            preferenceHelper.errorMessageForStudent!!,
                            getString(R.string.change)
                        )
                    }
                } else {
                    // Without braces, the first else belongs to the payment check and the second
                    // to this type-id check, so a type id of 0 shows the not-authorized error.
                    if (preferenceHelper.typeId != 0)
                        if (pHelper.payFromAppKey == "1") {
                            sendFeesScreen(getString(R.string.please_pay_first))
                        } else {
                            val intent = Intent(context, AddOutPassActivity::class.java)
                            if (isDashboard)
                                intent.putExtra(AppConstants.dashboard, "1")
                            startActivity(intent)
                        }
                    else
                        Utility.showErrorDialog(
                            context,
                            context.getString(R.string.not_authorized_to_outpass)
                        )

                }
            }


        }
    }

    /**
     * Uses the HOSTEL_LIST action, so the positive button opens HostelListActivity in
     * PositiveButtonClick.
     */
    fun sendHostel(msg: String?, buttonText: String?) {
        Utility.showPositiveNegativeDialog(
            context,
            msg!!,
            buttonText!!,
            getString(R.string.not_now),
            SweetAlertDialogAction.HOSTEL_LIST,
            this
        )
    }

    /**
     * The id and position are stored before branching, so the delete confirmation can use them
     * after the dialog closes.
     */
    override fun onItemClick(tabName: String, position: Int) {

        outPasscurrentID = outPassList[position].outpass_id
        currentPosition = position

        // The edit screen gets the full row, its position and the EDIT flag, so the row to change
        // can be identified.
        if (tabName == AppConstants.EDIT) {

            val intent = Intent(context, AddOutPassActivity::class.java)
            intent.putExtra(AppConstants.OUTPASS_ITEM, outPassList[position] as Serializable)
            intent.putExtra(AppConstants.EDIT_POSITION, position)
            if (isDashboard)
                intent.putExtra(AppConstants.dashboard, "1")
            intent.putExtra(AppConstants.EDIT, true)

            startActivity(intent)

        } else if (tabName == AppConstants.DELETE) {

            // Only asks for confirmation; the delete request is sent from PositiveButtonClick
            // using the stored id and position.
            Utility.showPositiveNegativeDialog(
                context,
                context.getString(R.string.delete_user_message),
                context.getString(R.string.ok),
                context.getString(R.string.cancel),
                SweetAlertDialogAction.DELETE,
                this
            )

        } else {
            // For students each blocking status shows its own message. The QR dialog opens only
            // when a QR string exists and the pass is approved or checked out; any other case does
            // nothing.
            if (userType == AppConstants.STUDENT) {
                if (outPassList[position].status_id == AppConstants.OUTPASS_UNDER_REVIEW) {
                    Utility.showDialog(context, getString(R.string.outpass_under_review))

                } else if (outPassList[position].status_id == AppConstants.OUTPASS_REJECTED) {

                    Utility.showDialog(context, getString(R.string.outpass_rejected_owner))

                } else if (outPassList[position].status_id == AppConstants.OUTPASS_EXPIRED) {

                    Utility.showDialog(context, getString(R.string.outpass_expired))

                } else if (outPassList[position].status_id == AppConstants.OUTPASS_CHECK_IN) {

                    Utility.showDialog(context, getString(R.string.outpass_already_scan))

                } else if (!outPassList[position].qr_code.isNullOrEmpty() && (outPassList[position].status_id == AppConstants.OUTPASS_APPROVED ||
                            outPassList[position].status_id == AppConstants.OUTPASS_CHECK_OUT)
                ) {


                    val intent = Intent(context, CustomDialogClass::class.java)
                    intent.putExtra(AppConstants.QR_STRING, outPassList[position].qr_code)
                    intent.putExtra(AppConstants.OUTPASS_ID, outPassList[position].outpass_id)
                    intent.putExtra(AppConstants.OUTPASS_ITEM, outPassList[position])
                    startActivity(intent)


                }
            } else if (userType == AppConstants.OWNER || userType == AppConstants.STAFF) {
                // Owners and staff open the detail screen with the pass id and its list position.
                val intent = Intent(context, OwnerStaffOutPassViewActivity::class.java)
                intent.putExtra(AppConstants.OUTPASS_ID, outPassList[position].outpass_id)
                if (isDashboard)
                    intent.putExtra(AppConstants.dashboard, "1")
                intent.putExtra(AppConstants.EDIT_POSITION, position)

                startActivity(intent)
            }
        }


    }

    /**
     * Sends each confirmed dialog action to its handler; each call is wrapped so a failure is only
     * logged.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == SweetAlertDialogAction.DELETE) {
            try {
                deleteOutPassApi(currentPosition, outPasscurrentID)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (action == SweetAlertDialogAction.LOGOUT)
            try {
                logoutApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        else if (action == SweetAlertDialogAction.HOSTEL_LIST) {
            try {
                this.context.startActivity(
                    Intent(this.context, HostelListActivity::class.java).putExtra(
                        AppConstants.IS_FROM_PROFILE,
                        AppConstants.AMOUNT_SET
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (action == SweetAlertDialogAction.PAY_FEES_FIRST) {
            try {
                this.context.startActivity(
                    Intent(this.context, PayActivity::class.java)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Sends the current pageNo, limit and property id; outPassListApiCallback handles the result.
     * A null property id throws and is caught below, and a null API instance means no request is
     * sent.
     */
    private fun getOutPassListApi() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)

            if (apiInterface != null) {
                val gson = Gson()
                val inputMap = HashMap<String, String>()
                inputMap[AppConstants.PAGE_NO] = pageNo.toString()
                inputMap[AppConstants.LIMIT] = limit.toString()
                inputMap[AppConstants.PROPERTY_ID] = pHelper.propertyId!!

                val call = apiInterface.getOutPassListApi(inputMap)

                Log.d("REQUEST", gson.toJson(inputMap))

                ApiParser(this.context).callApiRequest(
                    call,
                    false,
                    outPassListApiCallback,
                    null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The body is turned back into JSON and parsed as OutPassListResponse. For example, page 1
     * returning 10 rows keeps paging on, and page 2 returning 4 rows appends them and sets
     * isLoadMore to false.
     */
    val outPassListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Complaint Type Response", Gson().toJson(response.body()!!))
                    val outPassListResponse = Gson().fromJson(
                        Gson().toJson(
                            response.body()!!
                        ), OutPassListResponse::class.java
                    )
                    if (outPassListResponse.code == AppConstants.successCode) {
                        if (outPassListResponse.data!!.size < 10) {
                            isLoadMore = false
                        }
                        outPassList.addAll(outPassListResponse.data!!)
                        outPassListAdapter.notifyDataSetChanged()
                        showDataORNoData()
                    } else {
                        // On a non-success code the empty or filled state is refreshed first, then
                        // owners and staff see the server message as an error, while students get
                        // the hostel dialog with that message.
                        showDataORNoData()
                        if (userType == AppConstants.OWNER || preferenceHelper.role == AppConstants.STAFF) {
                            Utility.showErrorDialog(context, outPassListResponse.msg!!)
                        } else if (userType == AppConstants.STUDENT) {
                            if (pHelper.selectedHostel == "")
                                sendHostel(
                                    outPassListResponse.msg,
                                    getString(R.string.continues)
                                )
                            else
                                sendHostel(
                                    outPassListResponse.msg,
                                    getString(R.string.change)
                                )

                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // A network failure only shows a toast; the list and paging state are left unchanged.
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }

    }


    /**
     * Asks the server to delete the out-pass and, on a success code, removes the matching row
     * locally.
     */
    private fun deleteOutPassApi(position: Int, outpassId: Int) {
        try {
            val apiInterface = ApiInterface.Factory.create(context)

            if (apiInterface != null) {
                val gson = Gson()
                val inputMap = HashMap<String, String>()
                inputMap[AppConstants.OUTPASS_ID] = outpassId.toString()
                inputMap[AppConstants.PROPERTY_ID] = pHelper.propertyId!!

                val call = apiInterface.deleteOutPassApi(inputMap)

                Log.d("REQUEST", gson.toJson(inputMap))

                ApiParser(this.context).callApiRequest(
                    call, false, object : ApiCallback {
                        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
                            if (response != null) {
                                try {
                                    Log.e("DeleteStaffResponse", Gson().toJson(response.body()!!))
                                    val deleteStaff = Gson().fromJson(
                                        Gson().toJson(
                                            response.body()!!
                                        ), CommonResponse::class.java
                                    )
                                    if (deleteStaff.code == AppConstants.successCode) {
                                        // The row is removed only after the server confirms, by
                                        // matching the out-pass id that was deleted.
                                        val index = outPassList.indexOfFirst { it.outpass_id == outpassId }
                                        if (index >= 0) outPassList.removeAt(index)
                                        outPassListAdapter.notifyDataSetChanged()
                                        showDataORNoData()
                                        // Sent only when this screen was opened from the
                                        // dashboard.
                                        if (isDashboard)
                                            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))

                                        Utility.showDialog(context, deleteStaff.msg!!)
                                    } else {
                                        // On a non-success code the list is untouched and only the
                                        // server message is shown.
                                        Utility.showDialog(context, deleteStaff.msg!!)
                                    }


                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                        }

                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            Utility.showToast(context, t.message ?: t.toString())
                        }

                    }, null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the no-data panel when the list is empty and the list view otherwise; it is called
     * after every list change.
     */
    fun showDataORNoData() {
        if (outPassList.size == 0) {
            llNoData.visibility = View.VISIBLE
            rvOutPassList.visibility = View.GONE
        } else {
            llNoData.visibility = View.GONE
            rvOutPassList.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        try {
            // One unregister call removes all three registrations of this receiver; a failure is
            // caught so super.onDestroy still runs.
            unregisterReceiver(brReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

}
