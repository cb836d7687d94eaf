/*
 * Drives the staff dashboard. It inflates its layout into the base frame, reads the user and
 * property from PreferenceHelper, decides from stored login data whether the outpass bar shows,
 * fetches the dashboard, and keeps it current through two broadcast receivers. The dashboard
 * response fills a one-card horizontal list and a vertical expense list whose adapters report
 * clicks back to onItemClick. Deleting an expense goes click, then confirmation dialog, then
 * PositiveButtonClick, then apiDeleteExpense, then a callback that removes the stored row.
 * Scanning goes click, then camera permission, then ScannerActivity with request code 50, then
 * onActivityResult, then scanQRApi, then an outpass dialog screen.
 */
package com.lordavex.activities.staff

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.lordavex.MyApplication
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.AddExpenseActivity
import com.lordavex.activities.BaseActivity
import com.lordavex.activities.ExpensesDetailsActivity
import com.lordavex.activities.ExpensesListActivity
import com.lordavex.activities.OwnerStaffOutPassViewActivity
import com.lordavex.activities.PollsActivity
import com.lordavex.activities.StudentStaffComplainDetailActivity
import com.lordavex.activities.student.NotificationActivity
import com.lordavex.adapter.ExpensesListAdapter
import com.lordavex.adapter.StaffDashboardListAdapter
import com.lordavex.classes.CustomDialogScannerClass
import com.lordavex.classes.ScannerActivity
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.GetExpensesResponse
import com.lordavex.model.response.OtpVerifyResponse
import com.lordavex.model.response.OutPassDetailResponse
import com.lordavex.model.response.StaffDashboardResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import java.io.Serializable
import retrofit2.Call
import retrofit2.Response

class StaffMainActivity : BaseActivity(), SingleItemClick, View.OnClickListener {

    /**
     * Set in init and read by every request for the property id, and by the header for the user's
     * name.
     */
    lateinit var pHelper: PreferenceHelper
    /**
     * Assigned to this in onCreate before loadBundle and init, which both read it.
     */
    lateinit var context: Context

    /**
     * Backing list handed to listAdapter; it holds at most one element, the whole dashboard data
     * object, so it is cleared and refilled in place rather than replaced.
     */
    lateinit var dashBoardList: ArrayList<StaffDashboardResponse.Data>
    /**
     * Backing list shared with explistAdapter, so it is mutated in place; replacing the reference
     * would leave the adapter showing the old list.
     */
    lateinit var expenseList: ArrayList<GetExpensesResponse.Data>

    lateinit var rvListData: RecyclerView
    lateinit var rvExpense: RecyclerView
    lateinit var llSubscribeMenu: LinearLayout
    lateinit var llBottom: LinearLayout
    lateinit var llView: RelativeLayout
    lateinit var iv_logo: ImageView
    lateinit var imgArrow: ImageView
    lateinit var imgQR: ImageView
    lateinit var txtUserName: TextView
    lateinit var txtAdd: TextView
    lateinit var txtViewAll: TextView
    lateinit var txtHostelName: TextView
    lateinit var txtTitle: TextView

    lateinit var listAdapter: StaffDashboardListAdapter
    lateinit var explistAdapter: ExpensesListAdapter

    /**
     * Index of the last clicked expense row, used by deleteExpenseApiCallback to remove that row
     * after the server confirms.
     */
    var currentExpPostion = 0
    /**
     * Id of the last clicked expense, captured in onItemClick and sent when the delete dialog is
     * confirmed.
     */
    var expense_id = 0

    /**
     * Computed by manageOutpassPermission before the dashboard adapter is built; the Boolean goes
     * to the adapter by value, so later changes to this field do not reach it.
     */
    var hasPermission = false

    /**
     * Routes a notification tap that arrives while this activity already exists; the intent is not
     * stored with setIntent, so loadBundle only ever sees the launching intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        goToScreenFromNotification(intent!!)
    }

    /**
     * Handles the dashboard response: it refreshes both lists, toggles the expense section and
     * shows the drawer showcase.
     */
    val staffDashboardCallback: ApiCallback = object : ApiCallback {
        @SuppressLint("NotifyDataSetChanged")
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {
                if (response != null) {
                    // body()!! throws when the body is null, which Retrofit gives for non-2xx
                    // responses; the catch below then swallows it, so nothing is shown to the
                    // user.
                    Log.e("Response", Gson().toJson(response.body()!!))
                    // The untyped body is serialised back to JSON and parsed again, which is how
                    // the generic Any turns into the typed response class.
                    val toLogin =
                        Gson().fromJson(Gson().toJson(response.body()!!), StaffDashboardResponse::class.java)
                    if (toLogin.code == AppConstants.successCode) {
                        dashBoardList.clear()
                        dashBoardList.add(toLogin.data!!)
                        listAdapter.notifyDataSetChanged()

                        // If expensesList is null the !! below throws after the dashboard card has
                        // already been refreshed, so the expense section and showcase are skipped
                        // but the card stays updated.
                        expenseList.clear()
                        expenseList.addAll(toLogin.data!!.expensesList!!)
                        explistAdapter.notifyDataSetChanged()
                        // The expense section, including its header links, shows only when there
                        // is at least one expense.
                        if (expenseList.size > 0) {
                            llView.visibility = View.VISIBLE
                        } else {
                            llView.visibility = View.GONE
                        }

                        // Highlights the drawer button under the
                        // AppConstants.SHOWCASE_STAFF_DRAWER key after every successful load.
                        Utility.displayRoundShowCaseView(
                            this@StaffMainActivity,
                            findViewById<AppCompatImageView>(R.id.img_dawer_click),
                            AppConstants.SHOWCASE_STAFF_DRAWER,
                            getString(R.string.showcase_staff_drawer_title),
                            "",
                            true,
                            false,
                            100
                        )

                    } else {
                        Utility.showDialog(this@StaffMainActivity, toLogin.msg!!)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Uses the application context, so the toast does not depend on this activity still
            // being alive.
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }


    /**
     * Handles the delete response by dropping the row locally instead of reloading the whole
     * dashboard.
     */
    val deleteExpenseApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {
                if (response != null) {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val toLogin =
                        Gson().fromJson(Gson().toJson(response.body()!!), CommonResponse::class.java)
                    if (toLogin.code == AppConstants.successCode) {
                        // currentExpPostion is the index recorded at click time, so expenseList
                        // must still be in the same order; a refresh from brReceiver between the
                        // click and this response replaces its contents.
                        expenseList.removeAt(currentExpPostion)
                        explistAdapter.notifyDataSetChanged()
                        if (expenseList.size > 0) {
                            llView.visibility = View.VISIBLE
                        } else {
                            llView.visibility = View.GONE
                        }
                    } else {
                        Utility.showToast(context, toLogin.msg!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Reloads the dashboard whenever another screen sends AppConstants.ACTION_DASHBOARD, for
     * example after expenses change.
     */
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                staffDashBoardApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Rebuilds the header name from preferences when an AppConstants.ACTION_PROFILE_DASHBOARD
     * broadcast arrives; the other screen is expected to have saved the new name first.
     */
    var brProfileReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(context: Context, intent: Intent) {
            try {
                txtUserName.text = pHelper.userName + " " + pHelper.userLastName
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Opens the QR scanner; its result arrives in onActivityResult with request code 50
    private val permissionListener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            startActivityForResult(
                Intent(this@StaffMainActivity, ScannerActivity::class.java),
                50
            )
        }

        // Denial needs no handling here; the denied message set in permissionBlock covers the
        // user-facing side.
        override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {}
    }

    /**
     * Adds the given layout as a child of main_frame in the base layout; it is inflated without a
     * parent, so the root's own layout_ attributes are ignored.
     */
    private fun setXmlContentView(tabsTabLayout: Int) {
        val inflater = LayoutInflater.from(this)
        val v: View = inflater.inflate(tabsTabLayout, null)
        (findViewById<View>(R.id.main_frame) as FrameLayout).addView(v)
    }

    /**
     * Order matters: main_frame must exist after super.onCreate, and context must be set before
     * loadBundle and init, because both read the lateinit field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_staff_dashboard)
        this.context = this
        loadBundle()

        init()
    }

    /**
     * Only the launching intent is checked here; later notification taps come through onNewIntent.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.GoToScreen.IS_FROM_NOTIFICATION)) {
            goToScreenFromNotification(this.intent)
        }
    }

    @SuppressLint("SetTextI18n")
    fun init() {
        this.pHelper = PreferenceHelper(this.context)
        this.llSubscribeMenu = findViewById(R.id.llSubscribeMenu)
        this.llSubscribeMenu.setVisibility(View.GONE)
        this.iv_logo = findViewById(R.id.iv_logo)
        this.iv_logo.setVisibility(View.VISIBLE)

        this.dashBoardList = ArrayList()
        this.expenseList = ArrayList()
        this.txtUserName = findViewById(R.id.txtUserName)
        this.txtAdd = findViewById(R.id.txtAdd)
        this.txtViewAll = findViewById(R.id.txtViewAll)
        this.imgArrow = findViewById(R.id.imgArrow)
        this.txtUserName.text = pHelper.userName + " " + pHelper.userLastName

        txtHostelName = findViewById(R.id.txtHostelName)
        val property_name = pHelper.propertyName
        // A missing or empty property name hides the hostel label instead of leaving it blank.
        if (property_name != null && property_name.isNotEmpty()) {
            txtHostelName.text = pHelper.propertyName
        } else {
            txtHostelName.visibility = View.GONE
        }

        rvListData = findViewById(R.id.rvList)
        rvExpense = findViewById(R.id.rvExpense)
        llBottom = findViewById(R.id.llBottom)
        llView = findViewById(R.id.llView)
        imgQR = findViewById(R.id.imgQR)
        txtTitle = findViewById(R.id.txtTitle)
        // The dashboard card scrolls sideways and the expense list scrolls vertically.
        rvListData.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
        rvExpense.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)

        // Must run before the adapters are built, because hasPermission is passed into the
        // StaffDashboardListAdapter constructor.
        manageOutpassPermission()

        listAdapter =
            StaffDashboardListAdapter(this.context, dashBoardList, hasPermission, this@StaffMainActivity)
        explistAdapter = ExpensesListAdapter(this.context, expenseList, this@StaffMainActivity)
        rvListData.adapter = listAdapter
        rvExpense.adapter = explistAdapter

        txtAdd.setOnClickListener(this)
        txtViewAll.setOnClickListener(this)
        imgArrow.setOnClickListener(this)
        imgQR.setOnClickListener(this)
        txtTitle.setOnClickListener(this)


        // The adapters and lists are ready by now, so a dashboard response or broadcast can safely
        // update them; both receivers are unregistered in onDestroy.
        notificationUnreadCountApi()
        staffDashBoardApi()
        registerReceiver(brReceiver, IntentFilter(AppConstants.ACTION_DASHBOARD))
        registerReceiver(brProfileReceiver, IntentFilter((AppConstants.ACTION_PROFILE_DASHBOARD)))
    }

    /**
     * Reads the permission list from the stored verification JSON to show or hide the outpass bar
     * and set hasPermission.
     */
    private fun manageOutpassPermission() {

        try {
            // Hidden by default, so a null or empty permission list keeps the bar gone and
            // hasPermission unchanged.
            llBottom.visibility = View.GONE
            val verifiedData = pHelper.verifiedData
            // An empty Data object stands in when the stored JSON is absent or fails to parse, so
            // pemission then comes from its default.
            var ownerStaffData = OtpVerifyResponse.Data()
            try {
                if (verifiedData != null && verifiedData.isNotEmpty()) {
                    val gson = Gson()
                    ownerStaffData = gson.fromJson(verifiedData, OtpVerifyResponse.Data::class.java)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val pemission = ownerStaffData.pemission

            if (pemission != null && !pemission.isEmpty()) {
                // For example, a permission list containing AppConstants.PERMISSION_OUTPASS shows
                // the bottom bar; any other non-empty list hides it.
                if (pemission.contains(AppConstants.PERMISSION_OUTPASS)) {
                    hasPermission = true
                    llBottom.visibility = View.VISIBLE
                } else {
                    hasPermission = false
                    llBottom.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Opens the screen for a notification type when the intent is flagged as from a notification
     * and aimed at the dashboard. Failures such as a missing type or a non-numeric outpass id end
     * in the catch, so no screen opens.
     */
    private fun goToScreenFromNotification(intent: Intent) {
        try {
            if (intent.hasExtra(AppConstants.GoToScreen.IS_FROM_NOTIFICATION)) {
                if (intent.getStringExtra(AppConstants.GoToScreen.IS_FOR) == AppConstants.GoToScreen.DASHBOARD) {
                    val type = intent.getStringExtra(AppConstants.NOTIFICATION_TYPE)!!
                    val extra_id = intent.getStringExtra(AppConstants.RELATEDID)
                    var i = Intent()
                    if (type.equals(AppConstants.NOTIFICATION_TYPE_GENRAL)) {
                        i = Intent(context, NotificationActivity::class.java)
                    } else if (type.equals(AppConstants.NOTIFICATION_TYPE_POLL)) {
                        i = Intent(context, PollsActivity::class.java)
                        i.putExtra(AppConstants.RELATEDID, extra_id)
                    } else if (type.equals(AppConstants.NOTIFICATION_TYPE_OUTPASS)) {
                        i = Intent(context, OwnerStaffOutPassViewActivity::class.java)
                        // The outpass screen expects an Int id, so a related id that is not
                        // numeric throws NumberFormatException here.
                        i.putExtra(AppConstants.OUTPASS_ID, extra_id!!.toInt())
                    } else if (type.equals(AppConstants.NOTIFICATION_TYPE_COMPLAINT)) {
                        i = Intent(context, StudentStaffComplainDetailActivity::class.java)
                        i.putExtra(AppConstants.COMPLAINT_ID, extra_id!!.toString())
                    }
                    // Opened for a result under Notification_Read_Code, with no transition
                    // animation.
                    startActivityForResult(i, Notification_Read_Code)
                    overridePendingTransition(0, 0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests the dashboard for the stored property; a null propertyId throws inside the try, so
     * no request is sent.
     */
    private fun staffDashBoardApi() {
        try {
            val apiInterface = ApiInterface.create(this)
            // A null ApiInterface skips the call silently.
            if (apiInterface != null) {
                val request = HashMap<String, String>()
                request[AppConstants.PROPERTY_ID] = pHelper.propertyId!!
                val call = apiInterface.staffDashBoardApi(request)
                Log.d("REQUEST", Gson().toJson(request))
                ApiParser(this).callApiRequest(call, false, staffDashboardCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the header links. Both "add" and "view all" pass dashboard "1" so the opened screens
     * know they came from here, and the title and QR icon both start the camera permission check.
     */
    override fun onClick(v: View?) {
        val i: Intent
        when (v!!.getId()) {
            R.id.txtAdd -> {
                i = Intent(context, AddExpenseActivity::class.java)
                i.putExtra(AppConstants.dashboard, "1")
                startActivity(i)
            }
            R.id.txtViewAll, R.id.imgArrow -> {
                i = Intent(context, ExpensesListActivity::class.java)
                i.putExtra(AppConstants.dashboard, "1")
                startActivity(i)
            }
            R.id.txtTitle, R.id.imgQR -> {
                permissionBlock()
            }
        }
    }

    /**
     * Dispatches clicks from both adapters by tab name; the poll tab ignores the position, and
     * every other tab uses it to index expenseList.
     */
    override fun onItemClick(tabName: String, position: Int) {
        // Stored even for the poll tab; only the delete path later reads it, through
        // deleteExpenseApiCallback.
        currentExpPostion = position
        // expense_id is read before the other tabs are checked, so position must be a valid index
        // into expenseList for every tab except ACTIVE_POLL.
        if (!tabName.equals(AppConstants.ACTIVE_POLL)) {
            expense_id = expenseList[position].id
        }

        if (tabName.equals(AppConstants.ACTIVE_POLL)) {

            val intent = Intent(context, PollsActivity::class.java)
            intent.putExtra(AppConstants.dashboard, "1")
            this.context.startActivity(intent)

        } else if (tabName.equals(AppConstants.EXPENSE_LIST)) {

            val expenseId = expenseList[position].id.toString()
            val intent1 = Intent(context, ExpensesDetailsActivity::class.java)
            intent1.putExtra(AppConstants.EXPENSE_ID, expenseId)
            intent1.putExtra(AppConstants.dashboard, "1")
            this.context.startActivity(intent1)

        } else if (tabName.equals(AppConstants.EDIT)) {

            val intent2 = Intent(context, AddExpenseActivity::class.java)
            intent2.putExtra(AppConstants.EDIT, "1")
            intent2.putExtra(AppConstants.dashboard, "1")
            // The whole expense item is passed so AddExpenseActivity can prefill its form in edit
            // mode.
            intent2.putExtra(AppConstants.EXPENSE_LIST, expenseList[position])
            startActivity(intent2)

        } else if (tabName.equals(AppConstants.DELETE)) {

            // Only asks for confirmation; the delete itself starts in PositiveButtonClick when the
            // EXPENSES_DELETE action comes back to this activity.
            Utility.showPositiveNegativeDialog(
                context, context.getString(R.string.delete_user_message), context.getString(R.string.ok),
                context.getString(R.string.cancel), AppConstants.SweetAlertDialogAction.EXPENSES_DELETE,
                this@StaffMainActivity
            )

        } else {
            // Any other tab name opens the details screen without the dashboard flag.
            val expenseId = expenseList[position].id.toString()
            val intent3 = Intent(context, ExpensesDetailsActivity::class.java)
            intent3.putExtra(AppConstants.EXPENSE_ID, expenseId)
            startActivity(intent3)
        }
    }

    /**
     * Receives the confirmed action from positive/negative dialogs and runs the matching request.
     */
    override fun PositiveButtonClick(action: String) {
        if (action.equals(AppConstants.SweetAlertDialogAction.EXPENSES_DELETE)) {
            try {
                // Uses expense_id captured at click time, not the current row at
                // currentExpPostion.
                apiDeleteExpense(expense_id.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (action.equals(AppConstants.SweetAlertDialogAction.LOGOUT)) {
            try {
                logoutApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends the expense id together with the stored property id; a null propertyId throws inside
     * the try and no request is made.
     */
    private fun apiDeleteExpense(expenseid: String) {
        try {
            val apiInterface = ApiInterface.create(this.context)
            if (apiInterface != null) {
                val request = HashMap<String, String>()
                request[AppConstants.EXPENSE_ID] = expenseid
                request[AppConstants.PROPERTY_ID] = pHelper.propertyId!!

                val call = apiInterface.deleteExpense(request)
                Log.d("REQUEST", Gson().toJson(request))
                ApiParser(context).callApiRequest(call, false, deleteExpenseApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * as happens when init fails before registration, so the calls are wrapped.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(brReceiver)
            unregisterReceiver(brProfileReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }


    /**
     * Asks for the camera permission; permissionListener launches the scanner once it is granted.
     */
    private fun permissionBlock() {
        TedPermission.with(this).setPermissionListener(permissionListener)
            .setDeniedMessage(getString(R.string.reject_permission_cant_use_service))
            .setPermissions(Manifest.permission.CAMERA)
            .check()
    }

    /**
     * Accepts only a successful result for request code 50, the scanner launch, and reads the
     * scanned text from the "code" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("testing",""+resultCode)
        if (resultCode == Activity.RESULT_OK && requestCode == 50) {
            val qrCode = data!!.getStringExtra("code")
            Log.e("QRCode", qrCode!!)
            scanQRApi(qrCode)
        }
    }

    /**
     * On success, opens the outpass dialog screen with the id, the QR string and the whole outpass
     * data; otherwise shows the server message.
     */
    val sacnQRApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {
                if (response != null) {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val tologin = Gson().fromJson(
                        Gson().toJson(
                            response.body()!!
                        ), OutPassDetailResponse::class.java
                    )
                    if (tologin.code == AppConstants.successCode) {

                        val intent = Intent(this@StaffMainActivity, CustomDialogScannerClass::class.java)
                        intent.putExtra(AppConstants.OUTPASS_ID, tologin.data!!.outpass_id)
                        intent.putExtra(AppConstants.QR_STRING, tologin.data!!.qr_code)
                        // The cast throws ClassCastException if the data class is not
                        // Serializable; the catch below swallows it and the dialog screen does not
                        // open.
                        intent.putExtra(AppConstants.OUTPASS_ITEM, tologin.data!! as Serializable)
                        startActivity(intent)

                    } else {
                        Utility.showErrorDialog(context, tologin.msg!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Sends the scanned string and the stored property id so the server can resolve the matching
     * outpass.
     */
    private fun scanQRApi(qrstring: String) {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val request = HashMap<String, String>()
                request[AppConstants.QR_STRING] = qrstring
                request[AppConstants.PROPERTY_ID] = pHelper.propertyId!!

                val call = apiInterface.scanQRCodeApi(request)
                Log.d("REQUEST", Gson().toJson(request))
                ApiParser(context).callApiRequest(call, false, sacnQRApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The base layout whose main_frame receives the dashboard content in setXmlContentView.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

}
