/*
 * Shows a paged chat conversation with one friend and lets the user send and delete messages. Each
 * page of history is fetched from the server and appended to chatList, with date header rows (type
 * 2) inserted between days. dateList records which days already have a header. The RecyclerView
 * lays items out in reverse, so index 0 is the newest row at the bottom: new, sent and broadcast
 * messages are inserted at 0, and older pages are appended at the end. The broadcast receiver is
 * registered in init and unregistered in onDestroy.
 */
package com.lordavex.activities.student

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.lordavex.MyApplication
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.adapter.FriendChatAdapter
import com.lordavex.classes.EndlessRecyclerViewScrollListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.ChatHistoryResponse
import com.lordavex.model.response.ChatMessageData
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.SendChatMessageResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import retrofit2.Call
import retrofit2.Response

class MyFriendChatActivity : AppCompatActivity(), View.OnClickListener, SingleItemClick {
    lateinit var imgSend: ImageView
    lateinit var edtText: EditText
    lateinit var rvFreindchatList: RecyclerView
    /**
     * Day strings, as produced by Utility.convertDate, that already have a header row or are
     * counted as handled; this keeps each day from getting a second header when pages are merged
     * or messages are sent.
     */
    val dateList = ArrayList<String>()
    /**
     * Empty until an intent extra or the first successful send supplies it; the send callback uses
     * the empty value to detect a brand-new conversation.
     */
    var conversationid: String = ""
    var userImage: String = ""
    var userName: String = ""
    var friendId: String = ""
    var isFirstTime: Boolean = true
    // Store a member variable for the listener
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Page requested by conversionApi; it starts at 1 and rises by one for each load-more trigger.
     */
    var pageNo = 1
    /**
     * Page size sent to the server; the history callback separately compares the page length with
     * a literal 10 to detect the last page.
     */
    var limit = 10
    private var visibleThreshold = 2
    /**
     * Turned off once a page returns fewer than 10 messages, after which scrolling no longer
     * requests pages.
     */
    private var isLoadMore = true
    lateinit var textview_title: TextView
    lateinit var image_back: ImageView
    lateinit var image_back2: ImageView
    lateinit var profile_image: ImageView
    lateinit var chatListAdapter: FriendChatAdapter
    var totalCount = 0
    /**
     * Holds message rows and date header rows (type 2) in one list, newest first; the adapter
     * reads it directly, so every change is followed by a notifyDataSetChanged.
     */
    lateinit var chatList: ArrayList<ChatMessageData>
    lateinit var context: Context
    lateinit var pref: PreferenceHelper
    lateinit var llNoData: LinearLayout
    lateinit var txtNoData: TextView
    /**
     * Set just before a send request and cleared in both callbacks, so a second tap on send is
     * ignored while one request is in flight.
     */
    private var isSending = false

    /**
     * setToolbar must run before init, because the history callback writes into profile_image and
     * textview_title; loadbundle must run before init so that the first request carries the
     * conversation id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_friend_chat)
        setToolbar()
        loadbundle()
        init()
    }

    fun loadbundle() {
        try {
            if (intent.hasExtra(AppConstants.CONVERSATIONID)) {
                // If any of these extras is missing, the non-null assertion throws and the catch
                // stops the copy, leaving that field and those after it at their defaults.
                conversationid = intent.getStringExtra(AppConstants.CONVERSATIONID)!!
                userImage = intent.getStringExtra(AppConstants.USERIMAGE)!!
                userName = intent.getStringExtra(AppConstants.USERNAME)!!
                friendId = intent.getStringExtra(AppConstants.FRIENDID)!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds views, wires the list and its paging, makes the first history request and registers
     * the receiver; it is called once, from onCreate.
     */
    fun init() {
        context = this
        pref = PreferenceHelper(context)
        rvFreindchatList = findViewById(R.id.rvChat)
        edtText = findViewById(R.id.edtText)
        imgSend = findViewById(R.id.imgSend)
        llNoData = findViewById(R.id.llNoData)
        txtNoData = findViewById(R.id.txtNoData)
        txtNoData.text = getString(R.string.no_data_chat)

        chatList = ArrayList()
        // reverseLayout is true, so index 0 is drawn at the bottom and higher indices appear above
        // it; all insert positions in this class depend on this.
        val linearVertical = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        imgSend.setOnClickListener(this)
        rvFreindchatList.layoutManager = linearVertical
        chatListAdapter = FriendChatAdapter(context, chatList, this)
        rvFreindchatList.adapter = chatListAdapter
        // The listener's own page argument is ignored; paging is driven by pageNo and stops when
        // isLoadMore is false.
        scrollListener = object : EndlessRecyclerViewScrollListener(linearVertical, visibleThreshold) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (isLoadMore) {
                    pageNo += 1
                    conversionApi()
                }
            }
        }
        rvFreindchatList.addOnScrollListener(scrollListener!!)

        // Tapping or focusing the input clears is_selected on every row and redraws, which drops
        // any row selection made through the adapter.
        edtText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                for (data in chatList) {
                    data.is_selected = false
                }
                chatListAdapter.notifyDataSetChanged()
            }
        })
        edtText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    for (data in chatList) {
                        data.is_selected = false
                    }
                    chatListAdapter.notifyDataSetChanged()
                }
            }
        }
        // Fetches page 1; the receiver is registered after this call.
        conversionApi()
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from this app.
        ContextCompat.registerReceiver(this, brReceiver, IntentFilter("action_refresh_list"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        profile_image = findViewById(R.id.profile_image)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener(this)
        image_back2.visibility = View.GONE
        profile_image.visibility = View.VISIBLE
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.image_back -> {
                finish()
            }
            R.id.imgSend -> {
                // Blank input, or a send still in flight, does nothing.
                if (edtText.text.isNotEmpty() && !isSending) {
                    sendChatApi()
                }
            }
        }
    }

    /**
     * Called by FriendChatAdapter; position is an index into chatList at the time of the tap.
     */
    override fun onItemClick(tabName: String, position: Int) {
        if (tabName == AppConstants.DELETE) {
            deleteChatMessageApi(position)
        }
    }

    /**
     * Requests one page of history for conversationid at pageNo; the result is handled by
     * friendListCallback. A missing propertyId throws and is caught, so no request is made.
     */
    private fun conversionApi() {
        try {
            val apiInterface = ApiInterface.Factory.create(this)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.CONVERSATIONID] = conversationid
                map[AppConstants.PAGE_NO] = pageNo.toString()
                map[AppConstants.LIMIT] = limit.toString()
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val getProfile = apiInterface.getConversionListApi(map)
                Log.d("REQUEST", gson.toJson(map))
                val dataParser = ApiParser(this)
                dataParser.callApiRequest(getProfile, false, friendListCallback, null)
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Merges one history page into chatList and fills in the toolbar; it also runs for every later
     * page.
     */
    val friendListCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    // The body is turned back into JSON and parsed again so that the untyped body
                    // becomes a ChatHistoryResponse.
                    val responseMode = Gson().fromJson(Gson().toJson(response.body()!!), ChatHistoryResponse::class.java)
                    val code = responseMode.code
                    val data = responseMode.data
                    // friendId is taken from the server whenever it is present, even when the code
                    // is not a success.
                    if (data?.friendId != null) {
                        friendId = "${responseMode.data!!.friendId}"
                    }
                    if (code == AppConstants.successCode) {
                        val data = responseMode.data!!
                        // Falls back to the image passed in the intent when the server gives none;
                        // the title falls back to the intent name in the same way.
                        if (data.friendImage.isNullOrEmpty()) {
                            Glide.with(context).load(userImage).apply(RequestOptions().placeholder(R.drawable.user_profile_icon))
                                .into(profile_image)
                        } else {
                            Glide.with(context).load(responseMode.data!!.friendImage).apply(RequestOptions().placeholder(R.drawable.user_profile_icon)).into(profile_image)
                        }

                        if (responseMode.data!!.friendName.isNullOrEmpty()) {
                            textview_title.text = userName
                        } else {
                            textview_title.text = responseMode.data!!.friendName
                        }

                        val history = responseMode.data!!.history
                        // A short page is taken as the last one; for example, with 23 messages,
                        // page 3 returns 3 and paging stops.
                        if (history!!.size < 10)
                            isLoadMore = false

                        val dateListAdd = responseMode.data!!.history

                        chatList.addAll(dateListAdd!!)
                        // Must run after addAll, because it finds each new message's index from
                        // chatList.size minus the page length.
                        addDateToDateMap(responseMode.data!!.history!!)
                        // The oldest day only gets its header once the last page is in, because
                        // until then its group may continue on the next page.
                        if (!isLoadMore && chatList.isNotEmpty()) {
                            val dateListAdd = responseMode.data!!.history
                            addLastDate(dateListAdd!!)
                        }
                        chatListAdapter.notifyDataSetChanged()
                        showDataORNoDataView()
                    } else {
                        // A non-success code shows the server message; nothing is added to the
                        // list.
                        Utility.showDialog(this@MyFriendChatActivity, responseMode.msg!!)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Network failure shows only a toast; pageNo has already been raised for a load-more
            // request.
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }

    /**
     * Sends the typed text, passed through Utility.encodeBase64, to conversationid and friendId;
     * the result is handled by sendChatCallback.
     */
    private fun sendChatApi() {
        try {
            val apiInterface = ApiInterface.Factory.create(this)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.CONVERSATIONID] = conversationid
                map[AppConstants.MESSAGE] = Utility.encodeBase64(edtText.text.toString())
                map[AppConstants.FRIENDID] = friendId
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val getProfile = apiInterface.sendChatApi(map)
                Log.d("REQUEST", gson.toJson(map))
                val dataParser = ApiParser(this)
                // Set only after the request is built, so an exception while building it cannot
                // leave sending blocked.
                isSending = true
                dataParser.callApiRequest(getProfile, false, sendChatCallback, null)
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    val sendChatCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            // Cleared before anything else, so a parse failure below cannot leave sending blocked.
            isSending = false
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseMode = Gson().fromJson(Gson().toJson(response.body()!!), SendChatMessageResponse::class.java)
                    if (responseMode.code == AppConstants.successCode) {
                        edtText.text.clear()
                        val data = responseMode.data?.get(0)
                        // The first message of a new conversation takes its id from the server
                        // reply and announces it with an action_conversation broadcast.
                        if (conversationid == "") {
                            conversationid = "${data?.conversation_id}"
                            val intent = Intent("action_conversation")
                            intent.putExtra(AppConstants.CONVERSATIONID, conversationid)
                            sendBroadcast(intent)

                        }
                        // created_at is asserted non-null, so a reply without data throws here;
                        // the outer catch then skips the list update.
                        val date = Utility.convertDate(data?.created_at!!)!!
                        if (!dateList.contains(date)) {
                            try {
                                Log.e("DateMap", "Key: \$0 -> Value " + date)
                                val dateMsg = ChatMessageData()
                                dateMsg.created_at = date
                                dateMsg.type = 2
                                // The header goes in at 0 first and the message at 0 after it,
                                // which leaves the header at index 1, drawn just above the new
                                // message.
                                chatList.add(0, dateMsg)
                                dateList.add(date)

                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                        chatList.add(0, data!!)
                        chatListAdapter.notifyDataSetChanged()
                        showDataORNoDataView()

                    } else {
                        Utility.showDialog(this@MyFriendChatActivity, responseMode.msg!!)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            isSending = false
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }

    /**
     * Deletes the message at position on the server and, on success, removes it locally along with
     * its day header if it was that day's last message.
     */
    private fun deleteChatMessageApi(position: Int) {
        try {
            val apiInterface = ApiInterface.Factory.create(this)
            if (apiInterface != null) {
                // The row and its dates are captured now, because chatList may change before the
                // reply arrives.
                val deletedRow = chatList[position]
                val messageId = chatList[position].message_id
                // sectionDate matches header rows and dateList entries; deleteDate is the day part
                // used to count the day's rows.
                val sectionDate = if (chatList[position].created_at != null) Utility.convertDate(chatList[position].created_at!!) else null
                val deleteDate = if (chatList[position].created_at != null) Utility.removeTimeFromDate(chatList[position].created_at!!) else null
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.CONVERSATIONID] = conversationid
                map[AppConstants.MESSAGE_ID] = messageId.toString()
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val getProfile = apiInterface.deleteChatMessage(map)
                Log.d("REQUEST", gson.toJson(map))
                val dataParser = ApiParser(this)
                dataParser.callApiRequest(getProfile, false, object : ApiCallback {
                    override fun onResponse(call: Call<Any>, response: Response<Any>?) {
                        if (response != null) {
                            try {
                                Log.e("Response", Gson().toJson(response.body()!!))
                                val responseMode = Gson().fromJson(Gson().toJson(response.body()!!), CommonResponse::class.java)
                                if (responseMode.code == AppConstants.successCode) {
                                    // Count the messages left on the deleted message's day
                                    var chatDateCount = 0
                                    for (i in 0 until chatList.size) {
                                        if (chatList[i].created_at!!.contains(deleteDate!!)) {
                                            chatDateCount++
                                        }
                                    }
                                    // Last message of that day: drop its date header too
                                    if (chatDateCount <= 1) {
                                        // The loop keeps the last match, so if several headers
                                        // contain the day, the highest index, drawn topmost, is
                                        // removed.
                                        var indexToRemove = -1
                                        for (i in 0 until chatList.size) {
                                            // Only header rows (type 2) are candidates; message
                                            // rows of the same day are left alone.
                                            if (chatList[i].created_at!!.contains(sectionDate!!)) {
                                                if (chatList[i].type == 2) {
                                                    indexToRemove = i
                                                }
                                            }
                                        }
                                        // A day may have no header row yet; then only the message
                                        // is removed below.
                                        if (indexToRemove >= 0) chatList.removeAt(indexToRemove)
                                        dateList.remove(sectionDate)
                                    }
                                    // Removal is by identity rather than by the old index, so rows
                                    // inserted or removed since the tap do not shift which row
                                    // goes.
                                    chatList.removeAll { it === deletedRow }
                                    chatListAdapter.notifyDataSetChanged()
                                    showDataORNoDataView()
                                } else {
                                    // A non-success code shows the server message and leaves the
                                    // list unchanged.
                                    Utility.showDialog(context, responseMode.msg!!)
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        Utility.showToast(MyApplication.context, t.message ?: t.toString())
                    }
                }, null)
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds an incoming message pushed elsewhere in the app, but only when it is for the open
     * conversation.
     */
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action == "action_refresh_list") {
                    // Broadcasts for other conversations, or without a message extra, are ignored.
                    if (intent.hasExtra(AppConstants.MESSAGE) && conversationid == intent.getStringExtra(AppConstants.RELATEDID)) {
                        val longNev = intent.getStringExtra(AppConstants.TIME_STAMP)
                        // TIME_STAMP must be a numeric string; a missing or non-numeric value
                        // throws, the catch drops the message, and the list is unchanged.
                        val timeStamp = Utility.convertLongToTime(longNev!!.toLong())

                        val model = ChatMessageData()
                        model.message = intent.getStringExtra(AppConstants.MESSAGE)
                        model.created_at = timeStamp
                        model.conversation_id = intent.getStringExtra(AppConstants.RELATEDID)!!.toInt()

                        // Inserted at the bottom without checking dateList, so no date header is
                        // added for a new day here.
                        chatList.add(0, model)
                        chatListAdapter.notifyDataSetChanged()
                        showDataORNoDataView()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Inserts a header between consecutive page rows whose days differ; the header names the
     * earlier row's day.
     */
    private fun addDateToDateMap(history: ArrayList<ChatMessageData>) {
        try {
            val oldIndex = chatList.size
            val currentPageIndex = history.size
            for (i in 0 until history.size) {
                val date = Utility.convertDate(history[i].created_at!!)!!
                val oldDate = Utility.convertDate(history[0].created_at!!)!!
                // The first day seen in an empty dateList is recorded without a header; its header
                // comes later, from a day change or from addLastDate.
                if (dateList.size == 0) {
                    dateList.add(date)
                }
                if (!(dateList.contains(date))) {
                    try {
                        val dateMsg = ChatMessageData()
                        // The header carries the previous day, the day of the row just before
                        // item i. It goes just before item i, so on the reversed screen it sits
                        // above the group of the day it names.
                        val newKey = (chatList.size - currentPageIndex) + i
                        // newKey is item i's current index, because chatList.size has grown by
                        // each header already inserted. Example: an empty list gets a page of days
                        // A, A, B; at i=2, newKey=(3-3)+2=2, the header reads row 1's day A, and
                        // the list becomes m0, m1, header A, m2.
                        dateMsg.created_at = Utility.convertDate(chatList[newKey - 1].created_at!!)
                        dateMsg.type = 2

                        Log.e("DateMap", "Key: " + newKey + " -> Value " + dateMsg.created_at)
                        // If newKey is 0, reading newKey-1 throws; the inner catch skips both the
                        // header and the dateList entry.
                        chatList.add(newKey, dateMsg)
                        dateList.add(date)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Appends a header for the day of the last (oldest) row, so it is drawn at the very top; with
     * the earlier example, header B is appended after m2.
     */
    private fun addLastDate(history: ArrayList<ChatMessageData>) {
        try {
            val date = Utility.convertDate(chatList[chatList.size - 1].created_at!!)!!
            Log.e("DateMap", "Key: " + chatList.size + " -> Value " + date)
            val dateMsg = ChatMessageData()
            dateMsg.created_at = date
            dateMsg.type = 2
            chatList.add(dateMsg)
            // The header is appended even when the day is already recorded; only the dateList
            // entry is deduplicated.
            if (!(dateList.contains(date))) {
                dateList.add(date)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the no-data view only when chatList is empty; header rows count as content.
     */
    fun showDataORNoDataView() {
        if (chatList.size == 0) {
            llNoData.visibility = View.VISIBLE
            rvFreindchatList.visibility = View.GONE
        } else {
            llNoData.visibility = View.GONE
            rvFreindchatList.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        try {
            // Wrapped in try, so a failed unregister is only logged and super.onDestroy still
            // runs.
            unregisterReceiver(brReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

}
