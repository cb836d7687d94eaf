/*
 * Shows a single expense fetched from the server. onCreate reads the expense and property ids from
 * the launching intent, binds the toolbar and views, and then posts both ids to the expense-detail
 * endpoint through ApiParser. The reply arrives in eventDetailApiCallback, which turns the untyped
 * body into ExpenseDetailResponse and passes its data to setData. A non-success code shows an
 * error dialog instead. setData saves the image address in currentImage, which onClick later reads
 * to open the full-screen viewer.
 */
package com.lordavex.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.classes.FullImageTransparentActivity
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.ExpenseDetailResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

class ExpensesDetailsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Stays empty when the intent lacks the extra. An empty selectedPropertyId is filled from
     * preferences just before the request is sent.
     */
    var expense_id = ""
    var selectedPropertyId = ""
    /**
     * Empty until setData receives a non-empty file_name. While it is empty, tapping the image
     * does nothing.
     */
    var currentImage = ""

    lateinit var pref: PreferenceHelper
    lateinit var context: Context

    lateinit var image_back2: ImageView
    lateinit var image_back: ImageView
    lateinit var imgExpense: ImageView
    lateinit var textview_title: TextView
    lateinit var txtExpenseTitle: TextView
    lateinit var txtExpensePrice: TextView
    lateinit var txtDate: TextView
    lateinit var txtExpensesDesc: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expenses_details)
        context = this
        loadBundle()
        setToolbar()
        init()
        // The order matters. loadBundle fills the ids the request sends, and init must come before
        // the request because apiEventDetails reads pref and setData writes into views that init
        // binds.
        apiEventDetails()
    }

    private fun loadBundle() {
        try {
            if (intent.hasExtra(AppConstants.EXPENSE_ID)) {
                // getStringExtra returns null if the extra holds a non-String value. The !! then
                // throws, and the catch leaves the field empty.
                expense_id = intent.getStringExtra(AppConstants.EXPENSE_ID)!!
            }
            if (intent.hasExtra(AppConstants.PROPERTYID)) {
                selectedPropertyId = intent.getStringExtra(AppConstants.PROPERTYID)!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun init() {
        pref = PreferenceHelper(context)
        imgExpense = findViewById(R.id.imgExpense)
        txtExpenseTitle = findViewById(R.id.txtExpenseTitle)
        txtExpensePrice = findViewById(R.id.txtExpensePrice)
        txtDate = findViewById(R.id.txtDate)
        txtExpensesDesc = findViewById(R.id.txtExpensesDesc)

        imgExpense.setOnClickListener(this)
    }

    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener(this)
        image_back2.visibility = View.GONE
        textview_title.text = getString(R.string.expenses_details)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgExpense -> {
                // The viewer opens only after an image address has been received.
                if (currentImage.length > 0) {
                    val intent = Intent(context, FullImageTransparentActivity::class.java)
                    intent.putExtra("imgae_url", currentImage)
                    startActivity(intent)
                }
            }

            R.id.image_back -> {
                finish()
            }
        }
    }

    // Requests the expense details; falls back to the stored property when none was passed in
    private fun apiEventDetails() {
        try {
            (ApiInterface.Factory.create(context))?.let { it ->
                if (selectedPropertyId == "") {
                    // The !! throws when no property id is stored. The catch below then skips the
                    // request entirely, so the screen stays blank.
                    selectedPropertyId = pref.propertyId!!
                }
                val gson = Gson()
                val params = HashMap<String, String>()
                params[AppConstants.EXPENSE_ID] = expense_id
                params[AppConstants.PROPERTY_ID] = selectedPropertyId
                // The body is left as Any here, and the callback converts it into a typed model.
                val call: Call<Any> = it.expenseDetail(params)
                Log.d("REQUEST", gson.toJson(params))
                ApiParser(context).callApiRequest(call, false, eventDetailApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val eventDetailApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            // A null response leaves the screen unfilled without any message.
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    // The untyped body is serialized back to JSON and parsed as
                    // ExpenseDetailResponse to get a typed object.
                    val markAsPaidResponse = Gson().fromJson(
                        Gson().toJson(response.body()!!), ExpenseDetailResponse::class.java
                    )
                    if (markAsPaidResponse.code == AppConstants.successCode) {
                        setData(markAsPaidResponse.data!!)
                    } else {
                        Utility.showErrorDialogFinishActivity(context, markAsPaidResponse.msg!!)
                    }
                } catch (e: Exception) {
                    // Any field hit by !! here or in setData ends up in this catch, leaving the
                    // views partly or wholly unfilled with no message shown.
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // On failure only a toast appears, and the activity stays open with empty views.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    private fun setData(markAsPaidResponse: ExpenseDetailResponse.Data) {
        if (!markAsPaidResponse.file_name.isNullOrEmpty()) {
            Glide.with(this).load(markAsPaidResponse.file_name)
                .apply(RequestOptions().placeholder(R.drawable.place_holder)).into(imgExpense)
            currentImage = markAsPaidResponse.file_name!!
        }else{
            // When there is no image, currentImage stays empty too, so onClick ignores taps on the
            // hidden view.
            imgExpense.visibility = View.GONE
        }
        txtExpenseTitle.text = markAsPaidResponse.title
        txtExpensePrice.text =
            AppConstants.CURRENCRY_SYMBOL + " " + Utility.decimalFormate(markAsPaidResponse.amount!!)
        txtExpensesDesc.text = markAsPaidResponse.description
        // If created_at is missing, this throws after the title, price and description are already
        // set. The callback's catch absorbs the exception.
        txtDate.text = Utility.convertDate(markAsPaidResponse.created_at!!)
    }
}
