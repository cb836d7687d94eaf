/*
 * Exercises the fee screens: each test seeds a hostel, beds, residents and fee payments straight
 * into the server state through the MoneyTest helpers. It then signs a user in, opens Fees from
 * the drawer and checks the totals, list rows, search and detail screen against those payments.
 * Every payment the tests create goes through pay, so each amount asserted on screen traces back
 * to its calls.
 */
package com.lordavex.money

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.FeesDetailActivity
import com.lordavex.activities.FeesListActivity
import com.lordavex.activities.student.PayActivity
import com.lordavex.stub.server.FeePayment
import com.lordavex.stub.server.Membership
import com.lordavex.stub.server.PayRoutes
import com.lordavex.stub.server.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J19: fee transactions, their detail and the fee totals. */
class FeesTest : MoneyTest() {

    /**
     * Inserts a payment for membership m, paid by user payer. The new row id is added to now, so
     * each later insert gets a later time. A null order makes it a cash payment and any order id
     * an online one. The period starts at the membership's start and runs for the given months; it
     * has no end when startAt is null. The tests show status 1 as success and 0 as failed.
     */
    private fun pay(m: Membership, payer: Int, amount: Double, months: Int, status: Int = 1, order: String? = null, deposit: Boolean = false) =
        s.feePayments.insert { id ->
            FeePayment(id, m.propertyId, m.studentId, payer, s.newReference("TXN"), amount, months, s.now() + id,
                m.startAt, m.startAt?.let { s.plusMonths(it, months) }, if (order == null) AppConstants.PAYMENT_CASH else PayRoutes.PAYMENT_ONLINE,
                status, order, bedId = m.bedId, isDeposit = deposit)
        }

    @Test
    fun aStudentSeesOwnFeesAndSummaryOpensATransactionAndCanPay() {
        val hostel = owner()
        val bed = room(hostel, 1).first()
        // Admitted three months ago less a day, with the first month paid in cash: two months are due.
        val me = resident("9200000001", "Asha", hostel, bed, s.plusMonths(s.now(), -3) + State.DAY_MS)
        me.securityDeposit = 2000.0
        // The deposit has no months, so it adds nothing to paidUntil; only the rent payment below
        // does.
        pay(me, me.studentId, 2000.0, 0, deposit = true)
        val rent = pay(me, me.studentId, 5000.0, 1)
        me.paidUntil = rent.periodEnd

        // The row at position 1 is awaited so that both payments, the deposit and the rent, are
        // listed before the totals are read.
        val fees = drawer(login("9200000001", student = true), R.string.drawer_fees) as FeesListActivity
        row(fees, R.id.rvFeesList, 1)
        // The total of 15,000 is three months at the membership's 5,000: 5,000 paid plus 10,000
        // pending. The 2,000 deposit is shown on its own.
        waitUntil { text(fees, R.id.txtTotalFees) == "₹ 15,000" }
        assertEquals(listOf("₹ 5,000", "₹ 10,000", "₹ 2,000"), listOf(R.id.txtPaidFees, R.id.txtPendingFees, R.id.txtSecurityDeposit).map { text(fees, it) })

        // Row 0 is the rent, the later insert, as the detail total of 5,000 confirms.
        row(fees, R.id.rvFeesList, 0).findViewById<View>(R.id.rvFees).performClick()
        val detail = next() as FeesDetailActivity
        waitUntil { text(detail, R.id.txtTotalAmount) == "₹ 5,000" }
        assertEquals(fees.getString(R.string.success), text(detail, R.id.txtFeesStatus))
        // The name is expected with two spaces between first and last name, as the row shows it.
        assertTrue(texts(row(detail, R.id.rvStudentFeesList)).containsAll(listOf("Asha  Kumar", "Bed B1", rent.transactionId)))

        // The Pay button is on the list screen, which is still open under the detail. The check
        // reads the intent Robolectric recorded instead of opening the pay screen.
        click(fees, R.id.btnPay)
        assertEquals(PayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theOwnerSeesEveryTransactionSearchesThemAndTheTotals() {
        val hostel = owner()
        val (b1, b2) = room(hostel, 2, 4000.0)
        val asha = resident("9200000001", "Asha", hostel, b1)
        val bina = resident("9200000002", "Bina", hostel, b2)
        // Asha paid this month for both in one order; Bina's own order was never paid.
        pay(asha, asha.studentId, 4000.0, 1, order = "ORD1")
        // Bina's rent is paid by Asha under the same order as Asha's own, so the list shows these
        // two rows as one 8,000 transaction.
        pay(bina, asha.studentId, 4000.0, 1, order = "ORD1")
        pay(bina, bina.studentId, 4000.0, 1, status = 0, order = "ORD2")
        // Both are paid a month ahead, so neither is overdue.
        listOf(asha, bina).forEach { it.paidUntil = s.plusMonths(s.now(), 1) }
        // Nothing due, except the month Bina's owner now expects through the app.
        bina.payFromApp = true

        val dashboard = login("9100000001")
        // The dashboard figures arrive from the server later, so the test waits for one before
        // reading the rest; the 12,000 total is the 8,000 collected plus the 4,000 pending.
        waitUntil { text(dashboard, R.id.txtPendingAmount) == "₹4,000" }
        assertEquals(listOf("₹12,000", "₹8,000"), listOf(R.id.txtTotalAmount, R.id.txtCollectedAmount).map { text(dashboard, it) })

        val fees = drawer(dashboard, R.string.drawer_fees) as FeesListActivity
        // The three payments show as two rows. Row 0 is Bina's failed ORD2, the latest insert, and
        // row 1 is the combined ORD1.
        row(fees, R.id.rvFeesList, 1)
        assertTrue(texts(row(fees, R.id.rvFeesList, 0)).containsAll(listOf("Bina  Kumar", "₹ 4,000", fees.getString(R.string.failed))))
        assertTrue(texts(row(fees, R.id.rvFeesList, 1)).containsAll(listOf("Asha  Kumar", "₹ 8,000", fees.getString(R.string.success))))

        val search = fees.findViewById<EditText>(R.id.edtSearch)
        val found = fees.findViewById<RecyclerView>(R.id.rvFeesList).adapter!!
        // A name, a mobile number or a transaction id finds the transactions of whoever paid or was paid for.
        for ((query, count) in listOf("nobody" to 0, "9200000002" to 2, "asha" to 1)) {
            search.setText(query)
            // The search runs on the keyboard's search action, not on each keystroke.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            waitUntil { found.itemCount == count }
        }
        // After the "asha" search, row 0 is ORD1, whose detail lists both payments of the order.
        row(fees, R.id.rvFeesList, 0).findViewById<View>(R.id.rvFees).performClick()
        val detail = next() as FeesDetailActivity
        val lines = detail.findViewById<RecyclerView>(R.id.rvStudentFeesList)
        waitUntil { lines.adapter!!.itemCount == 2 }
        assertEquals("₹ 8,000", text(detail, R.id.txtTotalAmount))
        assertEquals(listOf("Asha  Kumar", "Bina  Kumar"), (0..1).map { row(detail, R.id.rvStudentFeesList, it).findViewById<TextView>(R.id.txtUserName).text.toString() })
    }
}
