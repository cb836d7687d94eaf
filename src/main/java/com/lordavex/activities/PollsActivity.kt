/*
 * Shows a property's polls in a list and lets the user vote on a poll, rate a poll or delete one;
 * it also decides whether the add-poll button appears. onCreate inflates the poll layout into the
 * base frame, reads the dashboard flag and the property id from the intent, then init wires the
 * views and reads the stored role. Each onResume fetches the polls, except for a student who must
 * pay first, and recomputes the button. The fetch callback flattens active, recently ended and
 * ended polls, in that order, into arrPollList and builds a fresh adapter that reports clicks back
 * through onItemClick. A successful vote, rating or delete broadcasts ACTION_DASHBOARD; a vote or
 * delete also re-fetches the list.
 */
package com.lordavex.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.student.HostelListActivity
import com.lordavex.activities.student.PayActivity
import com.lordavex.adapter.PollListAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemThreeClick
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.GetPollResponseMulti
import com.lordavex.model.response.GiveVoteResponse
import com.lordavex.model.response.OtpVerifyResponse
import com.lordavex.model.response.PollData
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as the click listener for the add-poll button, the item callback for PollListAdapter and
 * the receiver of dialog positive-button actions, so all user input enters through onClick,
 * onItemClick and PositiveButtonClick.
 */
class PollsActivity : BaseActivity(), SingleItemThreeClick, View.OnClickListener {

    /**
     * Assigned in onCreate before loadBundle and init; every view field below is lateinit and set
     * in init, so touching them earlier throws.
     */
    lateinit var context: Context
    lateinit var txt_name_toolbar: TextView
    lateinit var pHelper: PreferenceHelper
    lateinit var txtNoData: TextView
    lateinit var llNoData: LinearLayout
    /**
     * Becomes true when the intent carries the dashboard extra with any value, and is only
     * forwarded to AddPollActivity.
     */
    var isDashboard = false
    lateinit var btnAddPoll: Button

    lateinit var rvPollList: RecyclerView
    lateinit var pollListAdapter: PollListAdapter
    /**
     * Filled from the stored role in init and compared against STUDENT, OWNER and STAFF to choose
     * the button, payment and error behaviour.
     */
    var userType = 0
    /**
     * Replaced by a new list on each successful fetch; onItemClick indexes into it by adapter
     * position, so it must hold the same items, in the same order, as the adapter.
     */
    lateinit var arrPollList: ArrayList<PollData>
    /**
     * Stays empty unless the intent supplies an id; the first fetch then fills it from preferences
     * and it is kept. Vote, rate and delete requests send whatever value it holds at that point.
     */
    var selectedPropertyId = ""
    lateinit var rlpollList: RelativeLayout

    /**
     * Inflates the given layout without a parent and appends it to the base layout's main_frame,
     * so its child views are only findable after this runs.
     */
    private fun setXmlContentView(tabsTabLayout: Int) {
        val rootView = LayoutInflater.from(this).inflate(tabsTabLayout, null)
        val parent_layout = findViewById<View>(R.id.main_frame) as FrameLayout
        parent_layout.addView(rootView)
    }

    /**
     * The base layout has to supply main_frame for setXmlContentView to attach the poll screen.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before init, which looks up views that exist only in the inflated poll layout.
        setXmlContentView(R.layout.activity_polls)
        context = this@PollsActivity
        // Runs before init and onResume, so the property id from the intent takes priority over
        // the stored one in apiGetPolls.
        loadBundle()
        setupToolbar()
        init()
    }

    private fun loadBundle() {
        try {
            if (intent.hasExtra(AppConstants.dashboard)) {
                isDashboard = true
            }

            if (intent.hasExtra(AppConstants.PROPERTYID)) {
                // If the extra is present but not a string, getStringExtra gives null and the !!
                // throws; the catch leaves the id empty, so the stored id is used later.
                selectedPropertyId = intent.getStringExtra(AppConstants.PROPERTYID)!!
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        txt_name_toolbar.text = getString(R.string.polls)
    }

    fun init() {
        pHelper = PreferenceHelper(context)
        txtNoData = findViewById(R.id.txtNoData)
        txtNoData.text = getString(R.string.no_poll)
        llNoData = findViewById(R.id.llNoData)
        rvPollList = findViewById(R.id.rvPollList)
        rlpollList = findViewById(R.id.rlpollList)
        btnAddPoll = findViewById(R.id.btnAddPoll)
        btnAddPoll.setOnClickListener(this)
        arrPollList = ArrayList()
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvPollList.layoutManager = manager

        // The !! throws if no role is stored; this is outside any try, so onCreate fails in that
        // case.
        userType = pHelper.role!!

        manageAddPollVisibility()
    }

    /**
     * Students never see the button. For other roles it is hidden first and shown only when the
     * stored verified-user JSON parses and its permission value contains the add-poll permission.
     * With empty or missing permissions it stays hidden.
     */
    private fun manageAddPollVisibility() {
        if (userType == AppConstants.STUDENT) {
            btnAddPoll.visibility = View.GONE
        } else {
            try {
                btnAddPoll.setVisibility(View.GONE)
                val verifiedData: String? = PreferenceHelper(cntext!!).verifiedData
                // Starts as an empty Data, so a missing or unparsable JSON string falls through to
                // the permission check, which then sees no permissions.
                var data: OtpVerifyResponse.Data = OtpVerifyResponse.Data()
                try {
                    if (!verifiedData.isNullOrEmpty()) {
                        data = Gson().fromJson(verifiedData, OtpVerifyResponse.Data::class.java)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val pemission = data.pemission
                if (!pemission.isNullOrEmpty()) {
                    if (pemission.contains(AppConstants.PERMISSION_ADD_POLL)) {
                        btnAddPoll.setVisibility(View.VISIBLE)

                        // Defaults to the staff tag; a role that is neither OWNER nor STAFF keeps
                        // that tag with empty showcase text.
                        var showcaseTag = AppConstants.SHOWCASE_STAFF_ADD_POLLS
                        var showcaseText = ""
                        if (userType == AppConstants.OWNER) {
                            showcaseTag = AppConstants.SHOWCASE_OWNER_ADD_POLLS
                            showcaseText = getString(R.string.showcase_owner_add_poll)
                        } else if (userType == AppConstants.STAFF) {
                            showcaseTag = AppConstants.SHOWCASE_STAFF_ADD_POLLS
                            showcaseText = getString(R.string.showcase_staff_add_poll)
                        }

                        Utility.displayRectangleShowCaseView(
                            this,
                            btnAddPoll,
                            showcaseTag,
                            showcaseText, "", true, true,
                            100
                        )

                    } else {
                        btnAddPoll.setVisibility(View.GONE)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * v!! throws if called with a null view. An unregistered user (flag "0") gets the stored owner
     * error message instead of the add screen.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.btnAddPoll) {

            if (pHelper.isRegisteredField == "0") {
                Utility.showErrorDialog(context, pHelper.errorMessageForOwner!!)
            } else {
                val intent: Intent = Intent(context, AddPollActivity::class.java)
                if (isDashboard) {
                    intent.putExtra(AppConstants.dashboard, "1")
                }
                startActivity(intent)
            }
        }
    }

    /**
     * Runs after onCreate and again each time the screen returns, for example after
     * AddPollActivity closes, so the list is refreshed each time. A student whose pay flag is "1"
     * gets the payment dialog and no fetch at all.
     */
    override fun onResume() {
        super.onResume()
        if (userType == AppConstants.STUDENT) {
            if (pHelper.payFromAppKey == "1") {
                sendFeesScreen(context.getString(R.string.please_pay_first))
            } else {
                apiGetPolls()
            }
        } else {
            apiGetPolls()
        }

        // Button visibility and its showcase are recomputed on every resume, not only in init.
        manageAddPollVisibility()
    }

    fun sendFeesScreen(msg: String?) {
        Utility.showPositiveNegativeDialog(
            context,
            msg!!,
            getString(R.string.pay),
            getString(R.string.not_now),
            AppConstants.SweetAlertDialogAction.PAY_FEES_FIRST,
            this
        )
    }

    /**
     * Shows the empty view when the list has no items and the RecyclerView otherwise; with 0 polls
     * only llNoData is visible.
     */
    fun setNoDataLayout() {
        if (arrPollList.size == 0) {
            llNoData.visibility = View.VISIBLE
            rvPollList.visibility = View.GONE
        } else {
            llNoData.visibility = View.GONE
            rvPollList.visibility = View.VISIBLE
        }
    }

    /**
     * The name picks the action. For a rating, tabName carries the rating and position is passed
     * as the poll id, not as a list index. For delete and vote, position indexes arrPollList, and
     * for a vote tabName is the chosen option id.
     */
    override fun onItemClick(name: String, tabName: String, position: Int) {
        if (name.equals(AppConstants.IS_FROM_RATING))
            apiGiveRate(tabName, position.toString())
        else if (name.equals(AppConstants.DELETE))
            apiDeletePoll(arrPollList.get(position).id.toString())
        else
            apiGiveVote(arrPollList.get(position).id.toString(), tabName)

    }

    /**
     * Fills an empty property id from preferences; if that value is null the !! throws and the
     * catch silently skips the fetch. When ApiInterface.create returns null, nothing is sent and
     * the current list stays on screen.
     */
    private fun apiGetPolls() {
        try {
            val apiService: ApiInterface? = ApiInterface.create(context)
            if (apiService != null) {
                if (selectedPropertyId.equals("")) {
                    selectedPropertyId = pHelper.propertyId!!
                }

                val gson = Gson()
                val signUpParams = HashMap<String, String>()
                signUpParams[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call = apiService.getPollsMulti(signUpParams)
                Log.d(
                    "REQUEST",
                    gson.toJson(signUpParams)
                )
                // The request goes through ApiParser, which delivers the result to
                // getPollsApiCallback; nothing after this line waits for the response.
                ApiParser(context).callApiRequest(call, false, getPollsApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null response is ignored. The body is round-tripped through Gson into
     * GetPollResponseMulti. If any of the three poll lists is null, its !! throws inside the try;
     * the partly built list is then neither shown nor given to the adapter, although arrPollList
     * already holds it.
     */
    val getPollsApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, res: Response<Any>?) {
            if (res != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(res.body()!!))
                    val response = gson.fromJson(gson.toJson(res.body()!!), GetPollResponseMulti::class.java)
                    when {
                        response.code == AppConstants.successCode -> {
                            // Starts from an empty list each time, so repeated fetches never
                            // duplicate polls.
                            arrPollList = ArrayList()
                            for (i in response.data!!.active_poll!!.indices) {
                                // Polls with null options are skipped. For example, 2 active polls
                                // (one with null options), 1 recently ended poll and 0 ended polls
                                // give 2 items.
                                if (response.data!!.active_poll!![i].options != null) {
                                    val pollData = PollData()
                                    pollData.id = response.data!!.active_poll!![i].id
                                    pollData.user_id = response.data!!.active_poll!![i].user_id
                                    // poll_name carries the section label for each item; active
                                    // polls get no result copied, unlike the two ended groups
                                    // below.
                                    pollData.poll_name = AppConstants.ACTIVE_POLL
                                    pollData.subject = response.data!!.active_poll!![i].subject
                                    pollData.options = response.data!!.active_poll!![i].options
                                    pollData.selected_option_id =
                                        response.data!!.active_poll!![i].selected_option_id
                                    pollData.rating_by_person =
                                        response.data!!.active_poll!![i].rating_by_person
                                    arrPollList.add(pollData)
                                }
                            }

                            for (i in response.data!!.recently_ended_poll!!.indices) {
                                if (response.data!!.recently_ended_poll!![i].options != null) {
                                    val pollData = PollData()
                                    pollData.id = response.data!!.recently_ended_poll!![i].id
                                    pollData.user_id = response.data!!.recently_ended_poll!![i].user_id
                                    pollData.poll_name = AppConstants.RECENTLY_ENDED_POLL
                                    pollData.subject = response.data!!.recently_ended_poll!![i].subject
                                    pollData.options = response.data!!.recently_ended_poll!![i].options
                                    pollData.result = response.data!!.recently_ended_poll!![i].result
                                    pollData.selected_option_id =
                                        response.data!!.recently_ended_poll!![i].selected_option_id
                                    pollData.rating_by_person =
                                        response.data!!.recently_ended_poll!![i].rating_by_person
                                    arrPollList.add(pollData)
                                }
                            }

                            for (i in response.data!!.ended_poll!!.indices) {
                                if (response.data!!.ended_poll!![i].options != null) {
                                    val pollData = PollData()
                                    pollData.id = response.data!!.ended_poll!![i].id
                                    pollData.user_id = response.data!!.ended_poll!![i].user_id
                                    pollData.poll_name = AppConstants.ENDED_POLL
                                    pollData.subject = response.data!!.ended_poll!![i].subject
                                    pollData.options = response.data!!.ended_poll!![i].options
                                    pollData.result = response.data!!.ended_poll!![i].result
                                    pollData.selected_option_id =
                                        response.data!!.ended_poll!![i].selected_option_id
                                    pollData.rating_by_person =
                                        response.data!!.ended_poll!![i].rating_by_person
                                    arrPollList.add(pollData)
                                }
                            }
                            // A new adapter is built on every successful fetch rather than
                            // updating the old one, and it is handed this activity so item clicks
                            // reach onItemClick.
                            pollListAdapter = PollListAdapter(context, arrPollList, this@PollsActivity)
                            rvPollList.adapter = pollListAdapter
                            setNoDataLayout()
                        }
                        else -> {
                            // Owners, and staff as read from the base preference helper, get the
                            // server message as an error. Students instead get the hostel dialog,
                            // whose button reads continue when no hostel is selected and change
                            // otherwise. Other roles see no message.
                            if (userType == AppConstants.OWNER || (preferenceHelper.role != null && preferenceHelper.role == AppConstants.STAFF)) {
                                Utility.showErrorDialog(context, response.msg!!)
                            }else if(userType==AppConstants.STUDENT) {
                                if(pHelper.selectedHostel == ""){
                                    sendHostel(response.msg, getString(R.string.continues))
                                }else {
                                    sendHostel(response.msg, getString(R.string.change))
                                }
                            }

                            // arrPollList is not cleared on failure, so this shows whatever the
                            // previous successful fetch left, or the empty view if nothing was
                            // loaded.
                            setNoDataLayout()
                        }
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
     * Choosing the positive button comes back to PositiveButtonClick with HOSTEL_LIST, which opens
     * the hostel list.
     */
    fun sendHostel(msg: String?, buttonText: String?) {
        Utility.showPositiveNegativeDialog(
            context,
            msg!!,
            buttonText!!,
            getString(R.string.not_now),
            AppConstants.SweetAlertDialogAction.HOSTEL_LIST,
            this
        )
    }

    /**
     * Sends the poll id, the chosen option id and the current property id; the !! throws on a null
     * poll id, and the catch swallows it.
     */
    private fun apiGiveVote(pollId: String?, pollOptionId: String) {
        try {
            val apiService: ApiInterface? = ApiInterface.create(context)
            if (apiService != null) {
                val gson = Gson()
                val signUpParams = HashMap<String, String>()
                signUpParams[AppConstants.POLL_ID] = pollId!!
                signUpParams[AppConstants.POLL_OPTION_ID] = pollOptionId
                signUpParams[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call = apiService.addPollVote(signUpParams)
                Log.d(
                    "REQUEST",
                    gson.toJson(signUpParams)
                )
                ApiParser(context).callApiRequest(call, false, giveVoteApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On success the dashboard broadcast is sent before the re-fetch, so the list shows the
     * recorded vote; a failure code shows the server message in a dialog.
     */
    val giveVoteApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, res: Response<Any>?) {
            if (res != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(res.body()!!))
                    val response = gson.fromJson(gson.toJson(res.body()!!), GiveVoteResponse::class.java)
                    when {
                        response.code == AppConstants.successCode -> {
                            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                            apiGetPolls()
                        }
                        else -> {
                            Utility.showDialog(context, response.msg!!)
                        }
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
     * The parameter order is rating first, then poll id, matching how onItemClick passes tabName
     * and position.
     */
    private fun apiGiveRate(rating: String, pollId: String?) {
        try {
            val apiService: ApiInterface? = ApiInterface.create(context)
            if (apiService != null) {
                val gson = Gson()
                val signUpParams = HashMap<String, String>()
                signUpParams[AppConstants.POLL_ID] = pollId!!
                signUpParams[AppConstants.RATING] = rating
                signUpParams[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call = apiService.ratePoll(signUpParams)
                Log.d(
                    "REQUEST",
                    gson.toJson(signUpParams)
                )
                ApiParser(context).callApiRequest(call, false, giveRateApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both outcomes show the server message; unlike a vote, a successful rating does not re-fetch
     * the list.
     */
    val giveRateApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, res: Response<Any>?) {
            if (res != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(res.body()!!))
                    val response = gson.fromJson(gson.toJson(res.body()!!), GiveVoteResponse::class.java)
                    when {
                        response.code == AppConstants.successCode -> {
                            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                            Utility.showDialog(context, response.msg!!)
                        }
                        else -> {
                            Utility.showDialog(context, response.msg!!)
                        }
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
     * Sends only the poll id and the property id; the confirmation, if any, happens before
     * onItemClick is called.
     */
    private fun apiDeletePoll(pollId: String?) {
        try {
            val apiService: ApiInterface? = ApiInterface.create(context)
            if (apiService != null) {
                val gson = Gson()
                val signUpParams = HashMap<String, String>()
                signUpParams[AppConstants.POLL_ID] = pollId!!
                signUpParams[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call = apiService.deletePoll(signUpParams)
                Log.d(
                    "REQUEST",
                    gson.toJson(signUpParams)
                )
                ApiParser(context).callApiRequest(call, false, deletePollCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Success broadcasts and re-fetches so the deleted poll disappears; a failure code is ignored
     * without any message.
     */
    val deletePollCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, res: Response<Any>?) {
            if (res != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(res.body()!!))
                    val response = gson.fromJson(gson.toJson(res.body()!!), CommonResponse::class.java)
                    when {
                        response.code == AppConstants.successCode -> {
                            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                            apiGetPolls()
                        }
                        else -> {
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Transport failures show the throwable's message, or its string form when the message is
        // null, as a toast.
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())

        }
    }

    /**
     * HOSTEL_LIST opens the hostel list with the profile extra set to AMOUNT_SET, LOGOUT calls
     * logoutApi and PAY_FEES_FIRST opens PayActivity; any other action does nothing.
     */
    override fun PositiveButtonClick(action: String) {
        if(action == AppConstants.SweetAlertDialogAction.HOSTEL_LIST) {
            try {
                var intent: Intent = Intent(context, HostelListActivity::class.java)
                intent.putExtra(AppConstants.IS_FROM_PROFILE, AppConstants.AMOUNT_SET)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (action == AppConstants.SweetAlertDialogAction.LOGOUT) {
            try {
                logoutApi()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        } else if (action == AppConstants.SweetAlertDialogAction.PAY_FEES_FIRST) {
            try {
                startActivity(Intent(context, PayActivity::class.java))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

}
