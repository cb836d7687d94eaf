/*
 * Drives the owner's staff screens against the stub server. One test adds a member with a role and
 * photo starting from an empty list, then signs in as that member. The other edits, refuses and
 * deletes a seeded member. Each step acts through the UI and then checks both the list rows and
 * the server state. The list screen opened first stays alive and is re-read after each form
 * closes. Role spinner positions match server role ids here: id 4 shows Maintenance, and position
 * 5 saves role id 5.
 */
package com.lordavex.owner.people

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.owner.AddStaffActivty
import com.lordavex.activities.owner.StaffListActivity
import com.lordavex.activities.staff.StaffProfileActivity
import com.lordavex.classes.StaffDialogClass
import com.lordavex.stub.server.StaffMember
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J32: the owner's staff, their roles and permissions. */
class StaffTest : PeopleScreens() {

    private fun list(a: StaffListActivity) = a.findViewById<RecyclerView>(R.id.rvStaffList)

    private fun fill(form: AddStaffActivty, first: String, mobile: String, role: Int) {
        type(form, R.id.edtStaffName, first)
        type(form, R.id.edtMobileNumber, mobile)
        pick(form.findViewById(R.id.spRole), role)      // 0 leaves "Select role", once the roles have loaded
    }

    @Test
    fun j32_ownerAddsAStaffMemberWithRoleAndPhoto_whoThenLogsInToTheStaffProfileForm() {
        val h = hostel()
        val staff = drawer(ownerDashboard(h), R.string.drawer_my_staff) as StaffListActivity
        // Waiting for the empty view means the add form opens only after the first, empty load has
        // finished.
        waitUntil { staff.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }
        click(staff, R.id.txtAddNewStaff)
        val form = next() as AddStaffActivty
        click(form, R.id.tvPopup)
        val roles = next() as StaffDialogClass
        val rv = roles.findViewById<RecyclerView>(R.id.rvStaffInfoList)
        // Five rows is the full role list; waiting on the count keeps the text check below from
        // reading a half-loaded adapter.
        waitUntil { rv.adapter?.itemCount == 5 }
        assertEquals("Warden Complaints\nOut-passes\nPolls\nCreate polls", rows(rv)[0])
        click(roles, R.id.btnClose)
        assertTrue(roles.isFinishing)

        fill(form, "Ravi", "9400000001", role = 4)                       // Maintenance
        type(form, R.id.edtStaffLastName, "Kumar")
        pickPhoto(form, R.id.imgProfile)
        click(form, R.id.btnAdd)
        assertTrue(confirmDialog().contains("Ravi Kumar has been added as Maintenance"))
        // The list screen picks up the new member without being reopened; the wait fails the test
        // if the row never arrives.
        waitUntil { list(staff).adapter!!.itemCount == 1 }
        assertEquals("Ravi Kumar Maintenance", rows(list(staff))[0])
        // The !! fails the test at once if the server holds no staff record for that phone.
        val ravi = server.state.staffByPhone("9400000001")!!
        assertTrue(server.state.files.containsKey(ravi.profileImage))

        // Logging out clears the owner's session, so the app signs in fresh as the new member and
        // lands on the staff profile form rather than a dashboard.
        PreferenceHelper(app).logout()
        assertTrue(signIn("9400000001", student = false) is StaffProfileActivity)
        assertEquals(AppConstants.STAFF, PreferenceHelper(app).role)
    }

    @Test
    fun editingAndDeletingUpdateTheList_andAMissingRoleOrATakenPhoneIsRefused() {
        val h = hostel()
        // Seeds Tom as a staff member of this hostel with role id 4, inside the state's lock. The
        // block yields the user, whose id is used later to look up his job.
        val tom = synchronized(server.state) {
            val s = server.state
            s.newUser("9400000002", AppConstants.STAFF).apply { firstName = "Tom"; email = "tom@mail.com" }
                .also { u -> s.staffMembers.insert { StaffMember(it, h.property.id, u.id, 4, h.owner.id, s.now()) } }
        }
        val staff = drawer(ownerDashboard(h), R.string.drawer_my_staff) as StaffListActivity
        waitUntil { list(staff).adapter!!.itemCount == 1 }
        row(list(staff), 0).findViewById<View>(R.id.imgPopUp).performClick()
        menu(R.id.edit)
        val edit = next() as AddStaffActivty
        // The edit form loads the roles and the member's record; "Maintenance" appearing shows
        // that role id 4 was mapped onto the spinner.
        waitUntil { edit.findViewById<android.widget.Spinner>(R.id.spRole).selectedItem == "Maintenance" }
        assertEquals("tom@mail.com", edit.findViewById<EditText>(R.id.edtEmail).text.toString())
        assertFalse(edit.findViewById<View>(R.id.edtMobileNumber).isEnabled)
        pick(edit.findViewById(R.id.spRole), 5)                           // Cook
        click(edit, R.id.btnAdd)
        assertTrue(confirmDialog().contains("Tom's details have been updated"))
        waitUntil { rows(list(staff))[0] == "Tom Cook" }
        // Spinner position 5 (Cook) is saved as role id 5.
        assertEquals(5, server.state.staffJob(tom.id, h.property.id)!!.roleId)

        click(staff, R.id.txtAddNewStaff)
        val add = next() as AddStaffActivty
        // Uma reuses Tom's phone and leaves the role unset, so the role check fires first. Once a
        // role is picked, the server refuses the taken phone and the hostel keeps one member.
        fill(add, "Uma", "9400000002", role = 0)
        click(add, R.id.btnAdd)
        assertTrue(snackbar(add, add.getString(R.string.error_staff_role)))
        pick(add.findViewById(R.id.spRole), 1)
        click(add, R.id.btnAdd)
        assertTrue(confirmDialog().contains("9400000002 is already a staff member of Lake View"))
        assertEquals(1, server.state.staffOf(h.property.id).size)

        row(list(staff), 0).findViewById<View>(R.id.imgPopUp).performClick()
        menu(R.id.delete)
        // Accepts the delete prompt; the list then falls back to its empty view and the server has
        // no staff left for the hostel.
        confirmDialog()
        waitUntil { staff.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }
        assertTrue(server.state.staffOf(h.property.id).isEmpty())
    }
}
