/*
 * Shows a paged, searchable list of fee transactions for the stored property, plus a fee summary
 * for registered students. onCreate inflates the screen into the base frame, reads the role, and
 * then calls setupToolbar and init, both of which branch on that role. feesListApi sends pageNo,
 * limit, search text and property id, and feesListCallback appends each returned page to feesList,
 * which the adapter shares. Clearing the search, the keyboard search action and an ACTION_FEES
 * broadcast all cancel the pending request, empty the list and reload from page 1. The scroll
 * listener asks for later pages until a short page turns isLoadMore off.
 */
package com.lordavex.activities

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
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lordavex.MyApplication
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.student.HostelListActivity
import com.lordavex.activities.student.PayActivity
import com.lordavex.adapter.FeesListAdapter
import com.lordavex.classes.EndlessRecyclerViewScrollListener
import com.lordavex.classes.FeesDataActivity
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.FeesListResponse
import com.lordavex.model.response.StudentFeesSummaryResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import retrofit2.Call
import retrofit2.Response

class FeesListActivity : BaseActivity(), View.OnClickListener, SingleItemClick{
    lateinit var rvFeesList : RecyclerView
    lateinit var edtSearch : EditText
    lateinit var btnPay : Button
    lateinit var imgCancel : ImageView
    lateinit var llNoData : LinearLayout
    lateinit var pHelper: PreferenceHelper
    lateinit var context: Context
    /**
     * The adapter is built with this same list, so clear, addAll and notifyDataSetChanged here
     * keep the adapter in step without passing a new list.
     */
    lateinit var feesList : ArrayList<FeesListResponse.Data>
    lateinit var feesListAdapter: FeesListAdapter
    /**
     * One-based page counter: the scroll listener raises it and every reset puts it back to 1.
     */
    var pageNo = 1
    var limit = 10
    var totalCount=0
    lateinit var txt_name_toolbar:TextView
    lateinit var txtNoData:TextView
    lateinit var txtTotalFees:TextView
    lateinit var txtPaidFees:TextView
    lateinit var txtPendingFees:TextView
    lateinit var txtSecurityDeposit:TextView
    lateinit var llFeesData:LinearLayout
    lateinit var img_search:ImageView
    var userType : Int = 0
    lateinit var view: View
    lateinit var rvsearch : RelativeLayout
    /**
     * Set after the first successful list response, so the search bar and divider visibility is
     * decided only once from that first page.
     */
    var isFirst = false
    /**
     * Only the base shell comes from layoutId; the fee screen itself is added into main_frame by
     * setXmlContentView.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

    private var scrollListener : EndlessRecyclerViewScrollListener? = null
    /**
     * Holds the latest list request so that a reset can cancel it; feesListCallback drops
     * cancelled calls, so a late old page is not appended to a cleared list.
     */
    private var feesCall: Call<*>? = null
    private var visibleThreshold = 2
    /**
     * Turned off when a page comes back with fewer than 10 rows; onLoadMore then stops asking for
     * pages until a reset sets it true again.
     */
    private var isLoadMore = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_fees_list)
        context = this
        pHelper= PreferenceHelper(context)
        // role!! throws if no role is stored, and userType must be set here because setupToolbar
        // and init both read it.
        userType = pHelper.role!!
        setupToolbar()
        init()
    }

    // Inflates the screen layout into the base activity's frame
    private fun setXmlContentView(tabsTabLayout: Int) {
        val view = LayoutInflater.from(this).inflate(tabsTabLayout, null)
        findViewById<FrameLayout>(R.id.main_frame).addView(view)
    }

    fun setupToolbar() {
         txt_name_toolbar = findViewById<TextView>(R.id.txt_name_toolbar)
         img_search = findViewById<ImageView>(R.id.img_search)
        // For roles other than student and owner, the icon keeps whatever visibility the layout
        // gives it.
        if (userType == AppConstants.STUDENT) {
            img_search.visibility = View.GONE
        } else if (userType == AppConstants.OWNER) {
            img_search.visibility = View.VISIBLE
            img_search.setImageResource(R.drawable.download_icon)
        }

        // The toolbar icon opens FeesDataActivity marked with FROMFEES, and the two zero arguments
        // turn off the transition animation.
        img_search.setOnClickListener {
            val intent = Intent(context, FeesDataActivity::class.java)
            intent.putExtra(AppConstants.REPORTDATA,AppConstants.FROMFEES)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        txt_name_toolbar.text = getString(R.string.fee)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnPay ->{
                // An isRegisteredField of "0" shows the hostel dialog instead of the payment
                // screen, with a continue button when no hostel is selected and a change button
                // otherwise.
                if (pHelper.isRegisteredField.equals("0")) {
                    if(pHelper.selectedHostel.equals("")) sendHostel(preferenceHelper.errorMessageForStudent,getString(R.string.continues)) else sendHostel(preferenceHelper.errorMessageForStudent,getString(R.string.change))
                } else {

                    // Only a typeId equal to 0 blocks payment; a null typeId falls through to
                    // PayActivity.
                    if (preferenceHelper.typeId != null && preferenceHelper.typeId == 0) {  //not authorized to pay
                        Utility.showErrorDialog(context,context.getString(R.string.not_authorized_to_pay))
                    } else {

                        startActivity(Intent(context, PayActivity::class.java))
                    }
                }
            }
            R.id.imgCancel ->{
                // Emptying the field fires afterTextChanged, which reloads the unfiltered list.
                edtSearch.setText("")
            }
        }
    }
    /**
     * Resets paging to page 1 with 10 rows, cancels any pending request and clears the list before
     * fetching again, so pages from the old query and the new one never mix.
     */
    fun setFullData(){
        limit=10
        pageNo=1
        feesCall?.cancel()
        feesList.clear()
        feesListAdapter.notifyDataSetChanged()
        imgCancel.visibility = View.GONE
        isLoadMore = true
        feesListApi()

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Any ACTION_FEES broadcast reloads the list from the first page, and errors in the reload are
     * only printed.
     */
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                setFullData()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun init(){
        // Created before the adapter is built, so the adapter and this activity share one list
        // instance.
        feesList=ArrayList()
        rvFeesList = findViewById(R.id.rvFeesList)
        edtSearch = findViewById(R.id.edtSearch)
        txtPendingFees=findViewById(R.id.txtPendingFees)
        txtPaidFees=findViewById(R.id.txtPaidFees)
        txtTotalFees=findViewById(R.id.txtTotalFees)
        txtSecurityDeposit=findViewById(R.id.txtSecurityDeposit)
        rvsearch=findViewById(R.id.rvsearch)
        llFeesData=findViewById(R.id.llFeesData)
        view=findViewById(R.id.view)
        imgCancel = findViewById(R.id.imgCancel)
        btnPay=findViewById(R.id.btnPay)
        btnPay.setOnClickListener(this)
        txtNoData=findViewById(R.id.txtNoData)
        txtNoData.text=getString(R.string.no_data_fees)
        llNoData=findViewById(R.id.llNoData)
        rvFeesList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        feesListAdapter = FeesListAdapter(this@FeesListActivity, feesList,this);
        rvFeesList.adapter = feesListAdapter
        imgCancel.setOnClickListener(this)
        // The first page is requested before the role-based visibility below is applied; the
        // callback adjusts visibility again when the page arrives.
        feesListApi()

        if(userType == AppConstants.STUDENT){
            btnPay.visibility=View.VISIBLE
            rvsearch.visibility=View.GONE
            // Unregistered students get no summary request and do not see the summary block.
            if(pHelper.isRegisteredField.equals("0")) {
                llFeesData.visibility=View.GONE
            }
            else{
                apiGetStudentFeesSummary()
                llFeesData.visibility=View.VISIBLE
            }
        }else if(userType == AppConstants.OWNER){
            btnPay.visibility=View.GONE
            rvsearch.visibility=View.VISIBLE
            llFeesData.visibility=View.GONE
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Only an empty field triggers a reload. Typing just shows the cancel icon, and a
                // filtered search runs only on the keyboard search action.
                if (s.toString().isEmpty()) {
                    imgCancel.visibility = View.GONE
                    Utility.hideSoftKeyBoard(context,edtSearch)
                    setFullData()

                } else {
                    imgCancel.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        edtSearch.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v:TextView, actionId: Int, event: KeyEvent?): Boolean {

                // Same reset as setFullData but the cancel icon stays visible, because the field
                // still holds the query; e.g. with the text "abc", page 1 is requested again with
                // that search string.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNo = 1
                    limit = 10
                    feesCall?.cancel()
                    feesList.clear()
                    feesListAdapter.notifyDataSetChanged()
                    isLoadMore = true
                    feesListApi()
                    return true
                }
                return false
            }
        })

        // onLoadMore ignores the listener's own page argument and uses pageNo. For example, after
        // page 1 returns 10 rows, scrolling to within 2 items of the end requests page 2.
        scrollListener = object : EndlessRecyclerViewScrollListener(rvFeesList.layoutManager as LinearLayoutManager, visibleThreshold) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view1: RecyclerView?) {
                if (isLoadMore) {
                    pageNo += 1
                    feesListApi()
                }
            }
        }

        rvFeesList.addOnScrollListener(scrollListener as EndlessRecyclerViewScrollListener)
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(brReceiver, IntentFilter(AppConstants.ACTION_FEES))
    }

    override fun onItemClick(tabName: String, position: Int) {
        try {
            val intent=Intent(context,FeesDetailActivity::class.java)
            // position indexes feesList directly, so it must match the adapter's row order; a bad
            // index is caught and printed.
            intent.putExtra(AppConstants.TRANSACTIONID,"${feesList[position].transaction_id}")
            startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




    /**
     * On a success code, fills the four summary fields with the currency symbol and an amount
     * passed through Utility.decimalFormate. A null in any of the data fields throws at !!, and
     * the catch leaves the remaining fields unchanged.
     */
    val getStudentFeesSummaryApiCallback: ApiCallback = object : ApiCallback {

        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val mResponse = Gson().fromJson(Gson().toJson(response.body()!!), StudentFeesSummaryResponse::class.java)
                    if (mResponse.code == AppConstants.successCode) {
                        txtTotalFees.text= AppConstants.CURRENCRY_SYMBOL+" "+Utility.decimalFormate(mResponse.data!!.total!!)
                        txtPaidFees.text= AppConstants.CURRENCRY_SYMBOL+" "+Utility.decimalFormate(mResponse.data!!.paid!!)
                        txtPendingFees.text= AppConstants.CURRENCRY_SYMBOL+" "+Utility.decimalFormate(mResponse.data!!.unpaid!!)
                        txtSecurityDeposit.text= AppConstants.CURRENCRY_SYMBOL+" "+Utility.decimalFormate(mResponse.data!!.security_deposit!!)

                    } else {
                        Utility.showErrorDialog(context, mResponse.msg!!)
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
     * The summary request carries only the property id, and propertyId!! throws if none is stored,
     * which the catch absorbs so no request is sent.
     */
    private fun apiGetStudentFeesSummary() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val map = HashMap<String, String>().apply {
                    put(AppConstants.PROPERTY_ID, pHelper.propertyId!!)
                }
                val call: Call<Any> = apiInterface.studentFeeSummary(map)
                Log.d("REQUEST", Gson().toJson(map))
                ApiParser(context).callApiRequest(call, false, getStudentFeesSummaryApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val feesListCallback:ApiCallback = object : ApiCallback{
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            // Cancelled calls are skipped so that a response for a reset query never lands in the
            // freshly cleared list.
            if (response != null && !call.isCanceled){
                try{
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val mResponse = Gson().fromJson(Gson().toJson(response.body()!!),FeesListResponse::class.java)
                    if (mResponse.code == AppConstants.successCode){
                        // The size is checked against a fixed 10, which matches the limit used by
                        // every reset. For example, a page of 7 rows is added and then no further
                        // pages are requested.
                        if (mResponse.data!!.size < 10 ){
                            isLoadMore=false
                        }
                        feesList.addAll(mResponse.data!!)
                        feesListAdapter.notifyDataSetChanged()
                        setNoData()
                        if (!isFirst) {
                            // An empty first page hides both the search bar and the divider;
                            // otherwise only owners get the search bar.
                            if (feesList.size == 0) {
                                rvsearch.visibility=View.GONE
                                view.visibility=View.GONE

                            } else {
                                if (userType == AppConstants.STUDENT) {
                                    rvsearch.visibility=View.GONE
                                } else if (userType == AppConstants.OWNER) {
                                    rvsearch.visibility=View.VISIBLE
                                }
                                view.visibility=View.VISIBLE
                            }
                            isFirst = true
                        }
                    }else{
                        // On a failure code, owners and staff see the server message in an error
                        // dialog, while students get it in the hostel dialog.
                        setNoData()

                        // Staff is checked through preferenceHelper.role, while the other checks
                        // use the cached userType.
                        if (userType == AppConstants.OWNER || preferenceHelper.role == AppConstants.STAFF) {
                            Utility.showErrorDialog(context, mResponse.msg!!)
                        } else if (userType == AppConstants.STUDENT) {
                            if(pHelper.selectedHostel.equals("")) sendHostel(mResponse.msg,getString(R.string.continues)) else sendHostel(mResponse.msg,getString(R.string.change))
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Cancellation comes from this activity's own resets, so it is not shown to the user.
            if (call.isCanceled) return
            // The application context is used for the toast.
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }
    private fun feesListApi(){
        try {
            val mApiInterface = ApiInterface.Factory.create(this)
            if (mApiInterface != null) {
                val map = HashMap<String, String>().apply {
                    put(AppConstants.PAGE_NO,"$pageNo")
                    put(AppConstants.LIMIT,"$limit")
                    // The current field text is sent even when it is empty.
                    put(AppConstants.SEARCHSTRING,edtSearch.text.toString())
                    put(AppConstants.PROPERTY_ID, pHelper.propertyId!!)
                }
                val call = mApiInterface.getFeeslist(map)
                // Stored before dispatch so that a reset made while this request is pending can
                // cancel it.
                feesCall = call
                Log.d("REQUEST", Gson().toJson(map))
                ApiParser(this).callApiRequest(call, false, feesListCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun sendHostel(msg : String?, buttonText:String?){
        // msg and buttonText are forced non-null, and passing this as the listener routes the
        // dialog's buttons to PositiveButtonClick and NegativeButtonClick with the HOSTEL_LIST
        // action.
        Utility.showPositiveNegativeDialog(context,msg!!,buttonText!!, getString(R.string.not_now), AppConstants.SweetAlertDialogAction.HOSTEL_LIST,this)

    }

    override fun PositiveButtonClick(action: String) {
        if (action == AppConstants.SweetAlertDialogAction.HOSTEL_LIST) {
            try {
                val mIntent = Intent(context, HostelListActivity::class.java)
                // IS_FROM_PROFILE is set to AMOUNT_SET for HostelListActivity.
                mIntent.putExtra(AppConstants.IS_FROM_PROFILE, AppConstants.AMOUNT_SET)
                startActivity(mIntent)

            } catch (e: Exception) {
                e.printStackTrace()
            }


        } else if (action == AppConstants.SweetAlertDialogAction.LOGOUT) {

            try {
                // The LOGOUT action only calls logoutApi here, and any exception is printed.
                logoutApi()
            } catch (exp: Exception) {
                exp.printStackTrace()
            }

        }
    }

    override fun NegativeButtonClick(action: String) {
    }
    /**
     * Switches between the empty-state panel and the list according to feesList size. For a
     * non-empty list it also reapplies the role-based search bar visibility.
     */
    fun setNoData() {
        if (feesList.size == 0) {
            llNoData.visibility = View.VISIBLE
            rvFeesList.visibility = View.GONE


        } else {
            llNoData.visibility = View.GONE
            rvFeesList.visibility = View.VISIBLE
            if (userType == AppConstants.STUDENT) {
                rvsearch.visibility=View.GONE
            } else if (userType == AppConstants.OWNER) {
                rvsearch.visibility=View.VISIBLE
            }
        }

    }

    override fun onDestroy() {
        try {
            // The try matters because unregisterReceiver throws IllegalArgumentException when the
            // receiver was never registered, for example if init failed before reaching
            // registerReceiver.
            unregisterReceiver(brReceiver)
        }catch (e:Exception){
            e.printStackTrace()
        }
        super.onDestroy()
    }


}
