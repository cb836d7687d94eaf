/*
 * Runs a subscription checkout screen: it prices a plan, asks the server to set up a subscription,
 * takes payment through the Cashfree SDK, and then reports the payment back to the server.
 * onCreate calls loadBundle, which reads the plan and bed count from the intent and computes base,
 * GST and total amounts. It then calls init, which binds the views, shows those amounts and
 * reprices on every bed-count edit. Pressing Buy runs a chain in which each callback starts the
 * next step: the pre-subscribe API, setDate, the Cashfree token API, doPayment, onActivityResult
 * and finally the purchase API. Each step passes data forward through shared fields such as
 * order_id, finalAmount, newId, the start and end dates, and the gateway fields.
 */
package com.lordavex.classes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group

import com.gocashfree.cashfreesdk.CFPaymentService
import com.google.gson.Gson
import com.lordavex.MyApplication
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.request.CFTokenRequest
import com.lordavex.model.response.CFTokenResponse
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.PostDetailsBeforeSubscribeResponse
import com.lordavex.model.response.SubscribeResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Activity that acts as its own click listener and its own SweetAlert listener, so the success
 * dialog's positive button returns here through PositiveButtonClick.
 */
class SubscriptionDialogClass : AppCompatActivity(), View.OnClickListener,
    SweetAlertDialogListener {
    lateinit var context: Context
    lateinit var txtTitle: TextView
    lateinit var txtHostelName: TextView
    lateinit var txtPlanDescription: TextView
    lateinit var txtStatus: TextView
    lateinit var btnBuy: Button
    lateinit var btnCancle: Button
    lateinit var pHelper: PreferenceHelper
    var order_amount = 0
    lateinit var txtInto: TextView
    lateinit var txtTotalBedAmount: TextView
    lateinit var txtTotalAmount: TextView
    lateinit var txtGSTAmount: TextView
    lateinit var edtTotalNumberBed: EditText
    lateinit var txtMonths: TextView
    lateinit var txtMonth: TextView
    lateinit var txtNoOfMonth: TextView
    lateinit var txtPricePerBed: TextView
    lateinit var group_divider: Group
    /**
     * Plan passed in the intent extra; loadBundle, init and onClick all dereference it with !!, so
     * the activity cannot work without that extra.
     */
    var subscriptionData: SubscribeResponse.List? = null
    var userName: String = ""
    var userPlanDescription: String = ""
    var duration_text: String = ""
    var isDynamicPlan: String = ""
    /**
     * subscriptionId is the plan being bought and currentSubscriptionId is the plan already held;
     * both go to the server as strings, and the current ID stays 0 when the intent lacks it.
     */
    var subscriptionId = 0
    var currentSubscriptionId = 0
    /**
     * Token from the Cashfree token API; doPayment passes it to the SDK as the stage argument.
     */
    var cashFreeToken = ""
    /**
     * Order ID issued by the pre-subscribe API in setDate and reused for both the token request
     * and the payment.
     */
    var order_id = ""
    var order_currency = ""
    /**
     * Total charged: mainAmountWithGST with its fraction dropped by toInt, so 1178.82 becomes
     * 1178.0; this is what the token request, the payment and the pre-subscribe API receive.
     */
    var finalAmount = 0.0
    /**
     * Bed count from the intent; it prefills the bed field for flexible plans and is the lower
     * bound checked in onClick.
     */
    var numOfBedInHostel = 0
    /**
     * newId, startDate and endDate are filled by setDate from the pre-subscribe response and sent
     * unchanged to the purchase API after payment.
     */
    var newId = ""
    var startDate = ""
    var endDate = ""
    /**
     * Bed count sent for fixed plans: the plan's beds value, set in init.
     */
    var numOfBedEntered = 0
    /**
     * For flexible plans, noOfBedPrice is the per-bed price and pricePerMonth holds no_of_months;
     * their product is monthlyPrice, the price of one bed for the whole plan.
     */
    var noOfBedPrice = 0
    var pricePerMonth = 0
    var monthlyPrice = 0
    /**
     * Filled from the txStatus extra of the payment result; a value of "Cancelled" stops the
     * purchase API call.
     */
    var transactionStatus = ""
    /**
     * mainAmount is the price before tax, gstAmount is 18% of it, and mainAmountWithGST is their
     * sum with fractions kept.
     */
    var mainAmount = 0.0
    var mainAmountWithGST = 0.0
    var gstAmount = 0.0
    var ownerName: String = ""
    var ownerEmail: String = ""
    var ownerNumber: String = ""
    /**
     * Set from the orderId and orderAmount extras of the payment result and sent to the purchase
     * API.
     */
    var gateway_transaction_id: String = ""
    var gateway_transaction_amount: String = ""
    /**
     * loadBundle must run before init, because init reads the plan and the amounts that loadBundle
     * computes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_dialog_class)
        context = this
        // Makes the status bar opaque black on API 21 and above; any failure is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val window = window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.BLACK
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        loadBundle()
        init()
    }

    /**
     * Binds views and shows the amounts that loadBundle computed; for flexible plans it also fixes
     * the starting bed count.
     */
    fun init() {
        pHelper = PreferenceHelper(context)
        edtTotalNumberBed = findViewById(R.id.edtTotalNumberBed)
        group_divider = findViewById(R.id.group_divider)
        txtTitle = findViewById(R.id.txtTitle)
        txtHostelName = findViewById(R.id.txtHostelName)
        txtStatus = findViewById(R.id.txtStatus)
        txtPlanDescription = findViewById(R.id.txtPlanDescription)
        txtTotalBedAmount = findViewById(R.id.txtTotalBedAmount)
        txtMonths = findViewById(R.id.txtMonths)
        txtMonth = findViewById(R.id.txtMonth)
        txtNoOfMonth = findViewById(R.id.txtNoOfMonth)
        txtPricePerBed = findViewById(R.id.txtPricePerBed)
        txtInto = findViewById(R.id.txtInto)
        txtGSTAmount = findViewById(R.id.txtGSTAmount)
        txtTotalAmount = findViewById(R.id.txtTotalAmount)
        // Student name, phone and email must be stored in preferences, because the !! throws
        // otherwise; doPayment sends them as the customer details.
        ownerName = pHelper.studentName!!
        ownerNumber = pHelper.studentPhoneNumber!!
        ownerEmail = pHelper.studentEmail!!
        btnBuy = findViewById(R.id.btnBuy)
        btnCancle = findViewById(R.id.btnCancle)
        btnBuy.setOnClickListener(this)
        btnCancle.setOnClickListener(this)
        txtStatus.text = userName
        txtPlanDescription.text = userPlanDescription
        txtHostelName.text = pHelper.propertyName

        // Fixed plan: the bed field is hidden behind group_divider, txtPricePerBed shows the
        // plan's beds, and the duration is shown instead of a per-bed breakdown.
        if (subscriptionData!!.isPlanFixed == 1) {
            group_divider.visibility = View.INVISIBLE
            txtMonth.visibility = View.VISIBLE
            txtNoOfMonth.visibility = View.VISIBLE
            txtMonth.text = getString(R.string.plan_duration)
            txtPricePerBed.text = subscriptionData!!.beds
            // beds is a string, so it must parse as an integer or toInt throws.
            numOfBedEntered = subscriptionData!!.beds!!.toInt()
            txtNoOfMonth.text = subscriptionData!!.duration_text
            txtGSTAmount.text = AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormateSub(gstAmount.toString())
            txtTotalAmount.text = AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormateSub(finalAmount.toString())
            txtTotalBedAmount.text = AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormateSub(mainAmount.toString())
        } else {
            // Flexible plan: shows the bed field and a breakdown such as "(₹50 x 3 months)" built
            // from noOfBedPrice and duration_text.
            group_divider.visibility = View.VISIBLE
            txtMonth.visibility = View.GONE
            txtNoOfMonth.visibility = View.GONE
            txtTotalBedAmount.text = AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormateSub(mainAmount.toString())
            txtInto.text = " x " + AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormateSub(monthlyPrice.toString())
            txtTotalAmount.text = AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormateSub(mainAmountWithGST.toString())
            txtMonths.text = "(" + AppConstants.CURRENCRY_SYMBOL + noOfBedPrice.toString() + " x " + duration_text.toString() + ")"
            // Prefills the field with the hostel bed count and reads it back so numOfBedEntered
            // starts equal to it; moving the cursor to the end lets the user type after the
            // number.
            edtTotalNumberBed.setText(numOfBedInHostel.toString())
            txtGSTAmount.text = AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormateSub(gstAmount.toString())
            val totalNumberBed: Int = edtTotalNumberBed.text.toString().toInt()
            numOfBedEntered = totalNumberBed
            edtTotalNumberBed.setSelection(edtTotalNumberBed.text.length)
        }
        // Reprices on every edit. An empty field only blanks the three amount views and leaves the
        // stored amounts unchanged.
        edtTotalNumberBed.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.e("Number", "" + edtTotalNumberBed.text.toString())
                if (edtTotalNumberBed.text.length != 0) {
                    // Example: 12 beds at a monthlyPrice of 150 gives mainAmount 1800, gstAmount
                    // 324 and mainAmountWithGST 2124.
                    mainAmount = edtTotalNumberBed.text.toString().toInt().toDouble() * monthlyPrice
                    gstAmount = mainAmount * 18 / 100
                    mainAmountWithGST = mainAmount + gstAmount

                    // finalAmount is updated only for flexible plans; for fixed plans the charged
                    // total stays as loadBundle set it.
                    if (subscriptionData!!.isPlanFixed == 0) {
                        finalAmount = mainAmountWithGST.toInt().toDouble()
                    }
                    txtGSTAmount.text = Utility.decimalFormate(gstAmount.toString())
                    txtTotalBedAmount.text = AppConstants.CURRENCRY_SYMBOL+ Utility.decimalFormate(String.format("%.02f", mainAmount.toDouble()))
                    txtTotalAmount.text = AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormate(String.format("%.02f", mainAmountWithGST.toDouble()))
                } else {
                    txtTotalAmount.text = ""
                    txtTotalBedAmount.text = ""
                    txtGSTAmount.text = ""
                }
            }

            override fun afterTextChanged(s: Editable) {

                val totalNumberBed: String = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
    }

    /**
     * Reads the plan, the current plan ID and the hostel bed count, then computes the amounts. Any
     * exception, including a missing plan, is caught and only printed.
     */
    private fun loadBundle() {
        try {
            if (intent.hasExtra(AppConstants.SUBSCRIPTION_DATA)) {
                // The cast requires the extra to be serialized as SubscribeResponse.List.
                subscriptionData = intent.getSerializableExtra(AppConstants.SUBSCRIPTION_DATA) as SubscribeResponse.List
            }
            userName = subscriptionData!!.name!!
            userPlanDescription = subscriptionData!!.description!!
            subscriptionId = subscriptionData!!.id!!.toInt()
            duration_text = subscriptionData!!.duration_text!!

            // Both integer extras default to 0 when missing or when getIntExtra finds no value.
            if (intent.hasExtra(AppConstants.CURRENT_SUBSCRIPTION_PLAN_ID)) {
                currentSubscriptionId = intent.getIntExtra(AppConstants.CURRENT_SUBSCRIPTION_PLAN_ID, 0)
            }
            if (intent.hasExtra(AppConstants.NO_OF_BED_HOSTEL)) {
                numOfBedInHostel = intent.getIntExtra(AppConstants.NO_OF_BED_HOSTEL, 0)
            }

            // Flexible plan example: price_per_bed "50" and no_of_months 3 give monthlyPrice 150;
            // with 10 beds, mainAmount is 1500, GST 270 and the total 1770, so finalAmount is
            // 1770.0.
            if (subscriptionData!!.isPlanFixed == 0) {
                noOfBedPrice = subscriptionData!!.price_per_bed!!.toInt()
                pricePerMonth = subscriptionData!!.no_of_months!!
                monthlyPrice = (noOfBedPrice * pricePerMonth)
                mainAmount = (numOfBedInHostel * monthlyPrice).toDouble()
                gstAmount = mainAmount * 18 / 100
                mainAmountWithGST = mainAmount + gstAmount
                finalAmount = mainAmountWithGST.toInt().toDouble()
            } else {
                // Fixed plan example: price_per_plan 999 gives GST 179.82 and a total of 1178.82,
                // which truncates to a finalAmount of 1178.0.
                mainAmount = subscriptionData!!.price_per_plan!!.toDouble()
                gstAmount = mainAmount * 18 / 100
                mainAmountWithGST = mainAmount + gstAmount
                finalAmount = mainAmountWithGST.toInt().toDouble()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Buy starts the checkout chain and Cancel closes the screen without setting a result.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnBuy -> if (subscriptionData!!.isPlanFixed == 0) {
                // Flexible plans pass only if the field is non-empty, non-zero and at least
                // numOfBedInHostel; an entry below that count shows the maximum_bed message
                // formatted with that count.
                if (edtTotalNumberBed.text.length != 0) {
                    if (edtTotalNumberBed.text.toString().toInt() != 0) {
                        if (edtTotalNumberBed.text.toString().toInt() < numOfBedInHostel) {
                            val errorMessage = resources.getString(R.string.maximum_bed)
                            val formattedErrorMsg = String.format(errorMessage, numOfBedInHostel)
                            Utility.showToast(context, formattedErrorMsg)
                            return
                        }
                        // Sends the bed count as typed; the amounts sent come from the fields that
                        // the TextWatcher last updated.
                        getsubscriptionDataApi(edtTotalNumberBed.text.toString())
                    } else {
                        Utility.showToast(context, getString(R.string.no_of_bed_error))
                    }
                } else {
                    Utility.showToast(context, getString(R.string.enter_bed))
                }
            }else{
                // Fixed plans skip validation and send the plan's bed count.
                getsubscriptionDataApi(numOfBedEntered.toString())
            }
            R.id.btnCancle -> finish()
        }
    }

    /**
     * Handles the pre-subscribe reply; on success, setDate stores the order data and starts the
     * token request.
     */
    val subscriptionListCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    val dailog = Gson()
                    // The body arrives as a generic object, so it is written to JSON and parsed
                    // again into the typed response.
                    Log.e("Response", dailog.toJson(response.body()!!))
                    val detailResponse: PostDetailsBeforeSubscribeResponse =
                        Gson().fromJson(
                            Gson().toJson(response.body()!!),
                            PostDetailsBeforeSubscribeResponse::class.java
                        )
                    if (detailResponse.code == AppConstants.successCode) {
                        setDate(detailResponse.data)
                    } else {
                        // A non-success code shows the server message, which must be non-null
                        // because of the !!.
                        Utility.showErrorDialog(context, detailResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }

    /**
     * Posts the property, plan, bed count, amounts and current plan to the pre-subscribe endpoint;
     * when the factory returns null, nothing is sent.
     */
    private fun getsubscriptionDataApi(noofBeds: String) {
        try {
            val apiService = ApiInterface.Factory.create(this)
            if (apiService != null) {
                val call: Call<*>
                val gsonObj = Gson()
                val paramObject = HashMap<String, String>()
                paramObject[AppConstants.PROPERTY_ID] = pHelper.propertyId!!
                paramObject[AppConstants.SUBSCRIPTION_PLAN_ID] = subscriptionId.toString()
                paramObject[AppConstants.NO_OF_BEDS] = noofBeds
                // Doubles are sent through toString, so 1770.0 is sent as "1770.0" and 270 of GST
                // as "270.0".
                paramObject[AppConstants.TOTAL_AMOUNT] = (finalAmount).toString()
                paramObject[AppConstants.GST_AMOUNT] = (gstAmount).toString()
                paramObject[AppConstants.AMOUNT] = (mainAmount).toString()
                paramObject[AppConstants.CURRENT_SUBSCRIPTION_PLAN_ID] = currentSubscriptionId.toString()


                call = apiService.postDetailsBeforeSubscribe(
                    paramObject
                )
                Log.d("REQUEST", gsonObj.toJson(paramObject))
                ApiParser(this).callApiRequest(
                    call,
                    false, subscriptionListCallback,null
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the new subscription ID, the dates and the order ID, each of which must be non-null,
     * and then requests the payment token; payment cannot begin until this runs.
     */
    private fun setDate(sDetail: PostDetailsBeforeSubscribeResponse.Data?) {
        newId = sDetail!!.new_subscription_id!!
        startDate = sDetail.start_date!!
        endDate = sDetail.end_date!!
        order_id = sDetail.order_id!!
        getCFToken()
    }

    /**
     * Handles the purchase report. On success it shows a dialog tagged SUBSCRIBE, whose positive
     * button lands in PositiveButtonClick.
     */
    val subscriptionPurchasedCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    val dailog = Gson()
                    Log.e("Response", dailog.toJson(response.body()!!))
                    val commonResponse: CommonResponse =
                        Gson().fromJson(Gson().toJson(response.body()!!), CommonResponse::class.java)
                    if (commonResponse.code == AppConstants.successCode) {
                        Utility.successDialogWithListener(context, commonResponse.msg!!,
                            AppConstants.SweetAlertDialogAction.SUBSCRIBE, this@SubscriptionDialogClass)
                    } else {
                        Utility.showErrorDialog(context, commonResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }

    /**
     * Sends the pre-subscribe data together with the gateway fields and the raw gateway JSON;
     * newId, startDate and endDate must be non-null.
     */
    private fun getsubscriptionPurchased(newId: String?, startDate: String?, endDate: String?, gatewayData: String) {
        try {
            val apiService = ApiInterface.Factory.create(this)
            if (apiService != null) {
                val call: Call<*>
                val gsonObj = Gson()
                val paramObject = HashMap<String, String>()
                paramObject[AppConstants.PROPERTY_ID] = pHelper.propertyId!!
                paramObject[AppConstants.NEW_SUBSCRIPTION_PLAN_ID] = newId!!
                paramObject[AppConstants.GATEWAY_ID] = gateway_transaction_id
                paramObject[AppConstants.GATEWAY_AMOUNT] = gateway_transaction_amount
                paramObject[AppConstants.CURRENT_SUBSCRIPTION_PLAN_ID] = currentSubscriptionId.toString()
                paramObject[AppConstants.START_DATE] = startDate!!
                paramObject[AppConstants.END_DATE] = endDate!!
                paramObject[AppConstants.GATEWAY_RESPONSE] = gatewayData

                call = apiService.subscriptionPurchased(
                    paramObject
                )
                Log.d("REQUEST", gsonObj.toJson(paramObject))
                ApiParser(this).callApiRequest(
                    call,
                    false, subscriptionPurchasedCallback,null
                )
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Back sets result code 101 with an empty intent, the same code that the success path uses.
     */
    override fun onBackPressed() {
        val in1 = Intent()
        setResult(101, in1)
        finish()
    }

    /**
     * Only the SUBSCRIBE action acts: it returns 101 with an empty FLOOR_ID extra and closes the
     * screen.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == AppConstants.SweetAlertDialogAction.SUBSCRIBE) {
            try {
                val in1 = Intent()
                in1.putExtra(AppConstants.FLOOR_ID, "")
                setResult(101, in1)
                finish()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun NegativeButtonClick(action: String) {
    }

    /**
     * Requests a Cashfree token for order_id and finalAmount in AppConstants.CURRENCY, sending the
     * request as a JSON body built through Utility.bodyConverter.
     */
    private fun getCFToken() {
        try {
            // The same AppConstants.PRODUCTION value also selects the environment in doPayment, so
            // the token and the payment use the same setting.
            val apiService = ApiInterface.Factory.createCashfree(this, AppConstants.PRODUCTION)
            if (apiService != null) {
                val call: Call<*>
                val gsonObj = Gson()
                val paramObject = HashMap<String, String?>()
                val cashFreeTokenRequest = CFTokenRequest()
                cashFreeTokenRequest.orderId = order_id
                cashFreeTokenRequest.orderAmount = finalAmount
                cashFreeTokenRequest.orderCurrency = AppConstants.CURRENCY

                val paramJson = gsonObj.toJson(cashFreeTokenRequest)
                call = apiService.cfTokenApi(Utility.bodyConverter(paramJson))
                Log.d("REQUEST", gsonObj.toJson(paramObject))
                ApiParser(this).callApiRequest(
                    call,
                    false, getCFTokenCallback,null
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only a status equal to "OK" goes on to payment; any other status shows its message in a
     * dialog that finishes the activity.
     */
    val getCFTokenCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let { // Debug Logs
                try {
                    val dailog = Gson()
                    Log.e("Response", dailog.toJson(response.body()!!))

                    val cfTokenResponse: CFTokenResponse =
                        Gson().fromJson(Gson().toJson(response.body()!!), CFTokenResponse::class.java)
                    if (cfTokenResponse.status.equals("OK")) {
                        cashFreeToken = cfTokenResponse.cftoken!!
                        Log.e(
                            "Tag",
                            "token received"
                        )
                        doPayment()
                    } else {
                        Utility.showErrorDialogFinishActivity(this@SubscriptionDialogClass, cfTokenResponse.message!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {}
    }

    /**
     * Builds the Cashfree parameter map from the app ID, order, total and the stored customer
     * details, then hands control to the SDK; onActivityResult reads the result.
     */
    fun doPayment() {


        val cfEnvironment = AppConstants.PRODUCTION
        val appId = AppConstants.CLIENT_ID
        // The amount is sent as a Double string, so 1770.0 becomes "1770.0", and it matches the
        // amount used in the token request.
        val orderAmount = finalAmount.toString()
        val orderId = order_id
        val orderNote = ""
        val customerName = ownerName
        val customerPhone = ownerNumber
        val customerEmail = ownerEmail
        val stage = cashFreeToken
        val cfParams: MutableMap<String, String?> = HashMap()
        cfParams["appId"] = appId
        cfParams["orderId"] = orderId
        cfParams["orderAmount"] = orderAmount
        cfParams["orderNote"] = orderNote
        cfParams["customerName"] = customerName
        cfParams["customerPhone"] = customerPhone
        cfParams["customerEmail"] = customerEmail
        for (param in cfParams.entries) {
            Log.d("CFSKDSample", param.key + " " + param.value)
        }
        // Navigation bar colours for the payment screen, given as hex strings.
        val navbarColor = "#17334b"
        val navbarTextColor = "#FFFFFF"
        CFPaymentService.getCFPaymentServiceInstance()
            .doPayment(
                this as Activity,
                cfParams,
                stage,
                cfEnvironment,
                navbarColor,
                navbarTextColor
            )
    }

    /**
     * Handles any result that has extras, whatever its request code, by copying each string extra
     * into a JSON object that is sent on as the gateway response.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(
            "TAG",
            "ReqCode : " + CFPaymentService.REQ_CODE
        )
        Log.d(
            "TAG",
            "API Response : "
        )
        if (data != null) {

            val bundle = data.extras
            if (bundle != null) {
                val cfParams: MutableMap<String, String?> = HashMap()
                val jsonObject = JSONObject()
                for (key in bundle.keySet()) {
                    // Extras with non-string values are skipped, since getString returns null for
                    // them.
                    if (bundle.getString(key) != null) {

                        Log.d(
                            "TAG",
                            key + " : " + bundle.getString(key)
                        )
                        jsonObject.put(key, bundle.getString(key))
                        // The orderAmount, orderId and txStatus extras fill the fields that the
                        // purchase call sends; when txStatus is absent, transactionStatus keeps
                        // its previous value.
                        if (key == "orderAmount") {
                            gateway_transaction_amount = bundle.getString(key).toString()
                        }
                        if (key == "orderId") {
                            gateway_transaction_id = bundle.getString(key).toString()
                        }
                        if (key == "txStatus") {
                            transactionStatus = bundle.getString(key).toString()
                        }
                    }
                }
                val jsonArray = JSONArray(listOf(cfParams))

                // Any status other than "Cancelled", including failures and an empty status, still
                // reports the purchase to the server.
                if (transactionStatus != "Cancelled"){
                    getsubscriptionPurchased(newId, startDate, endDate, jsonObject.toString())
                }
                Log.e("Array", jsonArray.toString())
            }
        }
    }
}
