/*
 * Shows the owner's subscription plans in a horizontal list. When the property has an active
 * subscription, it also shows a card with that plan's name, bed limit and end date. init() loads
 * the plans for the stored property id, and the list callback refills the shared list, records the
 * hostel's bed count and fills the card. Tapping a plan opens SubscriptionDialogClass with request
 * code 101. A result that carries data reloads the plans and refetches user details, whose
 * callback rewrites session, message and hostel values in PreferenceHelper.
 */
package com.lordavex.activities.owner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.adapter.SubscriptionListAdapter
import com.lordavex.classes.SubscriptionDialogClass
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.OtpVerifyResponse
import com.lordavex.model.response.SubscribeResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

/**
 * Handles its own clicks for the history link and is the adapter's SingleItemClick target, so plan
 * taps in the list come back to onItemClick.
 */
class SubscriptionListActivity : BaseActivity(), SingleItemClick, View.OnClickListener {
    override val layoutId: Int get() {
        return R.layout.activity_base
    }


    /**
     * Inflates the given layout into the main_frame container, so it can only run once a layout
     * holding that frame is in place; with a null parent the inflated root's layout_ attributes
     * are not applied.
     */
    private fun setXmlContentView(layoutId: Int) {
        val frameLayout = findViewById<View>(R.id.main_frame) as FrameLayout
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(layoutId, null)
        frameLayout.addView(view)
    }

    lateinit var context: Context
    lateinit var rvSubscriptionList: RecyclerView
    lateinit var cardCurrent: CardView
    lateinit var pHelper: PreferenceHelper
    lateinit var txtHostelName: TextView
    lateinit var txtSubscriptionTYpe: TextView
    lateinit var txtBedLimit: TextView
    lateinit var txtExpiredDate: TextView
    lateinit var txtSubscriptionHistory: TextView
    lateinit var txt_name_toolbar: TextView

    /**
     * Id of the active plan, passed to the dialog; it stays 0 until a response with an active
     * subscription fills the card.
     */
    var currentSubscriptionId: Int = 0
    /**
     * The hostel's bed count from the last list response; while it is 0, any plan with a
     * non-negative bed count passes the check in onItemClick.
     */
    var numberOfBed: Int = 0

    /**
     * The adapter holds this same instance, so responses must clear and refill it in place rather
     * than assign a new list.
     */
    lateinit var subscriptionList: ArrayList<SubscribeResponse.List>
    lateinit var subscriptionListAdapter: SubscriptionListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_subscription_list)
        context = this
        setupToolbar()
        init()
    }

    /**
     * Views are bound and the adapter attached before subscriptionListApi runs, because its
     * callback writes to cardCurrent, the card text views and the adapter.
     */
    fun init() {
        pHelper = PreferenceHelper(context)
        subscriptionList = ArrayList()

        txtHostelName = findViewById(R.id.txtHostelName)
        txtSubscriptionTYpe = findViewById(R.id.txtSubscriptionTYpe)
        txtBedLimit = findViewById(R.id.txtBedLimit)
        txtExpiredDate = findViewById(R.id.txtExpiredDate)


        txtSubscriptionHistory = findViewById(R.id.txtSubscriptionHistory)
        txtSubscriptionHistory.setOnClickListener(this)

        txtHostelName.text = pHelper.propertyName

        cardCurrent = findViewById(R.id.cardCurrent)
        rvSubscriptionList = findViewById(R.id.rvSubscriptionList)
        rvSubscriptionList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        subscriptionListAdapter = SubscriptionListAdapter(context, subscriptionList, this)
        rvSubscriptionList.adapter = subscriptionListAdapter

        subscriptionListApi()
    }

    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        txt_name_toolbar.text = getString(R.string.drawer_subscription)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.txtSubscriptionHistory -> {
                val intent = Intent(this, SubscriptionHistoryActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both startActivityForResult calls in onItemClick use 101. The result code is not
        // checked, so any return that carries an Intent triggers both reloads.
        if (requestCode == 101) {
            if (data != null) {
                subscriptionListApi()
                apiGetUserDetails()
            }
        }
    }


    override fun onItemClick(tabName: String, position: Int) {
        // The tapped plan's bed limit: an empty string counts as 0 and any other value is parsed,
        // so a null or non-numeric value throws here.
        val numberOfBeds = if (subscriptionList[position].beds != "") subscriptionList[position].beds!!.toInt() else 0

        // The subscribe tab opens the dialog with no bed check, and tab names other than these two
        // strings do nothing.
        if (tabName == getString(R.string.subscribe)) {
            val intent = Intent(this, SubscriptionDialogClass::class.java)
            intent.putExtra(AppConstants.CURRENT_SUBSCRIPTION_PLAN_ID, currentSubscriptionId)
            intent.putExtra(AppConstants.NO_OF_BED_HOSTEL, numberOfBed)
            intent.putExtra(AppConstants.SUBSCRIPTION_DATA, subscriptionList[position])
            startActivityForResult(intent, 101)
        } else if (tabName == getString(R.string.subscribed)) {
            // A plan must allow at least as many beds as the hostel has. With beds "20" and
            // numberOfBed 25, 20 < 25 shows the maximum-bed message with 20; with beds "30", the
            // dialog opens.
            if (numberOfBeds < numberOfBed) {
                val msg = String.format(resources.getString(R.string.maximum_fix_plan_bed), numberOfBeds)
                Utility.showDialog(context, msg)
            } else {
                val intent = Intent(this, SubscriptionDialogClass::class.java)
                intent.putExtra(AppConstants.CURRENT_SUBSCRIPTION_PLAN_ID, currentSubscriptionId)
                intent.putExtra(AppConstants.NO_OF_BED_HOSTEL, numberOfBed)
                intent.putExtra(AppConstants.SUBSCRIPTION_DATA, subscriptionList[position])
                startActivityForResult(intent, 101)
            }
        }

    }

    /**
     * Handles the plan list response. Any exception, including a null body or a missing data, list
     * or msg, is caught and only printed, so no dialog is shown for it.
     */
    val subscriptionListCallback = object : ApiCallback {

        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    val gsonLog = Gson()
                    Log.e("Response", gsonLog.toJson(response.body()!!))

                    // The untyped body is written back to JSON and parsed again as
                    // SubscribeResponse.
                    val myResponse = Gson().fromJson<SubscribeResponse>(Gson().toJson(response.body()!!), SubscribeResponse::class.java)

                    if (myResponse.code == AppConstants.successCode) {

                        //region add data to local array
                        subscriptionList.clear()
                        // The list is cleared before this argument is evaluated, so a null list
                        // leaves it empty without the adapter being notified.
                        subscriptionList.addAll(myResponse.data!!.list!!)
                        subscriptionListAdapter.notifyDataSetChanged()

                        // endregion

                        numberOfBed = myResponse.data!!.bedInHostel

                        // A non-zero activeSubscription shows the card and fills it through the
                        // SubscriptionDetails overload of saveData. Otherwise the card is hidden
                        // and currentSubscriptionId keeps its earlier value.
                        if(myResponse.data!!.activeSubscription!=0){
                            cardCurrent.visibility = View.VISIBLE
                            saveData(myResponse.data!!.subscriptionDetails)

                        }else{
                            cardCurrent.visibility = View.GONE
                        }
                    } else {

                        Utility.showErrorDialog(context, myResponse.msg!!)

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Transport failures are ignored, so the list keeps its previous contents.
        override fun onFailure(call: Call<Any>, t: Throwable) {

        }

    }

    /**
     * Requests plans for the stored property id. A null id throws at the !! and is only printed,
     * and a null service skips the request without notice.
     */
    private fun subscriptionListApi() {
        try {
            val apiService = ApiInterface.Factory.create(this)
            if (apiService != null) {
                val gsonLog = Gson()

                val initialParams = HashMap<String, String>()
                initialParams[AppConstants.PROPERTY_ID] = pHelper.propertyId!!

                val call = apiService.getSubscriptions(initialParams)
                Log.d("REQUEST", gsonLog.toJson(initialParams))
                ApiParser(this).callApiRequest(call, false, this.subscriptionListCallback, null)

            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * This overload serves the plan response: it fills the current-plan card and records the plan
     * id that onItemClick passes to the dialog.
     */
    private fun saveData(subscriptionDetails: SubscribeResponse.SubscriptionDetails?) {

        txtSubscriptionTYpe.setText(subscriptionDetails!!.name)
        txtBedLimit.setText(subscriptionDetails!!.no_of_beds.toString())
        txtExpiredDate.setText(Utility.convertDate(subscriptionDetails!!.end_date!!))
        currentSubscriptionId = subscriptionDetails!!.subscription_id
    }

    /**
     * Refetches the user's details after a plan change through callApiRequestWithoutLoader, not
     * the callApiRequest used for the plan list.
     */
    private fun apiGetUserDetails() {
        try {
            val apiService = ApiInterface.Factory.create(context)
            if (apiService != null) {
                val gsonLog = Gson()

                val params = HashMap<String, String>()
                params[AppConstants.PROPERTY_ID] = pHelper.propertyId!!
                val call = apiService.getUserDetails(params)

                Log.d("REQUEST", gsonLog.toJson(params))

                ApiParser(context).callApiRequestWithoutLoader(call, false, getUserDetailApiCallback, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    val getUserDetailApiCallback = object : ApiCallback {

        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    // The body goes through the same JSON round trip as the list response, here
                    // into OtpVerifyResponse.
                    val myResponse = Gson().fromJson<OtpVerifyResponse>(Gson().toJson(response.body()!!), OtpVerifyResponse::class.java)

                    if (myResponse.code == AppConstants.successCode) {

                        saveData(myResponse.data)
                        // These steps run in order inside one try, so if a !! fails part way,
                        // values written before it stay and the rest are skipped; a null hostel,
                        // for example, leaves verifiedData and phoneNumber unchanged.
                        setErrorMessges(myResponse.data!!.guest_user_messages)

                        // Hostel values are copied only when the hostel has a name.
                        if (myResponse.data!!.hostel!!.name != null) {
                            hostelData(myResponse.data!!.hostel!!)
                        }
                        // Stores the whole data object as JSON alongside the separate fields
                        // written above.
                        pHelper.verifiedData = Gson().toJson(myResponse.data)
                        pHelper.phoneNumber = myResponse.data!!.mobile!!
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {

        }

    }

    /**
     * Updates the property id and name that later requests and txtHostelName use. A null name
     * throws after propertyId is already written, and the catch keeps that exception inside this
     * method.
     */
    private fun hostelData(hostel: OtpVerifyResponse.Hostel) {
        try {

            pHelper.propertyId = hostel.id.toString()
            pHelper.propertyName = hostel!!.name!!
            // typeId ends up as 1 or 0: a bed_id of 7 stores 1, and a bed_id of 0 stores 0.
            if (hostel.bed_id != 0)
                pHelper.typeId = 1
            else
                pHelper.typeId = hostel.bed_id

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null message object or a null owner message throws before anything is written, and a null
     * student message throws after owner_msg is stored; the calling callback catches it and skips
     * its later writes.
     */
    private fun setErrorMessges(guest_user_messages: OtpVerifyResponse.Guest_user_messages?) {
        pHelper.errorMessageForOwner=guest_user_messages!!.owner_msg!!
        pHelper.errorMessageForStudent=guest_user_messages.student_msg!!
    }

    // region function to hold user details
    private fun saveData(data: OtpVerifyResponse.Data?) {
        // This overload is chosen by the Data argument type. It marks the session logged in and
        // copies the login and profile fields, storing the two flags as strings, and throws on
        // null data, token, first or last name, image or remainingDays.
        pHelper.isLoggedIn = true
        pHelper.loginToken = data!!.login_token!!
        pHelper.role = data.role
        pHelper.userID = data.id
        pHelper.isProfileField = data.is_profile_filled.toString()
        pHelper.isRegisteredField = data.is_registered.toString()
        pHelper.userName = data.first_name!!
        pHelper.userLastName = data.last_name!!.toString()
        pHelper.userImage = data.profile_image!!
        pHelper.userIsSubscribed = data.isSubscribed
        pHelper.userSubscriptionActive = data.isSubscriptionActive

        // The expiry warning flag and remaining days are written last, so they stay unchanged if
        // an earlier field is null.
        pHelper.isSubscribeExpireWarning = data.isNeedToExpireWarning
        pHelper.remainingDays = data.remainingDays!!
    }
}
