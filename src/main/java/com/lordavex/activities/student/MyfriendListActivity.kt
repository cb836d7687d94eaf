/*
 * Shows the user's friends as a paged, searchable list and opens a chat when a row is tapped.
 * onCreate puts the layout inside the base frame, then init wires the views, the adapter over
 * friendList, the search listeners, an endless-scroll listener and two broadcast receivers, and
 * fetches page 1. Every fetch goes through friendListApi, which sends pageNo, limit and the
 * current search text; friendListCallback appends the returned rows and switches between the list
 * and the empty state. The cleared search, the search key and the refresh broadcast each reset
 * pageNo to 1, clear the list and re-enable paging before fetching, while scrolling only advances
 * pageNo.
 */
package com.lordavex.activities.student

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lordavex.MyApplication
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.adapter.FriendListAdapter
import com.lordavex.classes.EndlessRecyclerViewScrollListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.MyFriendListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.util.Locale

import retrofit2.Call
import retrofit2.Response

/**
 * Handles its own cancel-icon clicks, list-row taps through SingleItemClick, and dialog positive
 * buttons through PositiveButtonClick.
 */
class MyfriendListActivity : BaseActivity(), View.OnClickListener, SingleItemClick {
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    lateinit var rvFreindList: RecyclerView
    lateinit var rvsearch: RelativeLayout
    lateinit var llNoData: LinearLayout
    lateinit var imgCancel: ImageView
    lateinit var edtSearch: EditText
    lateinit var view: View
    lateinit var txt_name_toolbar: TextView
    lateinit var context: Context
    lateinit var txtNoData: TextView
    lateinit var friendListAdapter: FriendListAdapter
    /**
     * Handed to the adapter in init; code here changes it in place and then calls the adapter's
     * notify methods, so the adapter needs no new list.
     */
    lateinit var friendList: ArrayList<MyFriendListResponse.Data>
    lateinit var pHelper: PreferenceHelper
    /**
     * Role read from PreferenceHelper in init; on an error response it decides between the plain
     * error dialog and the hostel dialog.
     */
    var userType = 0
    /**
     * False until the first successful response, which is the only one that also sets the divider
     * and search bar visibility.
     */
    var isFirst = false
    /**
     * 1-based page index; reset to 1 whenever the list is rebuilt and incremented only by the
     * scroll listener.
     */
    var pageNo = 1
    var limit = 10
    var totalCount = 0
    private var visibleThreshold = 2
    /**
     * Cleared when a page returns fewer than 10 rows, so onLoadMore stops requesting more; every
     * reset sets it back to true.
     */
    private var isLoadMore = true
    /**
     * Index of the last tapped row, which brReceiver updates when a conversation id arrives.
     */
    var currentPosition = 0
    /**
     * main_frame must already be in the content view, so this runs after super.onCreate; otherwise
     * the lookup and cast fail.
     */
    private fun setXmlContentView(tabsTabLayout: Int) {
        val inflate: View = LayoutInflater.from(this).inflate(tabsTabLayout, null)
        (findViewById<View>(R.id.main_frame).findViewById<View>(R.id.main_frame) as FrameLayout).addView(inflate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_myfriend_list)
        // context must be set before init, because PreferenceHelper and the adapter are built from
        // it.
        context = this
        setupToolbar()
        init()
    }

    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        txt_name_toolbar.text = getString(R.string.my_friends)
    }

    /**
     * Emptying the text fires afterTextChanged, which hides the icon and keyboard and reloads the
     * unfiltered list through setFullData.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgCancel -> edtSearch.setText("")
        }
    }

    /**
     * Resets paging and clears the rows before fetching, so the new page 1 replaces the old rows
     * instead of being added to them.
     */
    fun setFullData() {
        limit = 10
        pageNo = 1
        friendList!!.clear()
        imgCancel.visibility = View.GONE
        isLoadMore = true
        friendListApi()
    }

    /**
     * The first fetch at the end of the view setup runs before the text listeners are attached, so
     * it sends an empty search string.
     */
    fun init() {
        pHelper = PreferenceHelper(context)
        userType = pHelper?.role!!
        txtNoData = findViewById(R.id.txtNoData)
        txtNoData.setText(getString(R.string.no_data_friend))
        llNoData = findViewById(R.id.llNoData)
        rvFreindList = findViewById(R.id.rvFreindList)
        edtSearch = findViewById(R.id.edtSearch)
        rvsearch = findViewById(R.id.rvsearch)
        view = findViewById(R.id.view)
        imgCancel = findViewById(R.id.imgCancel)
        llNoData = findViewById(R.id.llNoData)
        friendList = ArrayList()
        val linearVertical = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvFreindList.layoutManager = linearVertical
        friendListAdapter = FriendListAdapter(context, friendList, this)
        rvFreindList.adapter = friendListAdapter
        imgCancel.setOnClickListener(this)
        friendListApi()

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            // Only an emptied field triggers a reload; typing just shows the cancel icon, and the
            // search is sent when the keyboard search key is pressed.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().length == 0) {
                    imgCancel.visibility = View.GONE
                    Utility.hideSoftKeyBoard(context, edtSearch)
                    setFullData()
                } else {
                    imgCancel.visibility = View.VISIBLE
                }
            }
        })

        edtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Restarts from page 1 with the current search text; returning true marks the
                // action handled, and other actions fall through to the default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNo = 1
                    limit = 10
                    friendList!!.clear()
                    isLoadMore = true
                    friendListApi()
                    return true;
                }
                return false;
            }
        })

        // Example: page 1 returns 10 rows, so isLoadMore stays true; scrolling near the end sets
        // pageNo to 2, and if that page returns 4 rows isLoadMore turns false and page 3 is never
        // requested.
        scrollListener = object : EndlessRecyclerViewScrollListener(linearVertical, visibleThreshold) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (isLoadMore) {
                    pageNo++
                    friendListApi()
                }
            }
        }
        rvFreindList!!.addOnScrollListener(scrollListener)
        // Both receivers are non-exported and are unregistered in onDestroy.
        ContextCompat.registerReceiver(
            this,
            brReceiver,
            IntentFilter("action_conversation"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            brReceiverRefreshList,
            IntentFilter("action_refresh_list"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Records the tapped index for brReceiver, sets the row's unread count to "0" and redraws the
     * row, then opens MyFriendChatActivity with the conversation id, name, image, friend id and a
     * dashboard value of "2". Any exception, such as a stale index, is only printed.
     */
    override fun onItemClick(tabName: String, position: Int) {
        try {
            currentPosition = position
            if (!(friendList[position].unread_count == "0" && friendList[position].unread_count.isNullOrEmpty())) {
                friendList[position].unread_count = "0"
                friendListAdapter.notifyItemChanged(position)
            }
            var intent = Intent(context, MyFriendChatActivity::class.java)
            intent.putExtra(AppConstants.CONVERSATIONID, friendList[position].conversationId.toString() + "")
            intent.putExtra(AppConstants.USERNAME, friendList[position].full_name)
            intent.putExtra(AppConstants.USERIMAGE, friendList[position].profile_image)
            intent.putExtra(AppConstants.FRIENDID, friendList[position].person_id.toString() + "")
            intent.putExtra(AppConstants.dashboard, "2")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun filter(text: String) {
        val filteredList =
            java.util.ArrayList<MyFriendListResponse.Data>()


        if (text.length != 0) {
            for (i in friendList.indices) {
                if (friendList[i].full_name!!.lowercase(Locale.getDefault())
                        .contains(text.lowercase(
                                Locale.getDefault()
                            ))
                ) {
                    filteredList.add(friendList[i])
                }
            }
        } else {
            filteredList.clear()
            filteredList.addAll(friendList)
        }
        friendListAdapter.filterList(filteredList)
    }

    /**
     * Builds the request from page number, limit, the current search text and the stored property
     * id. If ApiInterface.create returns null, nothing is sent. A null property id throws at the
     * !!, and the exception is printed without sending a request.
     */
    private fun friendListApi() {
        try {
            val apiService = ApiInterface.create(this)
            if (apiService != null) {
                val gson = Gson()
                val request: HashMap<String, String> = HashMap()
                request[AppConstants.PAGE_NO] = pageNo.toString() + ""
                request[AppConstants.LIMIT] = limit.toString() + ""
                request[AppConstants.SEARCHSTRING] = edtSearch.text.toString()
                request[AppConstants.PROPERTY_ID] = pHelper.propertyId!!
                val call = apiService.getFriendListApi(request)
                Log.d("REQUEST", gson.toJson(request))
                val apiParser = ApiParser(this)
                apiParser.callApiRequest(call, false, friendListCallback, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns the untyped body into MyFriendListResponse by serialising it with Gson and parsing it
     * back; any parse or null failure is caught and printed.
     */
    val friendListCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", "" + Gson().toJson(response.body()!!))
                    val responseData =
                        Gson().fromJson(Gson().toJson(response.body()!!), MyFriendListResponse::class.java)
                    if (responseData.code.equals(AppConstants.successCode)) {

                        // The fixed 10 matches limit. Example: a page of 7 rows marks it as the
                        // last page.
                        if (responseData.data!!.size < 10) {
                            isLoadMore = false
                        }
                        friendList!!.addAll(responseData.data!!)
                        friendListAdapter.notifyDataSetChanged()
                        // On the first load an empty result also hides the divider and the search
                        // bar; later loads toggle only the list and the empty state, so the search
                        // bar stays visible when a search finds nothing.
                        if(!isFirst){
                            if (friendList.size == 0) {
                                llNoData.visibility = View.VISIBLE
                                rvFreindList.visibility = View.GONE
                                view.visibility=View.GONE
                                rvsearch.visibility=View.GONE
                            } else {
                                llNoData.visibility = View.GONE
                                rvFreindList.visibility = View.VISIBLE
                                view.visibility=View.VISIBLE
                                rvsearch.visibility=View.VISIBLE
                            }
                            isFirst=true
                        }

                        if (friendList.size == 0) {
                            llNoData.visibility = View.VISIBLE
                            rvFreindList.visibility = View.GONE

                        } else {
                            llNoData.visibility = View.GONE
                            rvFreindList.visibility = View.VISIBLE

                        }
                    } else {
                        if (friendList.size == 0) {
                            llNoData.visibility = View.VISIBLE
                            rvFreindList.visibility = View.GONE
                            rvsearch.visibility=View.GONE
                        } else {
                            llNoData.visibility = View.GONE
                            rvFreindList.visibility = View.VISIBLE
                            rvsearch.visibility=View.VISIBLE
                        }
                        if (userType == AppConstants.OWNER || preferenceHelper.role != null && preferenceHelper.role == AppConstants.STAFF) {
                            Utility.showErrorDialog(
                                this@MyfriendListActivity,
                                (responseData.msg)!!
                            )

                        } else if (userType == AppConstants.STUDENT) {

                            // Without a selected hostel the positive button reads "continue",
                            // otherwise "change".
                            if (pHelper.selectedHostel == "") {
                                sendHostel(responseData.msg, getString(R.string.continues))

                            } else {
                                sendHostel(responseData.msg, getString(R.string.change))

                            }

                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Uses the application context for the toast and falls back to the throwable's string when
        // it has no message.
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(
                MyApplication.context,
                t.message ?: t.toString()
            )
        }
    }
    /**
     * Stores the broadcast conversation id on the last tapped row, so the next tap on that row
     * passes the new id to the chat screen.
     */
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            try {
                if (intent.hasExtra(AppConstants.CONVERSATIONID)) {
                    friendList[currentPosition].conversationId =
                        intent.getStringExtra(AppConstants.CONVERSATIONID)
                    friendListAdapter.notifyItemChanged(currentPosition)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Rebuilds the list from page 1 with whatever search text is in the field, the same reset the
     * search key performs.
     */
    var brReceiverRefreshList: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action == "action_refresh_list") {
                    pageNo = 1
                    limit = 10
                    friendList!!.clear()
                    isLoadMore = true
                    friendListApi()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Tags the dialog with HOSTEL_LIST, which PositiveButtonClick routes to HostelListActivity. A
     * null message throws at the !!, and the try block around the call in onResponse catches it.
     */
    fun sendHostel(msg: String?, buttonText: String?) {
        Utility.showPositiveNegativeDialog(
            context!!,
            msg!!,
            buttonText!!,
            getString(R.string.not_now),
            AppConstants.SweetAlertDialogAction.HOSTEL_LIST,
            this@MyfriendListActivity
        )
    }
    /**
     * The base layout that provides main_frame, into which setXmlContentView adds this screen's
     * layout.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

    /**
     * Exceptions are caught, for example when a receiver was never registered because init failed
     * before registering it, so super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(brReceiver)
            unregisterReceiver(brReceiverRefreshList)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * MY_FRIEND_LIST and HOSTEL_LIST both open HostelListActivity with the same extra; LOGOUT
     * calls logoutApi.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == AppConstants.SweetAlertDialogAction.MY_FRIEND_LIST) {
            try {
                val intent = Intent(context, HostelListActivity::class.java)
                intent.putExtra(AppConstants.IS_FROM_PROFILE, AppConstants.AMOUNT_SET)
                startActivity(intent)

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        } else if (action == AppConstants.SweetAlertDialogAction.LOGOUT) {
            try {
                logoutApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        else  if (action.equals(AppConstants.SweetAlertDialogAction.HOSTEL_LIST)) {
            try {
                val intent = Intent(context, HostelListActivity::class.java)
                intent.putExtra(AppConstants.IS_FROM_PROFILE, AppConstants.AMOUNT_SET)
                startActivity(intent)

            }catch (e:java.lang.Exception){e.printStackTrace()
            }
        }
    }
}
