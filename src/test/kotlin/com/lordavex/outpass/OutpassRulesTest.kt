/*
 * Checks the rules behind the out-pass journeys by driving the same screens with inputs that
 * should be refused, then confirming from server.state that nothing changed. Tests seed passes
 * with storedPass. Some alter a record under the server's lock while a screen is still open, so
 * the refusal has to come from the server rather than from the screen. The list shows the newest
 * pass first, so row 0 is the pass stored last, and several tests count on that order.
 */
package com.lordavex.outpass

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.OwnerStaffOutPassViewActivity
import com.lordavex.activities.staff.StaffMainActivity
import com.lordavex.activities.student.AddOutPassActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules the out-pass jobs rest on. */
class OutpassRulesTest : OutpassTest() {

    /**
     * Waits until some view on the screen shows exactly [text].
     */
    private fun sees(screen: Activity, text: String) = waitUntil { text in texts(screen) }

    @Test
    fun applyingNeedsAnOutTimeAheadOfNowAndAnInTimeAfterIt() {
        val list = openOutpasses(studentPhone, student = true)
        waitUntil { list.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }
        click(list, R.id.btnAddNewOutPass)
        val form = next() as AddOutPassActivity
        // at(0, 0) is today's midnight, already past, so the out time is refused first.
        fill(form, "Outing", "Movie night", at(0, 0), at(1, 18))
        click(form, R.id.btnAddOutPass)
        sees(form, "Out time must be later than the current time")
        // Out moves to tomorrow at 18:00. The in date stays tomorrow but the in time becomes
        // 10:00, so the in time falls eight hours before the out time.
        click(form, R.id.llOutDate); pickDate(at(1, 18))
        click(form, R.id.llOutTime); pickTime(at(1, 18))
        click(form, R.id.llInTime); pickTime(at(1, 10))
        click(form, R.id.btnAddOutPass)
        sees(form, "Out time must be before the in time")
        waitUntil { true }
        // Neither attempt reached the server, and the form stays open for correction.
        assertEquals(0, server.state.outPasses.size)
        assertFalse(form.isFinishing)
    }

    @Test
    fun onlyAPassStillUnderReviewCanBeEditedOrDeleted() {
        // kept is stored first, for the day after tomorrow; dropped is stored after it, so it
        // heads the newest-first list as row 0.
        val kept = storedPass(outAt = at(2, 10), inAt = at(2, 18))
        val dropped = storedPass()
        val list = openOutpasses(studentPhone, student = true)
        rowMenu(rows(list, 2)[0], R.id.delete)
        // Two dialogs in turn: the are-you-sure prompt, then the success message.
        confirm(app.getString(R.string.delete_user_message))
        confirm("Out-pass deleted successfully")
        assertTrue(dropped.deleted)

        // Meanwhile the owner approves the other one; the list still open offers its menu.
        synchronized(server.state) { kept.status = AppConstants.OUTPASS_APPROVED; kept.qrCode = "OUTPASS-kept" }
        // The list has not reloaded, so it still offers Delete for the now-approved pass.
        rowMenu(rows(list, 1)[0], R.id.delete)
        confirm(app.getString(R.string.delete_user_message))
        confirm("This out-pass is approved, so it cannot be deleted.")
        assertFalse(kept.deleted)
        // The refused delete leaves the row in place.
        assertEquals(1, rows(list, 1).size)
        rowMenu(rows(list, 1)[0], R.id.edit)
        val edit = next() as AddOutPassActivity
        waitUntil { edit.findViewById<Spinner>(R.id.spOutPassType).selectedItem == "Medical" }
        click(edit, R.id.btnAddOutPass)
        confirm("This out-pass is approved, so it cannot be edited.")
        // The out time is still 10:00 the day after tomorrow, so the refused edit stored nothing.
        assertEquals(at(2, 10), kept.outAt)

        val fresh = openOutpasses(studentPhone, student = true)
        // A list loaded after the approval hides the menu on that row.
        assertEquals(View.GONE, rows(fresh, 1)[0].findViewById<View>(R.id.imgMenu).visibility)
    }

    @Test
    fun theOwnerMovesTimesOnlyToAnOutAheadOfNowAndBeforeTheInAndMayReject() {
        // Out tomorrow at 10:00, in tomorrow at 18:00.
        val pass = storedPass()
        val list = openOutpasses(ownerPhone)
        rows(list, 1)[0].findViewById<View>(R.id.constraintComplaint).performClick()
        val view = next() as OwnerStaffOutPassViewActivity
        sees(view, "Under review")
        // Moving the in time to 09:00 would put it before the 10:00 out time.
        click(view, R.id.imgEndEdit); pickDate(at(1, 9)); pickTime(at(1, 9))
        sees(view, "Out time must be before the in time")
        // Today's midnight is already past.
        click(view, R.id.imgStartEdit); pickDate(at(0, 0)); pickTime(at(0, 0))
        sees(view, "Out time must be later than the current time")
        waitUntil { true }
        // Both refused edits left the stored times as they were.
        assertEquals(listOf(at(1, 10), at(1, 18)), listOf(pass.outAt, pass.inAt))

        // Moving the in time to 20:00 two days ahead keeps it after the out time, so it is
        // accepted.
        click(view, R.id.imgEndEdit); pickDate(at(2, 20)); pickTime(at(2, 20))
        confirm("Out-pass time updated successfully")
        assertEquals(at(2, 20), pass.inAt)
        // The list that is still open took the new in time, in the server's format, without
        // reloading.
        assertEquals(server.state.fmt(at(2, 20)), list.outPassList[0].check_in_time)

        click(view, R.id.btnReject)
        // Reject first asks for confirmation, then reports success.
        confirm(app.getString(R.string.reject_outpass))
        confirm("Out-pass rejected successfully")
        assertEquals(AppConstants.OUTPASS_REJECTED, pass.status)
        assertEquals(AppConstants.OUTPASS_REJECTED, list.outPassList[0].status_id)
    }

    @Test
    fun theGateRefusesAPassAlreadyUsedOrExpiredAndAForeignCode() {
        val used = storedPass(AppConstants.OUTPASS_APPROVED)
        // used is tomorrow from 10:00 to 18:00 and late is two days ahead from 10:00 to 18:00;
        // late, stored second, is row 0.
        val late = storedPass(AppConstants.OUTPASS_APPROVED, at(2, 10), at(2, 18))
        val list = openOutpasses(studentPhone, student = true)
        // late's QR is read from row 0 and its screen closed before row 1 is opened.
        val lateQr = showPass(list, 0, 2).let { qrOf(it).also { _ -> click(it, R.id.imgCancel) } }
        val usedQr = qrOf(showPass(list, 1, 2))
        // The first pass was used since; the second one's in time has passed unused.
        synchronized(server.state) { used.status = AppConstants.OUTPASS_CHECK_IN; server.state.clock = { at(2, 19) } }
        // A valid QR whose text is not an out-pass code; each module of the matrix becomes one
        // pixel of a 300 by 300 bitmap.
        val foreign = QRCodeWriter().encode("WIFI:S:Maple;P:guest;;", BarcodeFormat.QR_CODE, 300, 300).let { m ->
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply {
                for (x in 0 until 300) for (y in 0 until 300) setPixel(x, y, if (m[x, y]) -0x1000000 else -0x1)
            }
        }

        PreferenceHelper(app).logout()
        val staff = signIn(staffPhone, student = false) as StaffMainActivity
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Each frame is scanned in turn from the staff dashboard, and each is answered only by an
        // error dialog.
        for ((frame, msg) in listOf(usedQr to "already been used", lateQr to "has expired", foreign to "not an out-pass of Maple House")) {
            click(staff, R.id.imgQR)
            scan(staff, frame)
            confirm(msg)
        }
        // None of the three scans started a screen.
        assertNull(shadowOf(app).nextStartedActivity)
        // With the clock at 19:00 on the second day, past late's 18:00 in time, the refused scan
        // marks late expired; used keeps its checked-in state.
        assertEquals(listOf(AppConstants.OUTPASS_CHECK_IN, AppConstants.OUTPASS_EXPIRED), listOf(used.status, late.status))
    }

    @Test
    fun theListLoadsTheNextPageAtItsEndAndStartsAgainFromTheFirstOnceAPassIsClosed() {
        // One approved pass is stored first, so it is the oldest and the last row; eleven passes
        // under review follow, twelve in all, with ids 1 to 12.
        storedPass(AppConstants.OUTPASS_APPROVED)
        repeat(11) { storedPass() }
        val list = openOutpasses(studentPhone, student = true)
        val rv = list.findViewById<RecyclerView>(R.id.rvOutPassList)
        // The first page holds ten rows.
        rows(list, 10)
        // Reaching row 9, the last of that page, loads the remaining two.
        rv.scrollToPosition(9)
        rows(list, 12)
        // At the true end no further page is added, and the count stays at 12.
        rv.scrollToPosition(11)
        rows(list, 12)
        // Row 11 is the approved pass, so tapping it opens its QR screen.
        rv.findViewHolderForAdapterPosition(11)!!.itemView.findViewById<View>(R.id.constraintComplaint).performClick()
        // Closing that screen makes the list load again from the first page.
        click(next(), R.id.imgCancel)
        waitUntil { list.outPassList.size >= 10 }
        // Ids 12 down to 3 are the ten newest passes, newest first, so the list restarted rather
        // than appended.
        assertEquals((12 downTo 3).toList(), list.outPassList.take(10).map { it.outpass_id })
    }
}
