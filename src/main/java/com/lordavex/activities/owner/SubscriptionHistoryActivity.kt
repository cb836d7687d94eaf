/*
 * Shows the user's subscription history as a vertical list loaded from the server. onCreate sets
 * up the toolbar, then init builds an empty list, hands that same list to the adapter and starts
 * the request. The callback refills the shared list in place and tells the adapter to redraw.
 * Error codes open a dialog, and network failures show a toast.
 */
package com.lordavex.activities.owner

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
import com.lordavex.Utility.Utility
import com.lordavex.adapter.SubscriptionHistoryAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.SubscriptionHistoryResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import retrofit2.Call
import retrofit2.Response

class SubscriptionHistoryActivity : AppCompatActivity(), SingleItemClick {

    lateinit var context: Context

    lateinit var textview_title: TextView
    lateinit var image_back2: ImageView
    lateinit var image_back: ImageView
    lateinit var rvSubscriptionHistory: RecyclerView
    lateinit var subscriptionHistoryAdapter: SubscriptionHistoryAdapter
    /**
     * The adapter holds this same list instance, so the callback changes its contents in place
     * instead of assigning a new list.
     */
    lateinit var subscriptionHistoryList: ArrayList<SubscriptionHistoryResponse.Data>


    /**
     * A null response is ignored. A body is turned into JSON and back into
     * SubscriptionHistoryResponse. Any exception, including one from a null body, data or msg
     * hitting !!, is only printed and leaves the list as it was.
     */
    val subscriptionHistoryListCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val model =
                        Gson().fromJson(Gson().toJson(response.body()!!), SubscriptionHistoryResponse::class.java)
                    if (model.code == AppConstants.successCode) {
                        // Clearing first means a repeated request replaces the rows instead of
                        // appending duplicates.
                        subscriptionHistoryList.clear()
                        subscriptionHistoryList.addAll(model.data!!)
                        subscriptionHistoryAdapter.notifyDataSetChanged()
                    } else {
                        Utility.showErrorDialog(this@SubscriptionHistoryActivity, model.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Falls back to toString when the throwable has no message, so the toast is never
            // given a null.
            Utility.showToast(
                MyApplication.context,
                t.message ?: t.toString()
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_history)
        context = this
        setToolbar()
        // init must finish before any callback arrives, because the callback uses the lateinit
        // list and adapter that init assigns.
        init()
    }

    fun init() {
        subscriptionHistoryList = ArrayList()
        rvSubscriptionHistory = findViewById(R.id.rvSubscriptionHistory)
        val manager: RecyclerView.LayoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvSubscriptionHistory.layoutManager = manager
        subscriptionHistoryAdapter = SubscriptionHistoryAdapter(context, subscriptionHistoryList, this@SubscriptionHistoryActivity)
        rvSubscriptionHistory.adapter = subscriptionHistoryAdapter
        // The request is sent last, after the adapter is attached, so results land in a list the
        // RecyclerView already shows.
        subscriptionHistoryListApi()

    }

    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener {
            finish()
        }

        image_back2.visibility = View.GONE
        textview_title.text = getString(R.string.subscription_history)

    }

    private fun subscriptionHistoryListApi() {
        try {
            val apiInterface = ApiInterface.Factory.create(this)
            // If the factory returns null, no request is sent and the list stays empty.
            if (apiInterface != null) {
                // The request carries an empty parameter map.
                val hashMap = HashMap<String, String>()
                val call = apiInterface.getSubscriptionsHistory(hashMap)
                Log.d("REQUEST", Gson().toJson(hashMap))
                ApiParser(this@SubscriptionHistoryActivity).callApiRequest(
                    call, false,
                    subscriptionHistoryListCallback,
                    null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onItemClick(tabName: String, position: Int) {
    }

}
