package com.lordavex.fcm

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.Patterns

import androidx.core.app.NotificationCompat

import com.lordavex.R

import java.net.HttpURLConnection
import java.net.URL

/**
 * Builds the system notifications for push messages. A tap opens the given intent.
 */
class NotificationUtils(private val mContext: Context) {

    /*
    * ///// Method to show a text notification ///////////////
    */
    fun showNotificationMessage(title: String, message: String, timeStamp: String, intent: Intent) {
        showNotificationMessage(title, message, timeStamp, intent, null)
    }

    /*
    * ///// Method to show a notification with a big picture when the image can be loaded ///////////////
    */
    fun showNotificationMessage(title: String, message: String, timeStamp: String, intent: Intent, imageUrl: String?) {
        // Check for empty push message
        if (TextUtils.isEmpty(message)) {
            return
        }

        // Each message gets its own id, so it neither replaces an earlier notification nor
        // shares its PendingIntent extras.
        val notificationId = System.currentTimeMillis().toInt()
        val resultPendingIntent = PendingIntent.getActivity(
                mContext,
                notificationId,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        createChannel()

        val builder = NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setWhen(timeStamp.toLongOrNull() ?: System.currentTimeMillis())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(resultPendingIntent)

        val bitmap = if (!TextUtils.isEmpty(imageUrl)) getBitmapFromURL(imageUrl!!) else null
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
            builder.setStyle(NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(bitmap))
        } else {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        }

        val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, builder.build())
    }

    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating an existing channel again does nothing.
            val channel = NotificationChannel(CHANNEL_ID, mContext.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /*
    * ///// Method to download the image; null when the url is invalid or the download fails ///////////////
    */
    private fun getBitmapFromURL(strURL: String): Bitmap? {
        if (!Patterns.WEB_URL.matcher(strURL).matches()) {
            return null
        }
        try {
            val connection = URL(strURL).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            val bitmap = BitmapFactory.decodeStream(input)
            input.close()
            return bitmap
        } catch (e: Exception) {
            Log.e(TAG, "Image load failed: " + e.message)
            return null
        }
    }

    companion object {

        private val TAG = NotificationUtils::class.java.simpleName

        private const val CHANNEL_ID = "lordavex_notification"

        /*
        * ///// Method to check the app has no process in the foreground ///////////////
        */
        fun isAppIsInBackground(context: Context): Boolean {
            var isInBackground = true
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningProcesses = am.runningAppProcesses ?: return isInBackground
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
            return isInBackground
        }

        /*
        * ///// Method to clear all the notifications of the app ///////////////
        */
        fun clearNotifications(context: Context) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
        }
    }
}
