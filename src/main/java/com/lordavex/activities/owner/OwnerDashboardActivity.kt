/*
 * Drives the owner's home screen. It inflates the dashboard layout into the base shell, wires the
 * tiles and fee cards to other screens, and fills three lists and the fee totals from two server
 * requests keyed by the stored property id. onCreate routes any notification intent first. init
 * then binds the views, reads the stored profile, subscription and permission values, attaches
 * adapters to empty lists and starts the requests. ownerDashboardCallback refills the shared lists
 * in place and notifies their adapters, while feesDataCallback writes the totals. Three broadcast
 * receivers, registered in init and released in onDestroy, refresh the dashboard or the name
 * fields when other screens report changes.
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
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lordavex.MyApplication
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.activities.ExpensesDetailsActivity
import com.lordavex.activities.FeesDetailActivity
import com.lordavex.activities.FeesListActivity
import com.lordavex.activities.OwnerStaffOutPassViewActivity
import com.lordavex.activities.PollsActivity
import com.lordavex.activities.student.NotificationActivity
import com.lordavex.adapter.DashboardStaffAnswerAdapter
import com.lordavex.adapter.DashboardStaffListAdapter
import com.lordavex.adapter.OwnerDashboardListAdapter
import com.lordavex.adapter.PollListAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.FrirndListClick
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.interfaces.SingleItemThreeClick
import com.lordavex.model.response.FeesDataListResponse
import com.lordavex.model.response.OtpVerifyResponse
import com.lordavex.model.response.OwnerDashboardResponse
import com.lordavex.model.response.PollData
import com.lordavex.model.response.StudentDashboardResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import de.hdodenhof.circleimageview.CircleImageView

import retrofit2.Call
import retrofit2.Response

/**
 * Serves as the click listener for its own tiles and cards, and through the item-click interfaces
 * for rows of the adapters that receive this instance.
 */
class OwnerDashboardActivity : BaseActivity(), SingleItemClick, FrirndListClick,
    SingleItemThreeClick, View.OnClickListener {

    lateinit var context: Context
    lateinit var pHelper: PreferenceHelper
    lateinit var rvListData: RecyclerView
    lateinit var rvStaffData: RecyclerView
    lateinit var rvPollList: RecyclerView
    /**
     * Holds at most one entry: each successful dashboard response clears it and adds the
     * response's single data object.
     */
    lateinit var dashBoardList: ArrayList<OwnerDashboardResponse.Data>
    /**
     * After a response this list holds the server's staff plus placeholders: an id 0 entry at
     * index 0, and an id -1 entry at the end when real staff exist.
     */
    lateinit var dashBoardStaffList: ArrayList<OwnerDashboardResponse.MyStaffList>
    /**
     * Nothing in this class adds to this list; it only backs the answer adapter that the poll list
     * shows until the first dashboard response swaps in a poll adapter.
     */
    lateinit var dashBoardAnswerList: ArrayList<StudentDashboardResponse.Options>
    /**
     * Assigned only inside ownerDashboardCallback, so as a lateinit it must not be read before the
     * first successful response.
     */
    lateinit var arrPollList: ArrayList<PollData>
    lateinit var listAdapter: OwnerDashboardListAdapter
    lateinit var stafflistAdapter: DashboardStaffListAdapter
    lateinit var answerlistAdapter: DashboardStaffAnswerAdapter
    lateinit var pollListAdapter: PollListAdapter

    lateinit var imgStaff: CircleImageView
    lateinit var rlAllocateRoom: RelativeLayout
    lateinit var rlStudent: RelativeLayout
    lateinit var rlManageRoom: RelativeLayout
    lateinit var rlFees: RelativeLayout
    lateinit var btnSubscribe: Button
    lateinit var llSubscribeMenu: LinearLayout
    lateinit var clCollectedFeesList: ConstraintLayout
    lateinit var clPendingFees: ConstraintLayout
    lateinit var txtUserName: TextView
    lateinit var txtNoPoll: TextView
    lateinit var txtHostelName: TextView
    lateinit var txtStatus: TextView
    lateinit var txtStatusBold: TextView
    lateinit var txtTotalAmount: TextView
    lateinit var txtPendingAmount: TextView
    lateinit var txtCollectedAmount: TextView
    lateinit var iv_logo: ImageView

    /**
     * Stays false unless manageOutpassPermission finds the outpass permission. The list adapter
     * receives the value once, and a Boolean is passed by value, so later changes do not reach it.
     */
    var hasPermission = false
    /**
     * Supplies the shell layout to the base class; setXmlContentView relies on that shell holding
     * main_frame.
     */
    override val layoutId: Int get() = R.layout.activity_base

    /**
     * Runs when an existing instance receives a new intent, so a tapped notification is still
     * routed even though onCreate does not run again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        goToScreenFromNotification(intent!!)
    }

    /**
     * Inflating with a null parent drops the root's layout_ attributes, so the added view takes
     * the frame's default layout parameters. This must run before any findViewById for dashboard
     * views.
     */
    private fun setXmlContentView(tabsTabLayout: Int) {
        val inflater = LayoutInflater.from(this)
        val mainFrame = inflater.inflate(tabsTabLayout, null)
        findViewById<FrameLayout>(R.id.main_frame).addView(mainFrame)
    }

    /**
     * Content goes in first so that later lookups find the views. context is set before loadBundle
     * because notification routing builds its intents with it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_owner_dashboard)
        context = this
        loadBundle()
        init()
    }

    /**
     * Only an intent that carries the notification flag is routed; an ordinary launch just shows
     * the dashboard.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.GoToScreen.IS_FROM_NOTIFICATION))
            goToScreenFromNotification(intent)
    }

    /**
     * Views are bound and the adapters are attached to empty lists before any request starts,
     * because the callbacks mutate these lists and notify these adapters.
     */
    fun init() {
        pHelper = PreferenceHelper(context)

        dashBoardList = ArrayList<OwnerDashboardResponse.Data>()
        dashBoardStaffList = ArrayList<OwnerDashboardResponse.MyStaffList>()
        dashBoardAnswerList = ArrayList<StudentDashboardResponse.Options>()
        llSubscribeMenu = findViewById(R.id.llSubscribeMenu)
        // The subscribe menu is shown only when the primary hostel key is "1"; setSubscriptionData
        // may hide it again at the end of init.
        if (pHelper.primaryHostelKey == "1") {
            llSubscribeMenu.visibility = View.VISIBLE
        } else {

            llSubscribeMenu.visibility = View.GONE
        }
        iv_logo = findViewById(R.id.iv_logo)
        iv_logo.visibility = View.VISIBLE
        clCollectedFeesList = findViewById(R.id.clCollectedFeesList)
        clPendingFees = findViewById(R.id.clPendingFees)
        clCollectedFeesList.setOnClickListener(this)
        clPendingFees.setOnClickListener(this)

        rlAllocateRoom = findViewById(R.id.rlAllocateRoom)
        rlStudent = findViewById(R.id.rlStudent)
        rlManageRoom = findViewById(R.id.rlManageRoom)
        rlFees = findViewById(R.id.rlFees)
        btnSubscribe = findViewById(R.id.btnSubscribe)
        btnSubscribe.setOnClickListener(this)
        rlAllocateRoom.setOnClickListener(this)
        rlStudent.setOnClickListener(this)
        rlManageRoom.setOnClickListener(this)
        rlFees.setOnClickListener(this)

        txtUserName = findViewById(R.id.txtUserName)
        txtUserName.text = pHelper.userName + " " + pHelper.userLastName
        txtHostelName = findViewById(R.id.txtHostelName)
        txtStatusBold = findViewById(R.id.txtStatusBold)
        txtStatus = findViewById(R.id.txtStatus)
        txtTotalAmount = findViewById(R.id.txtTotalAmount)
        txtPendingAmount = findViewById(R.id.txtPendingAmount)
        txtCollectedAmount = findViewById(R.id.txtCollectedAmount)

        // An empty or null property name hides the field instead of showing a blank line. Only the
        // two name receivers can make it visible again.
        if (pHelper.propertyName.isNullOrEmpty()) {
            txtHostelName.visibility = View.GONE
        } else {
            txtHostelName.text = pHelper.propertyName
        }
        txtNoPoll = findViewById(R.id.txtNoPoll)

        rvListData = findViewById(R.id.rvList)
        rvStaffData = findViewById(R.id.rvStaff)
        rvPollList = findViewById(R.id.rvPollList)

        imgStaff = findViewById(R.id.imgStaff)
        // Each RecyclerView gets its own layout manager instance, since a manager can be attached
        // to only one view.
        var layoutManager: LinearLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        var layoutManagerStaff: LinearLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        var pollLayoutmanager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        var hLayoutManager: LinearLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvListData.layoutManager = layoutManager
        rvStaffData.layoutManager = layoutManagerStaff
        rvPollList.layoutManager = pollLayoutmanager

        // This must run before the list adapter is built, because the adapter copies hasPermission
        // at construction.
        manageOutpassPermission()
        listAdapter = OwnerDashboardListAdapter(context, dashBoardList, hasPermission, this)
        stafflistAdapter = DashboardStaffListAdapter(context, dashBoardStaffList, this)
        answerlistAdapter = DashboardStaffAnswerAdapter(context, dashBoardAnswerList, this)

        rvListData.adapter = listAdapter
        rvStaffData.adapter = stafflistAdapter
        // The poll list starts on the answer adapter; ownerDashboardCallback replaces it with a
        // PollListAdapter.
        rvPollList.adapter = answerlistAdapter

        Utility.displayRoundShowCaseView(
            this, findViewById<AppCompatImageView>(R.id.img_dawer_click), AppConstants.SHOWCASE_OWNER_DRAWER,
            getString(R.string.showcase_owner_drawer_title),
            "",
            true,
            false,
            300
        )
        notificationUnreadCountApi()
        // The dashboard and fee requests fill separate views, so the order in which their
        // responses arrive does not matter.
        ownerDashBoardApi()
        getFeesDataSummary()
        // The receivers are registered only after the adapters exist, because brReceiver's refresh
        // writes into them. onDestroy unregisters all three.
        registerReceiver(brReceiver, IntentFilter(AppConstants.ACTION_DASHBOARD))
        registerReceiver(brProfileReceiver, IntentFilter(AppConstants.ACTION_PROFILE_DASHBOARD))
        registerReceiver(
            brChangeHosetlNameDashBoard,
            IntentFilter(AppConstants.ACTION_CHANGE_HOSTEL_NAME)
        )
        setSubscriptionData()
    }

    /**
     * Picks the status text from the stored flags. For example, subscribed 0 with active 1 shows
     * the trial text. Subscribed 0 or 1 with active 0 shows the expired text. Subscribed 1, active
     * 1 and warning 1 shows the warning with remainingDays between two strings.
     */
    fun setSubscriptionData() {

        if (pHelper.userIsSubscribed == 0 && pHelper.userSubscriptionActive == 1) {
            txtStatus.text = getString(R.string.you_are_using)
            txtStatusBold.text = getString(R.string.trial_version)
        } else if (pHelper.userIsSubscribed == 0 && pHelper.userSubscriptionActive == 0) {
            txtStatus.text = getString(R.string.your_subscription)
            txtStatusBold.text = getString(R.string.expire)
        } else if (pHelper.userIsSubscribed == 1 && pHelper.userSubscriptionActive == 0) {
            txtStatus.text = getString(R.string.your_subscription)
            txtStatusBold.text = getString(R.string.expire)
        } else if (pHelper.isSubscribeExpireWarning == 1) {
            txtStatus.text = getString(R.string.your_subscription_will)
            txtStatusBold.text = getString(R.string.expire_waring) + pHelper.remainingDays +
                    getString(R.string.expire_waring_day)
        } else {
            // Hides the subscribe menu only for a fully active subscription with no warning. Every
            // other case keeps the visibility that init set.
            if (pHelper.userIsSubscribed == 1 && pHelper.userSubscriptionActive == 1) {
                llSubscribeMenu.visibility = View.GONE
            }
        }
    }

    /**
     * Refetches only the dashboard data; this broadcast does not reload the fee totals.
     */
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                ownerDashBoardApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Rereads the names from stored preferences rather than from intent extras, so the sender must
     * save them before broadcasting.
     */
    var brProfileReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                txtUserName.text = pHelper.userName + " " + pHelper.userLastName
                txtHostelName.text = pHelper.propertyName
                txtHostelName.visibility =
                    if (pHelper.propertyName.isNullOrEmpty()) View.GONE else View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Refreshes only the hostel name, reading it through preferenceHelper rather than pHelper.
     */
    var brChangeHosetlNameDashBoard: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                txtHostelName.text = preferenceHelper.propertyName
                txtHostelName.visibility =
                    if (preferenceHelper.propertyName.isNullOrEmpty()) View.GONE else View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Every branch turns off the transition animation. Every target except the subscription list
     * also receives the dashboard extra "1".
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btnSubscribe -> {
                var i = Intent(context, SubscriptionListActivity::class.java)
                startActivity(i)
                overridePendingTransition(0, 0)
            }
            // The collected and pending cards open the same student list. ALLANDPENDINGSTUDENTS
            // tells it which subset to show: 0 here, 1 for pending.
            R.id.clCollectedFeesList -> {
                startActivity(
                    Intent(context, AllStudentListActivity::class.java)
                        .putExtra(AppConstants.ALLANDPENDINGSTUDENTS, 0)
                        .putExtra(AppConstants.dashboard, "1")
                )
                overridePendingTransition(0, 0)
            }
            R.id.clPendingFees -> {
                startActivity(
                    Intent(context, AllStudentListActivity::class.java)
                        .putExtra(AppConstants.ALLANDPENDINGSTUDENTS, 1)
                        .putExtra(AppConstants.dashboard, "1")
                )
                overridePendingTransition(0, 0)
            }
            R.id.rlAllocateRoom -> {
                startActivity(
                    Intent(context, RoomAllotActivity::class.java)
                        .putExtra(AppConstants.dashboard, "1")
                )
                overridePendingTransition(0, 0)
            }
            // Opens the same student list, but with no ALLANDPENDINGSTUDENTS extra at all.
            R.id.rlStudent -> {
                startActivity(
                    Intent(context, AllStudentListActivity::class.java)
                        .putExtra(AppConstants.dashboard, "1")
                )
                overridePendingTransition(0, 0)
            }
            R.id.rlManageRoom -> {
                startActivity(
                    Intent(context, ManageRoomActivity::class.java)
                        .putExtra(AppConstants.dashboard, "1")
                )
                overridePendingTransition(0, 0)
            }
            R.id.rlFees -> {
                startActivity(
                    Intent(context, FeesListActivity::class.java)
                        .putExtra(AppConstants.dashboard, "1")
                )
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Parses the stored verification JSON. Malformed JSON is caught by the inner try, so the empty
     * default object is used and hasPermission keeps its prior value.
     */
    private fun manageOutpassPermission() {
        try {
            val strVerifyData = pHelper.verifiedData
            var verifyOwner = OtpVerifyResponse.Data()
            try {
                if (!strVerifyData.isNullOrEmpty()) {
                    verifyOwner = Gson().fromJson(strVerifyData, OtpVerifyResponse.Data::class.java)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var pemission = verifyOwner.pemission
            if (pemission != null && pemission.isNotEmpty()) {
                // Only a non-null, non-empty permission value can change the flag; it becomes true
                // when that value contains the outpass permission constant.
                hasPermission = pemission.contains(AppConstants.PERMISSION_OUTPASS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns the untyped body into OwnerDashboardResponse by serialising it back to JSON and
     * parsing it again. Any exception inside, including a null body or field hit by !!, is caught
     * and printed. The screen keeps whatever state it had reached at that point.
     */
    val ownerDashboardCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val sDashBoardData: OwnerDashboardResponse = Gson().fromJson(
                        Gson().toJson(response.body()!!),
                        OwnerDashboardResponse::class.java
                    )
                    // On success, the shared lists are refilled in place so the adapters built in
                    // init stay valid. A non-success code shows the server message in a dialog.
                    if (sDashBoardData.code == AppConstants.successCode) {

                        dashBoardList.clear()
                        val dashBoardData = sDashBoardData.data
                        // A null data object throws here, and the catch below ends the processing.
                        dashBoardList.add(dashBoardData!!)
                        listAdapter.notifyDataSetChanged()

                        val listStaff = dashBoardData.myStaffList
                        dashBoardStaffList.clear()
                        dashBoardStaffList.addAll(listStaff!!)

                        // Leading "add staff" entry and, when staff exist, a trailing "view all" entry
                        var myStaffList: OwnerDashboardResponse.MyStaffList =
                            OwnerDashboardResponse.MyStaffList()
                        myStaffList.id=0
                        myStaffList.profile_image = ""
                        dashBoardStaffList.add(0,myStaffList)
                        // A size above 1 means the server sent at least one staff member. For
                        // example, three staff give [0, s1, s2, s3, -1], and no staff gives just
                        // [0].
                        if(dashBoardStaffList.size>1){
                        var myStaffListView: OwnerDashboardResponse.MyStaffList =
                            OwnerDashboardResponse.MyStaffList()
                        myStaffListView.id=-1
                        myStaffListView.profile_image = ""
                        dashBoardStaffList.add(dashBoardStaffList.size,myStaffListView)
                        }
                        // onFriendClick treats position 0 as "add staff". Every other position,
                        // including the -1 entry, opens the staff list.
                        stafflistAdapter.notifyDataSetChanged()

                        //Poll


                        arrPollList = ArrayList<PollData>()
                        // When a recent poll exists, it is copied field by field into a PollData
                        // so that it can use the same adapter as the polls screen's items.
                        if (dashBoardData.recentPoll != null) {
                            txtNoPoll.visibility = View.GONE
                            rvPollList.visibility = View.VISIBLE
                            val poll = dashBoardData.recentPoll!!
                            // With null options nothing is added, so the recycler is visible but
                            // empty.
                            if(poll.options != null ) {
                                val pollData = PollData()
                                pollData.id = poll.id
                                // poll_name is given this constant rather than a name taken from
                                // the response.
                                pollData.poll_name = AppConstants.DASHBOARD_POLL
                                pollData.subject = poll.subject
                                pollData.options = poll.options
                                pollData.selected_option_id = poll.selected_option_id
                                pollData.rating_by_person = poll.rating_by_person
                                // A null result or is_active throws at !!, and the catch drops
                                // this poll and skips the adapter swap below.
                                pollData.result = poll.result!!
                                pollData.is_active = poll.is_active!!
                                arrPollList.add(pollData)
                            }
                        } else {
                            // These are switched back when recentPoll is missing.
                            txtNoPoll.visibility = View.VISIBLE
                            rvPollList.visibility = View.GONE
                        }


                        // A new adapter is built on every response and replaces whatever the poll
                        // list held, including the initial answer adapter.
                        pollListAdapter = PollListAdapter(context, arrPollList, this@OwnerDashboardActivity)
                        rvPollList.adapter = pollListAdapter
                    } else {
                        Utility.showDialog(
                            this@OwnerDashboardActivity,
                            sDashBoardData.msg!!
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // A request failure shows a toast on the application context, falling back to the
        // throwable's own text when it has no message.
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }

    override fun onItemClick(name: String, tabName: String, position: Int) {
        name.equals(AppConstants.IS_FROM_RATING)
    }

    override fun onItemClick(tabName: String, position: Int) {
    }

    /**
     * Position 0 is always the add-staff placeholder because ownerDashboardCallback inserts it at
     * index 0.
     */
    override fun onFriendClick(tabName: String, position: Int) {
        if (position == 0) {
            // An isRegisteredField of "0" blocks adding staff and shows the stored owner error
            // message instead.
            if (preferenceHelper.isRegisteredField == "0") {
                Utility.showErrorDialog(context, preferenceHelper.errorMessageForOwner!!)
            } else {
                startActivity(
                    Intent(context, AddStaffActivty::class.java)
                        .putExtra(AppConstants.dashboard, "1")
                )
                overridePendingTransition(0, 0)
            }
        } else {
            startActivity(
                Intent(context, StaffListActivity::class.java)
                    .putExtra(AppConstants.dashboard, "1")
            )
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Routes only intents whose IS_FOR extra equals DASHBOARD. The notification type picks the
     * target screen, and the related id and property id are passed as extras. Each target then
     * opens over this dashboard.
     */
    fun goToScreenFromNotification(getIntent: Intent) {
        try {
            if (getIntent.hasExtra(AppConstants.GoToScreen.IS_FROM_NOTIFICATION)) {
                if (getIntent.getStringExtra(AppConstants.GoToScreen.IS_FOR) ==
                    AppConstants.GoToScreen.DASHBOARD
                ) {
                    var nextScreen = Intent()
                    val notificationType = getIntent.getStringExtra(AppConstants.NOTIFICATION_TYPE)
                    val relatedType = getIntent.getStringExtra(AppConstants.RELATEDID)
                    val propertyId = getIntent.getStringExtra(AppConstants.PROPERTYID)
                    // equals on a nullable String returns false when notificationType is null, so
                    // that value matches no branch.
                    if (notificationType.equals(AppConstants.NOTIFICATION_TYPE_GENRAL)) {
                        nextScreen = Intent(context, NotificationActivity::class.java)
                    } else if (notificationType.equals(AppConstants.NOTIFICATION_TYPE_POLL)) {
                        nextScreen = Intent(context, PollsActivity::class.java)
                        nextScreen.putExtra(AppConstants.RELATEDID, relatedType)
                        nextScreen.putExtra(AppConstants.PROPERTYID, propertyId.toString())
                    } else if (notificationType.equals(AppConstants.NOTIFICATION_TYPE_OUTPASS)) {
                        nextScreen = Intent(context, OwnerStaffOutPassViewActivity::class.java)
                        // relatedType must be numeric here. Otherwise toInt throws, the outer
                        // catch stops the routing, and no screen opens.
                        nextScreen.putExtra(AppConstants.OUTPASS_ID, relatedType.toInt())
                        nextScreen.putExtra(AppConstants.PROPERTYID, propertyId.toString())
                    } else if (notificationType.equals(AppConstants.NOTIFICATION_TYPE_COMPLAINT)) {
                        nextScreen = Intent(context, ComplaintOwnerDetailsActivity::class.java)
                        nextScreen.putExtra(AppConstants.COMPLAINT_ID, relatedType.toString())
                        nextScreen.putExtra(AppConstants.PROPERTYID, propertyId.toString())
                    } else if (notificationType.equals(AppConstants.NOTIFICATION_TYPE_EXPENSE)) {
                        nextScreen = Intent(context, ExpensesDetailsActivity::class.java)
                        nextScreen.putExtra(AppConstants.EXPENSE_ID, relatedType)
                        nextScreen.putExtra(AppConstants.PROPERTYID, propertyId.toString())
                    } else if (notificationType.equals(AppConstants.NOTIFICATION_TYPE_FEES)) {
                        nextScreen = Intent(context, FeesDetailActivity::class.java)
                        nextScreen.putExtra(AppConstants.TRANSACTIONID, relatedType)
                        nextScreen.putExtra(AppConstants.PROPERTYID, propertyId.toString())
                    } else if (notificationType.equals(AppConstants.NOTIFICATION_TYPE_SUBSCRIPTION)) {
                        nextScreen = Intent(context, SubscriptionListActivity::class.java)
                    } else if (notificationType.equals(AppConstants.NOTIFICATION_TYPE_HOSTEL)) {
                        // A hostel notification opens the student form with NEW_STUDENT "2" and
                        // passes the related id as NOTIFICATION_ID.
                        nextScreen = Intent(context, AddStudentActivity::class.java)
                        nextScreen.putExtra(AppConstants.NEW_STUDENT, "2")
                        nextScreen.putExtra(AppConstants.NOTIFICATION_ID, relatedType)
                        nextScreen.putExtra(AppConstants.PROPERTYID, propertyId.toString())
                    }
                    // The opened screen is started for a result under Notification_Read_Code.
                    startActivityForResult(nextScreen, Notification_Read_Code)
                    overridePendingTransition(0, 0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the stored property id as the only request parameter, and ownerDashboardCallback
     * handles the reply. If the factory returns null, no request is made.
     */
    private fun ownerDashBoardApi() {
        try {
            val apiInterface: ApiInterface? = ApiInterface.Factory.create(this)
            if (apiInterface != null) {
                val param = HashMap<String, String>()
                // A null stored property id throws at !!, and the catch swallows it, so no request
                // is sent.
                param.put(AppConstants.PROPERTY_ID, pHelper.propertyId!!)
                val callOwnerDashboard = apiInterface.ownerDashBoardApi(param)
                Log.d("REQUEST", Gson().toJson(param))
                ApiParser(this).callApiRequest(
                    callOwnerDashboard,
                    false, ownerDashboardCallback, null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors ownerDashBoardApi with the same single-parameter map, but calls the fee-summary
     * endpoint and replies to feesDataCallback.
     */
    private fun getFeesDataSummary() {
        try {
            val apiInterface: ApiInterface? = ApiInterface.Factory.create(this)
            if (apiInterface != null) {
                val param = HashMap<String, String>()
                param.put(AppConstants.PROPERTY_ID, pHelper.propertyId!!)
                val callGetFeesData = apiInterface.getFeesSummary(param)
                Log.d("REQUEST", Gson().toJson(param))
                ApiParser(this).callApiRequest(
                    callGetFeesData,
                    false, feesDataCallback, null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses the body with the same JSON round trip as the dashboard callback and passes the data
     * to setFeesData only on the success code.
     */
    val feesDataCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    var sFeesData: FeesDataListResponse = Gson().fromJson(
                        Gson().toJson(response.body()!!),
                        FeesDataListResponse::class.java
                    )
                    if (sFeesData.code == AppConstants.successCode) {
                        setFeesData(sFeesData.data)
                    } else {
                        Utility.showDialog(this@OwnerDashboardActivity, sFeesData.msg!!)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }

    /**
     * Prefixes each amount with the currency symbol and formats it through Utility.decimalFormate.
     * An unpaid value of zero or below, such as -150, is shown unformatted as the symbol plus "0".
     */
    private fun setFeesData(feesData: FeesDataListResponse.Data?) {
        txtTotalAmount.text =
            AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormate(feesData!!.total!!)
        txtCollectedAmount.text =
            AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormate(feesData.collectedCurrentMonth!!)
        if (feesData.unpaid!!.toDouble() <= 0) {
            txtPendingAmount.text = AppConstants.CURRENCRY_SYMBOL + "0"
        } else {
            txtPendingAmount.text =
                AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormate(feesData.unpaid!!)
        }
    }

    /**
     * Undoes the three registrations made in init before the base class tears down the activity.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(brReceiver)
            unregisterReceiver(brProfileReceiver)
            unregisterReceiver(brChangeHosetlNameDashBoard)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
