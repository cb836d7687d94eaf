/*
 * Shows the details of one fee transaction. It reads a transaction id and an optional property id
 * from the launching intent, sets up the toolbar and a vertical list, then posts both ids to the
 * fee-detail endpoint. The reply reaches feesDetailCallback, which converts the untyped body into
 * GetFeeTransactionResponse. The callback then fills the hostel name, amount and status views and
 * refills feesDetailList. The adapter holds that same list instance, so notifyDataSetChanged is
 * enough to redraw it.
 */
package com.lordavex.activities

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lordavex.MyApplication
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.adapter.FeesDetailAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.GetFeeTransactionResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import retrofit2.Call
import retrofit2.Response

class FeesDetailActivity : AppCompatActivity(), View.OnClickListener , SingleItemClick {

    lateinit var context: Context
    lateinit var pHelper: PreferenceHelper
    lateinit var image_back2: ImageView
    lateinit var textview_title: TextView
    lateinit var image_back: ImageView
    lateinit var txtHostelName: TextView
    lateinit var txtFeesStatus: TextView
    lateinit var txtTotalAmount: TextView
    lateinit var imgStatusIcon: ImageView
    lateinit var rvStudentFeesList: RecyclerView
    lateinit var feesDetailList: ArrayList<GetFeeTransactionResponse.TransDetail>
    lateinit var feesDetailAdapter: FeesDetailAdapter
    /**
     * Stays empty when the intent carries no transaction id, and the request is then sent with an
     * empty id.
     */
    var currentTransId : String = ""
    /**
     * An empty value means no property was passed; feesDetailApi then replaces it with the stored
     * property id.
     */
    var selectedPropertyId : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fees_detail)
        context = this
        // Must run before init, because init sends the request using the ids read here.
        loadBundle()
        setToolbar()
        init()
    }

    fun loadBundle() {
        if (intent.hasExtra(AppConstants.TRANSACTIONID)) {
            // The !! throws if the extra is present but holds null or a non-String value.
            currentTransId = intent.getStringExtra(AppConstants.TRANSACTIONID)!!
        }

        if (intent.hasExtra(AppConstants.PROPERTYID)) {
            selectedPropertyId = intent.getStringExtra(AppConstants.PROPERTYID)!!
        }
    }

    fun init() {
        pHelper = PreferenceHelper(context)
        txtHostelName = findViewById(R.id.txtHostelName)
        txtFeesStatus = findViewById(R.id.txtFeesStatus)
        imgStatusIcon = findViewById(R.id.imgStatusIcon)
        txtTotalAmount = findViewById(R.id.txtTotalAmount)
        rvStudentFeesList = findViewById(R.id.rvStudentFeesList)

        // The adapter keeps this exact instance, so later updates must mutate it in place rather
        // than assign a new list.
        feesDetailList = arrayListOf()
        rvStudentFeesList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        feesDetailAdapter = FeesDetailAdapter(context, feesDetailList, this)
        rvStudentFeesList.adapter = feesDetailAdapter

        feesDetailApi(currentTransId)
    }

    fun setToolbar(){
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener(this)
        image_back2.visibility = View.GONE
        textview_title.setText(getString(R.string.fee_details))
    }

    override fun onClick(view: View?) {
        // Only the back arrow is registered with this listener; any other id falls through the
        // when and is ignored.
        when (view!!.id) {
            R.id.image_back -> {
                finish()
            }
        }
    }

    val feesDetailCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    // The body arrives typed as Any, so it is serialized back to JSON and parsed
                    // again into the typed response class.
                    val jsonStr = Gson().toJson(response.body()!!)
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val feedetailResponse = Gson().fromJson(jsonStr, GetFeeTransactionResponse::class.java)
                    if (feedetailResponse.code == AppConstants.successCode) {

                        txtHostelName.setText(pHelper.propertyName)
                        txtTotalAmount.setText(AppConstants.CURRENCRY_SYMBOL + " " + Utility.decimalFormate(feedetailResponse.data!!.amount!!))

                        // Status "0" shows the failed icon and label and "1" the success ones; any
                        // other value leaves both as the layout set them.
                        if (feedetailResponse.data!!.transaction_status == "0") {
                            imgStatusIcon.setImageResource(R.drawable.fees_fail_icon)
                            txtFeesStatus.setText(context.resources.getText(R.string.failed))
                        } else if (feedetailResponse.data!!.transaction_status == "1") {
                            imgStatusIcon.setImageResource(R.drawable.fees_success_icon)
                            txtFeesStatus.setText(context.resources.getText(R.string.success))
                        }

                        // Clearing first makes a repeated response replace the rows instead of
                        // appending to them.
                        feesDetailList.clear()
                        feesDetailList.addAll(feedetailResponse.data!!.transDetail!!)
                        feesDetailAdapter.notifyDataSetChanged()
                    } else {
                        // A non-success code shows the server message in a dialog and leaves the
                        // list unchanged.
                        Utility.showDialog(context,
                            feedetailResponse!!.msg!!)
                    }
                } catch (e: Exception) {
                    // A null data, amount or transDetail throws at its !! and ends here, so views
                    // already set keep their new values.
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Shows the failure message, or the throwable's string form when the message is null.
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }

    private fun feesDetailApi(transactionId: String) {
        try {
            val mService: ApiInterface? = ApiInterface.Factory.create(this)
            // When the factory yields null, no request is sent and the screen keeps its empty
            // list.
            if (mService != null) {

                // Fall back to the stored property when none was passed in
                if (selectedPropertyId == ""){
                    // The !! throws if no property id is stored; the catch below then prints it
                    // and no request goes out.
                    selectedPropertyId = pHelper.propertyId!!
                }

                val gson = Gson()
                val hashMap = HashMap<String, String>()
                hashMap[AppConstants.TRANSACTIONID] = transactionId
                hashMap[AppConstants.PROPERTY_ID] = selectedPropertyId

                val call: Call<Any> =
                    mService.getFeesDetaillist(hashMap)

                Log.d("REQUEST", gson.toJson(hashMap))
                // The result is delivered to feesDetailCallback, either as a response or as a
                // failure.
                ApiParser(this).callApiRequest(
                    call,
                    false,
                    feesDetailCallback,
                    null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Required by SingleItemClick; row clicks reported by the adapter do nothing on this screen.
     */
    override fun onItemClick(tabName: String, position: Int) {

    }
}
