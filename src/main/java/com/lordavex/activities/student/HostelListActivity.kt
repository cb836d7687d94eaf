/*
 * Shows a paged, searchable list of hostels fetched from the server and lets the user pick one.
 * init builds the RecyclerView and adapter over hostelList, then apiGetHostelList requests page
 * pageNo with the current search text. hostelListApiCallback appends each page and turns
 * isLoadMore off once a page comes back short. A search action or clearing the text resets pageNo,
 * limit, the list and isLoadMore before fetching again, while scrolling advances pageNo. Picking a
 * hostel either enrolls through selectHostelByGuest (when opened with the profile extra "1") or
 * broadcasts the choice and closes.
 */
package com.lordavex.activities.student

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.adapter.HostelListAdapter
import com.lordavex.classes.EndlessRecyclerViewScrollListener
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.HostelListDataResponse
import com.lordavex.model.response.HostelListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as its own click listener for the cancel icon, as the adapter's item-click target and as
 * the listener for the enroll confirmation dialog.
 */
class HostelListActivity : AppCompatActivity(), View.OnClickListener, SingleItemClick,
    SweetAlertDialogListener {
    lateinit var rvHostelList: RecyclerView
    lateinit var image_back2: ImageView
    lateinit var textview_title: TextView
    lateinit var image_back: ImageView
    lateinit var txtNoData: TextView
    lateinit var imgCancel: ImageView
    lateinit var hostelList: ArrayList<HostelListDataResponse.Data>
    lateinit var hostelListAdapter: HostelListAdapter
    lateinit var context: Context
    lateinit var edtSearch: EditText
    lateinit var rvsearchHostel: RelativeLayout
    lateinit var phelper: PreferenceHelper
    var totalCount = 0
    /**
     * Stays empty unless the launching intent carries IS_FROM_PROFILE; only the value "1" turns
     * item taps into enrollment instead of a broadcast.
     */
    var isFromProfile: String = ""
    /**
     * Page numbers start at 1; the search action and setFullData reset this to 1, and the scroll
     * listener increments it.
     */
    var pageNo = 1
    var limit = 10
    val hostelListApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Staff Member Response", Gson().toJson(response.body()!!))
                    // The body arrives typed as Any, so it is serialized back to JSON and parsed
                    // again as HostelListDataResponse.
                    val res = Gson().fromJson(
                        Gson().toJson(response.body()!!),
                        HostelListDataResponse::class.java
                    )
                    if (res.code == AppConstants.successCode) {
                        val arrHostel = res.data!!
                        // A page shorter than 10 is taken as the last one. For example, with 23
                        // matches, pages 1 and 2 return 10 each, page 3 returns 3 and sets
                        // isLoadMore to false, so scrolling stops requesting.
                        if(arrHostel.size<10){
                            isLoadMore = false
                        }
                        // Results are appended, not replaced, so any caller that wants a fresh
                        // list must clear hostelList before requesting page 1.
                        hostelList.addAll(arrHostel)
                        hostelListAdapter.notifyDataSetChanged()
                        showDataORNoData()
                    } else {
                        // On a non-success code the list is left as it was, but the empty-state
                        // view is still refreshed before the message dialog.
                        showDataORNoData()
                        Utility.showDialog(context, res.msg!!)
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

    val selectHostelByGuestApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Staff Member Response", Gson().toJson(response.body()!!))
                    val res = Gson().fromJson(
                        Gson().toJson(response.body()!!),
                        HostelListResponse::class.java
                    )
                    // On success the returned hostel id and message are stored in preferences;
                    // onItemClick later compares taps against that stored id.
                    if (res.code==AppConstants.successCode) {
                        phelper.selectedHostel=res.data!!.selectedHostelId!!
                        phelper.errorMessageForStudent=res.data!!.message!!
                        Utility.successDialog(context,res.msg!!)
                    } else {
                        Utility.showErrorDialog(context,res.msg!!)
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
     * Controls scroll paging only. It is cleared after a short page and set back to true whenever
     * the list is reset.
     */
    private var isLoadMore=true
    /**
     * Passed to EndlessRecyclerViewScrollListener as its threshold.
     */
    private val visibleThreshold = 2

    private var scrollListener: EndlessRecyclerViewScrollListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hostel_list)
        context = this

        // setToolbar runs before init, so its back-button listener refers to edtSearch before it
        // is assigned; this works only because the listener runs on a click after init has
        // finished.
        setToolbar()
        loadBundle()
        init()

    }

    fun loadBundle() {
        //from profile screen
        if (intent.hasExtra(AppConstants.IS_FROM_PROFILE)) {
            isFromProfile = intent.getStringExtra(AppConstants.IS_FROM_PROFILE)!!
        }
    }
    /**
     * Id of the last tapped hostel, kept so PositiveButtonClick can enroll it after the
     * confirmation dialog closes.
     */
    var hostelID:Int=0
    fun init() {
        // The list is created before the adapter because the adapter is constructed with it and
        // the callback appends to this same field.
        hostelList = ArrayList()
        phelper= PreferenceHelper(context)
        rvsearchHostel = findViewById(R.id.rvsearchHostel)
        edtSearch = findViewById(R.id.edtSearch)
        edtSearch.requestFocus()
        Utility.showKeyboard(this.context!!)
        txtNoData = findViewById(R.id.txtNoData)

        imgCancel = findViewById(R.id.imgCancel)
        rvHostelList = findViewById(R.id.rvHostelList)
        imgCancel.setOnClickListener(this)

        val layoutManager =
            LinearLayoutManager(
                this@HostelListActivity,
                RecyclerView.VERTICAL,
                false
            )
        rvHostelList.layoutManager = layoutManager
        hostelListAdapter =
            HostelListAdapter(this.context, hostelList, this@HostelListActivity as SingleItemClick)
        rvHostelList.adapter = hostelListAdapter
        // The first request asks for page 1 with whatever the search box holds, normally empty
        // text.
        apiGetHostelList()

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Emptying the box reloads the unfiltered list through setFullData; typing only
                // shows the cancel icon and sends no request until the search key is pressed.
                if (editable.toString().length == 0) {
                    imgCancel.visibility = View.GONE
                    Utility.hideSoftKeyBoard(context, edtSearch)
                    setFullData()
                } else {
                    imgCancel.visibility = View.VISIBLE
                }
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }
        })
        edtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // The search key restarts paging from page 1 with the typed text as the filter.
                // Returning true consumes the action; other actions fall through with false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNo = 1
                    limit = 10
                    hostelList.clear()
                    isLoadMore = true
                    apiGetHostelList()
                    return true
                }
                return false
            }

        })

        scrollListener =
            object : EndlessRecyclerViewScrollListener(layoutManager, visibleThreshold) {
                // The listener's page argument is ignored; pageNo is the only page counter, and it
                // advances only while isLoadMore is true.
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                    if (isLoadMore) {
                        pageNo++
                        apiGetHostelList()
                    }
                }
            }
        rvHostelList.addOnScrollListener(scrollListener!!)

    }

    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The keyboard is hidden against edtSearch's window token before the screen
                // closes.
                edtSearch.clearFocus()
                val inputMethodManager =
                    context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0)
                finish()
            }
        })

        image_back2.visibility = View.GONE
        textview_title.setText(getString(R.string.hostel_list))
    }

    /**
     * Resets paging and the list, hides the cancel icon and fetches page 1. With the box empty,
     * that page is unfiltered.
     */
    fun setFullData() {
        limit = 10
        pageNo = 1
        hostelList.clear()
        imgCancel.visibility = View.GONE
        isLoadMore = true
        apiGetHostelList()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgCancel -> {
                // Clearing the text fires afterTextChanged with an empty value, which in turn
                // calls setFullData.
                edtSearch.setText("")
            }
        }
    }

    override fun onItemClick(tabName: String, position: Int) {
        try {
            hostelID = hostelList.get(position).id!!
            edtSearch.clearFocus()
            val inputMethodManager =
                context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0)
            // The enrollment flow applies only when the screen was opened with the profile extra
            // set to "1".
            if (isFromProfile == "1") {
                //from profile screen
                if(phelper.selectedHostel==hostelID.toString()){
                    selectHostelByGuest(hostelID)
                }else {
                    Utility.showPositiveNegativeDialog(
                        context,
                        getString(R.string.sure_to_enroll),
                        getString(R.string.yes),
                        getString(R.string.no),
                        AppConstants.SweetAlertDialogAction.NOTIFICATION_HOSTEL, this
                    )
                }
            } else {
                // Otherwise the chosen id and name go out in an ACTION_HOSTEl_LIST broadcast with
                // ADD set to "1", and the screen finishes.
                val logoutIntent = Intent(AppConstants.ACTION_HOSTEl_LIST)
                logoutIntent.putExtra(AppConstants.ADD, "1")
                logoutIntent.putExtra(AppConstants.HOSTEL_ID, hostelList.get(position).id)
                logoutIntent.putExtra(AppConstants.HOSTEL_NAME, hostelList.get(position).name)
                sendBroadcast(logoutIntent)
                this@HostelListActivity.finish()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun apiGetHostelList() {
        try {
            var apiInterface: ApiInterface? = null
            // If ApiInterface.create returns null, no request is sent and the list stays as it
            // was.
            apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val params = HashMap<String, String>()
                params[AppConstants.PAGE_NO] = pageNo.toString()
                params[AppConstants.LIMIT] = limit.toString()
                // The search text is sent on every page request, so paging continues within the
                // current filter.
                params[AppConstants.SEARCHHOSTEL] = edtSearch.text.toString()
                val call: Call<Any> = apiInterface.getHostelList(params)
                Log.d("REQUEST", Gson().toJson(params))
                ApiParser(context).callApiRequest(call, false, hostelListApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showDataORNoData() {
        // An empty list shows the no-data text in place of the RecyclerView, both after a failed
        // code and after a search with no matches.
        if (hostelList.size == 0) {
            txtNoData.visibility = View.VISIBLE
            rvHostelList.visibility = View.GONE
        } else {
            txtNoData.visibility = View.GONE
            rvHostelList.visibility = View.VISIBLE
        }
    }

    private fun selectHostelByGuest(propertyid: Int){
        try {
            var apiInterface: ApiInterface? = null
            apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val params = HashMap<String, String>()
                // The hostel id is sent as PROPERTY_ID; the result is handled by
                // selectHostelByGuestApiCallback.
                params[AppConstants.PROPERTY_ID] = propertyid.toString()
                val call: Call<Any> = apiInterface.selectHostelByGuestStudent(params)
                Log.d("REQUEST", Gson().toJson(params))
                ApiParser(context).callApiRequest(call, false, selectHostelByGuestApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun PositiveButtonClick(action: String) {
        // Only the NOTIFICATION_HOSTEL action is handled; it enrolls the hostelID stored by the
        // most recent tap.
        if (action == AppConstants.SweetAlertDialogAction.NOTIFICATION_HOSTEL) {

            try {
                edtSearch.clearFocus()
                val inputMethodManager =
                    context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(edtSearch.windowToken, 0)
                selectHostelByGuest(hostelID)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Declining the dialog does nothing, so the current selection and list stay unchanged.
     */
    override fun NegativeButtonClick(action: String) {

    }
}
