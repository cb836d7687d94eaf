/*
 * Checks the complaint rules through the screens, reading and changing the server's state
 * directly. The form's validation is tried case by case before one complaint is saved. Edit,
 * delete, assign, reopen and resolve are each shown only for the statuses that allow them. The
 * server refuses each of these steps when the status changes between the screen loading and the
 * button being pressed; that change is made with meanwhile, under the state's lock, after the
 * screen has loaded.
 */
package com.lordavex.complaint

import android.view.View
import android.widget.Spinner
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.owner.ComplaintOwnerDetailsActivity
import com.lordavex.activities.student.AddNewComplaintActivity
import com.lordavex.stub.server.Upload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the complaint jobs rest on: the form's checks, the status flow, each step's precondition. */
class ComplaintRulesTest : ComplaintScreens() {

    @Test
    fun theFormAsksForATypeAnOthersTitleAndADescription() {
        val list = listOf(h.student)
        click(list, R.id.btnAddNewComplaint)
        val form = next() as AddNewComplaintActivity
        // Each row holds a type, a title, a description and the expected error. List's componentN
        // functions destructure it, so the elements are Any? and must be cast back. A null type
        // leaves the spinner unset.
        for ((type, title, text, error) in listOf(
            listOf(null, "", "Leaks", R.string.error_complaint_type),
            listOf(AppConstants.OTHERS, "", "Leaks", R.string.error_complaint_title),
            listOf(AppConstants.OTHERS, "Noise", "", R.string.error_description),
            listOf("Plumbing", "", "", R.string.error_description))) {
            fill(form, type as String?, title as String, text as String)
            click(form, R.id.btnNewComplaint)
            // Each refused submit must show its own message: no type; an Others type with no
            // title; Others with no description; and a listed type with no description.
            snackbar(form, app.getString(error as Int))
        }
        // None of the refused attempts reached the server.
        assertTrue(server.state.complaints.none())
        // Any other type keeps no typed title: the complaint is called by its type.
        fill(form, "Plumbing", "Noise", "Leaks")
        click(form, R.id.btnNewComplaint)
        assertEquals("Complaint added successfully", confirm())
        // The complaint keeps its type id and an empty title: the typed "Noise" is dropped.
        assertEquals(listOf(3, ""), server.state.complaints.single().let { listOf(it.typeId, it.title) })
        // The list reloads and names the new row by its type.
        waitUntil { rows(list).size == 1 && "Plumbing" in texts(rows(list)[0]) }
    }

    @Test
    fun onlyAnOpenComplaintCanBeEditedOrDeleted() {
        val c = h.complaint(AppConstants.open, "Tap leaks")
        h.complaint(AppConstants.assigned, "Fan broken")
        val list = listOf(h.student)
        // Only the open complaint's row shows the menu icon.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf("Tap leaks", "Fan broken")
            .map { t -> rows(list).first { t in texts(it) }.findViewById<View>(R.id.imgPopUp).visibility })

        menu(list, "Tap leaks", R.id.edit)
        val form = next() as AddNewComplaintActivity
        // Waits until the form has loaded the complaint and selected the type id that h.complaint
        // stores.
        waitUntil { form.selectedComplaintId == 1 }
        // The complaint is assigned after the form loaded, so the server refuses an edit the
        // screen still allows.
        meanwhile { c.statusId = AppConstants.assigned; c.assignedStaffId = h.staff.id }
        click(form, R.id.btnNewComplaint)
        assertEquals("Only an open complaint can be edited.", confirm())
        menu(list, "Tap leaks", R.id.delete)
        confirm()                                   // "Are you sure you want to delete?"
        // The delete is refused for the same reason, once its own confirmation is answered.
        assertEquals("Only an open complaint can be deleted.", confirm())
        assertFalse(c.deleted)
    }

    @Test
    fun anEditKeepsOrReplacesThePhoto() {
        val first = server.state.storeFile(Upload("tap.png", "image/png", byteArrayOf(1, 2, 3)))
        val c = h.complaint(AppConstants.open, "Tap leaks", first)
        val list = listOf(h.student)
        // Edits the complaint with a new description; a null picture leaves the attachment
        // untouched.
        fun edit(description: String, picture: String?) {
            menu(list, "Tap leaks", R.id.edit)
            val form = next() as AddNewComplaintActivity
            fill(form, AppConstants.OTHERS, "Tap leaks", description)
            if (picture != null) attachFromGallery(form, picture)
            click(form, R.id.btnNewComplaint)
            assertEquals("Complaint updated successfully", confirm())
        }
        edit("It drips all night", null)
        // Without a new picture, the old file key is kept.
        assertEquals(listOf(first, "It drips all night"), listOf(c.attachment, c.description))
        edit("It floods", "flood.png")
        // A new picture gets a new key. Its stored bytes are the PNG written by attachFromGallery,
        // which is longer than the three seeded bytes.
        assertTrue(c.attachment != first && server.state.files.getValue(c.attachment!!).bytes.size > 3)
    }

    @Test
    fun eachRoleIsOfferedOnlyTheStepTheStatusAllows() {
        val statuses = listOf(AppConstants.open, AppConstants.assigned, AppConstants.resolved, AppConstants.reOpened)
        statuses.forEach { h.complaint(it, "Complaint $it") }
        fun shown(screen: android.app.Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE
        // The reopened complaint is inserted last, so it is the one each dashboard card shows.
        val latest = listOf("Complaint ${AppConstants.reOpened}", "Reopened")

        // The student may reopen a resolved complaint only.
        val mine = listOf(h.student)
        // In status order, the action button shows for the resolved complaint only, as the reopen
        // step.
        assertEquals(listOf(false, false, true, false), statuses.map { shown(detail(mine, "Complaint $it"), R.id.btnAssign) })
        assertTrue(card().containsAll(latest))       // each dashboard shows the latest complaint

        // Staff see the complaints assigned to them and may resolve those not resolved yet.
        val assignedToMe = listOf(h.staff)
        // The open complaint has no assignee, so staff see only the other three.
        assertEquals(3, rows(assignedToMe).size)
        assertTrue(card().containsAll(latest))
        // Resolve is offered for the assigned and reopened complaints, not the resolved one.
        assertEquals(listOf(true, false, true), statuses.drop(1).map { shown(detail(assignedToMe, "Complaint $it"), R.id.btnAssign) })

        // The owner sees them all and may assign an open or reopened one; the others name their staff.
        val all = listOf(h.owner)
        assertEquals(4, rows(all).size)
        assertTrue(card().containsAll(latest))
        val owner = statuses.map { detail(all, "Complaint $it") as ComplaintOwnerDetailsActivity }
        // Assigning needs both the button and the staff picker; both show for the open and
        // reopened complaints only.
        assertEquals(listOf(true, false, false, true), owner.map { shown(it, R.id.btnAssign) && shown(it, R.id.llStaffName) })
        // The assigned complaint names its staff member.
        assertTrue(texts(owner[1]).containsAll(listOf("Assigned To", "Tom Fixer")))
    }

    @Test
    fun aStepTheStatusNoLongerAllowsIsRefused() {
        val c = h.complaint(AppConstants.reOpened, "Tap leaks")
        val assign = detail(listOf(h.owner), "Tap leaks") as ComplaintOwnerDetailsActivity
        val staff = assign.findViewById<Spinner>(R.id.spStaffName)
        // Waits for the staff spinner to load its two entries before picking the staff member at
        // position 1.
        waitUntil { staff.adapter.count == 2 }
        staff.setSelection(1)
        waitUntil { assign.selectedStaffId == h.staff.id }
        // The complaint is resolved after the owner chose staff, so the assign is refused.
        meanwhile { c.statusId = AppConstants.resolved }
        click(assign, R.id.btnAssign)
        assertEquals("This complaint is already resolved.", confirm())

        val reopen = detail(listOf(h.student), "Tap leaks")
        // The student's screen loaded the complaint as resolved. It is reopened meanwhile, so
        // reopening it again is refused.
        meanwhile { c.statusId = AppConstants.reOpened }
        click(reopen, R.id.btnAssign)
        assertEquals("Only a resolved complaint can be reopened.", confirm())

        val resolve = detail(listOf(h.staff), "Tap leaks")
        // Likewise, the staff screen loaded the complaint as reopened, and it is resolved
        // meanwhile.
        meanwhile { c.statusId = AppConstants.resolved }
        click(resolve, R.id.btnAssign)
        assertEquals("This complaint is already resolved.", confirm())
        // The refusals leave the status as it was last set.
        assertEquals(AppConstants.resolved, c.statusId)
    }
}
