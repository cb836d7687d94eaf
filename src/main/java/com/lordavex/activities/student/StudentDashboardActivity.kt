/*
 * Student home screen. It adds the dashboard layout into the base frame, links four tiles to their
 * list screens and sets up three RecyclerViews whose adapters share list instances held here, then
 * asks the server for dashboard data through StudentDashboardCallback. A launch intent or new
 * intent that comes from a notification is routed to a matching screen. Poll votes and ratings are
 * sent through ApiParser, and a successful reply reloads the dashboard. Three broadcast receivers
 * are registered at the end of init and unregistered in onDestroy, which also stops the banner
 * timer.
 */
package com.lordavex.activities.student

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.activities.FeesDetailActivity
import com.lordavex.activities.FeesListActivity
import com.lordavex.activities.PollsActivity
import com.lordavex.activities.StudentStaffComplainDetailActivity
import com.lordavex.adapter.DashboardFriendListAdapter
import com.lordavex.adapter.DashboardListAdapter
import com.lordavex.adapter.DashboardStaffAnswerAdapter
import com.lordavex.adapter.PollListAdapter
import com.lordavex.adapter.SlidingImage_Adapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.FrirndListClick
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.interfaces.SingleItemThreeClick
import com.lordavex.model.response.GiveVoteResponse
import com.lordavex.model.response.PollData
import com.lordavex.model.response.StudentDashboardResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import com.rd.PageIndicatorView

import java.util.Timer

import retrofit2.Call
import retrofit2.Response

class StudentDashboardActivity : BaseActivity(), SingleItemClick, View.OnClickListener, FrirndListClick, SingleItemThreeClick {
    /**
     * The base layout supplies the main_frame container and the drawer, and setXmlContentView adds
     * the dashboard content inside it.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

    /**
     * Handles notifications that arrive while this activity already exists.
     * goToScreenFromNotification checks the extras itself, so an intent without them opens
     * nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        goToScreenFromNotification(intent!!)
    }

    /**
     * Inflating with a null parent ignores the root's layout_* attributes, so the added view uses
     * FrameLayout's default params. This must run before init, because every findViewById there
     * looks up views from this content.
     */
    private fun setXmlContentView(tabsTabLayout: Int) {
        val stubView = LayoutInflater.from(this).inflate(tabsTabLayout, null)
        val stub = findViewById<FrameLayout>(R.id.main_frame)
        stub.addView(stubView)
    }

    lateinit var pHelper: PreferenceHelper
    lateinit var txtQuestion: TextView
    lateinit var txtNoPoll: TextView
    lateinit var rlFoodPoll: RelativeLayout
    lateinit var rlOutPass: RelativeLayout
    lateinit var rlComplaint: RelativeLayout
    lateinit var rlMyFees: RelativeLayout
    lateinit var rvListData: RecyclerView
    lateinit var rvStudentData: RecyclerView
    lateinit var dashBoardList: ArrayList<StudentDashboardResponse.Data>
    lateinit var dashBoardFriendList: ArrayList<StudentDashboardResponse.MyFriendsList>
    lateinit var dashBoardAnswerList: ArrayList<StudentDashboardResponse.Options>
    lateinit var arrPollList: ArrayList<PollData>
    lateinit var sliderImages: ArrayList<StudentDashboardResponse.BannerList>
    lateinit var context: Context
    lateinit var iv_logo: ImageView
    /**
     * Index the slider runnable will show next. It is advanced after each tick and wrapped back to
     * 0 once it reaches NUM_PAGES.
     */
    var currentPage = 0
    var NUM_PAGES = 0
    /**
     * Position of the friend row last tapped. brReceiver uses it to decide which row gets a
     * returned conversation id.
     */
    var currentFriendID: Int = 0
    var mPager: ViewPager? = null
    /**
     * Kept in a field so that setupViewpager and onDestroy can cancel the running schedule.
     */
    private var swipeTimer: Timer? = null
    lateinit var txtUserName: TextView
    lateinit var txtHostelName: TextView

    lateinit var listAdapter: DashboardListAdapter
    lateinit var studentlistAdapter: DashboardFriendListAdapter
    lateinit var answerlistAdapter: DashboardStaffAnswerAdapter

    lateinit var rvPollList: RecyclerView
    lateinit var pollListAdapter: PollListAdapter
    lateinit var llSubscribeMenu: LinearLayout
    lateinit var rlMain: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_student_dashboard)
        // context is assigned before loadBundle because goToScreenFromNotification builds its
        // Intents with it. Without this, the lateinit access would throw, the catch would swallow
        // it and no screen would open.
        context = this
        loadBundle()
        init()
    }

    /**
     * Covers only a cold start from a notification; later notifications reach onNewIntent instead.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.GoToScreen.IS_FROM_NOTIFICATION)) {
            val getIntent: Intent? = intent
            goToScreenFromNotification(getIntent!!)
        }
    }

    /**
     * Binds views, adapters and receivers, then starts the first dashboard request. The three
     * lists are created before the adapters and handed to them as the same instances, so any code
     * that changes a list later has to notify that list's adapter.
     */
    fun init() {
        pHelper = PreferenceHelper(context)
        llSubscribeMenu = findViewById(R.id.llSubscribeMenu)
        llSubscribeMenu.visibility = View.GONE
        rlMain = findViewById(R.id.rlMain)
        iv_logo = findViewById(R.id.iv_logo)
        iv_logo.visibility = View.VISIBLE
        txtHostelName = findViewById(R.id.txtHostelName)
        txtUserName = findViewById(R.id.txtUserName)
        txtUserName.setText("" + pHelper.userName + " " + pHelper.userLastName)

        // The hostel label is hidden when the property name is null or empty; otherwise it shows
        // that name.
        if (pHelper.propertyName == null || pHelper.propertyName!!.length == 0)
            txtHostelName.visibility = View.GONE
        else
            txtHostelName.text = pHelper.propertyName
        dashBoardList = arrayListOf<StudentDashboardResponse.Data>()
        dashBoardFriendList = arrayListOf<StudentDashboardResponse.MyFriendsList>()
        dashBoardAnswerList = arrayListOf<StudentDashboardResponse.Options>()
        txtQuestion = findViewById(R.id.txtQuestion)
        txtNoPoll = findViewById(R.id.txtNoPoll)
        rlFoodPoll = findViewById(R.id.rlFoodPoll)
        rlOutPass = findViewById(R.id.rlOutPass)
        rlComplaint = findViewById(R.id.rlComplaint)
        rlMyFees = findViewById(R.id.rlMyFees)
        rvListData = findViewById(R.id.rvList)
        rvStudentData = findViewById(R.id.rvStudent)
        rvPollList = findViewById(R.id.rvPollList)

        rlMyFees.setOnClickListener(this)
        rlOutPass.setOnClickListener(this)
        rlComplaint.setOnClickListener(this)
        rlFoodPoll.setOnClickListener(this)

        // Each RecyclerView needs its own LayoutManager, because one manager cannot be attached to
        // two RecyclerViews at once. Two lists scroll horizontally and the poll list scrolls
        // vertically.
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val mLayoutManager1 = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val mLayoutManager2 = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvListData.layoutManager = mLayoutManager
        rvStudentData.layoutManager = mLayoutManager1
        rvPollList.layoutManager = mLayoutManager2

        listAdapter = DashboardListAdapter(this, context, dashBoardList, this)
        studentlistAdapter = DashboardFriendListAdapter(context, dashBoardFriendList, this)
        answerlistAdapter = DashboardStaffAnswerAdapter(context, dashBoardAnswerList, this)
        rvStudentData.adapter = studentlistAdapter
        rvListData.setAdapter(listAdapter)
        // The poll RecyclerView shows the option list through answerlistAdapter.
        rvPollList.setAdapter(answerlistAdapter)
        mPager = findViewById(R.id.pager) as ViewPager
        sliderImages = ArrayList()
        notificationUnreadCountApi()
        // Locking the drawer closed stops it from being opened by a swipe on this screen.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        studentDashBoard()
        // Receivers are registered only after the adapters and lists exist, since their handlers
        // update those lists or call the dashboard request.
        registerReceiver(brReceiver, IntentFilter("action_conversation"))
        registerReceiver(brDashboardReceiver, IntentFilter(AppConstants.ACTION_DASHBOARD))
        registerReceiver(brProfileReceiver, IntentFilter(AppConstants.ACTION_PROFILE_DASHBOARD))
    }

    /**
     * Shows a rating sheet for one question, and id is sent as the poll id. Submit goes three
     * ways. If payFromAppKey is "1", the pay-first dialog opens and the sheet stays open. If the
     * rating truncates to a value above 0, it is sent and the sheet closes: 3.5 stars becomes "3".
     * Otherwise a toast asks for feedback, so 0.5 stars truncates to 0 and is rejected.
     */
    fun setBottomSheet(question: String, id: Int) {
        // Launch Bottom Sheet
        val bottomSheetDialog = BottomSheetDialog(context)
        val view = layoutInflater.inflate(R.layout.bottomsheet_layout, null)
        val ivClose = view.findViewById<ImageView>(R.id.ivClose)
        val tvSubmit = view.findViewById<TextView>(R.id.tvSubmit)
        val ratingBar = view.findViewById<RatingBar>(R.id.ratingBar)
        val txtFeedback = view.findViewById<TextView>(R.id.txtFeedback)
        txtFeedback.text = question
        ivClose.setOnClickListener(BottomSheetDismissListener(bottomSheetDialog))
        tvSubmit.visibility = View.VISIBLE
        tvSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (pHelper.payFromAppKey == "1") {
                    sendFeesScreen(context.getString(R.string.please_pay_first))
                } else if (ratingBar.rating.toInt() > 0) {
                    apiGiveRate(ratingBar.rating.toInt().toString(), id.toString())
                    bottomSheetDialog.dismiss()
                } else {
                    Utility.showToast(context, getString(R.string.provide_feedback))
                }
            }
        })
        bottomSheetDialog.setContentView(view)
        // Cancelable lets a back press or an outside tap close the sheet without submitting.
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.show()
    }

    /**
     * Each tile opens its list screen with the dashboard extra set to "1".
     * overridePendingTransition(0, 0) turns off the enter and exit animation.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.llDummy -> {
                rlMain.isClickable = false
            }
            R.id.rlMyFees -> {
                val intent = Intent(context, FeesListActivity::class.java)
                intent.putExtra(AppConstants.dashboard, "1")
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
            R.id.rlOutPass -> {
                val intent = Intent(context, OutPassListActivity::class.java)
                intent.putExtra(AppConstants.dashboard, "1")
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
            R.id.rlComplaint -> {
                val intent = Intent(context, ComplaintsListActivity::class.java)
                intent.putExtra(AppConstants.dashboard, "1")
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
            R.id.rlFoodPoll -> {
                val intent = Intent(context, PollsActivity::class.java)
                intent.putExtra(AppConstants.dashboard, "1")
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Acts only when the notification flag is present and IS_FOR equals DASHBOARD. The
     * notification type picks the target screen, and relatedId is passed under the key that screen
     * reads. A null or unknown type matches no branch, so a bare Intent with no target is started.
     * That throws, the catch swallows it, and nothing opens.
     */
    private fun goToScreenFromNotification(getIntent: Intent) {
        try {
            if (getIntent.hasExtra(AppConstants.GoToScreen.IS_FROM_NOTIFICATION) &&
                getIntent.getStringExtra(AppConstants.GoToScreen.IS_FOR) == AppConstants.GoToScreen.DASHBOARD
            ) {
                val code = getIntent.getStringExtra(AppConstants.NOTIFICATION_TYPE)
                val relatedId = getIntent.getStringExtra(AppConstants.RELATEDID)
                var intent: Intent = Intent()
                when {
                    code.equals(AppConstants.NOTIFICATION_TYPE_GENRAL) -> {
                        intent = Intent(context, NotificationActivity::class.java)
                    }
                    code.equals(AppConstants.NOTIFICATION_TYPE_POLL) -> {
                        intent = Intent(context, PollsActivity::class.java)
                        intent.putExtra(AppConstants.RELATEDID, relatedId)
                    }
                    code.equals(AppConstants.NOTIFICATION_TYPE_OUTPASS) -> {
                        intent = Intent(context, OutPassListActivity::class.java)
                    }
                    code.equals(AppConstants.NOTIFICATION_TYPE_COMPLAINT) -> {
                        intent = Intent(context, StudentStaffComplainDetailActivity::class.java)
                        intent.putExtra(AppConstants.COMPLAINT_ID, relatedId.toString())
                    }
                    code.equals(AppConstants.NOTIFICATION_TYPE_CHAT) -> {
                        intent = Intent(context, MyFriendChatActivity::class.java)
                        intent.putExtra(AppConstants.CONVERSATIONID, relatedId)
                    }
                    code.equals(AppConstants.NOTIFICATION_TYPE_FEES) -> {
                        intent = Intent(context, FeesDetailActivity::class.java)
                        intent.putExtra(AppConstants.TRANSACTIONID, relatedId)
                    }
                }
                // Started for a result with Notification_Read_Code, so any returned result is
                // tagged with that request code.
                startActivityForResult(intent, Notification_Read_Code)
                overridePendingTransition(0, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dispatches by tab name, and position is not used. For the hostel tab, the dialog button
     * reads "continue" when selectedHostel is "" and "change" otherwise. The pay tab opens the
     * pay-first dialog, the active-poll tab opens PollsActivity, and any other name does nothing.
     */
    override fun onItemClick(tabName: String, position: Int) {
        if (tabName.equals(AppConstants.HOSTEL_LIST)) {
            if (pHelper.selectedHostel.equals("")) {
                sendHostel(pHelper.errorMessageForStudent, getString(R.string.continues))
            } else {
                sendHostel(pHelper.errorMessageForStudent, getString(R.string.change))
            }
        } else if (tabName.equals(AppConstants.PAY_FROM_APP)) {
            sendFeesScreen(context.getString(R.string.please_pay_first))
        } else {
            if (tabName.equals(AppConstants.ACTIVE_POLL)) {
                val intent = Intent(context, PollsActivity::class.java)
                intent.putExtra(AppConstants.dashboard, "1")
                startActivity(intent)
            }
        }
    }

    /**
     * msg!! throws if the preference message is null. The positive button returns to
     * PositiveButtonClick with the HOSTEL_LIST action tag.
     */
    fun sendHostel(msg: String?, buttonText: String) {
        Utility.showPositiveNegativeDialog(
            context, msg!!, buttonText, getString(R.string.not_now),
            AppConstants.SweetAlertDialogAction.HOSTEL_LIST, this
        )
    }

    fun sendFeesScreen(msg: String?) {
        Utility.showPositiveNegativeDialog(
            context, msg!!, getString(R.string.pay), getString(R.string.not_now),
            AppConstants.SweetAlertDialogAction.PAY_FEES_FIRST, this
        )
    }

    /**
     * The action tag given when the dialog was shown selects the branch, and any other tag is
     * ignored. Each branch catches its own exception, so a failed launch never reaches the caller.
     */
    override fun PositiveButtonClick(action: String) {
        if (action.equals(AppConstants.SweetAlertDialogAction.LOGOUT)) {
            try {
                logoutApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (action.equals(AppConstants.SweetAlertDialogAction.HOSTEL_LIST)) {
            try {
                val intent = Intent(context, HostelListActivity::class.java)
                intent.putExtra(AppConstants.IS_FROM_PROFILE, AppConstants.AMOUNT_SET)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (action.equals(AppConstants.SweetAlertDialogAction.PAY_FEES_FIRST)) {
            try {
                val intent = Intent(context, PayActivity::class.java)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * With IS_FROM_RATING, tabName carries the rating and position carries the poll id. Otherwise
     * position is an index into arrPollList and tabName is the chosen option id, so arrPollList
     * must be filled before a vote click arrives.
     */
    override fun onItemClick(name: String, tabName: String, position: Int) {
        if (name.equals(AppConstants.IS_FROM_RATING))
            apiGiveRate(tabName.toString(), position.toString())
        else
            apiGiveVote(arrPollList[position].id.toString(), tabName.toString())

    }

    /**
     * Sends poll id, option id and the stored property id. If propertyId is null, the !! throws
     * inside the try and no request is made. The reply is handled by giveVoteApiCallback.
     */
    private fun apiGiveVote(PollId: String, PollOptionID: String) {
        try {
            val apiService = ApiInterface.Factory.create(context)
            if (apiService != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.POLL_ID] = PollId
                map[AppConstants.POLL_OPTION_ID] = PollOptionID
                map[AppConstants.PROPERTY_ID] = pHelper.propertyId!!
                val call: Call<Any> = apiService.addPollVote(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(call, false, giveVoteApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works the same way as apiGiveVote but sends a rating instead of an option id, and the reply
     * is handled by giveRateApiCallback.
     */
    private fun apiGiveRate(rating: String, PollId: String) {
        try {
            val apiService = ApiInterface.Factory.create(context)
            if (apiService != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.POLL_ID] = PollId
                map[AppConstants.RATING] = rating
                map[AppConstants.PROPERTY_ID] = pHelper.propertyId!!
                val call: Call<Any> = apiService.ratePoll(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(call, false, giveRateApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFriendClick(tabName: String, position: Int) {
        // Stored before either branch runs, so that a conversation id broadcast back from the chat
        // screen patches this row.
        currentFriendID = position
        if (tabName.equals(AppConstants.ALL_FRIEND)) {
            val intent = Intent(context, MyfriendListActivity::class.java)
            intent.putExtra(AppConstants.dashboard, "1")
            startActivity(intent)
        } else {
            var intent = Intent(context, MyFriendChatActivity::class.java)
            // Every field comes from the tapped row, so position must be in range of
            // dashBoardFriendList.
            intent.putExtra(AppConstants.CONVERSATIONID, dashBoardFriendList[position].conversation_id)
            intent.putExtra(AppConstants.USERNAME, dashBoardFriendList[position].full_name)
            intent.putExtra(AppConstants.USERIMAGE, dashBoardFriendList[position].profile_image)
            intent.putExtra(AppConstants.FRIENDID, dashBoardFriendList[position].id.toString())
            intent.putExtra(AppConstants.dashboard, "1")
            startActivity(intent)
        }
    }

    /**
     * Binds the banners to the pager and indicator, then advances one page every 4000 ms. With 3
     * banners, the ticks show pages 0, 1 and 2; then currentPage reaches 3, which is at least
     * NUM_PAGES, so it resets and page 0 shows again. With 0 banners, every tick resets to 0.
     */
    fun setupViewpager(sliderImages: ArrayList<StudentDashboardResponse.BannerList>) {
        mPager!!.adapter = SlidingImage_Adapter(context, sliderImages)
        NUM_PAGES = sliderImages.size
        val indicator = findViewById<PageIndicatorView>(R.id.pageIndicatorView)
        indicator.setViewPager(mPager)
        /*After setting the adapter use the timer */
        NUM_PAGES = sliderImages.size
        val handler = Handler()
        val runnable = Runnable {
            if (currentPage >= NUM_PAGES) {
                currentPage = 0
            }
            mPager!!.setCurrentItem(currentPage++, true)
        }
        // Cancelling first keeps two timers from driving the same pager at once.
        swipeTimer?.cancel()
        swipeTimer = Timer()
        // Every call replaces the previous Timer with a new one on its own 4000 ms schedule.
        swipeTimer!!.schedule(SliderTimerTask(handler, runnable), 4000, 4000)
    }

    /**
     * Requests the full dashboard for the stored property id, and studentDashboardCallback handles
     * the reply. It is called from init, after a successful vote or rating, and from the
     * receivers. A null propertyId throws inside the try and sends nothing.
     */
    private fun studentDashBoard() {
        try {
            val apiService = ApiInterface.Factory.create(this)
            if (apiService != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.PROPERTY_ID] = preferenceHelper.propertyId!!
                val call: Call<Any> = apiService.studentDashBoardApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(this).callApiRequest(call, false, studentDashboardCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call adds one more ChildAttachStateListener, because RecyclerView keeps every listener
     * it is given.
     */
    fun showMaterialShowCase() {
        try {
            rvListData.addOnChildAttachStateChangeListener(ChildAttachStateListener(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null poll makes the !! throw, so callers must pass a non-null poll.
     */
    private fun saveData(active_poll: StudentDashboardResponse.RecentPoll?) {
        txtQuestion.text = active_poll!!.subject
    }

    /**
     * The untyped body is serialized back to JSON and parsed into GiveVoteResponse to get typed
     * fields. On the success code the dashboard reloads with the new vote counts; any other code
     * shows the server message. A null response is ignored, and parse errors are only printed.
     */
    val giveVoteApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val login: GiveVoteResponse = gson.fromJson(gson.toJson(response.body()!!), GiveVoteResponse::class.java)
                    if (login.code == AppConstants.successCode) {
                        studentDashBoard()
                    } else {
                        Utility.showDialog(context, login.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Falls back to toString when the throwable has no message, so the toast never
            // receives null.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Unlike the vote callback, it shows the server message on success as well, before reloading
     * the dashboard.
     */
    val giveRateApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val login: GiveVoteResponse = gson.fromJson(gson.toJson(response.body()!!), GiveVoteResponse::class.java)
                    if (login.code == AppConstants.successCode) {
                        Utility.showDialog(context, login.msg!!)
                        studentDashBoard()
                    } else {
                        Utility.showDialog(context, login.msg!!)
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
     * Created while the activity is constructed, before onCreate, when no views have been bound
     * yet.
     */
    val studentDashboardCallback: ApiCallback = StudentDashboardCallback(this)

    /**
     * When a conversation id extra arrives, it is written into the friend row at currentFriendID
     * and only that row is redrawn. If that index is out of range after a reload, the exception is
     * caught and nothing changes.
     */
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.hasExtra(AppConstants.CONVERSATIONID)) {
                    dashBoardFriendList[currentFriendID].conversation_id = intent.getStringExtra(AppConstants.CONVERSATIONID)
                    studentlistAdapter.notifyItemChanged(currentFriendID)
                } else {
                    if (intent.action.equals(AppConstants.ACTION_DASHBOARD)) {
                        studentDashBoard()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Any broadcast on this action triggers a full reload, whatever the intent contents.
     */
    var brDashboardReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                studentDashBoard()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Re-reads the name from preferences, so the sender must save the new name before it
     * broadcasts.
     */
    var brProfileReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                txtUserName.setText(pHelper.userName + " " + pHelper.userLastName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * unregisterReceiver throws for a receiver that was never registered, for example when init
     * failed first, so these calls are wrapped. The timer is cancelled outside the try so it stops
     * even if unregistering fails.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(brReceiver)
            unregisterReceiver(brDashboardReceiver)
            unregisterReceiver(brProfileReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        swipeTimer?.cancel()
        swipeTimer = null
        super.onDestroy()
    }
}
