/*
 * Exercises the owner's plan purchase. The owner opens the plan list from the drawer, opens a
 * plan's purchase screen and taps Buy. The payment screen's result is handed back by hand with
 * receiveResult, since Robolectric does not pass activity results between screens by itself.
 * CFPaymentService answers unpaid unless answerNextPaymentAsPaid is called first. Each purchase
 * therefore leaves a failed or an active subscription, checked in the server's subscription rows,
 * the plan status and the screens.
 */
package com.lordavex.money

import android.view.View
import android.widget.EditText
import com.gocashfree.cashfreesdk.CFPaymentService
import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.owner.SubscriptionHistoryActivity
import com.lordavex.activities.owner.SubscriptionListActivity
import com.lordavex.classes.SubscriptionDialogClass
import com.lordavex.stub.server.SubscriptionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J35: the owner's plans, bought through the payment stand-in, and their history. */
class SubscriptionTest : MoneyTest() {

    /**
     * Signs the owner in afresh on each call and opens the plan list.
     */
    private fun plans() = drawer(login("9100000001"), R.string.drawer_subscription) as SubscriptionListActivity

    /** Taps Subscribe on plan [pos]; returns the purchase screen it opens. */
    private fun choose(list: SubscriptionListActivity, pos: Int): SubscriptionDialogClass {
        row(list, R.id.rvSubscriptionList, pos).findViewById<View>(R.id.btnSubscribe).performClick()
        return next() as SubscriptionDialogClass
    }

    /** Taps Buy, lets the payment screen answer and hands its answer back to the purchase screen. */
    private fun buy(dialog: SubscriptionDialogClass) {
        click(dialog, R.id.btnBuy)
        val payment = next()
        // Passes the payment screen's result code and intent to the purchase screen, as if it had
        // returned.
        shadowOf(dialog).receiveResult(payment.intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
    }

    @Test
    fun theOwnerBuysAPlanOnlyOnAPaidAnswerAndSeesItAsCurrentAndInTheHistory() {
        val hostel = owner()
        room(hostel, 2)
        val list = plans()
        val dialog = choose(list, 0)
        // The GST of 179.82 is 18% of 999.
        assertEquals(listOf("Starter", "₹999.00", "₹179.82", "₹1,178.00"),
            listOf(R.id.txtStatus, R.id.txtTotalBedAmount, R.id.txtGSTAmount, R.id.txtTotalAmount).map { text(dialog, it) })

        buy(dialog)                                   // the payment stand-in answers unpaid
        assertTrue(confirm().contains("not completed"))
        // The unpaid attempt is still stored, as FAILED, and leaves the hostel unsubscribed.
        assertEquals(listOf(SubscriptionStatus.FAILED), s.subscriptions.map { it.status })
        assertEquals(0, s.planStatus(hostel).isSubscribed)

        CFPaymentService.answerNextPaymentAsPaid()
        buy(dialog)
        confirm()
        assertTrue(dialog.isFinishing)
        val bought = s.subscriptions.last()
        assertEquals(listOf(SubscriptionStatus.ACTIVE, 25, 1178.0), listOf(bought.status, bought.beds, bought.totalAmount))
        // The purchase screen's own result goes back to the list, which must then show Starter and
        // save the subscribed flag.
        shadowOf(list).receiveResult(dialog.intent, shadowOf(dialog).resultCode, shadowOf(dialog).resultIntent)
        waitUntil { text(list, R.id.txtSubscriptionTYpe) == "Starter" && PreferenceHelper(app).userIsSubscribed == 1 }
        assertEquals("25", text(list, R.id.txtBedLimit))

        click(list, R.id.txtSubscriptionHistory)
        val history = next() as SubscriptionHistoryActivity
        assertTrue(texts(row(history, R.id.rvSubscriptionHistory)).containsAll(listOf("Starter", "25")))
    }

    @Test
    fun aPlanMustCoverTheHostelsBedsAndAPerBedPlanChargesBedsTimesMonthsPlusGst() {
        val hostel = owner()
        room(hostel, 30)
        val list = plans()
        row(list, R.id.rvSubscriptionList, 0).findViewById<View>(R.id.btnSubscribe).performClick()
        // Starter covers 25 beds and the hostel has 30, so Subscribe is refused with an alert.
        assertTrue(confirm().contains("only 25 beds"))

        val dialog = choose(list, 2)
        val beds = dialog.findViewById<EditText>(R.id.edtTotalNumberBed)
        // The per-bed plan fills in the hostel's 30 beds.
        assertEquals("30", beds.text.toString())
        beds.setText("20")
        click(dialog, R.id.btnBuy)
        // A count under the hostel's beds is refused with a toast before any payment opens.
        assertEquals("Number of beds cannot be less than 30", ShadowToast.getTextOfLatestToast())
        beds.setText("40")
        // Forty beds give 9,600 before tax, as the stored amount below confirms; 18% of that is
        // 1,728 and the sum is 11,328.
        assertEquals(listOf("1,728", "₹11,328"), listOf(text(dialog, R.id.txtGSTAmount), text(dialog, R.id.txtTotalAmount)))
        CFPaymentService.answerNextPaymentAsPaid()
        buy(dialog)
        confirm()
        val bought = s.subscriptions.single()
        assertEquals(listOf(40, 9600.0, 1728.0, 11328.0), listOf(bought.beds, bought.amount, bought.gstAmount, bought.totalAmount))
        assertEquals(SubscriptionStatus.ACTIVE, bought.status)
    }
}
