/*
 * Shows the complaints for the current property in a list and lets students add, edit and delete
 * them, with behavior chosen by the stored user role. onCreate adds the screen layout to the base
 * frame, reads the launch extras, and sets the toolbar before init wires the views, loads the list
 * and registers the broadcast receiver. A row tap goes to onItemClick, which records the row's
 * position and id. A delete confirmation returns through PositiveButtonClick to
 * deleteComplaintList, whose callback removes the recorded row. complaintList is the same list the
 * adapter shows, and currentPostion is shared by the click handler, the delete callback and the
 * edit broadcast.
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
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.activities.StudentStaffComplainDetailActivity
import com.lordavex.activities.owner.ComplaintOwnerDetailsActivity
import com.lordavex.adapter.ComplaintListAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.ComplaintListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import retrofit2.Call
import retrofit2.Response

/**
 * Implements View.OnClickListener for the add button and SingleItemClick for adapter rows. It
 * passes itself to every confirmation dialog, so button presses come back through
 * PositiveButtonClick and NegativeButtonClick.
 */
class ComplaintsListActivity : BaseActivity(), View.OnClickListener, SingleItemClick {

    lateinit var context: Context
    lateinit var rvComplaintList: RecyclerView
    lateinit var complaintListAdapter: ComplaintListAdapter
    lateinit var btnAddNewComplaint: Button
    /**
     * This instance is handed to the adapter, so it is cleared and refilled rather than
     * reassigned, and each change is followed by a notify call.
     */
    lateinit var complaintList: ArrayList<ComplaintListResponse.Data>
    lateinit var llNoData: LinearLayout
    lateinit var txtNoData: TextView
    lateinit var pHelper: PreferenceHelper
    lateinit var txt_name_toolbar: TextView
    /**
     * Copied from pHelper.role in init and compared with OWNER, STAFF and STUDENT to pick button
     * visibility, error handling and the detail screen.
     */
    var userType: Int = 0
    /**
     * Index of the last tapped row; the delete callback and the edit broadcast both rely on it
     * still pointing at that same item.
     */
    var currentPostion: Int = 0
    /**
     * Captured at tap time because the delete confirmation only returns an action string, not the
     * row.
     */
    var complaintId: Int = 0
    /**
     * Set when the screen is opened with the dashboard extra and forwarded as "1" to
     * AddNewComplaintActivity.
     */
    var isDashboard: Boolean = false

    val complainListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Complaint Type Response", gson.toJson(response.body()!!))
                    // The callback delivers an untyped body, so it is turned back into JSON and
                    // parsed as ComplaintListResponse.
                    val roleResponse = gson.fromJson(gson.toJson(response.body()!!), ComplaintListResponse::class.java)
                    if (roleResponse.code == AppConstants.successCode) {
                        complaintList.clear()
                        complaintList.addAll(roleResponse.data!!)
                        complaintListAdapter.notifyDataSetChanged()
                        setNoData()
                    } else {
                        setNoData()

                        // Owners, and users whose preferenceHelper role is STAFF, get a plain
                        // error dialog. Students get a dialog whose positive button opens the
                        // hostel list, labelled continue when no hostel is selected and change
                        // otherwise.
                        if (userType == AppConstants.OWNER || preferenceHelper.role == AppConstants.STAFF) {
                            Utility.showErrorDialog(context, roleResponse.msg!!)
                        } else if (userType == AppConstants.STUDENT) {
                            if (pHelper.selectedHostel == "") {
                                sendHostel(roleResponse.msg, getString(R.string.continues))
                            } else {
                                sendHostel(roleResponse.msg, getString(R.string.change))
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // t.message may be null, so the throwable's own text is shown instead.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    val deleteComplainListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("DeleteComplaintResponse", gson.toJson(response.body()!!))
                    // Only code and msg of the parsed response are used here.
                    val roleResponse = gson.fromJson(gson.toJson(response.body()!!), ComplaintListResponse::class.java)
                    if (roleResponse.code == AppConstants.successCode) {
                        // Removes by the stored index, not by id, so the list must not have been
                        // reordered or reloaded between the tap and this response.
                        complaintList.removeAt(currentPostion)
                        complaintListAdapter.notifyDataSetChanged()
                        // Lets any receiver registered for ACTION_DASHBOARD react to the deletion.
                        sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                        setNoData()
                    } else {
                        setNoData()
                        Utility.showDialog(context, roleResponse.msg!!)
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
     * Only the shared base layout is supplied here; the screen's own layout is added into its
     * main_frame by setXmlContentView.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

    /**
     * Must run before any lookup of views that belong to the inflated layout, or findViewById
     * returns nothing for them.
     */
    private fun setXmlContentView(tabsTabLayout: Int) {
        val vi = LayoutInflater.from(this)
        val v = vi.inflate(tabsTabLayout, null)
        (findViewById<View>(R.id.main_frame) as FrameLayout).addView(v)
    }

    /**
     * The order matters: the layout must exist before init finds views, context must be set before
     * init builds PreferenceHelper and the adapter, and init sets userType before the check below.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_complaints_list)
        context = this
        loadbundle()
        setupToolbar()
        init()

        if (userType == AppConstants.OWNER || userType == AppConstants.STAFF) {
            btnAddNewComplaint.setVisibility(View.GONE)
        } else if (userType == AppConstants.STUDENT) {
            btnAddNewComplaint.setVisibility(View.VISIBLE)
            // The showcase highlighting the add button is only requested for students, since the
            // button is hidden for the other roles.
            Utility.displayRectangleShowCaseView(this@ComplaintsListActivity, btnAddNewComplaint, AppConstants.SHOWCASE_STUDENT_ADD_COMPLAINT, getString(R.string.showcase_student_add_complaint), "", true, true, 300)
        }
    }

    fun loadbundle() {
        // Only the presence of the extra is checked, not its value.
        if (intent.hasExtra(AppConstants.dashboard)) {
            isDashboard = true
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The list is created before the adapter so both share it. A student whose payFromAppKey is
     * "1" gets the pay prompt and no list is loaded.
     */
    fun init() {
        complaintList = ArrayList()
        txtNoData = findViewById(R.id.txtNoData)
        txtNoData.text = getString(R.string.no_complaint)
        llNoData = findViewById(R.id.llNoData)
        pHelper = PreferenceHelper(context)
        userType = pHelper.role!!
        rvComplaintList = findViewById(R.id.rvComplaintList)
        btnAddNewComplaint = findViewById(R.id.btnAddNewComplaint)
        btnAddNewComplaint.setOnClickListener(this)
        rvComplaintList = findViewById(R.id.rvComplaintList)
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvComplaintList.layoutManager = manager
        complaintListAdapter = ComplaintListAdapter(context, complaintList, this)
        rvComplaintList.adapter = complaintListAdapter

        if (userType == AppConstants.STUDENT) {
            if (pHelper.payFromAppKey == "1") {
                sendFeesScreen(context.getString(R.string.please_pay_first))
            } else {
                apiComplaintList()
            }
        } else {
            apiComplaintList()
        }
        // Both registrations use the same brReceiver, which onDestroy unregisters.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        ContextCompat.registerReceiver(this, brReceiver, IntentFilter(AppConstants.ACTION_COMPLAINT_LIST), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, brReceiver, IntentFilter(AppConstants.ACTION_MANAGE_COMPLAINT), ContextCompat.RECEIVER_NOT_EXPORTED)

    }

    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        txt_name_toolbar.text = getString(R.string.complaints)
    }

    /**
     * The positive button of this dialog returns PAY_FEES_FIRST, which opens PayActivity.
     */
    fun sendFeesScreen(msg: String?) {
        Utility.showPositiveNegativeDialog(context, msg!!, getString(R.string.pay), getString(R.string.not_now), AppConstants.SweetAlertDialogAction.PAY_FEES_FIRST, this)
    }

    /**
     * The add button's checks run in order: an unregistered student is sent to the hostel prompt,
     * a typeId of 0 is refused, unpaid fees trigger the pay prompt, and otherwise the add form
     * opens.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnAddNewComplaint -> if (preferenceHelper.isRegisteredField == "0") {
                if (pHelper.selectedHostel == "") {
                    sendHostel(preferenceHelper.errorMessageForStudent, getString(R.string.continues))
                } else {
                    sendHostel(preferenceHelper.errorMessageForStudent, getString(R.string.change))
                }
            } else {
                if (preferenceHelper.typeId == 0) {
                    Utility.showErrorDialog(context, context.getString(R.string.not_authorized_to_complaint))
                } else if (pHelper.payFromAppKey == "1") {
                    sendFeesScreen(context.getString(R.string.please_pay_first))
                } else {
                    val intent = Intent(context, AddNewComplaintActivity::class.java)
                    if (isDashboard)
                        intent.putExtra(AppConstants.dashboard, "1")
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * The positive button returns HOSTEL_LIST, which opens HostelListActivity.
     */
    fun sendHostel(msg: String?, buttonText: String?) {
        Utility.showPositiveNegativeDialog(context, msg!!, buttonText!!, getString(R.string.not_now), AppConstants.SweetAlertDialogAction.HOSTEL_LIST, this)
    }

    /**
     * Position and id are stored before branching. For example, tapping delete on row 3 with id 57
     * leaves currentPostion 3 and complaintId 57 for the confirmation to use.
     */
    override fun onItemClick(tabName: String, position: Int) {
        currentPostion = position
        complaintId = complaintList[currentPostion].id
        var intent: Intent
        when (tabName) {
            AppConstants.EDIT -> {
                intent = Intent(context, AddNewComplaintActivity::class.java)
                intent.putExtra(AppConstants.EDIT, "1")
                // The whole row is passed as an extra, and the receiver later reads it back with a
                // cast to ComplaintListResponse.Data.
                intent.putExtra(AppConstants.COMPLAINT_LIST, complaintList!![position])
                if (isDashboard)
                    intent.putExtra(AppConstants.dashboard, "1")
                startActivity(intent)
            }
            AppConstants.DELETE -> Utility.showPositiveNegativeDialog(context, context.getString(R.string.delete_user_message), context.getString(R.string.ok), context.getString(R.string.cancel), AppConstants.SweetAlertDialogAction.COMPLAINT_DELETE, this)
            else -> if (userType == AppConstants.STUDENT) {
                intent = Intent(this, StudentStaffComplainDetailActivity::class.java)
                intent.putExtra(AppConstants.COMPLAINT_ID, complaintList[position].id.toString())
                startActivity(intent)
            } else if (userType == AppConstants.OWNER) {
                intent = Intent(this, ComplaintOwnerDetailsActivity::class.java)
                intent.putExtra(AppConstants.COMPLAINT_ID, complaintList[position].id.toString())
                startActivity(intent)
            } else if (userType == AppConstants.STAFF) {
                intent = Intent(this, StudentStaffComplainDetailActivity::class.java)
                intent.putExtra(AppConstants.COMPLAINT_ID, complaintList[position].id.toString())
                startActivity(intent)
            }
        }
    }

    /**
     * Handles every dialog this screen opens by its action string. LOGOUT calls logoutApi, which
     * is inherited, and each branch swallows its own exception.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == AppConstants.SweetAlertDialogAction.COMPLAINT_DELETE) {
            try {
                deleteComplaintList(complaintId)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (action == AppConstants.SweetAlertDialogAction.LOGOUT) {
            try {
                logoutApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (action == AppConstants.SweetAlertDialogAction.HOSTEL_LIST) {
            try {
                val intent = Intent(context, HostelListActivity::class.java)
                intent.putExtra(AppConstants.IS_FROM_PROFILE, AppConstants.AMOUNT_SET)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (action == AppConstants.SweetAlertDialogAction.PAY_FEES_FIRST) {
            try {
                startActivity(Intent(context, PayActivity::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The negative button of every dialog only closes it.
     */
    override fun NegativeButtonClick(action: String) {

    }

    /**
     * The request carries only the property id. If ApiInterface.create returns null, nothing is
     * sent and the list stays as it was.
     */
    private fun apiComplaintList() {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val request = HashMap<String, String>()
                request[AppConstants.PROPERTY_ID] = pHelper.propertyId!!
                val callApi = apiInterface.complainListApi(request)
                Log.d("REQUEST", gson.toJson(request))
                ApiParser(context).callApiRequest(callApi, false, complainListApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Switches between the empty message and the list, so it has to run after every change to
     * complaintList.
     */
    fun setNoData() {
        if (complaintList.size == 0) {
            llNoData.visibility = View.VISIBLE
            rvComplaintList.visibility = View.GONE
        } else {
            llNoData.visibility = View.GONE
            rvComplaintList.visibility = View.VISIBLE
        }
    }

    // Updates the list after a complaint is added or edited on another screen
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // There are three cases. EDIT replaces the row at currentPostion, ADD appends the row and
        // then also reloads from the server, and a broadcast without a complaint extra just
        // reloads. For example, an edit after tapping row 2 updates only index 2.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.hasExtra(AppConstants.COMPLAINT_LIST)) {
                    if (intent.hasExtra(AppConstants.EDIT)) {
                        val data = intent.getSerializableExtra(AppConstants.COMPLAINT_LIST) as ComplaintListResponse.Data
                        complaintList.set(currentPostion, data)
                        complaintListAdapter.notifyItemChanged(currentPostion)
                    } else if (intent.hasExtra(AppConstants.ADD)) {
                        val data = intent.getSerializableExtra(AppConstants.COMPLAINT_LIST) as ComplaintListResponse.Data
                        complaintList.add(complaintList.size, data)
                        complaintListAdapter.notifyDataSetChanged()
                        apiComplaintList()
                        setNoData()
                    }
                } else {
                    apiComplaintList()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
     * for example if init failed early, so the call is wrapped before super.onDestroy.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(brReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()

    }

    /**
     * Sends both the complaint id and the property id. The result goes to
     * deleteComplainListApiCallback, which uses currentPostion rather than this id.
     */
    private fun deleteComplaintList(complaint_id: Int) {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val request = HashMap<String, String>()
                request[AppConstants.COMPLAINT_ID] = complaint_id.toString()
                request[AppConstants.PROPERTY_ID] = pHelper.propertyId!!
                val callApi = apiInterface.deleteComplaintApi(request)
                Log.d("REQUEST", gson.toJson(request))
                ApiParser(context).callApiRequest(callApi, false, deleteComplainListApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
