/*
 * Shows a paged list of expenses for the stored property and lets the user add, edit, delete, open
 * or mark an expense paid. onCreate reads the role, builds the toolbar and views, then asks for
 * page 1. Scrolling near the end raises pageNo and asks for the next page, and each page is
 * appended to expensesList, the list shared with the adapter. For owners, a summary request
 * follows each list load, mark-paid and delete, and fills the overall and current-month totals;
 * for staff those rows are hidden. A broadcast receiver, registered in init and unregistered in
 * onDestroy, resets paging and reloads from page 1 when an add or edit is announced.
 */
package com.lordavex.activities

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
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.AppConstants.SweetAlertDialogAction
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.adapter.ExpensesListAdapter
import com.lordavex.classes.EndlessRecyclerViewScrollListener
import com.lordavex.classes.FeesDataActivity
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.ExpenseSummaryResponse
import com.lordavex.model.response.GetExpensesResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import retrofit2.Call
import retrofit2.Response

/**
 * Acts as View.OnClickListener for the add button and as SingleItemClick for row actions raised by
 * ExpensesListAdapter.
 */
class ExpensesListActivity : BaseActivity(), View.OnClickListener, SingleItemClick {


    lateinit var rvExpensesList: RecyclerView
    /**
     * Passed as the second constructor argument of EndlessRecyclerViewScrollListener in init.
     */
    private var visibleThreshold = 2

    lateinit var txtNoData: TextView
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Page number sent with each list request, starting at 1. The scroll listener raises it, and
     * the broadcast receiver puts it back to 1 before a full reload.
     */
    var pageNo = 1
    /**
     * Page size sent to the server. The end-of-list check in getExpensesApiCallback compares
     * against the literal 10, not this field, so both must change together.
     */
    var limit = 10
    /**
     * Turned off once a page returns fewer than 10 rows, so the scroll listener stops asking for
     * pages. The receiver turns it back on before reloading.
     */
    private var isLoadMore = true

    lateinit var btnAddNewExpense: Button

    lateinit var pHelper: PreferenceHelper
    /**
     * The same instance is handed to the adapter in init and never reassigned, so adding, removing
     * or clearing here changes what the adapter shows.
     */
    lateinit var expensesList: ArrayList<GetExpensesResponse.Data>
    lateinit var expensesListAdapter: ExpensesListAdapter
    lateinit var llNoData: LinearLayout
    /**
     * Row index of the last item action, set in onItemClick. deleteExpenseApiCallback removes the
     * row at this index, so it must still point at the clicked row when the delete reply arrives.
     */
    var currentPostion = 0

    lateinit var context: Context
    /**
     * Id of the last clicked row. PositiveButtonClick sends it when the delete dialog is
     * confirmed.
     */
    var expense_id = 0


    lateinit var tvTotalExpense: TextView
    lateinit var llTotalExpense: LinearLayout
    lateinit var llTotalMonthExpense: LinearLayout
    lateinit var tvTotalMonthExpenseTitle: TextView
    lateinit var tvTotalmonthExpense: TextView

    /**
     * Set only by loadBundle. When true, a successful delete broadcasts ACTION_DASHBOARD.
     */
    var isDashboard = false
    /**
     * Role read once in onCreate. Decides the toolbar icon and the showcase text and visibility.
     */
    var userType = 0


    lateinit var txt_name_toolbar: TextView
    lateinit var img_search: ImageView


    /**
     * Order matters here. userType must be set before setupToolbar and init read it. init must
     * create expensesList and the adapter before apiGetExpense, because its callback appends to
     * both. setXmlContentView must run before any findViewById for the screen's views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_expenses_list)
        context = this
        pHelper = PreferenceHelper(context!!)
        userType = pHelper.role!!

        loadBundle()
        setupToolbar()
        init()

        apiGetExpense()
    }


    /**
     * Shows the empty-state block and hides the list and both totals rows when expensesList is
     * empty; otherwise does the reverse. It shows the totals whatever the role, so the staff path
     * in getExpensesApiCallback sets the visibility again afterwards.
     */
    fun setNodata() {

        if (expensesList.size == 0) {
            llNoData!!.visibility = View.VISIBLE
            rvExpensesList!!.visibility = View.GONE
            llTotalExpense!!.visibility = View.GONE

            llTotalMonthExpense!!.visibility = View.GONE
        } else {
            llNoData!!.visibility = View.GONE
            rvExpensesList!!.visibility = View.VISIBLE
            llTotalExpense!!.visibility = View.VISIBLE

            llTotalMonthExpense!!.visibility = View.VISIBLE
        }
    }

    // Inflates the screen layout into the base activity's main frame.
    private fun setXmlContentView(layoutId: Int) {
        // Inflated with no parent, so layout params come from main_frame when it is added. The
        // cast throws if R.id.main_frame is not in the content view already set.
        val mInflater = LayoutInflater.from(this)
        val contentView = mInflater.inflate(layoutId, null, false)
        val mainFrame = findViewById(R.id.main_frame) as FrameLayout
        mainFrame.addView(contentView)
    }

    /**
     * Only the presence of the dashboard extra counts; its value is never read.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.dashboard)) {
            isDashboard = true
        }
    }

    fun init() {
        // Must exist before the adapter is built on the next lines, because the adapter holds this
        // very list.
        expensesList = ArrayList()

        rvExpensesList = findViewById(R.id.rvExpensesList)

        btnAddNewExpense = findViewById<View>(R.id.btnAddNewExpense) as Button
        btnAddNewExpense.setOnClickListener(this)

        tvTotalExpense = findViewById<View>(R.id.tvTotalExpense) as TextView
        llTotalExpense = findViewById<View>(R.id.llTotalExpense) as LinearLayout
        llTotalMonthExpense = findViewById<View>(R.id.llTotalMonthExpense) as LinearLayout
        tvTotalMonthExpenseTitle =
            findViewById<View>(R.id.tvTotalMonthExpenseTitle) as TextView
        tvTotalmonthExpense = findViewById<View>(R.id.tvTotalmonthExpense) as TextView

        txtNoData = findViewById<View>(R.id.txtNoData) as TextView
        txtNoData.setText(getString(R.string.no_data_expense))
        llNoData = findViewById(R.id.llNoData)

        val mLayoutManager1 =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvExpensesList.layoutManager = mLayoutManager1
        expensesListAdapter = ExpensesListAdapter(context!!, expensesList!!, this)
        rvExpensesList!!.adapter = expensesListAdapter

        // onLoadMore ignores the page number the listener passes in and uses pageNo instead. With
        // isLoadMore false, scrolling sends no request.
        scrollListener =
            object : EndlessRecyclerViewScrollListener(mLayoutManager1, visibleThreshold) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                    if (isLoadMore) {
                        pageNo++
                        apiGetExpense()
                    }
                }
            }
        // Runs after the totals rows are found, because it sets their visibility by role.
        manageShowCase()
        rvExpensesList!!.addOnScrollListener(scrollListener)


        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(brReceiver, IntentFilter(AppConstants.ACTION_EXPENSE_LIST))

    }

    /**
     * Chooses the showcase id and text by role, and shows or hides the totals rows. Any role other
     * than owner or staff keeps the staff id with empty text. Exceptions are only printed.
     */
    private fun manageShowCase() {
        try {
            var showCaseId = AppConstants.SHOWCASE_STAFF_ADD_EXPENSES
            var showCaseString = ""
            if (userType == AppConstants.OWNER) {
                showCaseId = AppConstants.SHOWCASE_OWNER_ADD_EXPENSES
                showCaseString = getString(R.string.showcase_owner_add_expense)
                llTotalExpense!!.visibility = View.VISIBLE
                llTotalMonthExpense!!.visibility = View.VISIBLE
            } else if (userType == AppConstants.STAFF) {
                showCaseId = AppConstants.SHOWCASE_STAFF_ADD_EXPENSES
                showCaseString = getString(R.string.showcase_staff_add_expense)
                llTotalExpense!!.visibility = View.GONE
                llTotalMonthExpense!!.visibility = View.GONE
            }
            Utility.displayRectangleShowCaseView(
                this,
                btnAddNewExpense!!,
                showCaseId,
                showCaseString,
                "",
                true,
                true,
                300
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For owners, the search icon becomes a download icon. Its click opens FeesDataActivity with
     * REPORTDATA set to FROMEXPENSE, and the transition animation is turned off. The listener is
     * attached for every role, but staff cannot reach it because the icon is hidden.
     */
    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        img_search = findViewById(R.id.img_search)

        if (userType == AppConstants.STAFF) {
            img_search!!.visibility = View.GONE
        } else if (userType == AppConstants.OWNER) {
            img_search!!.visibility = View.VISIBLE
            img_search!!.setImageResource(R.drawable.download_icon)
        }
        txt_name_toolbar.setText(getString(R.string.expenses))
        img_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(context, FeesDataActivity::class.java)
                intent.putExtra(AppConstants.REPORTDATA, AppConstants.FROMEXPENSE)
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
        })
    }

    /**
     * The add button opens AddExpenseActivity only when isRegisteredField is not exactly "0". The
     * check is case-sensitive. Otherwise an error dialog shows the owner message from
     * preferenceHelper.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnAddNewExpense -> if (pHelper!!.isRegisteredField.equals("0", false)) {
                Utility.showErrorDialog(context, preferenceHelper.errorMessageForOwner!!)
            } else {
                startActivity(Intent(context, AddExpenseActivity::class.java))
            }
        }
    }

    /**
     * Stores the position and id before branching, so the delete confirmation, which arrives
     * later, can use them. tabName selects the action, and any value other than EDIT, DELETE or
     * MARK_PAID opens the details screen. For edit, the whole row object goes along as the
     * EXPENSE_LIST extra, together with EDIT set to "1".
     */
    override fun onItemClick(tabName: String, position: Int) {
        currentPostion = position
        expense_id = expensesList!!.get(position).id
        if (tabName.equals(AppConstants.EDIT)) {
            val intent = Intent(context, AddExpenseActivity::class.java)
            intent.putExtra(AppConstants.EDIT, "1")
            intent.putExtra(
                AppConstants.EXPENSE_LIST,
                expensesList!![position]
            )
            startActivity(intent)
        } else if (tabName.equals(AppConstants.DELETE)) {
            Utility.showPositiveNegativeDialog(
                context,
                context!!.getString(R.string.delete_user_message),
                context!!.getString(R.string.ok),
                context!!.getString(R.string.cancel),
                SweetAlertDialogAction.EXPENSES_DELETE,
                this@ExpensesListActivity
            )
        } else if (tabName.equals(AppConstants.MARK_PAID)) {
            Log.d("Mark_paid","Paid click")
            // The row in expensesList is not changed here or in markAsPaidApiCallback; only the
            // owner totals are requested again.
            apiMarkAsPaid(expensesList[position].id.toString())
        } else {
            val intent = Intent(context, ExpensesDetailsActivity::class.java)
            intent.putExtra(AppConstants.EXPENSE_ID, expensesList[position].id.toString())
            startActivity(intent)
        }
    }


    /**
     * Receives the positive button of dialogs shown with this activity as listener. The delete
     * action sends expense_id, which was stored by onItemClick. The logout action calls the
     * inherited logoutApi.
     */
    override fun PositiveButtonClick(action: String) {
        if (action.equals(SweetAlertDialogAction.EXPENSES_DELETE)) {
            try {
                apiDeleteExpense(expense_id.toString() + "")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else if (action.equals(SweetAlertDialogAction.LOGOUT)) {
            try {
                logoutApi()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends page number, limit and stored property id. If propertyId is null, the !! throws inside
     * the try, so no request is made and only a stack trace is printed.
     */
    private fun apiGetExpense() {
        try {
            val apiInterface = ApiInterface.Factory.create(context!!)

            if (apiInterface != null) {
                val gson = Gson()
                val map: HashMap<String, String> = HashMap<String, String>()
                map[AppConstants.PAGE_NO] = pageNo.toString()
                map[AppConstants.LIMIT] = limit.toString()
                map[AppConstants.PROPERTY_ID] = pHelper.propertyId!!

                val call = apiInterface.getExpenses(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(
                    call,
                    false,
                    getExpensesApiCallback,
                    null
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The body is turned back into JSON and parsed into GetExpensesResponse. A page of fewer than
     * 10 rows marks the end: for example, a third page of 4 rows clears isLoadMore, and no fourth
     * page is requested. Rows are appended, never replaced, so callers that reload must clear the
     * list first. A null response is ignored. A null body or null data on success throws inside
     * the try and leaves the list unchanged.
     */
    val getExpensesApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val defaultResponse = gson.fromJson(
                        gson.toJson(response.body()!!),
                        GetExpensesResponse::class.java
                    )
                    if (defaultResponse != null) {
                        if (defaultResponse.code == AppConstants.successCode) {
                            if (defaultResponse!!.data!!.size < 10) {
                                isLoadMore = false
                            }
                            expensesList.addAll(defaultResponse.data!!)
                            expensesListAdapter.notifyDataSetChanged()
                            setNodata()

                            // Owners then ask for the summary totals. Other roles keep both totals
                            // rows hidden even when rows exist, which undoes what setNodata just
                            // did.
                            if (pHelper!!.role != null && pHelper!!.role == AppConstants.OWNER) {
                                setNodata()
                                apiGetExpenseSummary()
                            } else {
                                if (expensesList.size == 0) {
                                    llNoData!!.visibility = View.VISIBLE
                                    rvExpensesList!!.visibility = View.GONE
                                    llTotalExpense!!.visibility = View.GONE

                                    llTotalMonthExpense!!.visibility = View.GONE
                                } else {
                                    llNoData!!.visibility = View.GONE
                                    rvExpensesList!!.visibility = View.VISIBLE
                                    llTotalExpense!!.visibility = View.GONE

                                    llTotalMonthExpense!!.visibility = View.GONE
                                }
                            }
                        } else {
                            // A non-success code leaves the list as it was, updates the empty
                            // state and shows the server message in a dialog.
                            setNodata()
                            Utility.showErrorDialog(
                                context,
                                defaultResponse!!.msg!!
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Shows the throwable's message, or its toString when the message is null.
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(
                context,
                t.message ?: t.toString()
            )
        }
    }


    /**
     * Sends only the property id. In this class it is called only after an owner role check.
     */
    private fun apiGetExpenseSummary() {
        try {
            val apiInterface = ApiInterface.Factory.create(context!!)

            if (apiInterface != null) {
                val gson = Gson()
                val map: HashMap<String, String> = HashMap<String, String>()
                map[AppConstants.PROPERTY_ID] = pHelper.propertyId!!


                val call = apiInterface.getExpensesSummary(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(
                    call,
                    false,
                    getExpensesSummaryApiCallback,
                    null
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * If paid parses to a whole number above 0, both totals are formatted with the currency
     * symbol. Otherwise both show the symbol followed by " 0", so paid "0" also shows the monthly
     * total as 0 whatever paidCurrent holds. A paid value that parseInt rejects throws inside the
     * try, and both texts stay unchanged.
     */
    val getExpensesSummaryApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val defaultResponse = gson.fromJson(
                        gson.toJson(response.body()!!),
                        ExpenseSummaryResponse::class.java
                    )
                    if (defaultResponse != null) {
                        if (defaultResponse.code == AppConstants.successCode) {
                            if (Integer.parseInt(defaultResponse!!.data!!.paid!!) > 0) {
                                tvTotalExpense!!.text = AppConstants.CURRENCRY_SYMBOL + " " + Utility.decimalFormate(defaultResponse!!.data!!.paid!!)
                                tvTotalmonthExpense!!.text = AppConstants.CURRENCRY_SYMBOL + " " + Utility.decimalFormate(defaultResponse!!.data!!.paidCurrent!!)
                            }else{
                                tvTotalExpense!!.text = AppConstants.CURRENCRY_SYMBOL + " 0"
                                tvTotalmonthExpense!!.text = AppConstants.CURRENCRY_SYMBOL + " 0"
                            }
                        } else {
                            Utility.showErrorDialog(
                                context,
                                defaultResponse!!.msg!!
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(
                context,
                t.message ?: t.toString()
            )
        }
    }

    /**
     * Sends the expense id and the property id, and the reply goes to markAsPaidApiCallback.
     */
    private fun apiMarkAsPaid(expenseId: String) {
        try {
            val apiInterface = ApiInterface.Factory.create(context!!)

            if (apiInterface != null) {
                val gson = Gson()
                val map: HashMap<String, String> = HashMap<String, String>()
                map[AppConstants.EXPENSE_ID] = expenseId
                map[AppConstants.PROPERTY_ID] = pHelper.propertyId!!


                val call = apiInterface.markAsPaid(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(
                    call,
                    false,
                    markAsPaidApiCallback,
                    null
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Success shows the server message as a toast and, for owners, asks for the totals again. A
     * non-success code also shows its message as a toast, not a dialog.
     */
    val markAsPaidApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val defaultResponse = gson.fromJson(
                        gson.toJson(response.body()!!),
                        CommonResponse::class.java
                    )
                    if (defaultResponse != null) {
                        if (defaultResponse.code == AppConstants.successCode) {
                            Utility.showToast(
                                context,
                                defaultResponse!!.msg!!
                            )
                         if(pHelper.role!=null && pHelper.role== AppConstants.OWNER){
                             apiGetExpenseSummary()

                        }
                        } else {
                            Utility.showToast(
                                context,
                                defaultResponse!!.msg!!
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(
                context,
                t.message ?: t.toString()
            )
        }
    }


    /**
     * Sends the expense id and the property id, and the reply goes to deleteExpenseApiCallback.
     */
    private fun apiDeleteExpense(id: String) {
        try {
            val apiInterface = ApiInterface.Factory.create(context!!)

            if (apiInterface != null) {
                val gson = Gson()
                val map: HashMap<String, String> = HashMap<String, String>()
                map[AppConstants.EXPENSE_ID] = id
                map[AppConstants.PROPERTY_ID] = pHelper.propertyId!!

                val call = apiInterface.deleteExpense(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(
                    call,
                    false,
                    deleteExpenseApiCallback,
                    null
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On success the row at currentPostion is removed locally without refetching the page. The
     * adapter is then set again so every row is bound afresh. After that the empty state and the
     * role-based totals are updated, owners get fresh totals, and a screen opened from the
     * dashboard tells the dashboard to update.
     */
    val deleteExpenseApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val defaultResponse = gson.fromJson(
                        gson.toJson(response.body()!!),
                        CommonResponse::class.java
                    )
                    if (defaultResponse != null) {
                        if (defaultResponse.code == AppConstants.successCode) {

                            expensesList.removeAt(currentPostion)
                            rvExpensesList!!.adapter = expensesListAdapter
                            if (expensesList.size == 0) {
                                llNoData!!.visibility = View.VISIBLE
                                rvExpensesList!!.visibility = View.GONE
                                llTotalExpense!!.visibility = View.GONE

                                llTotalMonthExpense!!.visibility = View.GONE
                            } else {
                                llNoData!!.visibility = View.GONE
                                rvExpensesList!!.visibility = View.VISIBLE
                                llTotalExpense!!.visibility = if (pHelper.role == AppConstants.OWNER) View.VISIBLE else View.GONE

                                llTotalMonthExpense!!.visibility = if (pHelper.role == AppConstants.OWNER) View.VISIBLE else View.GONE
                            }

                            if (pHelper.role != null && pHelper.role == AppConstants.OWNER) {
                                apiGetExpenseSummary()
                            }

                            if (isDashboard) {
                                sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                            }
                        } else {
                            Utility.showToast(
                                context,
                                defaultResponse!!.msg!!
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(
                context,
                t.message ?: t.toString()
            )
        }
    }

    /**
     * Acts only when the intent carries EXPENSE_LIST plus EDIT or ADD, and both cases do the same
     * thing. The list is cleared before page 1 is fetched, because the list callback appends and
     * would otherwise add duplicates. The adapter is not notified at the clear; it is notified
     * when the new page arrives. The context parameter here hides the activity's context field.
     */
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.hasExtra(AppConstants.EXPENSE_LIST)) {

                    if (intent.hasExtra(AppConstants.EDIT)) {

                        expensesList.clear()
                        pageNo = 1
                        isLoadMore = true
                        apiGetExpense()

                    } else if (intent.hasExtra(AppConstants.ADD)) {
                        expensesList.clear()
                        pageNo = 1
                        isLoadMore = true
                        apiGetExpense()

                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Android throws IllegalArgumentException when asked to unregister a receiver that is not
     * registered, for example if init failed before registerReceiver. The try lets super.onDestroy
     * still run in that case.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(brReceiver)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Gives R.layout.activity_base as this activity's layoutId. The screen's own layout is added
     * separately by setXmlContentView.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }
}
