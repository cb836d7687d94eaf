/*
 * Drives three whole out-pass journeys through the real screens against the stub server: a student
 * applies and edits, the owner approves, and staff scan the pass out and back in at the gate. Each
 * test signs in through the OutpassTest helpers, acts on views and answers dialogs with confirm.
 * It then checks both what the screens show and the OutPass record held in server.state. The gate
 * test carries the QR bitmap read from the student's screen over to the staff's camera, so the
 * student step must come before the logout.
 */
package com.lordavex.outpass

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.OwnerStaffOutPassViewActivity
import com.lordavex.activities.staff.StaffMainActivity
import com.lordavex.activities.student.AddOutPassActivity
import com.lordavex.activities.student.OutPassListActivity
import com.lordavex.classes.CustomDialogScannerClass
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J15 the student's out-passes, J34 the owner's review, J38 the gate scan. */
class OutpassJobsTest : OutpassTest() {

    /**
     * Formats a time the way the list rows print it: the date, a line break, then the 12-hour
     * time; Locale.US keeps month names and the AM/PM marker fixed whatever the machine's locale.
     */
    private fun shown(millis: Long) = SimpleDateFormat("dd MMM yyyy'\n' hh:mm a", Locale.US).format(millis)

    @Test
    fun j15_aStudentAppliesForAnOutPassAndEditsIt() {
        val list = openOutpasses(studentPhone, student = true)
        // The empty-state view showing means the first load finished with no passes, so the new
        // pass will be the only row.
        waitUntil { list.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }
        click(list, R.id.btnAddNewOutPass)
        val form = next() as AddOutPassActivity
        // Out tomorrow at 11:00 and back tomorrow at 15:00, both ahead of now, so the form's time
        // rules pass.
        fill(form, "Medical", "Dentist at noon", at(1, 11), at(1, 15))
        click(form, R.id.btnAddOutPass)
        confirm("Out-pass applied successfully")
        assertTrue(form.isFinishing)
        val pass = server.state.outPasses.single()
        // Reason id 2 is the one the spinner lists as Medical; storedPass uses the same id.
        assertEquals(listOf(2, "Dentist at noon", at(1, 11), at(1, 15)), listOf(pass.reasonId, pass.description, pass.outAt, pass.inAt))
        // The filter drops the Out and In labels, leaving the reason, the out time and the in time
        // as the first three texts.
        assertEquals(listOf("Medical", shown(at(1, 11)), shown(at(1, 15))), texts(rows(list, 1)[0]).filter { it != "Out" && it != "In" }.take(3))

        rowMenu(rows(list, 1)[0], R.id.edit)
        val edit = next() as AddOutPassActivity
        // The edit form fills its fields only after its data arrives, so the description check
        // waits until the spinner shows the stored reason.
        waitUntil { (edit.findViewById<Spinner>(R.id.spOutPassType).selectedItem) == "Medical" }
        assertEquals("Dentist at noon", edit.findViewById<EditText>(R.id.edtOutPassDesc).text.toString())
        edit.findViewById<EditText>(R.id.edtOutPassDesc).setText("Dentist, then the pharmacy")
        // Only the in time moves, from 15:00 to 17:00 on the same day; the out time stays as
        // stored.
        click(edit, R.id.llInTime); pickTime(at(1, 17))
        click(edit, R.id.btnAddOutPass)
        confirm("Out-pass updated successfully")
        // pass is the record read before the edit, so this expects the update to change that
        // stored record.
        assertEquals(listOf("Dentist, then the pharmacy", at(1, 17)), listOf(pass.description, pass.inAt))
        // The list that is still open shows the new in time without being reopened.
        assertTrue(shown(at(1, 17)) in texts(rows(list, 1)[0]))

        // A pass under review has no QR yet: tapping it says so.
        rows(list, 1)[0].findViewById<View>(R.id.constraintComplaint).performClick()
        waitUntil { dialogSaying("Your out pass is under review") != null }
    }

    @Test
    fun j34_theOwnerApprovesAnOutPassAndTheStudentSeesItApproved() {
        // Under review by default: reason 2, "Dentist", tomorrow from 10:00 to 18:00.
        val pass = storedPass()
        val list = openOutpasses(ownerPhone)
        val row = rows(list, 1)[0]
        assertTrue(texts(row).containsAll(listOf("Sam Stone", "Medical")))
        row.findViewById<View>(R.id.constraintComplaint).performClick()
        val view = next() as OwnerStaffOutPassViewActivity
        waitUntil { "Under review" in texts(view) }
        assertTrue(texts(view).containsAll(listOf("Sam Stone", "Medical", "Dentist", "First floor", "101", "Approve", "Reject")))
        // While the pass is under review the owner gets Approve and Reject but no scan button.
        assertEquals(View.GONE, view.findViewById<View>(R.id.btnScan).visibility)

        click(view, R.id.btnApprove)
        confirm("Out-pass approved successfully")
        assertTrue(view.isFinishing)
        assertEquals(AppConstants.OUTPASS_APPROVED, pass.status)
        // The list the owner came from took the change from the view's broadcast.
        assertEquals("Approved", list.outPassList[0].status_name)

        // The student signs in afresh and taps the now-approved pass, which opens the QR screen
        // rather than the under-review message.
        val qr = showPass(openOutpasses(studentPhone, student = true), 0, 1)
        assertTrue(texts(qr).containsAll(listOf("Approved", "Medical", "Dentist")))
        // A bitmap with a width shows that a QR was drawn for the pass.
        assertTrue(qrOf(qr).width > 0)
    }

    @Test
    fun j38_staffScanTheStudentsPassOutAtTheGateAndBackIn() {
        // Stored already approved, so storedPass gives it a qrCode for the student's screen to
        // draw.
        val pass = storedPass(AppConstants.OUTPASS_APPROVED)
        // The bitmap is taken from the student's screen before the logout and is later fed to the
        // staff's camera for both scans.
        val frame = qrOf(showPass(openOutpasses(studentPhone, student = true), 0, 1))

        PreferenceHelper(app).logout()
        val staff = signIn(staffPhone, student = false) as StaffMainActivity
        // Camera permission is granted before the QR icon is tapped, so the scanner can start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(View.VISIBLE, staff.findViewById<View>(R.id.llBottom).visibility)
        click(staff, R.id.imgQR)
        scan(staff, frame)
        val out = next() as CustomDialogScannerClass
        assertTrue(texts(out).containsAll(listOf("Checked out", "Medical", "Dentist")))
        // Scanning an approved pass moves it to checked out on the server.
        assertEquals(AppConstants.OUTPASS_CHECK_OUT, pass.status)
        click(out, R.id.imgQR)                                   // the pass's QR, full screen
        // Reading nextStartedActivity also consumes that start, so it does not linger for later
        // checks.
        assertEquals(pass.qrCode, shadowOf(app).nextStartedActivity.getStringExtra(AppConstants.KEY_QR_IMAGE_URL))
        click(out, R.id.imgCancel)

        // Back at the gate the staff opens the pass from the out-pass list and scans it in.
        drawer(staff, app.getString(R.string.drawer_outPass))
        val list = next() as OutPassListActivity
        rows(list, 1)[0].findViewById<View>(R.id.constraintComplaint).performClick()
        val view = next() as OwnerStaffOutPassViewActivity
        waitUntil { "Checked out" in texts(view) }
        // The scan button is offered now that the pass is checked out.
        click(view, R.id.btnScan)
        // The same frame a second time: from checked out, the scan checks the pass back in.
        scan(view, frame)
        val back = next()
        assertTrue("Checked in" in texts(back))
        // The result screen receives the raw scanned string, which equals the pass's qrCode.
        assertEquals(pass.qrCode, back.intent.getStringExtra(AppConstants.QR_STRING))
        assertEquals(AppConstants.OUTPASS_CHECK_IN, pass.status)
    }
}
