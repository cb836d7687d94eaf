/*
 * Lets an owner view and edit the fee amounts of the property whose id is stored in preferences,
 * and send them back to the server. On create, the screen's layout is inflated into the base
 * layout's frame. The intent extra decides whether the screen acts as a pushed screen with a back
 * arrow or as a drawer screen. The list API then fills the shared feesManagementList that the
 * adapter displays, and the callback refills that list in place. When Update is pressed, each row
 * must have a price, the rows are sent as one JSON string, and a success marks the property as
 * configured.
 */
package com.lordavex.activities.owner

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lordavex.MyApplication
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.adapter.FeesManagementAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.request.FeesManagementArrayRequest
import com.lordavex.model.response.FeesManagementResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import retrofit2.Call
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap

class FeesManagementActivity : BaseActivity(), View.OnClickListener, SingleItemClick {

    lateinit var context: Context
    lateinit var feesManagementList: ArrayList<FeesManagementResponse.Data>
    lateinit var feesManagementAdapter: FeesManagementAdapter
    lateinit var pHelper: PreferenceHelper
    lateinit var txt_name_toolbar: TextView
    lateinit var img_dawer_click: ImageView
    lateinit var img_notifications: ImageView
    /**
     * Holds the intent extra read in loadBundle. When it equals AppConstants.AMOUNT_SET, the
     * toolbar switches to back-arrow mode and a successful save uses Utility.successDialog rather
     * than the variant without finishing.
     */
    var amountSet: String = ""

    lateinit var rvFeesManagementList: RecyclerView
    lateinit var btnUpdate: Button
    /**
     * The base layout is the content view; this screen's own layout is added into its main_frame
     * by setXmlContentView.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

    private fun setXmlContentView(tabsTabLayout: Int) {
        // Inflated with a null parent, so the root's layout params are not applied until addView
        // attaches it to the frame.
        val view = LayoutInflater.from(this).inflate(tabsTabLayout, null)
        findViewById<FrameLayout>(R.id.main_frame).addView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setupToolbar and init, since both look up views that exist only after
        // this layout is added to the frame.
        setXmlContentView(R.layout.activity_fees_management)
        context = this
        // Runs before setupToolbar because amountSet decides the toolbar mode.
        loadBundle()
        setupToolbar()
        init()
    }

    fun loadBundle() {
        if (intent.hasExtra(AppConstants.ISOCCUPIED)) {
            amountSet = intent.getStringExtra(AppConstants.ISOCCUPIED)
        }
    }

    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        txt_name_toolbar.text = getString(R.string.drawer_fees_management)
        img_dawer_click = findViewById(R.id.img_dawer_click)
        img_notifications = findViewById(R.id.img_notification)
        // In AMOUNT_SET mode the screen behaves as a child screen: notifications are hidden, the
        // drawer icon becomes a back arrow that finishes the activity, and the drawer is locked
        // closed so it cannot be swiped open.
        if (amountSet == AppConstants.AMOUNT_SET) {
            img_notifications.visibility = View.GONE
            img_dawer_click.setImageResource(R.drawable.back_arrow)
            img_dawer_click.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })

            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } else {
            img_notifications.visibility = View.VISIBLE
        }
    }


    fun init() {
        // The list is created once and handed to the adapter below; the callbacks must change this
        // instance, since reassigning it would leave the adapter showing the old list.
        feesManagementList = ArrayList<FeesManagementResponse.Data>()
        pHelper = PreferenceHelper(context)
        rvFeesManagementList = findViewById(R.id.rvFeesManagementList)
        btnUpdate = findViewById(R.id.btnUpdate)
        btnUpdate.setOnClickListener(this)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvFeesManagementList.layoutManager = layoutManager
        feesManagementAdapter = FeesManagementAdapter(context, feesManagementList, this)
        rvFeesManagementList.adapter = feesManagementAdapter
        // The fetch starts only after the adapter is attached, so the callback's
        // notifyDataSetChanged has a view to refresh.
        feesManagementListApi()
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.btnUpdate) {
            // The keyboard is hidden first and the work is delayed 300 ms, giving the keyboard
            // time to close before any dialog appears.
            Utility.hideSoftKeyBoard(context, btnUpdate)
            Handler().postDelayed({
                try {
                    // Example: with prices "500", "", "200", validationFees returns 1 and the
                    // error names the second fee; with all three filled it returns -1 and the
                    // request is built.
                    val validationFees = validationFees()
                    if (validationFees == -1) {
                        val feesConfigList: ArrayList<FeesManagementArrayRequest> = ArrayList()
                        // Each row becomes one request entry, copying its id and its price as
                        // amount, in list order.
                        feesManagementList.forEachIndexed() { index, FeesManagementResponse ->
                            run {
                                val feesManagementRequest = FeesManagementArrayRequest()
                                feesManagementRequest.id = FeesManagementResponse.id
                                feesManagementRequest.amount = FeesManagementResponse.price
                                feesConfigList.add(feesManagementRequest)
                            }
                        }
                        // Serialised to a single JSON array string because the update call takes a
                        // string map; it is sent under FEES_CONFIG.
                        val feesConfig = Gson().toJson(feesConfigList)
                        Log.d("feesConfig", "feesConfig => " + feesConfig)

                        feesManagementUpdateApi(feesConfig)
                    }else{
                        Utility.showErrorDialog(context,"Please enter fees for " +  "  ${feesManagementList.get(validationFees).name}")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 300)
        }

    }

    // Returns the index of the first fee without a price, or -1 if all are filled
    private fun validationFees(): Int {
        for (i in 0 until feesManagementList.size) {
            // Only an empty string counts as missing; a price of " " has length 1 and passes.
            val feeAmount = feesManagementList[i].price!!
            if (feeAmount.length==0) {
                return i
            }
        }
        return -1
    }

    /* call feesManagementList Api */
    private fun feesManagementListApi() {
        try {
            var apiInterface = ApiInterface.Factory.create(this)
            if (apiInterface != null) {


                var gson = Gson()

                var map = HashMap<String, String>()

                // The property id from preferences is the only request parameter; the response is
                // handled in feesManagementListCallback.
                map.put(AppConstants.PROPERTY_ID, pHelper.propertyId!!)
                val call: Call<Any> = apiInterface.getFeesDetails(map)

                Log.d("REQUEST", gson.toJson(map))

                var apiParser = ApiParser(this)

                apiParser.callApiRequest(call, false, feesManagementListCallback, null)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    //feesManagementList Api Action
    val feesManagementListCallback: ApiCallback = object : ApiCallback {

        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {

                response?.let {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    // The body is untyped because the call is declared as Call<Any>, so it is
                    // serialised back to JSON and parsed into FeesManagementResponse.
                    val feesManagementResponse = Gson().fromJson(
                        Gson().toJson(response.body()!!),
                        FeesManagementResponse::class.java
                    )

                    // On any other code the list is left unchanged and nothing is shown.
                    if (feesManagementResponse.code == AppConstants.successCode) {

                        // Cleared and refilled in place so the adapter, which holds this same
                        // list, sees the new rows.
                        feesManagementList.clear()
                        feesManagementList.addAll(feesManagementResponse.data!!)
                        feesManagementAdapter.notifyDataSetChanged()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Uses the application context, so the toast does not depend on this activity still
            // being alive.
            Utility.showToast(MyApplication.context, t.message ?: t.toString())

        }

    }

    /*call feesManagementUpdate Api */
    private fun feesManagementUpdateApi(feesConfig: String) {
        try {
            var apiInterface = ApiInterface.Factory.create(this)
            if (apiInterface != null) {


                var gson = Gson()

                var map = HashMap<String, String>()

                map.put(AppConstants.PROPERTY_ID, pHelper.propertyId!!)
                // Sends the property id together with the whole fee array, so every fee is
                // resubmitted, not only the changed ones.
                map.put(AppConstants.FEES_CONFIG, feesConfig)

                val call: Call<Any> = apiInterface.updateFeesDetails(map)

                Log.d("REQUEST", gson.toJson(map))

                var apiParser = ApiParser(this)

                apiParser.callApiRequest(call, false, feesManagementUpdateCallback, null)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    //feesManagemen Update Api Action
    private val feesManagementUpdateCallback: ApiCallback = object : ApiCallback {

        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {

                response?.let {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    // Parsed into the same FeesManagementResponse type; only code and msg are read
                    // from it.
                    val updateFeesManagementResponse = Gson().fromJson(
                        Gson().toJson(response.body()!!),
                        FeesManagementResponse::class.java
                    )
                    if (updateFeesManagementResponse.code == AppConstants.successCode) {

                        // Records in preferences that fees are now configured.
                        pHelper.configuredId = 1
                        // In AMOUNT_SET mode Utility.successDialog is used; otherwise the variant
                        // named without finishing keeps this drawer screen open.
                        if (amountSet == AppConstants.AMOUNT_SET) {
                            Utility.successDialog(context, updateFeesManagementResponse.msg!!)

                        } else {
                            Utility.successDialogWithoutFinishActivity(
                                context,
                                updateFeesManagementResponse.msg!!
                            )

                        }

                    } else {
                        // A non-success code shows the server's message in an error dialog and
                        // leaves the list and preferences untouched.
                        Utility.showErrorDialog(context, updateFeesManagementResponse.msg!!)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(MyApplication.context, t.message ?: t.toString())

        }

    }

    /**
     * Required by SingleItemClick; row clicks from the adapter are ignored here.
     */
    override fun onItemClick(tabName: String, position: Int) {
    }


}
