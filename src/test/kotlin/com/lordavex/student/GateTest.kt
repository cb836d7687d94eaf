package com.lordavex.student

import android.widget.TextView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.student.AddNewComplaintActivity
import com.lordavex.activities.student.HostelListActivity
import com.lordavex.activities.student.PayActivity
import com.lordavex.activities.student.StudentDashboardActivity
import com.lordavex.stub.server.Membership
import com.lordavex.stub.server.MembershipStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J18: what the dashboard's cards ask first: a hostel, then a bed, then the fees. */
class GateTest : StudentAppTest() {

    /** Starts the app again, as the student does, and waits for the dashboard's data. */
    private fun restart(): StudentDashboardActivity {
        val home = startApp() as StudentDashboardActivity
        waitUntil { home.dashBoardList.isNotEmpty() }
        return home
    }

    private fun card(home: StudentDashboardActivity, id: Int) = tap(rows(home.rvListData)[0].findViewById(id))

    private fun buttonText(id: Int) = sweet().findViewById<TextView>(id).text.toString()

    @Test
    fun theCardsAskForAHostelThenABedThenTheFees() {
        val green = hostel("Green Nest")
        val maya = student("9000000401", "Maya")
        val stay = synchronized(s) { s.memberships.insert { Membership(it, green.id, maya.id, MembershipStatus.REQUESTED, s.now()) } }

        // Not admitted yet, a request pending: the out-pass card offers to change the hostel.
        var home = dashboard("9000000401")
        card(home, R.id.llOutpass)
        assertTrue(message(sweet()), "pending" in message(sweet()))
        assertEquals("Change", buttonText(cn.pedant.SweetAlert.R.id.confirm_button))
        confirm(sweet())
        val list = next() as HostelListActivity
        assertEquals(AppConstants.AMOUNT_SET, list.intent.getStringExtra(AppConstants.IS_FROM_PROFILE))

        // Admitted without a bed: neither a complaint nor an out-pass may be raised.
        synchronized(s) { stay.status = MembershipStatus.ACTIVE; stay.startAt = s.now() }
        home = restart()
        card(home, R.id.llOutpass)
        assertTrue(message(sweet()), "not authorized to request an out pass" in message(sweet()))
        confirm(sweet())
        card(home, R.id.llCompaint)
        assertTrue(message(sweet()), "not authorized to add complaints" in message(sweet()))
        confirm(sweet())

        // On a bed, with the fees to be paid in the app: "Not now" stays, "Pay" opens the payment.
        synchronized(s) { stay.bedId = bedsOf(green)[0].id; stay.payFromApp = true }
        home = restart()
        card(home, R.id.llCompaint)
        assertTrue(message(sweet()), "Please pay your fees first" in message(sweet()))
        cancel(sweet())
        assertTrue(shadowOf(app).peekNextStartedActivity()?.component?.className != PayActivity::class.java.name)
        card(home, R.id.llCompaint)
        assertEquals("Pay", buttonText(cn.pedant.SweetAlert.R.id.confirm_button))
        confirm(sweet())
        assertTrue(next() is PayActivity)

        // Paid up: the card opens the complaint form.
        synchronized(s) { stay.payFromApp = false; stay.monthsPaid = 1; stay.paidUntil = s.plusMonths(stay.startAt!!, 1) }
        home = restart()
        card(home, R.id.llCompaint)
        assertTrue(next() is AddNewComplaintActivity)
    }
}
