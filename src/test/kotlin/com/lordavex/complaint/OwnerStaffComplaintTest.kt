/*
 * Runs the owner's assign step and the staff's resolve step end to end against the seeded hostel.
 * It then reads the complaint's fields and the notifications straight from the server state. The
 * owner reaches the complaint from the drawer's list, and staff from their dashboard card.
 */
package com.lordavex.complaint

import android.view.View
import android.widget.Spinner
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.StudentStaffComplainDetailActivity
import com.lordavex.activities.owner.ComplaintOwnerDetailsActivity
import com.lordavex.activities.staff.StaffMainActivity
import com.lordavex.classes.FullImageTransparentActivity
import com.lordavex.stub.server.Upload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J33 (the owner assigns a complaint) and J39 (staff resolve one). */
class OwnerStaffComplaintTest : ComplaintScreens() {

    @Test
    fun ownerSeesTheComplaintAndItsPhotoAndAssignsItToStaff() {
        val photo = server.state.storeFile(Upload("tap.png", "image/png", byteArrayOf(1, 2, 3)))
        val c = h.complaint(AppConstants.open, "Tap leaks", photo)
        val list = listOf(h.owner)
        // Owners cannot raise complaints, so the add button is hidden.
        assertEquals(View.GONE, list.findViewById<View>(R.id.btnAddNewComplaint).visibility)
        assertTrue(texts(rows(list).single()).containsAll(listOf("Sam  Student", "Tap leaks", "Open")))

        val detail = detail(list, "Tap leaks") as ComplaintOwnerDetailsActivity
        val staff = detail.findViewById<Spinner>(R.id.spStaffName)
        waitUntil { staff.adapter.count == 2 }
        assertTrue(texts(detail).containsAll(listOf("Open", "Sam  Student", "First", "101", "Tap leaks", "Please see to it")))
        click(detail, R.id.imgComplaint)
        // The viewer is not run; its start intent is taken and checked instead.
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(FullImageTransparentActivity::class.java.name, viewer.component!!.className)
        // The photo is passed as the server's URL for the stored file key.
        assertEquals(server.state.fileUrl(photo), viewer.getStringExtra("imgae_url"))

        staff.setSelection(1)                       // Tom Fixer
        waitUntil { detail.selectedStaffId == h.staff.id }
        click(detail, R.id.btnAssign)
        assertEquals("Complaint assigned successfully", confirm())
        // Assigning sets the status and the assignee, and notifies both the staff member and the
        // student.
        assertEquals(listOf(AppConstants.assigned, h.staff.id), listOf(c.statusId, c.assignedStaffId))
        assertEquals(listOf("Complaint assigned"), notified(h.staff.id))
        assertEquals(listOf("Complaint assigned"), notified(h.student.id))
    }

    @Test
    fun staffResolveTheComplaintOnTheirDashboard() {
        val c = h.complaint(AppConstants.assigned, "Tap leaks")
        // The cast fails if a staff sign-in lands on another screen.
        home = signIn(h.staff.mobile, student = false) as StaffMainActivity
        assertTrue(card().containsAll(listOf("Tap leaks", "Assigned")))
        // Opens the detail from the dashboard's complaint card rather than from a list.
        tap(home.findViewById(R.id.rvList), "Tap leaks", R.id.llCompaint)
        val detail = next() as StudentStaffComplainDetailActivity
        val resolve = detail.findViewById<android.widget.Button>(R.id.btnAssign)
        waitUntil { "Tap leaks" in texts(detail) }
        assertEquals(listOf(View.VISIBLE, "Resolve"), listOf(resolve.visibility, resolve.text.toString()))
        click(detail, R.id.btnAssign)
        assertEquals("Complaint resolved successfully", confirm())
        // Resolving records the staff member as resolvedBy and notifies the student and the owner.
        assertEquals(listOf(AppConstants.resolved, h.staff.id), listOf(c.statusId, c.resolvedBy))
        assertEquals(listOf("Complaint resolved"), notified(h.student.id))
        assertEquals(listOf("Complaint resolved"), notified(h.owner.id))
    }
}
