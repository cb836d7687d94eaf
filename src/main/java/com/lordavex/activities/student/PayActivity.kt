/*
 * Lets a student pay hostel fees for themselves and for chosen hostel mates through the
 * CFPaymentService SDK, then reports the gateway result back to the server. The screen starts with
 * the current user's id, loads one fee row per id, and loads a friend list into a bottom sheet
 * whose Done button rebuilds the id list and reloads the rows. Paying runs a chain of calls in
 * which each step starts from the previous step's callback: fee request, token fetch, SDK payment,
 * onActivityResult, gateway report, then a user-detail refresh that rewrites stored preferences.
 * Fields such as totalAmount, order_id, cashFreeToken and agreeIdsData carry state between these
 * steps, so each must be set before a later step reads it.
 */
package com.lordavex.activities.student

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gocashfree.cashfreesdk.CFPaymentService
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.adapter.PayUserFeesAdapter
import com.lordavex.adapter.PayforFriendListAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.CheckboxItemClick
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.request.CFTokenRequest
import com.lordavex.model.request.PayfeesRequest
import com.lordavex.model.response.CFTokenResponse
import com.lordavex.model.response.GetHostelStudentListResponse
import com.lordavex.model.response.OtpVerifyResponse
import com.lordavex.model.response.PayFeesResponse
import com.lordavex.model.response.SingleMonthFeesDetailResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as click listener for its own views, as SingleItemClick for the fee-row adapter (cancel or
 * month change) and as CheckboxItemClick; all lists are created in init, so no callback may run
 * before onCreate finishes.
 */
class PayActivity : AppCompatActivity(), View.OnClickListener, SingleItemClick, CheckboxItemClick {
    lateinit var btnPay: Button
    lateinit var rvuserPayList: RecyclerView
    lateinit var preferenceHelper: PreferenceHelper
    lateinit var txtHostelName: TextView
    /**
     * Every student in the property, as returned by the friend API; adapter checkboxes write
     * isChecked straight into these items, and the Done button reads those flags back.
     */
    lateinit var payforFriendList: ArrayList<GetHostelStudentListResponse.Data>
    /**
     * Rows shown in the pay list, one per student id; this is the list setTotalAmount sums and the
     * Pay button turns into requests.
     */
    lateinit var userPaymentList: ArrayList<SingleMonthFeesDetailResponse.Data>
    lateinit var filteruserPaymentList: ArrayList<SingleMonthFeesDetailResponse.Data>
    lateinit var payforFriendListAdapter: PayforFriendListAdapter
    private lateinit var friendDialog: BottomSheetDialog
    lateinit var context: Context
    lateinit var imgUser: ImageView
    lateinit var userPaymentListAdapter: PayUserFeesAdapter
    lateinit var txtTotalAmount: TextView
    lateinit var txtPayonBehalfyFriend: TextView
    lateinit var image_back: ImageView
    lateinit var image_back2: ImageView
    lateinit var textview_title: TextView
    /**
     * Ids sent to the fee-detail API; the current user, when still present, is kept at index 0.
     */
    lateinit var persionIdList: ArrayList<String>
    /**
     * Built fresh on each Pay tap from the rows that still have unpaid months, then serialised
     * into feesRequest.
     */
    lateinit var paymentRequest: ArrayList<PayfeesRequest>
    lateinit var paymentTransctionData: ArrayList<PayfeesRequest>
    /**
     * JSON form of persionIdList; it is rebuilt whenever persionIdList changes, because
     * getSingleMonthFeesDetail sends this array and not the list.
     */
    lateinit var persionIds: JsonArray
    lateinit var feesRequest: JsonArray
    /**
     * Ids returned by the fee API on success; agreeIdsData is their JSON form, which
     * payFeesWithGateway sends after the SDK returns.
     */
    lateinit var agreeIds: ArrayList<String>
    lateinit var agreeIdsData: JsonArray

    val gson = GsonBuilder().create()
    /**
     * Blanked to "" when the user cancels their own row, so later Done taps stop adding them back
     * to the id list.
     */
    var currentUserId = ""
    /**
     * Sum recomputed by setTotalAmount; it is also reused as the token order amount, the SDK order
     * amount and the reported gateway amount, so it must not change between Pay and the gateway
     * report.
     */
    var totalAmount: Int = 0
    var selectedMonths: String = ""
    var tabPosition: Int = 0
    var studentName = ""
    var studentEmail = ""
    var studentNumber = ""
    var cashFreeToken= ""
    /**
     * Set from the fee API response and passed to both the token request and the SDK, so the token
     * and the payment refer to the same order.
     */
    var order_id= ""
    var order_amount= 0
    var order_currency= ""
    /**
     * Last txStatus seen in an SDK result; it is a field, so it keeps its earlier value when a
     * later result carries no txStatus key.
     */
    var transactionStatus= ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        // init and the API helpers read this field, so it must be assigned before init runs.
        context = this@PayActivity
        setToolbar()
        init()
    }

    /**
     * Wires the views, reads the stored profile and starts the two initial loads; the three
     * student profile values are force-unwrapped, so a missing stored value throws here.
     */
    fun init() {
        preferenceHelper = PreferenceHelper(context)
        currentUserId = preferenceHelper.userID.toString()
        txtHostelName = findViewById(R.id.txtHostelName)
        txtHostelName.setText(preferenceHelper.propertyName)
        txtTotalAmount = findViewById(R.id.txtTotalAmount)
        txtHostelName.setText(preferenceHelper.propertyName)
        txtPayonBehalfyFriend = findViewById(R.id.txtPayonBehalfyFriend)
        btnPay = findViewById(R.id.btnPay)
        studentName = preferenceHelper.studentName!!
        studentNumber = preferenceHelper.studentPhoneNumber!!
        studentEmail = preferenceHelper.studentEmail!!
        txtPayonBehalfyFriend.setOnClickListener(this)
        btnPay.setOnClickListener(this)
        rvuserPayList = findViewById(R.id.rvUserPayList)
        userPaymentList = ArrayList()
        payforFriendList = ArrayList()
        persionIdList = ArrayList()
        paymentRequest = ArrayList()
        filteruserPaymentList = ArrayList()
        agreeIds= ArrayList()
        // The dialog has to exist before getFriendList's callback calls behalfFriendDialog, which
        // looks up views inside it.
        bottomSheet()
        val verticalLayoutManager =
            LinearLayoutManager(this@PayActivity, RecyclerView.VERTICAL, false)
        rvuserPayList.layoutManager = verticalLayoutManager
        userPaymentListAdapter = PayUserFeesAdapter(context, userPaymentList, this@PayActivity)
        rvuserPayList.adapter = userPaymentListAdapter
        // The first fee request covers only the current user; friends are added later through the
        // Done button.
        persionIdList.clear()
        persionIdList.add(currentUserId)
        persionIds = gson.toJsonTree(persionIdList).asJsonArray
        getSingleMonthFeesDetail()

        // The friend and fee requests are both started here, and nothing here orders their
        // callbacks relative to each other.
        getFriendList()
    }

    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener(this)
        image_back2.visibility = View.GONE
        textview_title.text = getString(R.string.pay)
    }

    /**
     * Inflates the friend-list sheet once; setContentView must come first, because
     * BottomSheetBehavior.from needs the sheet container that becomes the view's parent.
     */
    fun bottomSheet() {
        val dialogView = layoutInflater.inflate(R.layout.my_friend_list_screen, null)
        friendDialog = BottomSheetDialog(this@PayActivity)
        friendDialog.setContentView(dialogView)

        val bottomSheetBehavior = BottomSheetBehavior.from(dialogView.parent as View)
        // Peeking at the full device height makes the sheet open at full size instead of
        // half-collapsed.
        bottomSheetBehavior.setPeekHeight(Utility.getDeviceFullHeight(this))

        dialogView.requestLayout()

    }

    /**
     * Handles the friend-sheet link, Pay and back; the view is force-unwrapped, so a null view
     * throws.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.txtPayonBehalfyFriend -> {
                try {
                    // The guard keeps a second tap from showing a sheet that is already open.
                    if (!friendDialog.isShowing) {
                        friendDialog.show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.btnPay -> {
                // Cleared first so a repeated tap does not append the same rows twice.
                paymentRequest.clear()
                if (userPaymentList.size != 0) {
                    if (userPaymentList.size > 0) {
                        // A zero total, for example when every row has no_of_months_unpaid "0",
                        // shows an error instead of calling the API.
                        if (totalAmount != 0) {
                            for (i in userPaymentList.indices) {
                                try {
                                    // Rows with nothing unpaid are left out of the request,
                                    // matching setTotalAmount, which also skips them.
                                    if(userPaymentList.get(i).no_of_months_unpaid != "0") {
                                        val payfeesRequest = PayfeesRequest()
                                        // The bed id goes through Double, so a value like "12.0"
                                        // becomes "12"; a null bed_id gives the text "null".
                                        payfeesRequest.bedId =
                                            userPaymentList.get(i).bed_id?.toDouble()?.toInt()
                                                .toString()
                                        payfeesRequest.studentId =
                                            userPaymentList.get(i).student_id.toString()
                                        payfeesRequest.noofmonthspaid =
                                            userPaymentList.get(i).monthType.toString()
                                        // The row amount is fee times months, so a fee of "500"
                                        // with monthType "3" sends "1500"; a null or non-numeric
                                        // value throws, and the catch drops only that row.
                                        payfeesRequest.amount =
                                            (userPaymentList.get(i).monthlyFee!!.toInt() * userPaymentList.get(
                                                i
                                            ).monthType!!.toInt()).toString()
                                        paymentRequest.add(payfeesRequest)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            // Only the JSON array is kept, and payStudentFees reads it from this
                            // field.
                            feesRequest = gson.toJsonTree(paymentRequest).asJsonArray
                            payStudentFees()
                        } else {
                            Utility.showErrorDialog(context, context.getString(R.string.amount_not_zero))
                        }
                    }
                } else {
                    Utility.showErrorDialog(context, context.getString(R.string.add_student_to_pay))
                }
            }
            R.id.image_back -> {
                finish()
            }
        }
    }

    /**
     * Case-insensitive substring search over "first middle last": names "Ab", "Cd" and "Ef" give
     * "Ab Cd Ef", which the text "d e" matches; empty text restores the full list.
     */
    private fun filter(text: String) {
        //new array list that will hold the filtered data
        val filterUserList: ArrayList<GetHostelStudentListResponse.Data> = arrayListOf()


        //looping through existing elements
        if (text.isNotEmpty()) {
            for (i in payforFriendList.indices) {
                //if the existing elements contains the search input
                val first = payforFriendList.get(i).first_name + " "
                val middle = payforFriendList.get(i).middle_name + " "
                val last = payforFriendList.get(i).last_name
                val name = first +middle+last
                if (name.lowercase().contains(text.lowercase())) {
                    //adding the element to filtered list
                    filterUserList.add(payforFriendList.get(i))
                }
            }
        } else {
            //empty search text: show the whole list
            filterUserList.clear()
            // The adapter always receives a new list, so payforFriendList itself is never narrowed
            // by a search.
            filterUserList.addAll(payforFriendList)
        }

        //calling a method of the adapter class and passing the filtered list
        payforFriendListAdapter.filterList(filterUserList)
    }

    /**
     * Called by the fee-row adapter with a row position; CANCEL removes that row, and FEES
     * recomputes the total after the adapter has changed the row's month choice.
     */
    override fun onItemClick(tabName: String, position: Int) {
        try {
            if (tabName == AppConstants.CANCEL) {
                // Removing one's own row blanks currentUserId, so the Done handler no longer adds
                // it back to the id list.
                if (userPaymentList[position].student_id.toString() == currentUserId) {
                    currentUserId = ""
                }
                // Unchecks the same student in the friend sheet so the next Done tap does not
                // request that student's row again.
                for (i in payforFriendList.indices) {
                    if (userPaymentList[position].student_id == payforFriendList[i].student_id) {
                        payforFriendList[i].isChecked = false
                        payforFriendListAdapter.notifyDataSetChanged()
                    }
                }
                // The removal comes after the student_id lookups above, because they read the row
                // at this position.
                userPaymentList.removeAt(position)
                userPaymentListAdapter.notifyDataSetChanged()
                setTotalAmount()
            } else if (tabName == AppConstants.FEES) {
                try {
                    selectedMonths = userPaymentList.get(position).no_of_months_unpaid.toString()
                    setTotalAmount()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests fee details for every id in persionIds; the result goes through
     * getSingleMonthFeesDetaiCallback, and nothing is sent if ApiInterface.create returns null.
     */
    private fun getSingleMonthFeesDetail() {
        try {
            ApiInterface.create(this@PayActivity)?.let {
                    val gson = Gson()
                    val map = HashMap<String, String>()
                    map[AppConstants.PERSONIDS] = persionIds.toString()
                    map[AppConstants.PROPERTY_ID] = preferenceHelper.propertyId!!
                    val call = it.getSingleMonthFees(map)
                    Log.d("REQUEST", gson.toJson(map))
                    ApiParser(this).callApiRequest(call, false, getSingleMonthFeesDetaiCallback, null)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Merges the response into userPaymentList, keyed by student_id, instead of replacing the
     * list, so rows keep their object identity where a student was already shown.
     */
    val getSingleMonthFeesDetaiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    Log.e("Response", Gson().toJson(it.body()))
                    val data = Gson().fromJson(
                        Gson().toJson(it.body()),
                        SingleMonthFeesDetailResponse::class.java
                    )
                    if (data.code == AppConstants.successCode) {
                        // When rows already exist, the merge runs in two passes: first it adds
                        // response entries with a new student_id, then it drops rows whose
                        // student_id is absent from the response.
                        if (userPaymentList.size != 0) {
                            for (j in data.data!!.indices) {
                                var isContains: Boolean = false
                                for (i in userPaymentList.indices) {
                                    if (userPaymentList.get(i).student_id == data.data!!.get(j).student_id) {
                                        isContains = true
                                        break
                                    }
                                }
                                // Existing rows are kept as they are, so a student already on
                                // screen keeps its current month choice and is not replaced by the
                                // fresh server copy.
                                if (!isContains) {
                                    userPaymentList.add(data.data!!.get(j))
                                }
                            }
                            // Second pass: for example, rows for students 1 and 2 with a response
                            // of 1 and 3 become 1 and 3 after both passes.
                            val convertedPayforFriendList = data.data!!
                            val indexesToRemove: MutableList<Int> = mutableListOf()
                            for (i in userPaymentList.indices) {
                                var isContains: Boolean = false
                                for (j in convertedPayforFriendList.indices) {
                                    try {
                                        if (userPaymentList.get(i).student_id == data.data!!.get(j).student_id) {
                                            isContains = true
                                            break
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                if (!isContains) {
                                    //only in first
                                    indexesToRemove.add(i)
                                }
                            }

                            //remove elements
                            indexesToRemove.reverse()
                            for (i in indexesToRemove.indices) {
                                userPaymentList.removeAt(indexesToRemove[i])
                            }

                        } else {
                            // First load: the response becomes the whole list.
                            setMonthData(data.data!!)
                            userPaymentList.addAll(data.data!!)
                        }
                        setTotalAmount()

                        userPaymentListAdapter.notifyDataSetChanged()
                    } else {
                        Utility.showDialog(this@PayActivity, data.msg!!)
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
     * Binds the friend sheet's list, Done button, search box and clear icon; it is called from
     * each successful friend-list response and builds a new adapter over payforFriendList each
     * time.
     */
    fun behalfFriendDialog() {

        val verticalLayoutManager =
            LinearLayoutManager(this@PayActivity, RecyclerView.VERTICAL, false)
        friendDialog.findViewById<RecyclerView>(R.id.rvPayForFreindList)!!.layoutManager =
            verticalLayoutManager
        friendDialog.setCancelable(false)
        val rlMainLayout = friendDialog.findViewById<RelativeLayout>(R.id.rlMainLayout)!!
        val params = rlMainLayout.layoutParams
        payforFriendListAdapter = PayforFriendListAdapter(context, payforFriendList, this)
        friendDialog.findViewById<RecyclerView>(R.id.rvPayForFreindList)!!.adapter =
            payforFriendListAdapter
        friendDialog.findViewById<AppCompatButton>(R.id.txtDoneFriend)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        // Rebuilds the id list from scratch out of the checkboxes, so unchecked
                        // friends are dropped from the next fee request.
                        persionIdList.clear()
                        for (i in payforFriendList.indices) {
                            if (payforFriendList.get(i).isChecked) {
                                persionIdList.add(payforFriendList.get(i).student_id.toString())
                            }
                        }

                        // The current user, unless cancelled, goes first: for example, checked
                        // friends 5 and 9 with user 2 give [2, 5, 9].
                        if (persionIdList.size > 0){
                            if (currentUserId.isNotEmpty()) {
                                persionIdList.add(0,currentUserId)
                            }
                        }else{
                            if (currentUserId.isNotEmpty()) {
                                persionIdList.add(currentUserId)
                            }
                        }
                        persionIds = gson.toJsonTree(persionIdList).asJsonArray
                        // An empty array can only occur when nobody is checked and the current
                        // user has been cancelled, so the rows are handled locally without a
                        // network call.
                        if (persionIds.size() > 0) {
                            getSingleMonthFeesDetail()
                        } else {
                            if (persionIdList.size == 0 && currentUserId.isNotEmpty()) {
                                for (i in userPaymentList.indices) {
                                    if (userPaymentList.get(i).student_id.toString() != currentUserId) {
                                        userPaymentList.removeAt(i)
                                    }
                                }
                                userPaymentListAdapter.notifyDataSetChanged()
                                setTotalAmount()
                            }else {
                                // Clears every row and refreshes the list.
                                userPaymentList.clear()
                                userPaymentListAdapter.notifyDataSetChanged()
                            }


                        }
                        // Clearing the search fires afterTextChanged, which restores the full
                        // friend list before the sheet closes.
                        friendDialog.findViewById<AppCompatEditText>(R.id.edtSearch)!!.setText("")
                        friendDialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        friendDialog.findViewById<AppCompatEditText>(R.id.edtSearch)!!
            .addTextChangedListener(object : TextWatcher {
                // Filters on every edit and shows the clear icon only while the box holds text.
                override fun afterTextChanged(editable: Editable) {
                    filter(editable.toString())
                    if (editable.toString().isNotEmpty()) {
                        friendDialog.findViewById<AppCompatImageView>(R.id.imgCancel)!!.visibility =
                            View.VISIBLE
                    } else {
                        friendDialog.findViewById<AppCompatImageView>(R.id.imgCancel)!!.visibility =
                            View.GONE
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int, count: Int
                ) {
                }
            })
        friendDialog.findViewById<AppCompatImageView>(R.id.imgCancel)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    friendDialog.findViewById<AppCompatEditText>(R.id.edtSearch)!!.setText("")
                }
            })
        // The sheet was made non-cancelable during setup; this line makes it cancelable again.
        friendDialog.setCancelable(true)
    }

    /**
     * Loads every student of the stored property for the pay-for-friend sheet.
     */
    private fun getFriendList() {
        try {
            ApiInterface.create(this@PayActivity)?.let {
                    val gson = Gson()
                    val map = HashMap<String, String>()
                    map[AppConstants.PROPERTY_ID] = preferenceHelper.propertyId!!
                    val call = it.getHostelFriendApi(map)
                    Log.d("REQUEST", gson.toJson(map))
                    ApiParser(this).callApiRequest(call, false, getFriendListCallback, null)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val getFriendListCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    Log.e("Response", Gson().toJson(it.body()))
                    val data = Gson().fromJson(
                        Gson().toJson(it.body()),
                        GetHostelStudentListResponse::class.java
                    )
                    if (data.code == AppConstants.successCode) {
                        payforFriendList.clear()
                        // Replaces the list contents in place before rebinding the sheet, so the
                        // new adapter sees the fresh entries.
                        payforFriendList.addAll(data.data!!)
                        behalfFriendDialog()
                    } else {
                        Utility.showDialog(this@PayActivity, data.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        override fun onFailure(call: Call<Any>, t: Throwable) {}
    }

    /**
     * First step of paying: sends the per-student fee JSON built by the Pay button.
     */
    private fun payStudentFees() {
        try {
            ApiInterface.create(this@PayActivity)?.let {
                    val gson = Gson()
                    val map = HashMap<String, String>()
                    map[AppConstants.FEES] = feesRequest.toString()
                    map[AppConstants.PROPERTY_ID] = preferenceHelper.propertyId!!
                    val call = it.payFeesApi(map)
                    Log.d("REQUEST", gson.toJson(map))
                    ApiParser(this@PayActivity).callApiRequest(
                        call,
                        false,
                        PayStudentFeesCallback,
                        null
                    )
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val PayStudentFeesCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    Log.e("Response", Gson().toJson(it.body()))
                    val data = Gson().fromJson(
                        Gson().toJson(it.body()),
                        PayFeesResponse::class.java
                    )
                    // On success the order id is stored before getCFToken runs, because the token
                    // request reads order_id.
                    if (data.code == AppConstants.successCode) {
                        order_id = data.data!!.order_id!!
                        getCFToken()
                        agreeIds.clear()
                        // agreeIdsData is assigned here and read in payFeesWithGateway once the
                        // SDK has returned, so it must hold these ids before then.
                        agreeIds.addAll(data.data!!.agreeIds!!)
                        agreeIdsData = gson.toJsonTree(agreeIds).asJsonArray
                    } else {
                        Utility.showDialog(this@PayActivity, data.msg!!)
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
     * Sums fee times months over rows with unpaid months and a non-empty fee: rows ("500", "2")
     * and ("300", "1") give 1300, while a row with no_of_months_unpaid "0" adds nothing.
     */
    fun setTotalAmount() {
        this.totalAmount = 0
        for (i in userPaymentList.indices) {
            if(userPaymentList.get(i).no_of_months_unpaid != "0") {
                if (!userPaymentList.get(i).monthlyFee.isNullOrEmpty()) {
                    this.totalAmount =
                        this.totalAmount + (userPaymentList.get(i).monthlyFee!!.toInt() *
                                userPaymentList.get(i).monthType!!.toInt())
                }
            }else{
                txtTotalAmount.text = AppConstants.CURRENCRY_SYMBOL + "0"
            }

        }

            // This assignment runs after the loop, so it sets the text the user sees in every
            // case, including for an empty list, which shows a total of 0.
            txtTotalAmount.text =
                AppConstants.CURRENCRY_SYMBOL + " "+Utility.decimalFormate(totalAmount.toString())
    }

    /**
     * An unchecked box removes the item at that position from filteruserPaymentList; an index out
     * of range is caught and only logged.
     */
    override fun onCheckedItemClick(isChecked: Boolean, position: Int) {

        if (!isChecked) {
            try {
                filteruserPaymentList.removeAt(position)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

   /**
    * Reports the SDK result to the server, pairing it with the agree ids from the fee step and the
    * current totalAmount.
    */
   private fun payFeesWithGateway(gatewayData: String) {
        try {
            ApiInterface.create(this@PayActivity)?.let {
                    val gson = Gson()
                    val map = HashMap<String, String>()
                    map[AppConstants.agreeIds] = agreeIdsData.toString()
                    map[AppConstants.gatewayTransactionAmount] = totalAmount.toString()
                    // The transaction id is the current time in milliseconds, so each call sends a
                    // new value.
                    map[AppConstants.gatewayTransactionId] = (System.currentTimeMillis()).toString()
                    map[AppConstants.GATEWAY_RESPONSE] = gatewayData
                    map[AppConstants.PROPERTY_ID] = preferenceHelper.propertyId!!
                    val call = it.payFeesWithGateway(map)
                    Log.d("REQUEST", gson.toJson(map))
                    ApiParser(this@PayActivity).callApiRequest(
                        call,
                        false,
                        payFeesWithGatewayCallback,
                        null
                    )
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val payFeesWithGatewayCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    Log.e("Response", Gson().toJson(it.body()))
                    val data = Gson().fromJson(
                        Gson().toJson(it.body()),
                        PayFeesResponse::class.java
                    )
                    // Either way the fees broadcast below is sent, so listeners refresh whether
                    // the server accepted or refused the payment.
                    if (data.code == AppConstants.successCode) {
                        Utility.successDialog(this@PayActivity, data.msg!!)
                        apiGetUserDetails()
                    } else {
                        // On refusal the error dialog comes from showErrorDialogFinishActivity,
                        // which receives this activity.
                        Utility.showErrorDialogFinishActivity(this@PayActivity, data.msg!!)
                    }
                    sendBroadcast(Intent(AppConstants.ACTION_FEES))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showErrorDialog(context, t.message ?: t.toString())
        }
    }

    /**
     * Success here is the string status "OK" rather than the app's numeric successCode, and on
     * success the token is stored before doPayment reads it.
     */
    val getCFTokenCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    val data = Gson().fromJson(
                        Gson().toJson(it.body()),
                        CFTokenResponse::class.java
                    )
                    if (data.status == "OK") {
                        cashFreeToken = data.cftoken!!
                        Log.e( "Tag","token received" )
                        doPayment()
                    } else {
                        Utility.showDialog(this@PayActivity, data.message!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        override fun onFailure(call: Call<Any>, t: Throwable) {}
    }

    /**
     * Requests a payment token for order_id and totalAmount through the client built by
     * createCashfree for the PRODUCTION stage; the request goes out as a converted JSON body
     * rather than a form map.
     */
    private fun getCFToken() {
        try {
            ApiInterface.createCashfree(this@PayActivity, AppConstants.PRODUCTION)?.let {
                    val gson = Gson()
                    val map = HashMap<String, String>()

                    val result: CFTokenRequest
                    result = CFTokenRequest()
                    result.orderId=order_id
                    // The amount is sent as a double here but as an integer string to the SDK in
                    // doPayment; both come from the same totalAmount.
                    result.orderAmount=(totalAmount.toDouble())
                    result.orderCurrency=(AppConstants.CURRENCY)
                    val requestSt = gson.toJson(result)
                    val body =
                        Utility.bodyConverter(requestSt)

                    val call = it.cfTokenApi(body)
                    Log.d("REQUEST", gson.toJson(map))
                    ApiParser(this@PayActivity).callApiRequest(call, false, getCFTokenCallback, null)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the SDK payment screen with the stored order and token; the result returns through
     * onActivityResult.
     */
    fun doPayment(){
        val appId = AppConstants.CLIENT_ID
        val orderAmount =totalAmount.toString()

        val params: MutableMap<String, String> = HashMap()
        params["appId"] = appId
        params["orderId"] = order_id
        params["orderAmount"] = orderAmount
        params["orderNote"] = ""
        params["customerName"] = studentName
        params["customerPhone"] = studentNumber
        params["customerEmail"] = studentEmail
        val stage = AppConstants.PRODUCTION
        // The token was issued for this order_id and amount, so both must still match what
        // getCFToken sent.
        val orderToken = cashFreeToken
        for ((key, value) in params) {
            Log.d("CFSKDSample", "$key $value")
        }
        val cfPaymentService = CFPaymentService.getCFPaymentServiceInstance()
        cfPaymentService.doPayment(
            this@PayActivity,
            params,
            orderToken,
            stage,
            "#17334b",
            "#FFFFFF"
        )
    }

    /**
     * Collects every string extra of the SDK result into a JSON object and passes it on, unless
     * txStatus is "Cancelled"; the request code is only logged, so any result carrying extras is
     * treated as a payment result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("TAG", "ReqCode : " + CFPaymentService.REQ_CODE)
        Log.d("TAG", "REQUEST CODE : $requestCode")
        Log.d("TAG", "RESULT CODE : $resultCode")

        Log.d("TAG", "API Response : ")
        //Collect the payment result extras into JSON for the gateway call
        if (data != null) {
            val bundle = data.extras
            if (bundle != null) {
                val jsonObject = JSONObject()
                for (key in bundle.keySet()) {
                    // Non-string extras give null here and are skipped, so the JSON holds only
                    // string values.
                    if (bundle.getString(key) != null) {
                        Log.d("TAG", key + " : " + bundle.getString(key))
                        jsonObject.put(key, bundle.getString(key)!!)
                        if (key == "txStatus") {
                            transactionStatus= bundle.getString(key)!!
                        }
                    }
                }
                // A cancelled payment is not reported, and nothing else is shown to the user.
                if (transactionStatus != "Cancelled") {
                    payFeesWithGateway(jsonObject.toString())
                }
                Log.e("Array", jsonObject.toString())
            }
        }
    }


    /**
     * Refreshes the stored user profile after a successful payment, without the loading indicator.
     */
    private fun apiGetUserDetails() {
        try {
            ApiInterface.create(context)?.let {
                        val gson = Gson()
                        val map = HashMap<String, String>()
                        map[AppConstants.PROPERTY_ID] = preferenceHelper.propertyId!!
                        val call = it.getUserDetails(map)
                        Log.d("REQUEST", gson.toJson(map))
                        ApiParser(context).callApiRequestWithoutLoader(call, false, getUserDetailApiCallback, null)
                    }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val getUserDetailApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    Log.e("Response", Gson().toJson(it.body()))
                    val data = Gson().fromJson(
                            Gson().toJson(it.body()),
                            OtpVerifyResponse::class.java
                    )
                    if (data.code == AppConstants.successCode) {
                        // Saves the profile first, then the messages and the hostel; the later
                        // steps force-unwrap nested fields, so a missing field throws, and the
                        // catch stops the steps that remain.
                        saveData(data.data)
                        setErrorMessges(data.data!!.guest_user_messages)
                        // The hostel is force-unwrapped here, so only its name being null skips
                        // the hostel update.
                        if (data.data!!.hostel!!.name != null) {
                            hostelData(data.data!!.hostel!!)
                        }
                        preferenceHelper.verifiedData = Gson().toJson(data.data)
                        preferenceHelper.phoneNumber = data.data!!.mobile!!
                    } else {
                        Utility.showToast(context, data.msg!!)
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
     * Stores the owner and student messages; either value being null throws.
     */
    private fun setErrorMessges(guest_user_messages: OtpVerifyResponse.Guest_user_messages?) {
        preferenceHelper.errorMessageForOwner = guest_user_messages!!.owner_msg!!
        preferenceHelper.errorMessageForStudent = guest_user_messages.student_msg!!
    }

    /**
     * Overwrites the stored login and profile values from the response; studentName is rebuilt as
     * first plus space plus last, and init reads these values the next time the screen opens.
     */
    private fun saveData(data: OtpVerifyResponse.Data?) {
        preferenceHelper.isLoggedIn = true
        preferenceHelper.loginToken = data!!.login_token!!
        preferenceHelper.role = data.role
        preferenceHelper.userID = data.id
        preferenceHelper.isProfileField = data.is_profile_filled.toString()
        preferenceHelper.isRegisteredField = data.is_registered.toString()
        preferenceHelper.userName = data.first_name!!
        preferenceHelper.userLastName = data.last_name!!.toString()
        preferenceHelper.userImage = data.profile_image!!
        preferenceHelper.userIsSubscribed = data.isSubscribed
        preferenceHelper.userSubscriptionActive = data.isSubscriptionActive
        preferenceHelper.isSubscribeExpireWarning = data.isNeedToExpireWarning
        preferenceHelper.remainingDays = data.remainingDays!!
        preferenceHelper.studentName = data.first_name + " " + data.last_name
        preferenceHelper.studentEmail = data.email!!
        preferenceHelper.studentPhoneNumber = data.mobile!!
        preferenceHelper.selectedHostel = data.selectedHostelId!!
        preferenceHelper.payFromAppKey = data.payfromapp!!
        preferenceHelper.primaryHostelKey = data.is_owner_primary!!
    }

    /**
     * Stores the property id and name used by every request on this screen; typeId becomes 1 for
     * any non-zero bed_id and 0 otherwise, so bed_id 7 stores 1.
     */
    private fun hostelData(hostel: OtpVerifyResponse.Hostel) {
        try {
            preferenceHelper.propertyId = hostel.id.toString()
            preferenceHelper.propertyName = hostel.name!!
            preferenceHelper.configuredId = hostel.isFeesConfigured
            if (hostel.bed_id != 0)
                preferenceHelper.typeId = 1
            else
                preferenceHelper.typeId = hostel.bed_id
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun setMonthData(data: ArrayList<SingleMonthFeesDetailResponse.Data>) {
    }
}
