/*
 * Shows a paged list of notifications for the current property inside the base activity's frame,
 * and opens a screen for a tapped notification. Pages come from the notification list API: the
 * first in init and later ones from the endless scroll listener, which raises pageNo first. Each
 * page is appended to notificationList, which the adapter holds by reference. A tap stores
 * clickedPosition, sends a detail request that marks that row read on success, and opens a screen
 * chosen by notification type and user role. A broadcast with action "action_read_notification"
 * also marks the row at clickedPosition read; the receiver is registered in init and unregistered
 * in onDestroy.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.activities.ExpensesDetailsActivity
import com.lordavex.activities.FeesDetailActivity
import com.lordavex.activities.NotificationDetailActivity
import com.lordavex.activities.OwnerStaffOutPassViewActivity
import com.lordavex.activities.PollsActivity
import com.lordavex.activities.StudentStaffComplainDetailActivity
import com.lordavex.activities.owner.AddStudentActivity
import com.lordavex.activities.owner.ComplaintOwnerDetailsActivity
import com.lordavex.activities.owner.SubscriptionListActivity
import com.lordavex.adapter.NotificationAdapter
import com.lordavex.classes.EndlessRecyclerViewScrollListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.NotificationDetailResponse
import com.lordavex.model.response.NotificationListingResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import retrofit2.Call
import retrofit2.Response

/**
 * The adapter reports row taps back through onItemClick via SingleItemClick; onClick from
 * View.OnClickListener does nothing.
 */
class NotificationActivity : BaseActivity(), View.OnClickListener, SingleItemClick {

    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    lateinit var context: Context
    lateinit var llNoData: LinearLayout
    lateinit var txtNoData: TextView
    lateinit var pref: PreferenceHelper
    lateinit var txt_name_toolbar: TextView
    lateinit var ll_notification: LinearLayout
    lateinit var imgNotification: ImageView
    lateinit var rvNotificationList: RecyclerView
    lateinit var notificationList: ArrayList<NotificationListingResponse.Data>
    lateinit var notificationAdapter: NotificationAdapter
    lateinit var broadcastReceiver: BroadcastReceiver
    /**
     * Index of the last tapped row. The broadcast receiver and the detail callback both use it to
     * mark that row read, so it must index into notificationList when they run.
     */
    var clickedPosition:Int = 0
    /**
     * Starts at 1 and only grows, because onLoadMore raises it before each further request;
     * nothing resets it.
     */
    var pageNo = 1
    var limit = 10
    var totalCount = 0
    /**
     * Passed to EndlessRecyclerViewScrollListener when it is built in init.
     */
    private var visibleThreshold = 2
    /**
     * Cleared once a page returns fewer than 10 rows; after that, onLoadMore stops sending
     * requests.
     */
    private var isLoadMore = true

    /**
     * The base layout supplies the toolbar and main_frame; the notification layout is added into
     * main_frame by setXmlContentView.
     */
    override val layoutId get() = R.layout.activity_base
    override fun onClick(v: View?) {}

    /**
     * Inflates the given layout with no parent and appends it to main_frame, so the notification
     * views can be found only after this runs.
     */
    private fun setXmlContentView(tabsTabLayout: Int) {
        val inflater = LayoutInflater.from(this@NotificationActivity)
        val subView = inflater.inflate(tabsTabLayout, null)
        findViewById<FrameLayout>(R.id.main_frame).addView(subView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setupToolbar and init, which both look up views from the inflated
        // content.
        setXmlContentView(R.layout.activity_notification)
        context = this@NotificationActivity

        setupToolbar()
        init()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * initialise all the views
     */
    fun init() {
        pref = PreferenceHelper(context)
        ll_notification = findViewById(R.id.ll_notification)
        txtNoData = findViewById(R.id.txtNoData)
        txtNoData.setText(getString(R.string.no_data_notification))
        llNoData = findViewById(R.id.llNoData)
        rvNotificationList = findViewById(R.id.rvNotification)

        // The adapter gets this same list object, so appending to it and calling
        // notifyDataSetChanged refreshes the rows.
        notificationList = ArrayList()
        val linearVertical = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvNotificationList.layoutManager = linearVertical
        notificationAdapter = NotificationAdapter(context, notificationList, this@NotificationActivity)
        rvNotificationList.adapter = notificationAdapter

        // The scroll listener decides when to call onLoadMore; the page and count it passes are
        // ignored in favour of this activity's own pageNo.
        scrollListener = object : EndlessRecyclerViewScrollListener(linearVertical, visibleThreshold) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (isLoadMore) {
                    // Raised before the request, so the first scroll-triggered load asks for page
                    // 2.
                    pageNo++
                    getNotificationList_2()
                }
            }
        }
        rvNotificationList.addOnScrollListener(scrollListener)

        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Only the read action changes state; it marks the row at clickedPosition read, as
                // a successful detail response does.
                if (intent!!.action.equals("action_read_notification")) {
                    notificationList[clickedPosition].is_read = "1"
                    notificationAdapter.notifyDataSetChanged()
                }
            }
        }

        // Loads the first page with pageNo 1.
        getNotificationList_2()

        // Paired with unregisterReceiver in onDestroy; the two must stay matched.
        registerReceiver(broadcastReceiver, IntentFilter("action_read_notification"))
    }

    /**
     * setup the toolbar
     */
    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        txt_name_toolbar.text = getString(R.string.notification)
        imgNotification = findViewById(R.id.img_notification)
        // The notification icon from the shared toolbar is hidden on this screen.
        imgNotification.visibility = View.GONE
    }

    /**
     * tabName is not read; position indexes notificationList and is saved for the read-marking
     * code.
     */
    override fun onItemClick(tabName: String, position: Int) {
        clickedPosition = position
        // The detail request always uses the row's id.
        getNotificationDetail(notificationList[position].id.toString())
        val intent:Intent
        // Each branch compares notification_type as a string to a constant, then picks a target by
        // role. For example, an OUTPASS notification for a STUDENT role goes to
        // NotificationDetailActivity with the notification's own id.
        if (notificationList[position].notification_type.toString() == AppConstants.NOTIFICATION_TYPE_POLL) {
            intent = Intent(context, PollsActivity::class.java)
            // type_id is converted to Int here, so a non-numeric type_id throws
            // NumberFormatException.
            intent.putExtra(AppConstants.RELATEDID, notificationList[position].type_id.toString().toInt())
        } else if (notificationList[position].notification_type.toString() == AppConstants.NOTIFICATION_TYPE_OUTPASS) {
            // Owners and staff see the out-pass itself; every other role gets the generic detail
            // screen.
            if (preferenceHelper?.role != null &&
                (preferenceHelper?.role == AppConstants.OWNER || preferenceHelper?.role == AppConstants.STAFF)) {
                intent = Intent(context, OwnerStaffOutPassViewActivity::class.java)
                intent.putExtra(AppConstants.OUTPASS_ID, notificationList[position].type_id.toString().toInt())

            } else {
                intent = Intent(context, NotificationDetailActivity::class.java)
                intent.putExtra(AppConstants.NOTIFICATION_ID, notificationList[position].id.toString())
                // Starts the screen and returns at once, skipping the shared start at the end of
                // the method.
                startActivityForResult(intent, Notification_Read_Code)
                overridePendingTransition(0,0)
                return
            }

        } else if (notificationList[position].notification_type.toString() == AppConstants.NOTIFICATION_TYPE_COMPLAINT) {
            if (preferenceHelper?.role != null &&
                preferenceHelper?.role == AppConstants.OWNER) {
                intent = Intent(context, ComplaintOwnerDetailsActivity::class.java)
                // Complaint screens for both role branches receive type_id as a string.
                intent.putExtra(AppConstants.COMPLAINT_ID, notificationList[position].type_id.toString())

            } else {
                intent = Intent(context, StudentStaffComplainDetailActivity::class.java)
                intent.putExtra(AppConstants.COMPLAINT_ID, notificationList[position].type_id.toString())

            }

        } else if (notificationList[position].notification_type.toString() == AppConstants.NOTIFICATION_TYPE_EXPENSE) {
            if (preferenceHelper?.role != null &&
                preferenceHelper?.role == AppConstants.OWNER) {
                intent = Intent(context, ExpensesDetailsActivity::class.java)
                intent.putExtra(AppConstants.EXPENSE_ID, notificationList[position].type_id.toString())

            } else {
                // Non-owners get the generic screen keyed by the notification id rather than
                // type_id.
                intent = Intent(context, NotificationDetailActivity::class.java)
                intent.putExtra(AppConstants.NOTIFICATION_ID, notificationList[position].id.toString())

            }

        } else if (notificationList[position].notification_type.toString() == AppConstants.NOTIFICATION_TYPE_FEES) {
            if (preferenceHelper?.role != null &&
                (preferenceHelper?.role == AppConstants.OWNER ||  preferenceHelper?.role == AppConstants.STUDENT)) {
                // Owners and students open the fee transaction by type_id; other roles get the
                // generic screen.
                intent = Intent(context, FeesDetailActivity::class.java)
                intent.putExtra(AppConstants.TRANSACTIONID, notificationList[position].type_id.toString())

            } else {
                intent = Intent(context, NotificationDetailActivity::class.java)
                intent.putExtra(AppConstants.NOTIFICATION_ID, notificationList[position].id.toString())
                startActivityForResult(intent, Notification_Read_Code)
                overridePendingTransition(0,0)
                return
            }
            
        } else if (notificationList[position].notification_type.toString() == AppConstants.NOTIFICATION_TYPE_SUBSCRIPTION) {
            if (preferenceHelper?.role != null &&
                preferenceHelper?.role == AppConstants.OWNER) {
                // Opens the subscription list with no extras.
                intent = Intent(context, SubscriptionListActivity::class.java)
            } else {
                intent = Intent(context, NotificationDetailActivity::class.java)
                intent.putExtra(AppConstants.NOTIFICATION_ID, notificationList[position].id.toString())

            }

        } else if (notificationList[position].notification_type.toString() == AppConstants.NOTIFICATION_TYPE_HOSTEL) {
            if (preferenceHelper?.role != null &&
                preferenceHelper?.role == AppConstants.OWNER) {
                intent = Intent(context, AddStudentActivity::class.java)
                // type_id is put under the NOTIFICATION_ID key, and NEW_STUDENT is set to "2".
                intent.putExtra(AppConstants.NOTIFICATION_ID, notificationList[position].type_id.toString())
                intent.putExtra(AppConstants.NEW_STUDENT, "2")
            } else {
                intent = Intent(context, NotificationDetailActivity::class.java)
                intent.putExtra(AppConstants.NOTIFICATION_ID, notificationList[position].id.toString())
                intent.putExtra(AppConstants.NEW_STUDENT, "2")
            }

        } else {
            // Any type that matches none of the constants above falls back to the generic detail
            // screen.
            intent = Intent(context, NotificationDetailActivity::class.java)
            intent.putExtra(AppConstants.NOTIFICATION_ID, notificationList[position].id.toString())
        }
        // Every branch that did not return early reaches this shared start.
        startActivityForResult(intent, Notification_Read_Code)
        overridePendingTransition(0,0)
    }

    /**
     * get the list of NotificationList
     */

    private fun getNotificationList_2() {

        try {
            val apiService = ApiInterface.Factory.create(context)
            // When no service is created, no request is sent and pageNo stays raised.
            if (apiService != null) {

                val gson = Gson()
                val param: HashMap<String, String> = HashMap()
                // Values are sent as strings; for example pageNo 3 and limit 10 become "3" and
                // "10".
                param[AppConstants.PAGE_NO] = "" + pageNo
                param[AppConstants.LIMIT] = "" + limit
                // A null propertyId throws here, and the catch below handles it, so no request is
                // sent.
                param[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val call: Call<Any>? = apiService.getNotificationListApi(param)
                Log.d("Notification_REQUEST", gson.toJson(param))
                ApiParser(context).callApiRequest(call, false, notificationListApiCallback, null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Api Callback to get the Notification list information
     */

    val notificationListApiCallback = object : ApiCallback {
        // A null response is ignored, so the list and the empty-state views stay as they were.
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (null != response) {
                try {
                    val gson = Gson()
                    Log.e("NotifListResponse", gson.toJson(response.body()!!))
                    // Serializes the untyped body back to JSON and parses that into
                    // NotificationListingResponse.
                    val responseModel = gson.fromJson(gson.toJson(response.body()!!), NotificationListingResponse::class.java)
                    if (responseModel.code == AppConstants.successCode) {
                        // For example, 7 rows stop further paging. A full page of 10 keeps paging
                        // on, so the next scroll sends one more request, and an empty result then
                        // stops it.
                        if(responseModel.data!!.size <10)
                            isLoadMore = false

                        notificationList.addAll(responseModel.data!!)
                        notificationAdapter.notifyDataSetChanged()

                         // The empty-state view shows only when no rows have been loaded on any
                         // page.
                         if (notificationList.size == 0) {
                            llNoData.visibility = View.VISIBLE
                            ll_notification.visibility = View.GONE
                        } else {
                            llNoData.visibility = View.GONE
                            ll_notification.visibility = View.VISIBLE
                        }

                    } else {
                        // With a non-success code nothing is appended, and visibility follows the
                        // rows already loaded.
                        if (notificationList.size == 0) {
                            llNoData.visibility = View.VISIBLE
                            ll_notification.visibility = View.GONE
                        } else {
                            llNoData.visibility = View.GONE
                            ll_notification.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    // Parse errors and null data are only printed; the list is left unchanged.
                    e.printStackTrace()
                }


            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Network failures show the throwable's message, or its text when the message is null.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registerReceiver call made in init.
        unregisterReceiver(broadcastReceiver)
    }

    /**
     * get the Notification detail information
     */
    private fun getNotificationDetail(notifID:String) {
        try {
            val apiService = ApiInterface.Factory.create(context)
            if (apiService != null) {

                val gson = Gson()
                val param: HashMap<String, String> = HashMap()
                param[AppConstants.NOTIFICATIONID] = notifID
                param[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val call: Call<Any>? = apiService.getNotificationDetailApi(param)
                Log.d("NotifDetail_REQUEST", gson.toJson(param))
                ApiParser(context).callApiRequest(call, false, notificationDetailApiCallback, null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Api Callback on Notification Detail Api
     */

    val notificationDetailApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (null != response) {
                try {
                    val gson = Gson()
                    Log.e("NotifDetailResponse", gson.toJson(response.body()!!))
                    // The body is round-tripped through JSON in the same way as the list callback.
                    val responseModel = gson.fromJson(gson.toJson(response.body()!!), NotificationDetailResponse::class.java)
                    if (responseModel.code == AppConstants.successCode) {
                        // Updates the local read flag so the row redraws as read without reloading
                        // the list.
                        notificationList[clickedPosition].is_read = "1"
                        notificationAdapter.notifyDataSetChanged()
                    } else {
                        // A null msg throws here, and the catch below only prints it.
                        Utility.showToast(context, responseModel.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Failure shows a toast, and the row keeps its read state.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }
}
