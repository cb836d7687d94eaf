/*
 * Receives Firebase Cloud Messaging callbacks, storing each refreshed device token in
 * PreferenceHelper and turning data payloads into a system notification plus two app-wide
 * broadcasts. A data message is parsed into JSON, and its nested "data" object supplies the title,
 * message, image, type, related id and property id. The property id is saved to preferences. The
 * tap target depends on whether the app is in the background and, in the foreground, on the stored
 * role, and the same extras go on it either way. NotificationUtils then builds the notification,
 * and any parse or display failure is logged and the message dropped.
 */
package com.lordavex.fcm

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.SplashActivity
import com.lordavex.activities.owner.OwnerDashboardActivity
import com.lordavex.activities.staff.StaffMainActivity
import com.lordavex.activities.student.StudentDashboardActivity

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Assigned a fresh PreferenceHelper at the start of onNewToken and of
     * handleDataMessageWithData, so it is always set before either one reads or writes it.
     */
    lateinit var pHelper: PreferenceHelper

    /**
     * Called if InstanceID token is updated; stores the new token in the preferences.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val firebaseInstance = FirebaseInstanceId.getInstance()
        firebaseInstance.token
        pHelper = PreferenceHelper(this)
        Log.d(TAG, "Refreshed token")
        pHelper.deviceToken = (token)
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e(TAG, "json From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (!remoteMessage.data.isEmpty()) {
            try {
                Log.e(TAG, "json Data Payload: " + remoteMessage.data.toString())

                // The payload map is turned into text and parsed as JSON;
                // handleDataMessageWithData then needs a "data" entry whose value is itself a JSON
                // object, or it throws and only logs.
                handleDataMessageWithData(JSONObject(remoteMessage.data.toString()))

            } catch (e: Exception) {
                Log.e(TAG, "json Exception: " + e.message)
            }

        }

    }

    /**
     * Replaced with a new NotificationUtils on every display call, so it only ever holds the
     * helper used for the latest notification.
     */
    private var notificationUtils: NotificationUtils? = null


    /*Set data on notification*/
    private fun handleDataMessageWithData(json: JSONObject) {
        Log.e(TAG, "push json: $json")
        var intent: Intent
        pHelper = PreferenceHelper(this)
        try {
            // getString throws when a key is absent, so all six keys must be present, "image"
            // included (sent empty when there is no picture); a missing key reaches the
            // JSONException catch and no notification or broadcast is sent.
            val mainObj = json.getJSONObject("data")
            val title = mainObj.getString("title")
            val message = mainObj.getString("message")
            val imageUrl = mainObj.getString("image")
            val notificationType = mainObj.getString("notificationtype")
            val relatedId = mainObj.getString("relatedid")
            val propertyId = mainObj.getString(AppConstants.PROPERTY_ID)

            val timeStamp: String

            timeStamp = "" + System.currentTimeMillis()
            // Saved before any intent or notification is built, so the property id is stored even
            // if showing the notification fails later.
            pHelper.propertyId = propertyId
            Log.e(TAG, "title: $title")
            Log.e(TAG, "message: $message")
            Log.e(TAG, "imageUrl: $imageUrl")

            intent = Intent()


            // In the foreground the role picks the dashboard: for example a stored STAFF role
            // opens StaffMainActivity. If the role is null or matches none of the three, the bare
            // Intent() created above is kept with no target activity. In the background
            // SplashActivity is always used.
            if (!NotificationUtils.isAppIsInBackground(this)) {
                if (pHelper.role != null && pHelper.role.equals(AppConstants.STUDENT)) {
                    intent = Intent(applicationContext, StudentDashboardActivity::class.java)
                } else if (pHelper.role != null && pHelper.role.equals(AppConstants.OWNER)) {
                    intent = Intent(applicationContext, OwnerDashboardActivity::class.java)
                } else if (pHelper.role != null && pHelper.role.equals(AppConstants.STAFF)) {
                    intent = Intent(applicationContext, StaffMainActivity::class.java)
                }
                Log.e("TAG", "Is app in foreground")


            } else {
                intent = Intent(applicationContext, SplashActivity::class.java)
                Log.e("TAG", "Is app in background")

            }


            // These extras are set after the target is chosen, so every branch, including the bare
            // intent, carries the same notification data.
            intent.putExtra(AppConstants.NOTIFICATION_TYPE, notificationType)
            intent.putExtra(AppConstants.RELATEDID, relatedId)
            intent.putExtra(AppConstants.PROPERTYID, propertyId)
            intent.putExtra(AppConstants.GoToScreen.IS_FROM_NOTIFICATION, true)
            intent.putExtra(AppConstants.GoToScreen.IS_FOR, AppConstants.GoToScreen.DASHBOARD)
            intent.putExtra("message", message)


            // notificationType 5 carries a Base64-encoded message
            if (TextUtils.isEmpty(imageUrl)) {
                if (!notificationType.equals("5")) {
                    showNotificationMessage(applicationContext, title, message, timeStamp, intent)
                } else {
                    // If decodeBase64 returns null, the non-null assertion in
                    // showNotificationMessage throws, and the outer catch logs it without showing
                    // anything.
                    val decodedUrl = Utility.decodeBase64(message)
                    showNotificationMessage(applicationContext, title, decodedUrl, timeStamp, intent)
                }

            } else {
                if (!notificationType.equals("5")) {
                    showNotificationMessageWithBigImage(applicationContext, title, message, timeStamp, intent, imageUrl)
                } else {
                    val decodedUrl = Utility.decodeBase64(message)
                    showNotificationMessageWithBigImage(applicationContext, title, decodedUrl, timeStamp, intent, imageUrl)
                }


            }

            // Sent with no extras once the notification has been shown; a failure in the display
            // step skips both broadcasts.
            applicationContext.sendBroadcast(Intent("action_read_notification"))


            // Carries the message exactly as received, so for type "5" listeners get the
            // still-encoded text, not the decoded one shown in the notification.
            val refreshIntent = Intent("action_refresh_list")
            refreshIntent.putExtra(AppConstants.NOTIFICATION_TYPE, notificationType)
            refreshIntent.putExtra(AppConstants.TITLE, title)
            refreshIntent.putExtra(AppConstants.MESSAGE, message)
            refreshIntent.putExtra(AppConstants.TIME_STAMP, timeStamp)
            refreshIntent.putExtra(AppConstants.RELATEDID, relatedId)
            refreshIntent.putExtra(AppConstants.PROPERTYID, propertyId)
            sendBroadcast(refreshIntent)

        } catch (e: JSONException) {
            Log.e(TAG, "Json Exception: " + e.message)

        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }

    }

    private fun handleDataMessage(json: String?) {
        Log.e(TAG, "json push json: " + json!!)

        try {
            var intent: Intent? = null
            var title: String = resources.getString(R.string.app_name)
            var message: String
            val timeStamp = "" + System.currentTimeMillis()

            if (isJSONValid(json)) {
                val `object` = JSONObject(json)
                title = `object`.getString("title")
                message = `object`.getString("message")
                val type = `object`.getString("type")

                if (!NotificationUtils.isAppIsInBackground(this)) {
                    intent = Intent(applicationContext, SplashActivity::class.java)
                    Log.e("TAG", "Is app in foreground")
                } else {
                    intent = Intent(applicationContext, SplashActivity::class.java)
                    Log.e("TAG", "Is app in background")

                }
                try {
                    intent!!.putExtra("message", message)
                    intent.putExtra("type", type)
                    intent.putExtra("isFrom", AppConstants.NOTIFICATION)


                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                message = json

                if (!NotificationUtils.isAppIsInBackground(this)) {
                    intent = Intent(applicationContext, SplashActivity::class.java)
                    Log.e("TAG", "Is app in foreground")
                } else {
                    intent = Intent(applicationContext, SplashActivity::class.java)
                }
                intent!!.putExtra("message", json)
                intent.putExtra("isFrom", AppConstants.NOTIFICATION)
            }

            showNotificationMessage(applicationContext, title, message, timeStamp, intent)
            applicationContext.sendBroadcast(Intent("action_read_notification"))


        }
        catch (e: Exception) {
            Log.e(TAG, "json Json Exception: " + e.message)
        }

    }

    private fun isJSONValid(test: String): Boolean {
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            // the input may be a valid JSONArray instead
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }

        }

        return true
    }

    /*Show notification*/
    private fun showNotificationMessage(context: Context, title: String, message: String?, timeStamp: String, intent: Intent) {
        notificationUtils = NotificationUtils(context)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        notificationUtils!!.showNotificationMessage(title, message!!, timeStamp, intent)
    }

    /**
     * Show notification with a big image.
     */
    private fun showNotificationMessageWithBigImage(context: Context, title: String, message: String?, timeStamp: String, intent: Intent, imageUrl: String) {
        notificationUtils = NotificationUtils(context)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        notificationUtils!!.showNotificationMessage(title, message!!, timeStamp, intent, imageUrl)
    }

    companion object {
        /*TAG use for Debugging*/
        private val TAG = MyFirebaseMessagingService::class.java.simpleName
    }


}
