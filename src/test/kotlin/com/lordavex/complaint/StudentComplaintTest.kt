/*
 * Covers the student's complaint steps through the screens. These are raising a complaint with a
 * gallery photo, editing it to drop the photo, deleting it, calling the assigned staff member and
 * reopening a resolved complaint. Each step is checked on screen and in the server state,
 * including the notifications it sends.
 */
package com.lordavex.complaint

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.StudentStaffComplainDetailActivity
import com.lordavex.activities.student.AddNewComplaintActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J14: the student's complaints. */
class StudentComplaintTest : ComplaintScreens() {

    @Test
    fun studentRaisesEditsAndDeletesAComplaint() {
        val list = listOf(h.student)
        click(list, R.id.btnAddNewComplaint)
        val add = next() as AddNewComplaintActivity
        fill(add, AppConstants.OTHERS, "Noisy neighbours", "Music after midnight")
        attachFromGallery(add, "noise.png")
        click(add, R.id.btnNewComplaint)
        assertEquals("Complaint added successfully", confirm())
        val c = server.state.complaints.single()
        // The Others type is stored as id 1, and the typed title is kept.
        assertEquals(listOf(1, "Noisy neighbours", "Music after midnight"), listOf(c.typeId, c.title, c.description))
        val photo = server.state.files.getValue(c.attachment!!)
        assertTrue(photo.bytes.isNotEmpty())
        // The owner is notified of the new complaint.
        assertEquals(listOf("New complaint"), notified(h.owner.id))
        waitUntil { rows(list).size == 1 }
        assertTrue(texts(rows(list)[0]).containsAll(listOf("Noisy neighbours", "Music after midnight", "Open")))
        waitUntil { "Noisy neighbours" in card() }  // the dashboard behind the list has its new card

        // Edit: the form comes filled in; the photo is removed, the text changed.
        menu(list, "Noisy neighbours", R.id.edit)
        val edit = next() as AddNewComplaintActivity
        // Waits until the edit form has loaded the complaint's type.
        waitUntil { edit.selectedComplaintId == 1 }
        assertEquals("Noisy neighbours", edit.findViewById<EditText>(R.id.edtOtherComplaint).text.toString())
        // The stored photo shows as an attachment on the form.
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.rvImage).visibility)
        // Removing the photo makes the update clear the attachment.
        click(edit, R.id.imgCancel)
        edit.findViewById<EditText>(R.id.edtComplaintDesc).setText("Music every night")
        click(edit, R.id.btnNewComplaint)
        assertEquals("Complaint updated successfully", confirm())
        assertNull(c.attachment)
        assertEquals("Music every night", c.description)
        waitUntil { "Music every night" in texts(rows(list)[0]) }

        menu(list, "Noisy neighbours", R.id.delete)
        confirm()                                   // "Are you sure you want to delete?"
        // The complaint's deleted flag is polled, then the emptied list must show its no-data
        // view.
        waitUntil { c.deleted }
        waitUntil { list.llNoData.visibility == View.VISIBLE }
    }

    @Test
    fun studentCallsTheAssignedStaffAndReopensAResolvedComplaint() {
        h.complaint(AppConstants.assigned, "Tap leaks")
        val done = h.complaint(AppConstants.resolved, "Fan broken")
        val list = listOf(h.student)

        val assigned = detail(list, "Tap leaks")
        assertTrue(texts(assigned).containsAll(listOf("Assigned", "Tom Fixer", "First", "101", "Tap leaks")))
        // An assigned complaint offers the student no action button.
        assertEquals(View.GONE, assigned.findViewById<View>(R.id.btnAssign).visibility)
        // The call permission is granted before the call icon is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        click(assigned, R.id.imgCallIcon)
        val dial = shadowOf(app).nextStartedActivity
        // The tap opens the dialler with the staff member's number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + h.staff.mobile, dial.data.toString())

        val resolved = detail(list, "Fan broken") as StudentStaffComplainDetailActivity
        // A resolved complaint shows the reopen button and no call icon.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.btnAssign, R.id.imgCallIcon).map { resolved.findViewById<View>(it).visibility })
        click(resolved, R.id.btnAssign)             // "Re-open"
        assertEquals("Complaint reopened successfully", confirm())
        assertEquals(AppConstants.reOpened, done.statusId)
        // The detail screen closes after reopening.
        assertTrue(resolved.isFinishing)
        assertEquals(listOf("Complaint reopened"), notified(h.owner.id))
        // Reopening notifies both the owner and the assigned staff member.
        assertEquals(listOf("Complaint reopened"), notified(h.staff.id))
        // The list behind the detail refreshes to show the new status.
        waitUntil { rows(list).any { "Reopened" in texts(it) } }
    }
}
