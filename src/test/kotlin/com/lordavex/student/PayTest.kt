/*
 * Drives rent payment from the dashboard through the fee list to the pay screen, adds hostel-mates
 * through the friend sheet, and settles the payment by handing the gateway screen's result back to
 * the pay screen. The gateway answers unpaid unless CFPaymentService.answerNextPaymentAsPaid() was
 * called just before, and one payment uses that flag up. Each test then reads the server state:
 * fee payments, paidUntil, the payFromApp flag and owner notifications.
 */
package com.lordavex.student

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gocashfree.cashfreesdk.CFPaymentService
import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.FeesListActivity
import com.lordavex.activities.student.PayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** J17: paying rent in the app, for oneself and hostel-mates, through the payment stand-in. */
class PayTest : StudentAppTest() {

    /** Dashboard → My fees → Pay, as the student goes; waits for the own fee row. */
    private fun payScreen(phone: String): PayActivity {
        tap(find(dashboard(phone), R.id.rlMyFees))
        val fees = next() as FeesListActivity
        tap(find(fees, R.id.btnPay))
        val pay = next() as PayActivity
        // The pay screen loads its fee rows after it opens, so callers get it only once the
        // student's own row is in userPaymentList.
        waitUntil { pay.userPaymentList.isNotEmpty() }
        return pay
    }

    private fun total(pay: PayActivity) = find<TextView>(pay, R.id.txtTotalAmount).text.toString()

    private fun feeRows(pay: PayActivity) = rows(find(pay, R.id.rvUserPayList))

    /** Ticks the hostel-mates named in the "pay for a friend" sheet and taps Done. */
    private fun addMates(pay: PayActivity, vararg names: String) {
        tap(find(pay, R.id.txtPayonBehalfyFriend))
        val sheet = latestDialog()!!
        val list = sheet.findViewById<RecyclerView>(R.id.rvPayForFreindList)
        // A row counts when any of its texts contains any of the names, so a name that is part of
        // another name can match two rows.
        fun named() = rows(list).filter { row -> names.any { n -> texts(row).any { n in it } } }
        waitUntil { named().size == names.size }     // the hostel-mates load while the screen opens
        named().forEach { tap(it) }
        // Done adds one fee row per ticked mate; comparing the count before and after proves they
        // all arrived.
        val before = pay.userPaymentList.size
        tap(sheet.findViewById(R.id.txtDoneFriend))
        waitUntil { pay.userPaymentList.size == before + names.size }
    }

    /** Taps Pay and hands the payment screen's answer back, as Android does. */
    private fun payThroughGateway(pay: PayActivity) {
        tap(find(pay, R.id.btnPay))
        val gateway = next()
        assertEquals(CFPaymentService.REQ_CODE, shadowOf(pay).nextStartedActivityForResult.requestCode)
        // The gateway screen finishes at once with its result, and Robolectric does not pass that
        // result back by itself, so receiveResult delivers it to the pay screen under the same
        // request.
        shadowOf(pay).receiveResult(gateway.intent, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
    }

    @Test
    fun aStudentPaysForHimselfAndAHostelMate() {
        val green = hostel("Green Nest", beds = 2, fee = 4000.0)
        val asha = student("9000000501", "Asha")
        val kiran = student("9000000502", "Kiran")
        // With monthsAgo = 1, two months are due, yet the total below is 4,000, one month's rent;
        // this membership starts with payFromApp on.
        val mine = admit(asha, green, bedsOf(green)[0], monthsAgo = 1, payFromApp = true)
        val his = admit(kiran, green, bedsOf(green)[1])
        val pay = payScreen("9000000501")
        assertTrue(texts(feeRows(pay).single()).any { "Asha" in it })
        assertEquals("₹ 4,000", total(pay))
        addMates(pay, "Kiran")
        // Adding the mate's one month of 4,000 gives 4,000 + 4,000 = 8,000.
        assertEquals("₹ 8,000", total(pay))

        // Without this call the gateway answers FAILED; the call covers this one payment only.
        CFPaymentService.answerNextPaymentAsPaid()
        payThroughGateway(pay)
        assertTrue(message(sweet()), "successful" in message(sweet()))
        waitUntil { PreferenceHelper(app).payFromAppKey == "0" }     // the session was refreshed
        confirm(sweet())
        assertTrue(pay.isFinishing)

        val paid = s.feePayments.filter { it.status == 1 }
        // There is one paid record per student, in row order, each a single month at 4,000 paid by
        // the first student, so each paidUntil below moves exactly one month past startAt.
        assertEquals(listOf(asha.id to 4000.0, kiran.id to 4000.0), paid.map { it.studentId to it.amount })
        assertTrue(paid.all { it.payerId == asha.id && it.months == 1 })
        assertEquals(s.plusMonths(mine.startAt!!, 1), mine.paidUntil)
        assertEquals(s.plusMonths(his.startAt!!, 1), his.paidUntil)
        assertEquals(false, mine.payFromApp)
        assertEquals(2, s.notifications.count { it.userId == green.ownerId })
    }

    @Test
    fun monthTabsFollowTheUnpaidMonthsAndTheTotalFollowsTheTabs() {
        val green = hostel("Green Nest", beds = 3, fee = 3000.0)
        val dev = student("9000000511", "Dev")
        // Admitted today with one month already paid, this mate owes nothing.
        student("9000000512", "Ria").let { admit(it, green, bedsOf(green)[1], paid = 1) }      // nothing due
        val mine = admit(dev, green, bedsOf(green)[0], monthsAgo = 6)                               // 7 months due
        val pay = payScreen("9000000511")
        val row = feeRows(pay).single()
        // With 7 months due, the 1, 3 and 6 month tabs show, while the one-year tab is INVISIBLE,
        // so it keeps its space.
        val shown = listOf(R.id.txtOneMonth, R.id.txtThreeMonth, R.id.txtSixMonth, R.id.txtOneYear).map { row.findViewById<View>(it).visibility }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE), shown)
        val day = SimpleDateFormat("dd MMM yyyy", Locale.US)
        // The six-month period ends the day before the same date six months on; for example, a
        // start on 15 Jan ends on 14 Jul.
        val end = Calendar.getInstance().apply { timeInMillis = mine.startAt!!; add(Calendar.MONTH, 6); add(Calendar.DATE, -1) }
        assertEquals(day.format(mine.startAt!!), row.findViewById<TextView>(R.id.txtPayStartDate).text.toString())
        tap(row.findViewById(R.id.txtSixMonth))
        // Six months at 3,000 each.
        assertEquals("₹ 18,000", total(pay))
        assertEquals(day.format(end.time), row.findViewById<TextView>(R.id.txtPayEndDate).text.toString())

        addMates(pay, "Ria")                 // a mate who owes nothing adds nothing
        assertEquals(View.VISIBLE, feeRows(pay)[1].findViewById<View>(R.id.txtNoPending).visibility)
        assertEquals(day.format(end.time), feeRows(pay)[0].findViewById<TextView>(R.id.txtPayEndDate).text.toString())
        assertEquals("₹ 18,000", total(pay))

        // Removing the first row leaves only the mate who owes nothing, so the total drops to 0
        // and Pay is refused; removing that row too leaves none, which Pay refuses with another
        // message.
        tap(feeRows(pay)[0].findViewById(R.id.imgClose))
        assertEquals("₹ 0", total(pay))
        tap(find(pay, R.id.btnPay))
        assertTrue(message(sweet()), "Amount cannot be zero" in message(sweet()))
        confirm(sweet())
        tap(feeRows(pay)[0].findViewById(R.id.imgClose))
        tap(find(pay, R.id.btnPay))
        assertTrue(message(sweet()), "Please add a student to pay for" in message(sweet()))
        // Neither refusal records a fee payment.
        assertTrue(s.feePayments.none())
    }

    @Test
    fun anUnpaidAnswerOfTheGatewayRecordsNothing() {
        val green = hostel("Green Nest", beds = 1, fee = 4000.0)
        val mine = admit(student("9000000521", "Neha"), green, bedsOf(green)[0], payFromApp = true)
        val pay = payScreen("9000000521")
        // No paid answer was armed, so the gateway reports FAILED.
        payThroughGateway(pay)
        assertTrue(message(sweet()), "not completed" in message(sweet()))
        confirm(sweet())
        assertTrue(pay.isFinishing)
        assertTrue(s.feePayments.none { it.status == 1 })
        // Nothing moves: paidUntil stays null, and the payFromApp flag stays on in both the
        // membership and the saved preference.
        assertNull(mine.paidUntil)
        assertTrue(mine.payFromApp)
        assertEquals("1", PreferenceHelper(app).payFromAppKey)
    }
}
