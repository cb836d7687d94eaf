// Stand-in for the Cashfree SDK (com.gocashfree.cashfreesdk), written for this project from the
// app's calls only. It is not the library's code.
//
// PLAIN billing stand-in: answers at once, "FAILED" (unpaid) unless a test called
// CFPaymentService.answerNextPaymentAsPaid() before this payment (see CFPaymentService.kt). No
// intent extra or setting is read for that decision.
package com.gocashfree.cashfreesdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CFPaymentActivity : Activity() {

    companion object {
        internal const val EXTRA_ORDER_ID = "cfpayment.order_id"
        internal const val EXTRA_ORDER_AMOUNT = "cfpayment.order_amount"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val paid = CFPaymentService.takePaidAnswer()
        val orderId = intent.getStringExtra(EXTRA_ORDER_ID) ?: ""
        val result = Intent()
        result.putExtra("orderId", orderId)
        result.putExtra("orderAmount", intent.getStringExtra(EXTRA_ORDER_AMOUNT) ?: "")
        result.putExtra("referenceId", if (paid) "STANDIN" + System.currentTimeMillis() else "")
        result.putExtra("txStatus", if (paid) "SUCCESS" else "FAILED")
        result.putExtra("paymentMode", "CREDIT_CARD")
        result.putExtra("txMsg", if (paid) "Transaction successful" else "Payment not made")
        result.putExtra("txTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
        result.putExtra("signature", "")
        setResult(RESULT_OK, result)
        finish()
    }
}
