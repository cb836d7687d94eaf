// Stand-in for the Cashfree SDK (com.gocashfree.cashfreesdk), written for this project from the
// app's calls only. It is not the library's code.
//
// This is a PLAIN billing stand-in: no payment is ever taken and nothing goes over the network.
// doPayment() opens CFPaymentActivity, which at once returns the result extras the app reads
// (orderId, orderAmount, referenceId, txStatus, paymentMode, txMsg, txTime, signature) with
// txStatus "FAILED", i.e. UNPAID.
// The only way to get a "SUCCESS" (paid) answer is a test's own call to
// CFPaymentService.answerNextPaymentAsPaid(), which makes the NEXT doPayment() answer paid once.
// Nothing in the app, no setting, no intent extra and no system property can switch it to paid.
package com.gocashfree.cashfreesdk

import android.app.Activity
import android.content.Intent
import androidx.annotation.VisibleForTesting

class CFPaymentService private constructor() {

    companion object {
        /** Request code of the payment screen; its answer comes back to onActivityResult. */
        const val REQ_CODE = 9919

        private val instance = CFPaymentService()

        /** Set only by answerNextPaymentAsPaid(); read and cleared by the next payment screen. */
        private var answerNextAsPaid = false

        @JvmStatic
        fun getCFPaymentServiceInstance(): CFPaymentService = instance

        /**
         * TESTS ONLY: the next doPayment() answers "SUCCESS" instead of "FAILED"; the one after it
         * answers unpaid again.
         */
        @VisibleForTesting
        @JvmStatic
        fun answerNextPaymentAsPaid() {
            answerNextAsPaid = true
        }

        internal fun takePaidAnswer(): Boolean {
            val paid = answerNextAsPaid
            answerNextAsPaid = false
            return paid
        }
    }

    /**
     * Opens the stand-in payment screen for REQ_CODE. token, stage and the two colours are taken
     * for the call's shape only.
     */
    fun doPayment(context: Activity, params: Map<String, String?>, token: String?, stage: String?, color: String?, textColor: String?) {
        val intent = Intent(context, CFPaymentActivity::class.java)
        intent.putExtra(CFPaymentActivity.EXTRA_ORDER_ID, params["orderId"])
        intent.putExtra(CFPaymentActivity.EXTRA_ORDER_AMOUNT, params["orderAmount"])
        context.startActivityForResult(intent, REQ_CODE)
    }
}
