/*
 * Receives SMS Retriever broadcasts and passes each outcome to the listener given to
 * setOTPListener; with no listener set, results are dropped. onReceive ignores other actions,
 * reads the Status from the extras and chooses one listener call from its status code.
 */
package com.lordavex.classes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS Retriever broadcast (SmsRetriever.SMS_RETRIEVED_ACTION). SUCCESS passes the
 * whole message text on, TIMEOUT reports the time-out, any other status reports an error.
 */
class SMSReceiver : BroadcastReceiver() {

    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)

        fun onOTPTimeOut()

        fun onOTPReceivedError(error: String)
    }

    private var otpListener: OTPReceiveListener? = null

    fun setOTPListener(otpListener: OTPReceiveListener) {
        this.otpListener = otpListener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast action is ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) return
        val extras = intent.extras ?: return
        @Suppress("DEPRECATION")
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                // The whole message is passed on; reading the code out of it is left to the
                // listener.
                val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
                if (message != null) {
                    otpListener?.onOTPReceived(message)
                } else {
                    otpListener?.onOTPReceivedError("SMS message missing")
                }
            }
            CommonStatusCodes.TIMEOUT -> otpListener?.onOTPTimeOut()
            else -> otpListener?.onOTPReceivedError(
                status.statusMessage ?: CommonStatusCodes.getStatusCodeString(status.statusCode)
            )
        }
    }
}
