/*
 * Shows the detail of one notification fetched from the server by the id passed in the launching
 * intent. onCreate reads the id, binds the views and sends the request, then sets up the toolbar.
 * The server reply arrives in notificationListApiCallback, which parses it and hands the data to
 * setData to fill the screen. imagePath is shared state: setData stores it and the image click
 * passes it to the full-screen viewer.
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
import com.lordavex.model.response.NotificationDetailResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

class NotificationDetailActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var context: Context
    lateinit var pref: PreferenceHelper
    lateinit var imgNotification: ImageView
    lateinit var txtDate: TextView
    lateinit var txtNotificationTitle: TextView
    lateinit var txtNotificationDetails: TextView
    /**
     * Stays empty when the intent has no extras or lacks the id, and the request is then sent with
     * an empty id.
     */
    var notifID = ""
    /**
     * Empty until a successful response reaches setData, so tapping the image before then opens
     * the viewer with an empty path.
     */
    var imagePath = ""
    lateinit var image_back: ImageView
    lateinit var image_back2: ImageView
    lateinit var textview_title: TextView




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)
        context = this

        // loadBundle must run before init, because init sends the request with notifID at once.
        loadBundle()
        init()
        setToolbar()
    }

    private fun loadBundle() {
        try {
            if (intent.extras != null) {
                try {
                    // The !! throws when the extra is missing; the inner catch swallows it and
                    // leaves notifID at its default.
                    notifID = intent.getStringExtra(AppConstants.NOTIFICATION_ID)!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    fun init() {
        pref = PreferenceHelper(context)
        imgNotification = findViewById(R.id.imgNotification)
        imgNotification.setOnClickListener(this)
        txtDate = findViewById(R.id.txtDate)
        txtNotificationTitle = findViewById(R.id.txtNotificationTitle)
        txtNotificationDetails = findViewById(R.id.txtNotificationDetails)

        getNotificationDetail(notifID)
    }

    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener(this)
        image_back2.visibility = View.GONE
        textview_title.text = getString(R.string.notification_detail)
    }

    override fun onClick(v: View?) {
        // A null view would throw here; only the back arrow and the notification image register
        // this listener.
        when (v!!.id) {
            R.id.image_back -> {
                finish()
            }
            R.id.imgNotification -> {
                val intent = Intent(context, FullImageTransparentActivity::class.java)
                intent.putExtra("imgae_url", imagePath)
                startActivity(intent)
            }
        }

    }

    /**
     * The untyped body is turned back into JSON and parsed again as NotificationDetailResponse. A
     * null body, data or msg, or a non-numeric code, throws and lands in the catch, so the screen
     * stays blank with no toast.
     */
    val notificationListApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            // A null response is ignored without any message.
            if (response == null) return
            try {
                Log.e("NotifDetailResponse", Gson().toJson(response.body()!!))
                val getCommentListResponse = Gson().fromJson(Gson().toJson(response.body()!!), NotificationDetailResponse::class.java)
                if (Integer.valueOf(getCommentListResponse.code).equals(AppConstants.successCode)) {

                    setData(getCommentListResponse.data!!)
                } else {
                    Utility.showToast(context, getCommentListResponse.msg!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Falls back to the throwable's toString when it has no message.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Sends the notification id and the stored property id. If pref.propertyId is null, the !!
     * throws, the catch below logs it, and no request goes out. Nothing is sent either when the
     * factory returns null.
     */
    private fun getNotificationDetail(notifID: String) {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val getNotificationListParam: HashMap<String, String> = HashMap()
                getNotificationListParam.put(AppConstants.NOTIFICATIONID, notifID)
                getNotificationListParam.put(AppConstants.PROPERTY_ID, pref.propertyId!!)
                val notificationDetailApi = apiInterface.getNotificationDetailApi(getNotificationListParam)
                Log.d("NotifDetail_REQUEST", gson.toJson(getNotificationListParam))
                ApiParser(context).callApiRequest(notificationDetailApi, false, notificationListApiCallback, null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    private fun setData(notificationDetail: NotificationDetailResponse.Data) {
        // A null image throws here before any view is filled; the callback's catch then hides the
        // failure.
        imagePath = notificationDetail.image!!
        txtNotificationTitle.text = notificationDetail.title
        txtNotificationDetails.text = notificationDetail.message

        // An empty image string hides the view, but Glide is still asked to load it below.
        if (notificationDetail.image.equals(""))
            imgNotification.visibility = View.GONE
        else
            imgNotification.visibility = View.VISIBLE

        // Sent only after a successful fetch, so opening a notification that fails to load sends
        // no read broadcast.
        sendBroadcast(Intent("action_read_notification"))

        Glide.with(context)
                .load(notificationDetail.image)
                .apply(RequestOptions().placeholder(R.drawable.place_holder))
                .into(imgNotification)

        // created_at must be non-null, or the date is left unset and the exception ends setData.
        txtDate.text = Utility.convertDate(notificationDetail.created_at!!)

    }
}
