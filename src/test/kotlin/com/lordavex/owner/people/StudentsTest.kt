/*
 * Covers the owner's student list, search, fee alerts and the admission form. Residents and join
 * requests are seeded straight into the stub server state, and each step is checked against both
 * the screen rows and the server records. The allocate helper walks the room-allotment screen: tap
 * a room row, tap a bed in the dialog that opens, then hand the result back to the form with
 * returnResult. The terms helper fills the start date, stay, payment method and months paid. Forms
 * are opened from the list screen and return their result to it, which makes the list reload.
 * Cases covered include validation order, a bed taken meanwhile, de-allocation, removal and a
 * refused alert.
 */
package com.lordavex.owner.people

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.owner.AddStudentActivity
import com.lordavex.activities.owner.AllStudentListActivity
import com.lordavex.activities.owner.RoomAllotActivity
import com.lordavex.activities.owner.SearchStudentActivity
import com.lordavex.activities.student.NotificationActivity
import com.lordavex.activities.student.StudentDashboardActivity
import com.lordavex.stub.server.Bed
import com.lordavex.stub.server.MembershipStatus
import com.lordavex.stub.server.StudentRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** J30 (the owner's student list and search) and J31 (admission and the student record). */
class StudentsTest : PeopleScreens() {

    /**
     * Takes any Activity because the student list, the search screen and the pending list all use
     * this id.
     */
    private fun list(a: android.app.Activity) = a.findViewById<RecyclerView>(R.id.rvStudentList)

    /** Picks [bed] of the first room of the first floor on the room-allotment screen [form]'s Allocate opens. */
    private fun allocate(form: AddStudentActivity, room: Int, bed: Int) {
        // Allocate starts the allotment screen for a result. The room argument indexes rows in its
        // room list, and the bed argument indexes rows in the bed dialog that tapping a room
        // opens.
        click(form, R.id.btnAllocate)
        val allot = next() as RoomAllotActivity
        row(allot.findViewById(R.id.rvRoomAllot), room).findViewById<View>(R.id.llMain).performClick()
        row(latestDialog()!!.findViewById(R.id.rvBedList)!!, bed).findViewById<View>(R.id.llBedIcon).performClick()
        // Delivers the allotment result to the form, which then shows the chosen bed, for example
        // "B" for bed index 1.
        returnResult(form, allot)
    }

    /** Start date today, stay [term] (spinner position), paid by [method] (1 cash, 3 pay from app), [months] paid. */
    private fun terms(form: AddStudentActivity, term: Int, method: Int, months: Int = 0) {
        val today = Calendar.getInstance()
        // Calendar.MONTH is zero-based, while this pickDate overload takes the month as written,
        // so 1 is added. For example, January is month 0 and is passed as 1, and 2001, 5, 14 is
        // saved as "2001-05-14".
        pickDate(form, R.id.txtStartDate, today[Calendar.YEAR], today[Calendar.MONTH] + 1, today[Calendar.DAY_OF_MONTH])
        pick(form.findViewById(R.id.spMonthLimit), term)
        pick(form.findViewById(R.id.spPaymentMethod), method)
        // Months paid is picked only when asked, so the spinner is left alone for pay-from-app
        // admissions.
        if (months > 0) pick(form.findViewById(R.id.spMonthLimitToPay), months)
    }

    @Test
    fun j30_ownerFiltersStudentsByFloorRoomAndPendingFees_searches_calls_andAlerts() {
        val h = hostel()
        // Anil and Bina share room 101 and Chetan is elsewhere. Only Bina is back-dated two
        // months, which makes her the one with fees pending. The block yields her membership, used
        // for her student id.
        val bina = synchronized(server.state) {
            h.resident("Anil", "9300000001", h.bedA)
            h.resident("Chetan", "9300000003", h.bedD)
            h.resident("Bina", "9300000002", h.bedB, monthsAgo = 2)
        }
        val screen = studentList(h)
        val rv = list(screen)
        waitUntil { rv.adapter!!.itemCount == 3 }
        // Floor row 1 plus room position 1 narrow the list to room 101, leaving Anil and Bina.
        row(screen.findViewById(R.id.rvFloorList), 1).findViewById<View>(R.id.constraintFloor).performClick()   // First
        val rooms = screen.findViewById<Spinner>(R.id.spRoom)
        pick(rooms, 1)                                                                                          // 101
        waitUntil { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("Anil", "Bina"), rows(rv).map { it.substringBefore(" ") })
        click(screen, R.id.img_filter)
        // The pending-fee radio button in the filter dialog leaves only Bina, and her row shows
        // the amount formatted as ₹6,000.
        latestDialog()!!.findViewById<View>(R.id.rbPadding).performClick()
        waitUntil { rv.adapter!!.itemCount == 1 }
        assertTrue(rows(rv)[0], rows(rv)[0].startsWith("Bina") && rows(rv)[0].contains("₹6,000"))

        row(rv, 0).findViewById<View>(R.id.imgMenu).performClick()
        menu(R.id.edit)                                                                                         // pending-fee alert
        assertTrue(confirmDialog().contains("Pending fee alert sent to Bina"))
        // The alert is stored as a server notification for Bina, whose message carries the amount
        // unformatted as 6000.
        assertTrue(server.state.notifications.any { it.userId == bina.studentId && it.message.contains("6000") })
        // Calling needs CALL_PHONE granted first. The menu then fires an ACTION_DIAL intent with a
        // tel: URI of the student's number, read back from Robolectric's queue of started
        // activities.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE)
        row(rv, 0).findViewById<View>(R.id.imgMenu).performClick()
        menu(R.id.callStudent)
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9300000002", dial.data.toString())

        click(screen, R.id.img_search)
        val search = next() as SearchStudentActivity
        // Search lists all three students before any query is entered.
        waitUntil { list(search).adapter!!.itemCount == 3 }
        // The query is submitted through the search editor action; lower-case "chet" still finds
        // Chetan.
        search.findViewById<EditText>(R.id.edtSearch).apply { setText("chet"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitUntil { list(search).adapter!!.itemCount == 1 }
        assertTrue(rows(list(search))[0].startsWith("Chetan"))
        row(list(search), 0).findViewById<View>(R.id.imgMenu).performClick()
        menu(R.id.callStudent)
        assertEquals("tel:9300000003", shadowOf(app).nextStartedActivity.data.toString())
    }

    @Test
    fun j31_ownerAdmitsAStudentWithPhotoOntoAPickedBed_andTheStudentLogsInOnThatBed() {
        val h = hostel()
        val screen = studentList(h)
        // The empty message marks the first load as done before Add is pressed.
        waitUntil { screen.findViewById<TextView>(R.id.txtMessage).text == "No students found" }
        click(screen, R.id.btnAddStudent)
        val form = next() as AddStudentActivity
        type(form, R.id.edtFirstName, "Divya")
        type(form, R.id.edtLastName, "Rao")
        type(form, R.id.edtMobileNumber, "9300000009")
        type(form, R.id.edtEmail, "divya@mail.com")
        type(form, R.id.edtOccupationTitle, "Infosys")
        type(form, R.id.edtSecurityDeposite, "5000")
        pickDate(form, R.id.txtDateOfBirth, 2001, 5, 14)
        pickPhoto(form, R.id.imgHostel)
        allocate(form, room = 0, bed = 1)                                 // 101, bed B
        assertEquals("B", form.findViewById<TextView>(R.id.txtBedId).text.toString())
        terms(form, term = 2, method = 1, months = 2)                     // Quarterly, cash, 3 months
        // The form fills in the amount paid from the stay and months picked; nothing types it, so
        // the test waits until it reads 9000.
        waitUntil { form.findViewById<EditText>(R.id.edtAmountPaid).text.toString().startsWith("9000") }
        click(form, R.id.btnSubmit)
        assertTrue(confirmDialog().contains("Divya Rao has been admitted to bed B"))
        // Returning the form's result to the list screen makes it reload and show the admission
        // with its term and fee.
        returnResult(screen, form)
        waitUntil { list(screen).adapter!!.itemCount == 1 }
        assertTrue(rows(list(screen))[0], rows(list(screen))[0].contains("Quarterly") && rows(list(screen))[0].contains("₹9,000"))

        val s = server.state
        // single fails the test unless exactly one active membership exists.
        val m = s.memberships.single { it.status == MembershipStatus.ACTIVE }
        val u = s.users[m.studentId]!!
        // Stay position 2 is stored as term id 2, and the typed deposit as 5000.0.
        assertEquals(listOf(h.bedB.id, 2, 5000.0), listOf(m.bedId, m.termId, m.securityDeposit))
        assertEquals("2001-05-14", u.dob)
        assertTrue(s.files.containsKey(u.profileImage))
        // The deposit and the fee are two separate payments, deposit first. Months-paid position 2
        // is saved as 3 months on the fee payment.
        assertEquals(listOf(5000.0 to true, 9000.0 to false), s.feePayments.filter { it.studentId == u.id }.map { it.amount to it.isDeposit })
        assertEquals(3, s.feePayments.single { it.studentId == u.id && !it.isDeposit }.months)

        PreferenceHelper(app).logout()
        assertTrue(signIn("9300000009", student = true) is StudentDashboardActivity)
        assertEquals("1", PreferenceHelper(app).isRegisteredField)
        assertEquals(1, PreferenceHelper(app).typeId)                    // has a bed
    }

    @Test
    fun admissionIsRefusedWithoutNameOrBed_andWhenTheBedIsTakenMeanwhile() {
        val h = hostel()
        val screen = studentList(h)
        click(screen, R.id.btnAddStudent)
        val form = next() as AddStudentActivity
        type(form, R.id.edtMobileNumber, "9300000009")
        type(form, R.id.edtEmail, "gita@mail.com")
        type(form, R.id.edtOccupationTitle, "College")
        // Everything except the first name and the bed is filled, so each submit below trips
        // exactly one check: first name, then bed.
        terms(form, term = 1, method = 1, months = 1)
        click(form, R.id.btnSubmit)
        assertTrue(snackbar(form, form.getString(R.string.snackbar_error_firstname)))
        type(form, R.id.edtFirstName, "Gita")
        click(form, R.id.btnSubmit)
        assertTrue(snackbar(form, form.getString(R.string.allocate_bed_first)))
        allocate(form, room = 0, bed = 0)                                 // bed A
        // Hari is put on bed A after the form picked it but before submit. The server therefore
        // refuses the admission, the form stays open and no student exists for the new phone.
        synchronized(server.state) { h.resident("Hari", "9300000008", h.bedA) }
        click(form, R.id.btnSubmit)
        assertTrue(confirmDialog().contains("Bed A is already occupied"))
        assertFalse(form.isFinishing)
        assertNull(server.state.studentByPhone("9300000009"))
    }

    @Test
    fun aResidentOpensForEdit_andAGuestRequestFromANotificationBecomesAPayFromAppAdmission() {
        val h = hostel()
        // Esha is a resident on bed A. Farid is a guest with a full profile who asks to join
        // through the server's route; his request is what the notification opened later leads to.
        // The block yields Farid's user.
        val guest = synchronized(server.state) {
            val s = server.state
            h.resident("Esha", "9300000004", h.bedA)
            s.newUser("9300000005", AppConstants.STUDENT).apply {
                firstName = "Farid"; email = "farid@mail.com"; dob = "2000-01-02"; gender = 1; occupation = 2
                occupationTitle = "IIT"; profileFilled = true
                StudentRoutes.requestToJoin(s, this, h.property)
            }
        }
        val screen = studentList(h)
        // Only Esha is listed; Farid's pending request is not a student yet.
        waitUntil { list(screen).adapter!!.itemCount == 1 }
        row(list(screen), 0).findViewById<View>(R.id.constraintAllStudent).performClick()
        val form = next() as AddStudentActivity                           // the record of a resident on a bed
        waitUntil { form.findViewById<EditText>(R.id.edtFirstName).text.toString() == "Esha" }
        // Opened for a resident, the form shows the bed and stay and labels its button Update.
        // Payment method is hidden, and the phone and Allocate are disabled.
        assertEquals(listOf("A", "Quarterly", "Update"), listOf(R.id.txtBedId, R.id.edtTermDuration, R.id.btnSubmit).map { form.findViewById<TextView>(it).text.toString() })
        assertEquals(View.GONE, form.findViewById<View>(R.id.spPaymentMethod).visibility)
        assertFalse(form.findViewById<View>(R.id.edtMobileNumber).isEnabled || form.findViewById<View>(R.id.btnAllocate).isEnabled)
        type(form, R.id.edtLastName, "Iyer")
        click(form, R.id.btnSubmit)
        assertTrue(confirmDialog().contains("Esha Iyer's details have been updated"))
        returnResult(screen, form)
        waitUntil { rows(list(screen))[0].contains("Iyer") }

        val notes = drawer(screen, R.string.drawer_notification) as NotificationActivity
        // The request notification opens the same form prefilled from the guest's profile,
        // labelled Save rather than Update.
        row(notes.findViewById(R.id.rvNotification), 0).findViewById<View>(R.id.llMain).performClick()
        val request = next() as AddStudentActivity                        // the guest's request
        waitUntil { request.findViewById<EditText>(R.id.edtFirstName).text.toString() == "Farid" }
        assertEquals("Save", request.findViewById<TextView>(R.id.btnSubmit).text.toString())
        allocate(request, room = 0, bed = 1)                              // bed B
        // Payment method position 3 (pay from app) needs no months paid. It is stored as
        // payFromApp on the new membership, and the join request is cleared once he is admitted.
        terms(request, term = 1, method = 3)                              // monthly, pay from app
        click(request, R.id.btnSubmit)
        assertTrue(confirmDialog().contains("Farid has been admitted to bed B"))
        val m = server.state.activeMembership(guest.id, h.property.id)!!
        assertEquals(listOf<Any?>(h.bedB.id, true), listOf(m.bedId, m.payFromApp))
        assertNull(server.state.pendingRequest(guest.id))
    }

    @Test
    fun deallocatingLeavesTheStudentWithoutABed_whoCanBeGivenOneAgainOrRemoved() {
        val h = hostel()
        // m is the server's membership object itself, so later asserts on m.bedId and m.status
        // read the live state after each action.
        val m = synchronized(server.state) { h.resident("Kiran", "9300000006", h.bedB) }
        val screen = studentList(h)
        fun open(): AddStudentActivity {
            waitUntil { list(screen).adapter!!.itemCount == 1 }
            row(list(screen), 0).findViewById<View>(R.id.constraintAllStudent).performClick()
            return next() as AddStudentActivity
        }
        var form = open()
        waitUntil { form.findViewById<TextView>(R.id.txtBedId).text.toString() == "B" }
        click(form, R.id.btnDeAllocate)
        // De-allocation shows two dialogs in turn: the first call answers the prompt and the
        // second reads the outcome.
        confirmDialog()
        assertTrue(confirmDialog().contains("Bed B has been de-allocated from Kiran"))
        assertNull(m.bedId)
        returnResult(screen, form)
        // The client list marks a student without a bed with bed_id 0, while the server holds
        // null.
        waitUntil { screen.studentList.single().bed_id == 0 }

        form = open()                                                     // no bed: allocate or remove
        waitUntil { form.findViewById<EditText>(R.id.edtFirstName).text.toString() == "Kiran" }
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.btnRemoveStudent).visibility)
        allocate(form, room = 0, bed = 0)                                 // bed A, allocated on the server ("110")
        // Allocating from an open record writes to the server at once, before any submit.
        assertEquals(h.bedA.id, m.bedId)
        waitUntil { form.findViewById<TextView>(R.id.txtBedId).text.toString() == "A" }
        assertTrue(form.findViewById<View>(R.id.btnReAllocate).isEnabled && form.findViewById<View>(R.id.btnDeAllocate).isEnabled)
        click(form, R.id.btnRemoveStudent)
        confirmDialog()
        assertTrue(confirmDialog().contains("Kiran has been removed from Lake View"))
        // Removal sets the membership to LEFT and clears its bed. With no students left, the list
        // view is hidden.
        assertEquals(listOf<Any?>(MembershipStatus.LEFT, null), listOf(m.status, m.bedId))
        returnResult(screen, form)
        waitUntil { list(screen).visibility == View.GONE }
    }

    @Test
    fun theDashboardsPendingCardListsOnlyThoseOwing_andAnAlertToAPaidUpStudentIsRefused() {
        val h = hostel()
        // Anil is paid up. Bina was admitted a month ago with nothing paid, so only she owes.
        synchronized(server.state) {
            h.resident("Anil", "9300000001", h.bedA)
            h.resident("Bina", "9300000002", h.bedB, monthsAgo = 1, paidMonths = 0)
        }
        val dashboard = ownerDashboard(h)
        click(dashboard, R.id.clPendingFees)
        val pending = next() as AllStudentListActivity
        // The pending card opens the all-students screen already filtered to those owing.
        waitUntil { list(pending).adapter!!.itemCount == 1 }
        assertTrue(rows(list(pending))[0].let { it.startsWith("Bina") && it.contains("₹6,000") })
        click(pending, R.id.img_filter)
        // rbAll drops the filter, so Anil appears as well, at row 0.
        latestDialog()!!.findViewById<View>(R.id.rbAll).performClick()
        waitUntil { list(pending).adapter!!.itemCount == 2 }
        row(list(pending), 0).findViewById<View>(R.id.imgMenu).performClick()      // Anil
        menu(R.id.edit)
        // An alert to a student with nothing due is refused, and no notification mentioning
        // pending fees is stored.
        assertTrue(confirmDialog().contains("Anil has no pending fees"))
        assertTrue(server.state.notifications.none { it.message.contains("pending") })
    }
}
